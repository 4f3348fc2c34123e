/*
 * Bridges a multipart file upload to a FileUploadListener. sendRequest builds headers from the
 * stored Request, drops any Content-type header, and posts the request's data map and the stored
 * file through BaseHttpClient. The async handler feeds the outcome back into this object's own
 * callbacks. On success it records headers through onResponseCode, keeps the body bytes, then
 * calls onFinished with the HTTP status; on failure it calls onFinished with null. onFinished
 * builds an UploadResponse and derives a return code, and onUploadFinished routes it to onSuccess
 * or onError. The header and body fields are state shared between these callbacks, so
 * onResponseCode has to run before onFinished.
 */
package com.dravilia.api.networkthreepart;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dravilia.api.constants.ErrorConstant;
import com.dravilia.api.global.SDKConfig;
import com.dravilia.api.upload.entity.UploadResponse;
import com.dravilia.api.upload.listener.FileUploadListener;
import com.dravilia.api.upload.network.UploadNetRequestBuilderImpl;
import com.dravilia.api.util.ResponseHelper;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.NetworkCallback;
import com.dravilia.net.channel.NetworkEvent;
import com.dravilia.net.channel.Request;
import com.dravilia.net.cookie.CookieMgr;
import com.dravilia.net.entity.DefaultFinishEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;

/**
 * 文件上传网络（three part）接口监听适配器
 */
public class UploadNetworkThreePartListenerAdapter implements NetworkCallback.ProgressListener,NetworkCallback.FinishListener,NetworkCallback.ResponseCodeListener{
    private static final String TAG = "ApiSDK.UploadNetworkThreePartListenerAdapter";
    private FileUploadListener fileUploadListener;
    /**
     * Written by onResponseCode and read by onFinished; stays null until a response code has been
     * seen.
     */
    private Map<String, List<String>> header = null;
    private Request request;
    /**
     * TreeMap keyed by chunk index, so stored chunks iterate in ascending index order; emptied
     * whenever a chunk with index 1 arrives.
     */
    private Map<Integer,NetworkEvent.ProgressEvent> progressEventMap = new TreeMap<Integer,NetworkEvent.ProgressEvent>();
    private File file;
    /**
     * Running sum of chunk sizes since the last index-1 chunk.
     */
    private int receivedLength = 0;
    /**
     * Response length parsed from the headers in onResponseCode.
     */
    private int resLength=0;
    /**
     * Body bytes kept by the success handler and decoded as UTF-8 by onFinished.
     */
    private byte[] byteResponse;

    public UploadNetworkThreePartListenerAdapter(FileUploadListener fuListener){
        this.setApiListener(fuListener);
    }

    /**
     * A null argument is ignored and the earlier listener is kept; if the constructor gets null,
     * onFinished logs a warning and notifies no one.
     */
    public void setApiListener(FileUploadListener fuListener){
        if(fuListener != null){
            this.fileUploadListener = fuListener;
        }
    }

    public void setRequest(Request request){
        if(request != null){
            this.request = request;
        }
    }

    public void setFile(File file){
        if(file!=null){
            this.file = file;
        }
    }

    @Override
    public boolean onResponseCode(int responseCode, Map<String, List<String>> headers, Object requestContext) {
        if(MsSdkLog.isPrintLog()){
            MsSdkLog.d(TAG,"[onResponseCode] responsecode="+responseCode+"; headers:"+headers);
        }
        this.header = headers;
        resLength = ResponseHelper.parseResponseLength(headers);
        return true;
    }

    @Override
    public void onDataReceived(NetworkEvent.ProgressEvent progressEvent, Object requestContext) {
        MsSdkLog.d(TAG,"[onDataReceived] ");
        if(progressEvent != null){
            // Index 1 starts a new sequence: chunks 1, 2, 3 of sizes 100, 50, 20 give
            // receivedLength 170, and a new chunk 1 of size 30 resets it to 30. A null event
            // changes nothing.
            if(progressEvent.getIndex() == 1){
                progressEventMap.clear();
                receivedLength = 0;
            }
            progressEventMap.put(progressEvent.getIndex(), progressEvent);
            receivedLength+=progressEvent.getSize();
            if (MsSdkLog.isPrintLog()) {
                // The bytes are decoded with the platform default charset, and only when logging
                // is enabled.
                new MsSdkLog(TAG).append("[onDataReceived] ").append("index=").append(progressEvent.getIndex()).append(";").append("byte[]=").append(progressEvent.getBytedata()==null?"":new String(progressEvent.getBytedata())).d();
            }
        }
    }

    @Override
    public void onFinished(NetworkEvent.FinishEvent finishEvent, Object requestContext) {
        MsSdkLog.d(TAG,"[onFinished] ");
        if(fileUploadListener == null){
            MsSdkLog.w(TAG,"[onFinished]fileUploadListener is null");
            return;
        }
        // The response is tied to the shared upload api info from UploadNetRequestBuilderImpl.
        UploadResponse response = new UploadResponse(UploadNetRequestBuilderImpl.uploadApiInfo);
        // A null finish event is treated as a network error, and the response carries no status
        // code or headers.
        if(finishEvent == null){
            response.setRtCode(ErrorConstant.ERR_CODE_NETWORK_ERROR);
            onUploadFinished(response,requestContext);
        }else{
            int responseCode = finishEvent.getHttpCode();
            response.setResponseCode(responseCode);
            // Uses the headers saved by the earlier onResponseCode call, passed through
            // ResponseHelper.cloneHeaderMap.
            Map<String, List<String>> responseHeaders = ResponseHelper.cloneHeaderMap(header);
            response.setHeaderFields(responseHeaders);
            // The return code comes from the HTTP status together with the response headers, so a
            // 200 status can still yield a failure code.
            int rtCode = ResponseHelper.handleHeaders(responseCode,responseHeaders,UploadNetRequestBuilderImpl.uploadApiInfo);
            response.setRtCode(rtCode);
            if (!ErrorConstant.isSuccess(rtCode)) {
                // Failures reach the listener without a response body.
                onUploadFinished(response, requestContext);
            }else{
                response.setResponseBody(byteResponse,"UTF-8");
                if (MsSdkLog.isPrintLog()) {
                    MsSdkLog.d(TAG, "[onFinished] UploadResponse.responseBody=" + response.getResponseBody());
                }
                onUploadFinished(response, requestContext);
            }
        }
    }

    private void onUploadFinished(UploadResponse response,Object requestContext){
        if(fileUploadListener!=null){
            if (ErrorConstant.isSuccess(response.getRtCode())) {
                // The success callback gets null as its second argument.
                fileUploadListener.onSuccess(response,null,requestContext);
            } else {
                fileUploadListener.onError(response,requestContext);
            }
        }
    }

    /**
     * 正式发送请求
     */
    public void sendRequest(){
        //准备请求头
        Header[] headers = NetworkHelper.prepareHeader(request);
        // Header names are matched ignoring case, so "content-type" and "Content-Type" are both
        // dropped.
        List<Header> headerList = new ArrayList<Header>();
        //请求头去除content-type
        for(int i=0;i<headers.length;i++){
            if(!headers[i].getName().equalsIgnoreCase("Content-type")){
                headerList.add(headers[i]);
            }
        }
        // Copies the kept headers into an array sized to fit them, keeping their original order.
        Header[] uploadHeaders = new Header[headerList.size()];
        for(int i=0;i<headerList.size();i++){
            uploadHeaders[i] = headerList.get(i);
        }
        new MsSdkLog(TAG).append("++++++++++++request url:").append(NetworkHelper.getOrigUrl(request).toString()).d();
        // setRequest must have been called first, because a null request fails at
        // prepareHeader above. The file part is whatever setFile last stored.
        BaseHttpClient.uploadFile(SDKConfig.getInstance().getGlobalContext(),
                NetworkHelper.getOrigUrl(request).toString(),
                uploadHeaders,
                request.getDataMap(),
                file,
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A network error or an error status reaches the listener as code 190100.
                        onFinished(null, request.getReqContext());
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // A null or empty body still finishes, with no response body.
                        Map<String,List<String>> headsMap = NetworkHelper.readResponseHeads(headers);
                        // Cookies are stored under the request URL's host before the status and
                        // headers are handled.
                        CookieMgr.storeCookies(NetworkHelper.getOrigUrl(request).getHost(), headsMap);
                        // Must come before onFinished, which reads the header field this call
                        // sets.
                        onResponseCode(statusCode, headsMap, request.getReqContext());
                        new MsSdkLog(TAG).append("++++++++++++onSuccess url:").append(NetworkHelper.getOrigUrl(request)).
                                append("; \n\n response code:").append(statusCode).
                                append("; response header:").append(headsMap == null?"":headsMap.toString()).
                                append("; \n\n response string:" ).append(responseBody).d();
                        // Set before onFinished, which attaches these bytes to the response when
                        // the return code means success.
                        byteResponse = responseBody;
                        DefaultFinishEvent finishEvent = new DefaultFinishEvent(statusCode);
                        onFinished(finishEvent, request.getReqContext());
                    }
                });

    }
}
