/*
 * Builds the HTTP request for a whole-file multipart upload. The URL is formed from the protocol,
 * the file-upload base URL for the configured environment and the API name with its slashes
 * normalized. The superclass's reserved query parameters come next, followed by a URL-encoded data
 * parameter. Each builder makes a random UUID boundary that is used both in the content-type
 * header and by the FileUploadBodyHandlerImpl it creates, so headers and body agree. The body
 * handler sends the whole file as one segment from offset 0.
 */
package com.dravilia.api.upload.network;

import com.dravilia.api.global.ApiSDK;
import com.dravilia.api.global.SDKConfig;
import com.dravilia.api.network.NetworkRequestBuilderImpl;
import com.dravilia.api.protocol.builder.ProtocolParamBuilder;
import com.dravilia.api.upload.entity.UploadApiInfo;
import com.dravilia.api.upload.listener.FileUploadProgressListener;
import com.dravilia.common.util.StringUtils;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.IBodyHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 上传文件请求
 */
public class UploadNetRequestBuilderImpl extends NetworkRequestBuilderImpl {

    private static final String TAG = "ApiSDK.UploadNetRequestBuilderImpl";
    /**
     * One static instance shared by every upload; UploadNetworkListenerAdapter binds each response
     * to it.
     */
    public static final UploadApiInfo uploadApiInfo = new UploadApiInfo();
    private File file;
    private String boundary;
    private FileUploadProgressListener listener;
    private Object reqContext;

    public UploadNetRequestBuilderImpl(ProtocolParamBuilder protocolBuilder, File file) {
        super(protocolBuilder);
        this.file = file;
        // Must stay the same for the header and the body handler, which both read this field.
        this.boundary = UUID.randomUUID().toString();
    }

    public UploadNetRequestBuilderImpl(ProtocolParamBuilder protocolBuilder, File file,
                                   FileUploadProgressListener listener, Object reqContext) {
        super(protocolBuilder);
        this.file = file;
        this.boundary = UUID.randomUUID().toString();
        this.listener = listener;
        this.reqContext = reqContext;
    }

    @Override
    protected void buildReqParamsInUrl(StringBuilder urlBui) {
        super.buildReqParamsInUrl(urlBui);//加保留key参数
        //当前URL后面不是？时，才追加&符号
        if (urlBui.charAt(urlBui.length() - 1) != "?".charAt(0)) {
            urlBui.append("&");
        }
        //追加其它参数
        urlBui.append("data=");
        try {
            // If encoding fails, the URL ends with an empty "data=" value.
            urlBui.append(URLEncoder.encode(request.data, requestProp.getReqCharset()));
        } catch (UnsupportedEncodingException e) {
            MsSdkLog.e(TAG, "encode parameters string error.", e);
        }catch (Exception e){
            MsSdkLog.e(TAG, "encode parameters string error.", e);
        }
    }

    @Override
    protected String buildUrlString() {
        // An empty URL results when there is no request or no API name.
        if (request == null) {
            return "";
        }

        String apiName = getApiName();
        if (StringUtils.isBlank(apiName)) {
            return "";
        }

        StringBuilder urlBui = new StringBuilder();
        urlBui.append(requestProp.getProtocol().getProtocol());
        urlBui.append(ApiSDK.getFileUploadBaseUrl(SDKConfig.getInstance().getGlobalEnvMode()));
        // Example: apiName "upload" yields ".../upload/?" and "/upload/" stays unchanged.
        if (!apiName.startsWith("/")) {
            urlBui.append("/");
        }
        urlBui.append(apiName);
        if (!apiName.endsWith("/")) {
            urlBui.append("/");
        }
        urlBui.append("?");
        //设置保留key和其它参数
        buildReqParamsInUrl(urlBui);
        return urlBui.toString();
    }

    @Override
    protected Map<String, String> buildRequestHeaders() {
        Map<String, String> headers = super.buildRequestHeaders();
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        // Tells the server the multipart delimiter that the body handler writes.
        headers.put("content-type", "multipart/form-data;boundary=" + boundary);
        headers.put("charset", requestProp.getReqCharset());
        // Matches the patchSize given to the body handler, since the whole file goes in one
        // segment.
        headers.put("Entity-Length", String.valueOf(file.length()));
        return headers;
    }

    @Override
    protected IBodyHandler buildBodyHandler() {
        //整个文件作为一段上传
        FileUploadBodyHandlerImpl bodyHandler = new FileUploadBodyHandlerImpl(file, 0/*offset*/, file.length()/*patchSize*/, boundary);
        // Forwards the listener set by the constructor or by setProgressCallback, even when it is
        // null.
        bodyHandler.setProgressCallback(listener, reqContext);
        return bodyHandler;
    }

    /**
     * 设置进度回调和用户上下文
     * @param listener 进度回调接口
     * @param context 用户上下文
     */
    public void setProgressCallback(FileUploadProgressListener listener, Object context) {
        this.listener = listener;
        this.reqContext = context;
    }
}
