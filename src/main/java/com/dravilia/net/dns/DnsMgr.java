package com.dravilia.net.dns;

import android.content.Context;

import com.dravilia.common.util.StringUtils;
import com.dravilia.common.util.log.MsSdkLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dns 解析Manager
 * 
 * 维护手机本地Dns解析数据。
 * 
 */
public class DnsMgr {
	private static final String TAG = "mNet.DnsMgr";
	
	// SPDY 命中 hack ip 列表。
	private static Hashtable<String, ArrayList<String>> hackHosts = new Hashtable<String, ArrayList<String>>();

	//保存本地dns解析的地址
	private static ConcurrentHashMap<String, String> hostDnsIp = new ConcurrentHashMap<String, String>();
	
	// 标识dns管理器是否已经触发初始化
	private static boolean isInit = false;
	
	// 用于保存init初始化的解析地址。
	// Copy-on-write, so addHost may run while a resolution task iterates the list.
	private static CopyOnWriteArrayList<String> hostList = new CopyOnWriteArrayList<String>();
	
	// 初始化hostList，把自定义的解析(或者是需要优选的)的地址放在里面。
	private static void initHost() {
		hostList.add("www.baidu.com");
		hostList.add("gw.alicdn.com");
		hostList.add("g.tbcdn.cn");
		hostList.add("api.m.example");
	}

	/** 自定义解析，用于其他项目添加自定义的Dns列表，之后调用reloadDns重新解析即可。
	 * @param host 主机地址
	 */
	public static void addHost(String host) {
		// Duplicate hosts are ignored, so each host is resolved once per reload.
		if (!hostList.contains(host)) {
			hostList.add(host);
		}
	}
	
	/**
	 * 重新加载DNS解析列表.
	 */
	public static void reloadDns() {
		// Resolves every host in hostList asynchronously; results arrive later through
		// setDnsHostIp.
		DNSOptimize.loadDomainDNS(hostList);
	}
	
	/**
	 * 初始化DNS，解析initHost 里面的host
	 */
	public static synchronized void init(Context ctx) {
		// Only the first call does any work; later calls return at once, even if the first one had
		// a null Context.
		if (!isInit) {
			isInit = true;
			
			// A null Context is only logged, and initialisation continues because nothing below
			// uses ctx.
			if (ctx == null) {
				MsSdkLog.w(TAG, "DnsMgr init failed. Context is null.");
			}
			
			// Hosts must be added before reloadDns submits hostList for resolution.
			initHost();
			reloadDns();
		}
	}
	

	
	/**
	 * 保存host对应的解析IP
	 * 
	 * @param host  主机地址
	 * @param hostIp 解析IP
	 */
	public static void setDnsHostIp(String host, String hostIp) { 
		// A blank host or IP is dropped, so the map never holds an empty entry.
		if (StringUtils.isBlank(host) || StringUtils.isBlank(hostIp)){
			return ;
		}
		hostDnsIp.put(host, hostIp);
	}
	
	/**
	 * 通过静态内存获取对应的ip地址
	 * 
	 * @param domain 主机地址
	 * @return
	 */
	public static String getDnsHostIp(String domain) {
		// Returns null until the background lookup for this domain has succeeded.
		return hostDnsIp.get(domain);
	}
	 
	/**
	 * 通知DNS异常状态
	 * 
	 * @param host
	 * @param hostIp
	 */
	public static void setErrorHostIp(String host, String hostIp) {
		// 删除原有记录
		hostDnsIp.remove(host);
		// 重新加载DNS解析列表
		DNSOptimize.loadDomainDNS(host);
	}
	

	/**
	 * 获取域名对应的网络请求优化信息
	 * @param host
	 * @return
	 */
	public static DnsInfo getDnsInfo(String host) {
		// A blank host returns null without any lookup.
		if (StringUtils.isBlank(host)) {
			return null;
		}

		return getHttpDnsInfo(host);
	}
	
	/**
	 * Get specify host DnsInfo.
	 * 
	 * @param host
	 * @return
	 */
	private static DnsInfo getHttpDnsInfo(String host) {
		return null;
	}
	
	/***
	 * Get specify DNS url. Returns the given URL unchanged.
	 * 
	 * @param url
	 * @return url
	 */
	public static URL getDnsUrl(URL url) {
		return url;
	}

	
	/**
	 * get hack url with a randomly chosen hack ip.
	 * 
	 * @param originalUrl
	 * @param originalHost
	 * @return
	 */
	private static URL getHackUrl(URL originalUrl, String originalHost) {
		String hackIp = null;
		URL retUrl = originalUrl;
		ArrayList<String> ipList = hackHosts.get(originalHost);

		// Without hack IPs for this host, the original URL is returned unchanged.
		if (ipList != null && !ipList.isEmpty()) {
			int count = ipList.size();

			int index = Math.abs(new Random().nextInt()) % count;

			hackIp = ipList.get(index);

			MsSdkLog.d(TAG, "hackIp:" + hackIp);
		}
		if (hackIp != null) {
			try {
				// Only the host is swapped; protocol, port (-1 when none was given) and path with
				// query stay as they were.
				retUrl = new URL(originalUrl.getProtocol(), hackIp, originalUrl.getPort(),
						originalUrl.getFile());
			} catch (MalformedURLException e) {
				// If the rebuilt URL is malformed, the original URL is kept.
				MsSdkLog.e(TAG, "gen retUrl error.", e); //$NON-NLS-1$
			}
		}

		return retUrl;
	}
	
	  /** 
  	 * 判断host是否是需要hack的域名
  	 * 
  	 * @param host
  	 * @return host解析是否可以hack
  	 */
    public static boolean isDomainHack(String host) {
		ArrayList<String> ipList = hackHosts.get(host);
    	// A host mapped to an empty list counts as not hacked.
    	return ipList != null && !ipList.isEmpty();
    }

	public static void onHackHost(String host, ArrayList<String> ips) {
		// Replaces any earlier list for the host; the list is stored as given.
		hackHosts.put(host, ips);
	}
	
	/**
	 * domain dns info.
	 */
	public static class DnsInfo {
		public String host;

		public String ip;

		public boolean supportSpdy;

		public int spdyPort;

		public int spdySslPort;

		public int httpPort = 80;

		public DnsInfo() {
		}
	}

}
