/*
 * Resolves a list of host names on a pool thread and stores each name's address in DnsMgr's static
 * table through setDnsHostIp. Both loadDomainDNS overloads only submit a new instance to the
 * default executor, so callers return at once; a single name is first wrapped in a one-element
 * list. run does nothing when the network type is NET_NO, and a failed lookup is logged without
 * stopping the rest of the list.
 */
package com.dravilia.net.dns;

import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.task.ThreadPoolExecutorFactory;
import com.dravilia.net.util.NetworkStatusHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * The thread which parse dns and optimize competition.
 *
 */
public class DNSOptimize implements Runnable{
	private static final String TAG = "mNet.DNSOptimize"; 
	
	// domains need parse
	private List<String> domainList = null;

	public DNSOptimize(List<String> domainList) {
		this.domainList = domainList;
	}
	/**
	 * load the domain dns
	 * @param domain
	 */
	public static void loadDomainDNS(String domain) {
		List<String> domainList = new ArrayList<String>();
		domainList.add(domain);
		loadDomainDNS(domainList);
	}
	
	/**
	 * load the domain DNS
	 * @param domainList
	 */
	public static void loadDomainDNS(List<String> domainList) {
		// The list reference is stored as is, not copied, so the task iterates whatever the
		// caller's list holds when run executes.
		ThreadPoolExecutorFactory.getDefaultThreadPoolExecutor().submit(new DNSOptimize(domainList));
	}
	

	@Override
	public void run() {
		// DNS解析
		if (NetworkStatusHelper.NetworkTypeEnum.NET_NO.equals(NetworkStatusHelper.getNetType())){
			return;
		}
		if (domainList != null && !domainList.isEmpty()) {
			for (String domain : domainList) {
				try {
					// getByName may block on a DNS query, which is why this runs on the pool
					// thread; only the single address it returns is recorded.
					InetAddress ia = InetAddress.getByName(domain);
					if (ia != null) {
						String hostIp = ia.getHostAddress(); 
						new MsSdkLog(TAG).append("domain=").append(domain).append(";hostIp=").append(hostIp).i(); //$NON-NLS-1$
						// Replaces any earlier address for this domain; DnsMgr ignores blank host
						// or IP values.
						DnsMgr.setDnsHostIp(domain, hostIp);
					}
				} catch (UnknownHostException e) {
					MsSdkLog.w(TAG, "http domain dns parse failed." + //$NON-NLS-1$
							" host=" + domain, e); //$NON-NLS-1$
				} catch (Exception e) {
					// Catching every other exception keeps one bad name from aborting resolution
					// of the names after it.
					MsSdkLog.w(TAG, "http domain dns parse failed." + //$NON-NLS-1$
							" host=" + domain, e); //$NON-NLS-1$
				}
			}

		}
	}

}
