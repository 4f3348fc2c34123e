/*
 * Serializes an IBodyHandler's payload into an output stream in a fixed order: the optional
 * before-body bytes, then the body read in 1024-byte chunks until the handler reports completion,
 * then the optional after-body bytes. getRequestBody collects that output into a byte array, and
 * postData writes it straight to a caller's stream. postSize grows with every write and nothing
 * here resets it, so repeated or mixed calls on one instance add their counts together. Each write
 * failure is logged and rethrown.
 */
package com.dravilia.net.mnet;

import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.IBodyHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BodyHandleHelper {
    private static final String TAG = "mNet.BodyHandlerHelper";

    private IBodyHandler bodyHandler;
    /**
     * Running total of bytes written by every pass through writeToStream on this helper.
     */
    private int postSize;

    public BodyHandleHelper(IBodyHandler bodyHandler) {
        this.bodyHandler = bodyHandler;
    }

    public IBodyHandler getBodyHandler() {
        return bodyHandler;
    }

    public int getPostSize() {
        return postSize;
    }

    public byte[] getRequestBody() throws IOException {
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();
        try {
            writeToStream(bodyHandler, oStream);
            return oStream.toByteArray();
        } catch (IOException e) {
            MsSdkLog.e(TAG, "[getRequestBody] get byte data error.", e);
            throw e;
        } finally {
            // An IOException thrown by close here replaces any exception already leaving the try
            // block.
            try {
                oStream.close();
            } catch (IOException e) {
                MsSdkLog.e(TAG, "[getRequestBody] close stream error.", e);
                throw e;
            }
        }
    }

    public int postData(OutputStream oStream) throws IOException {
        // A null stream writes nothing and just reports the bytes counted so far.
        if (oStream == null) {
            return postSize;
        }
        try {
            writeToStream(bodyHandler, oStream);
        } catch (IOException e) {
            MsSdkLog.e(TAG, "[postData] writeToStream() error.", e);
            throw e;
        }
        return postSize;
    }

    private void writeToStream(IBodyHandler bodyHandler, OutputStream oStream) throws IOException {
        // With no handler or no stream nothing is written and postSize is left unchanged.
        if (bodyHandler == null || oStream == null) {
            return;
        }
        writeBeforeBody(bodyHandler, oStream);
        writeBodyData(bodyHandler, oStream);
        writeAfterBody(bodyHandler, oStream);
    }

    private void writeBodyData(IBodyHandler bodyHandler, OutputStream oStream) throws IOException {
        byte[] buffer = new byte[1024];
        // The loop ends only when the handler says it is done, and each read reports how many
        // bytes of the reused buffer are valid; a 2500-byte body read as 1024, 1024 and 452 raises
        // postSize by 2500.
        while (!bodyHandler.isCompleted()) {
            int len = bodyHandler.readBodyData(buffer);
            try {
                oStream.write(buffer, 0, len);
                postSize += len;
            } catch (IOException e) {
                MsSdkLog.e(TAG, "[writeBodyData] write to stream error.", e);
                throw e;
            }
        }
    }

    private void writeBeforeBody(IBodyHandler bodyHandler, OutputStream oStream) throws IOException {
        byte[] strBegin = bodyHandler.getBeforeBodyData();
        // A null or empty prefix is skipped and adds nothing to postSize.
        if (strBegin != null && strBegin.length != 0) {
            int len = strBegin.length;
            try {
                oStream.write(strBegin, 0, len);
                postSize += len;
            } catch (IOException e) {
                MsSdkLog.e(TAG, "[writeBeforeBody] write to stream error.", e);
                throw e;
            }
        }
    }

    private void writeAfterBody(IBodyHandler bodyHandler, OutputStream oStream) throws IOException {
        byte[] strEnd = bodyHandler.getAfterBodyData();
        // A null or empty suffix is skipped and adds nothing to postSize.
        if (strEnd != null && strEnd.length != 0) {
            int len = strEnd.length;
            try {
                oStream.write(strEnd, 0, len);
                postSize += len;
            } catch (IOException e) {
                MsSdkLog.e(TAG, "[writeAfterBody] write to stream error.", e);
                throw e;
            }
        }
    }
}
