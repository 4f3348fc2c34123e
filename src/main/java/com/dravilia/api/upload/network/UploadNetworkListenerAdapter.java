/*
 * Collects the server's reply to an upload and reports it to a FileUploadListener. onResponseCode
 * stores the headers, onDataReceived gathers body slices keyed by index, and onFinished joins the
 * slices, reads the JSON envelope and calls either onSuccess or onError. The code expects that
 * order: response code, then data slices, then finish.
 */
package com.dravilia.api.upload.network;

import android.text.TextUtils;

import com.dravilia.api.constants.ErrorConstant;
import com.dravilia.api.upload.entity.UploadResponse;
import com.dravilia.api.upload.listener.FileUploadListener;
import com.dravilia.api.util.ResponseHelper;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.NetworkCallback;
import com.dravilia.net.channel.NetworkEvent;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传网络监听类
 *
 */
public class UploadNetworkListenerAdapter
        implements NetworkCallback.ProgressListener, NetworkCallback.FinishListener,
        NetworkCallback.ResponseCodeListener {

    private static final String TAG = "ApiSDK.NetworkListenerAdapter";

    private FileUploadListener fileUploadListener;

    private Map<String, List<String>> header = null;

    /**
     * A TreeMap keeps slices ordered by index so they can be joined in sequence.
     */
    private Map<Integer, NetworkEvent.ProgressEvent> progressEventMap = new TreeMap<Integer, NetworkEvent.ProgressEvent>();

    private int receivedLength;

    private int resLength = 0;

    public UploadNetworkListenerAdapter(FileUploadListener fuListener) {
        receivedLength = 0;
        setApiListener(fuListener);
    }

    /**
     * 设置回调监听，并检测回调有效性
     */
    public void setApiListener(FileUploadListener listener) {
        // A null listener is ignored and any earlier listener stays in place.
        if (listener != null) {
            this.fileUploadListener = listener;
        }
    }

    @Override
    public boolean onResponseCode(int responseCode, Map<String, List<String>> headers, Object context) {
        if (MsSdkLog.isPrintLog()) {
            MsSdkLog.d(TAG, "[onResponseCode] responsecode=" + responseCode + "; headers:" + headers);
        }
        this.header = headers;
        resLength = ResponseHelper.parseResponseLength(headers);
        return true;
    }

    @Override
    public void onDataReceived(NetworkEvent.ProgressEvent progress, Object reqContext) {
        MsSdkLog.d(TAG, "[onDataReceived] ");
        if (progress != null) {
            //增加index=1的重复进来的判断走下面的clear()方法。
            if (progress.getIndex() == 1) {
                //第一次的index，或者接收到不连续的包的时候，需要重新计算size.
                progressEventMap.clear();
                receivedLength = 0;
            }
            // 根据index获取对应的Event的信息
            progressEventMap.put(progress.getIndex(), progress);
            receivedLength += progress.getSize();

            if (MsSdkLog.isPrintLog()) {
                MsSdkLog.d(TAG, new StringBuilder().append("[onDataReceived] index=").append(progress.getIndex()).append(";byte[]=").append(progress.getBytedata() == null ? "" : new String(progress.getBytedata())).toString());
            }
        }
    }

    @Override
    public void onFinished(NetworkEvent.FinishEvent event, Object reqContext) {
        MsSdkLog.d(TAG, "[onFinished] ");
        // 向主线程传递网络请求成功消息
        if (fileUploadListener == null) {
            MsSdkLog.w(TAG, "[onFinished]fileUploadListener is null");
            return;
        }

        UploadResponse response = new UploadResponse(UploadNetRequestBuilderImpl.uploadApiInfo);

        // A missing finish event is reported as a network error.
        if (event == null) {
            response.setRtCode(ErrorConstant.ERR_CODE_NETWORK_ERROR);
            onUploadFinished(response, reqContext);
            return;
        }

        // 设置回应码和消息头
        int httpResponseCode = event.getHttpCode();
        response.setResponseCode(httpResponseCode);
        // Uses the headers saved by onResponseCode.
        Map<String, List<String>> headerFields = ResponseHelper.cloneHeaderMap(header);
        response.setHeaderFields(headerFields);
        ResponseHelper.handleHeaders(httpResponseCode, headerFields, UploadNetRequestBuilderImpl.uploadApiInfo);
        // 处理Body体数据
        byte[] bodyBytes = ResponseHelper.handleSliceData(progressEventMap, receivedLength);
        String bodyStr = bodyBytes == null ? "" : new String(bodyBytes);

        // Body empty, not JSON, or JSON without errCode gives a network error; otherwise errCode
        // sets the code and errMsg sets the message. Example:
        // {"errCode":5,"errMsg":"m","data":"[...]"} yields rtCode 5 and message "m".
        int rtCode = -1;
        byte[] data = null;
        if (TextUtils.isEmpty(bodyStr)) {
            rtCode = ErrorConstant.ERR_CODE_NETWORK_ERROR;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(bodyStr);
                if (jsonObj.has("errCode")) {
                    rtCode = jsonObj.getInt("errCode");
                    response.setRtMsg(jsonObj.optString("errMsg"));
                    // optString yields an empty string when data is absent, which leaves data
                    // null.
                    String dataStr = jsonObj.optString("data");
                    if (!TextUtils.isEmpty(dataStr)) {
                        data = dataStr.getBytes();
                    }
                } else {
                    rtCode = ErrorConstant.ERR_CODE_NETWORK_ERROR;
                }
            } catch (JSONException e) {
                rtCode = ErrorConstant.ERR_CODE_NETWORK_ERROR;
            }

        }
        response.setRtCode(rtCode);

        // 通知错误消息解析及通知回调。
        if (!ErrorConstant.isSuccess(rtCode)) {
            onUploadFinished(response, reqContext);
            return;
        }

        response.setResponseBody(data, "UTF-8");
        if (MsSdkLog.isPrintLog()) {
            MsSdkLog.d(TAG, "[onFinished] UploadResponse.responseBody="
                + response.getResponseBody());
        }
        onUploadFinished(response, reqContext);
    }

    /**
     * 网络回调消息处理
     */
    private void onUploadFinished(UploadResponse response, Object reqContext) {
        if (fileUploadListener != null) {
            if (ErrorConstant.isSuccess(response.getRtCode())) {
                // Passes null file info; FileUploadListenerWrapper rebuilds it from the response
                // body.
                fileUploadListener.onSuccess(response, null,reqContext);
            } else {
                fileUploadListener.onError(response, reqContext);
            }
        }
    }
}
