/*
 * Supplies the multipart body of one upload segment to the network channel. getBeforeBodyData
 * gives the part header. readBodyData is then called repeatedly, filling buffers with file bytes
 * from offset onward until patchSize bytes are sent or the file ends. getAfterBodyData then gives
 * the closing boundary. isCompleted tells the caller when to stop reading. The RandomAccessFile is
 * opened on the first read, kept open across calls and closed once the segment completes. After
 * each read, progress is reported to an optional listener as a percentage of patchSize.
 */
package com.dravilia.api.upload.network;

import com.dravilia.api.upload.listener.FileUploadProgressListener;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.IBodyHandler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * 文件上传
 * 数据写包，特殊说明：
 * 上传文件时，需要做成分段请求，传来的入参patchSize代表该段的请求大小
 * @see IBodyHandler#readBodyData(byte[])
 */
public class FileUploadBodyHandlerImpl implements IBodyHandler {

    private static final String TAG = "ApiSDK.FileUploadBodyHandlerImpl";
    private static final String LINE_SEPARATOR = "\r\n";

    private File file;//上传的文件
    private long patchSize = 0;//该段的请求大小
    /**
     * Advances by every byte handed out, so each call continues where the last stopped.
     */
    private long offset = 0;//开始下标
    private String boundary; //分隔符。
    private boolean isCompleted = false; //判断该轮请求是否结束的标致。
    private int postedLength = 0; //已处理的长度。
    /**
     * Opened lazily by readBodyData and closed in its finally block once isCompleted is set.
     */
    private RandomAccessFile raf = null;
    private FileUploadProgressListener listener;
    private Object reqContext;//用户上下文对象，用户回传进度时，回传上去。


    /**
     * 构造函数
     *
     * @param offset    开始下标
     * @param patchSize 传输包大小
     * @param boundary  分隔符
     */
    public FileUploadBodyHandlerImpl(File file, long offset, long patchSize, String boundary) {
        this.file = file;
        this.offset = offset;
        this.patchSize = patchSize;
        this.boundary = boundary;
    }

    /**
     * 构造函数带进度回调接口参数
     *
     * @param offset    开始下标
     * @param patchSize 传输包大小
     * @param boundary  分隔符
     * @param listener  文件上传进度回调接口
     * @param context   用户上下文
     */
    public FileUploadBodyHandlerImpl(File file, long offset, long patchSize, String boundary,
                                 FileUploadProgressListener listener, Object context) {
        this.file = file;
        this.offset = offset;
        this.patchSize = patchSize;
        this.boundary = boundary;
        this.listener = listener;
        this.reqContext = context;
    }

    @Override
    public int readBodyData(byte[] bytes) {
        //上传的文件内容
        long totalFileSize = 0;
        int byteSize = 0;
        // An unusable buffer or a missing file ends the segment at once with 0 bytes and no
        // progress report.
        if (bytes == null || bytes.length == 0 || file == null) {
            MsSdkLog.e(TAG, "[readBodyData(byte[] buffer)]parameter buffer or file is null");
            isCompleted = true;
            return byteSize;
        }

        // The segment is already fully sent, so the call returns 0.
        if (postedLength >= patchSize) {
            isCompleted = true;
            return byteSize;
        }

        try {
            if (raf == null) {
                raf = new RandomAccessFile(file, "r");
            }
            totalFileSize = raf.length();
            // Starting past the end of the file ends the segment without reading.
            if(offset >= totalFileSize || postedLength >= totalFileSize){
                isCompleted = true;
                return byteSize;
            }
            // Seeks on every call because offset moved by the bytes actually counted, not by the
            // bytes read.
            raf.seek(offset);
            int readLen = raf.read(bytes);
            if(readLen != -1){
                byteSize = readLen;
                //到达分片的传送结尾比read到内存的frame结尾还小的情况
                if(postedLength + byteSize > patchSize){
                    byteSize = (int) (patchSize - postedLength);
                }
                postedLength += byteSize;
                offset += byteSize;
                // Either the segment quota or the end of the file finishes this round.
                if(postedLength >= patchSize || offset >= totalFileSize){
                    isCompleted = true;
                }
            }
        } catch (Exception e) {
            MsSdkLog.e(TAG, "[readBodyData]write Body error", e);
            isCompleted = true;
        } finally {
            if (raf != null) {
                // Closing only on completion keeps one open handle across successive buffer reads.
                if (isCompleted) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        MsSdkLog.e(TAG, "close RandomAccessFile error", e);
                    }
                }
            }
        }
        // Reached after normal reads and after exceptions, but not after the early returns above.
        onProgress(postedLength, patchSize);

        return byteSize;
    }

    @Override
    public boolean isCompleted() {
        return isCompleted;
    }

    @Override
    public byte[] getBeforeBodyData() {
        // Puts the file name into the part header, so file must be non-null here.
        return getStartData(boundary, file.getName());
    }

    @Override
    public byte[] getAfterBodyData() {
        return getEndData(boundary);
    }

    /**
     * 获取分段文件上传的开始内容
     */
    private byte[] getStartData(String boundary, String filename) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("--").append(boundary).append(LINE_SEPARATOR);
        stringBuilder.append("Content-Disposition:form-data;name=\"file\";filename=\"");
        stringBuilder.append(filename);
        stringBuilder.append("\"");
        stringBuilder.append(LINE_SEPARATOR);
        stringBuilder.append("content-type");
        stringBuilder.append(":");
        stringBuilder.append("application/octet-stream");
        stringBuilder.append(";");
        stringBuilder.append("charset");
        stringBuilder.append("=");
        stringBuilder.append("UTF-8");
        stringBuilder.append(LINE_SEPARATOR);
        stringBuilder.append("Content-Transfer-Encoding");
        stringBuilder.append(":binary");
        stringBuilder.append(LINE_SEPARATOR);
        stringBuilder.append(LINE_SEPARATOR);
        MsSdkLog.d(TAG, stringBuilder.toString());
        return stringBuilder.toString().getBytes(Charset.forName("UTF-8"));
    }

    private byte[] getEndData(String boundary) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(LINE_SEPARATOR);
        stringBuilder.append("--").append(boundary).append("--").append(LINE_SEPARATOR);
        MsSdkLog.d(TAG, stringBuilder.toString());

        return stringBuilder.toString().getBytes();
    }

    /**文件上传进度回调
     */
    private void onProgress(int postedLength, long totalLength) {
        if (listener != null) {
            try {
                int percentage;
                // Example: 512 of 2048 bytes gives 0.25, which rounds to 25; a zero or negative
                // total reports 100.
                if (totalLength > 0) {
                    float pf = (float) postedLength / (float) totalLength;
                    percentage = Math.round(pf * 100);
                } else {
                    percentage = 100;
                }
                listener.onProgress(percentage, reqContext);
            } catch (Throwable e) {
                MsSdkLog.e(TAG, "callback onProgress error.", e);
            }
        }
    }

    /**
     * 设置进度回调和用户上下文
     * @param listener 进度回调接口
     * @param context 用户上下文
     */
    public void setProgressCallback(FileUploadProgressListener listener, Object context) {
        // Replaces whatever listener and context a constructor set, including with null.
        this.listener = listener;
        this.reqContext = context;
    }
}
