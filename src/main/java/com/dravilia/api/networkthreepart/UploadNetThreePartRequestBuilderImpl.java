/*
 * Builds file-upload requests on top of NetworkRequestBuilderImpl. The URL uses the file-upload
 * base URL and carries the request data, URL-encoded, in a data query parameter, and the headers
 * get a multipart content-type. One random UUID boundary is chosen per builder and used both in
 * the content-type header and in the FileUploadBodyHandlerImpl, so header and body agree. For
 * non-GET requests buildRequest attaches that handler, which covers the whole file from offset 0
 * and reports progress to the listener and context held at build time.
 */
package com.dravilia.api.networkthreepart;

import com.dravilia.api.constants.MethodEnum;
import com.dravilia.api.global.ApiSDK;
import com.dravilia.api.global.SDKConfig;
import com.dravilia.api.network.NetworkRequestBuilderImpl;
import com.dravilia.api.protocol.builder.ProtocolParamBuilder;
import com.dravilia.api.upload.entity.UploadApiInfo;
import com.dravilia.api.upload.listener.FileUploadProgressListener;
import com.dravilia.api.upload.network.FileUploadBodyHandlerImpl;
import com.dravilia.common.util.StringUtils;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.IBodyHandler;
import com.dravilia.net.channel.Request;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UploadNetThreePartRequestBuilderImpl extends NetworkRequestBuilderImpl {
    private static final String TAG = "ApiSDK.UploadNetRequestBuilderImpl";
    private File file;
    private String boundary;
    private FileUploadProgressListener listener;
    /**
     * Static, so one instance is shared by every builder of this class.
     */
    public static final UploadApiInfo uploadApiInfo = new UploadApiInfo();
    private Object reqContext;

    /**
     * Leaves listener and reqContext null until setProgressCallback is called.
     */
    public UploadNetThreePartRequestBuilderImpl(ProtocolParamBuilder paramBuilder, File file){
        super(paramBuilder);
        this.file = file;
        this.boundary = UUID.randomUUID().toString();
    }

    public UploadNetThreePartRequestBuilderImpl(ProtocolParamBuilder paramBuilder, File file, FileUploadProgressListener listener, Object reqContext){
        super(paramBuilder);
        this.file = file;
        this.boundary = UUID.randomUUID().toString();
        this.listener = listener;
        this.reqContext = reqContext;
    }

    /**
     * Runs the parent's parameters first, then appends data. For example, a builder ending in
     * "?a=1" with data "x=1" in UTF-8 becomes "?a=1&data=x%3D1".
     */
    protected void buildReqParamsInUrl(final StringBuilder urlBui){
        super.buildReqParamsInUrl(urlBui);
        char endChar = urlBui.charAt(urlBui.length() - 1);
        if(endChar != "?".charAt(0)){
            urlBui.append("&");
        }
        urlBui.append("data=");
        // An unsupported charset or any other encoding failure is only logged, which leaves the
        // query ending in an empty "data=".
        try{
            urlBui.append(URLEncoder.encode(request.data, requestProp.getReqCharset()));
        }catch (UnsupportedEncodingException ee){
            MsSdkLog.e(TAG, "encode parameters string error.", ee);
        }catch (Exception e){
            MsSdkLog.e(TAG, "encode parameters string error.", e);
        }
    }
    /**
     * Same shape as the non-upload URL but on the file-upload base URL for the global env mode.
     * This builder's own buildReqParamsInUrl fills the query.
     */
    protected String buildUrlString(){
        String urlStr = "";
        if(request == null){
            urlStr = "";
        }else{
            //API路径构造
            String apiName = getApiName();
            if(StringUtils.isBlank(apiName)){
                urlStr = "";
            }else{
                StringBuilder urlBui = new StringBuilder();
                urlBui.append(requestProp.getProtocol().getProtocol());
                urlBui.append(ApiSDK.getFileUploadBaseUrl(SDKConfig.getInstance().getGlobalEnvMode()));
                if(!apiName.startsWith("/")){
                    urlBui.append("/");
                }
                urlBui.append(apiName);
                if(!apiName.endsWith("/")){
                    urlBui.append("/");
                }
                //协议参数及业务参数构造
                urlBui.append("?");
                buildReqParamsInUrl(urlBui);
                urlStr = urlBui.toString();
            }
        }
        return urlStr;
    }

    protected Map<String, String> buildRequestHeaders(){
        Map<String, String> headers = super.buildRequestHeaders();
        if(headers == null){
            headers = new HashMap<String, String>();
        }
        // These three are put after the parent's headers, so they replace any same keys.
        // Entity-Length is file.length(), which is 0 for a file that doesn't exist.
        headers.put("content-type", "multipart/form-data;boundary="+boundary);
        headers.put("charset", requestProp.getReqCharset());
        headers.put("Entity-Length", String.valueOf(file.length()));
        return headers;
    }

    protected IBodyHandler buildBodyHandler(){
        // Sends the whole file, from offset 0 through file.length(). The listener and context are
        // read now, so setProgressCallback must come before buildRequest.
        FileUploadBodyHandlerImpl handler = new FileUploadBodyHandlerImpl(file, 0L, file.length(), boundary);
        handler.setProgressCallback(listener, reqContext);
        return handler;
    }

    /**
     * Only affects handlers built after this call.
     */
    public void setProgressCallback(FileUploadProgressListener listener,  Object reqContext){
        this.listener = listener;
        this.reqContext = reqContext;
    }

    public Request buildRequest(){
        URL url = buildURL();
        Request req = null;
        // A null URL returns null before any headers or body handler are built.
        if(url == null){
            req = null;
        }else{
            req = new ThreeRequestImpl(url);
            // The request's own reqContext goes on the Request, while the reqContext given to this
            // builder goes only to the progress callback.
            req.setReqContext(request.reqContext);
            req.setCharset(requestProp.getReqCharset());
            req.setFollowRedirects(requestProp.isAutoRedirect());
            req.setRetryTime(requestProp.getRetryTime());
            req.setHeaders(this.buildRequestHeaders());
            //GET
            if(MethodEnum.GET.equals(request.apiInfo.getRequestMethod())){
                req.setMethod(MethodEnum.GET.getMethod());
                req.setParams(buildRequestParams());
            }else{//POST
                req.setMethod(MethodEnum.POST.getMethod());
                req.setData(request.data);
                req.setDataMap(request.dataMap);
                // The file body handler is attached only on this non-GET path, though a GET still
                // gets the multipart content-type header.
                req.setBodyHandler(buildBodyHandler());
            }

        }
        return req;
    }
}
