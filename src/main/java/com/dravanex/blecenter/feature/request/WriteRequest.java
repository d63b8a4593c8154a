/*
 * A SingleTask that writes one frame through a Writer and ends on the write callback or on a
 * matching notification. execute sends the frame. The executor calls onWritten after the GATT
 * write, and onResponse for each notification while this task is current. With a notify type,
 * onWritten is ignored and the task waits for a reply of that type that passes the match list. It
 * then ends with SUCCESS, or hands the bytes to a ResponseHandler, which must call acceptResponse
 * itself.
 */
package com.dravanex.blecenter.feature.request;

import android.util.Pair;

import com.dravanex.blecenter.feature.SingleTask;
import com.dravanex.blecenter.feature.TaskResponseCode;

import java.util.List;

/**
 * Writes one frame to a characteristic. Without a notify type it is done once written; with one it
 * waits for a notification of that type whose bytes fit the match list.
 */
public class WriteRequest extends SingleTask {

    /**
     * Writes data to the characteristic that writeType names; false when it could not be sent.
     */
    public interface Writer {
        boolean write(byte[] data, String writeType);
    }

    /**
     * Gets the matching reply; it ends the task with acceptResponse.
     */
    public interface ResponseHandler {
        void onResponse(byte[] receiveData, SingleTask task);
    }

    private final byte[] mData;
    private final String mWriteType;
    private final String mNotifyType;
    private final List<Pair<Integer, Byte>> mMatchList;
    private final Writer mWriter;
    private final ResponseHandler mResponseHandler;

    private WriteRequest(byte[] data, String writeType, String notifyType, List<Pair<Integer, Byte>> matchList,
                         Writer writer, ResponseHandler responseHandler) {
        mData = data;
        mWriteType = writeType;
        mNotifyType = notifyType;
        mMatchList = matchList;
        mWriter = writer;
        mResponseHandler = responseHandler;
    }

    public static WriteRequest buildWriteRequest(byte[] data, String writeType, Writer writer) {
        return new WriteRequest(data, writeType, null, null, writer, null);
    }

    public static WriteRequest buildResponseWriteRequest(byte[] data, String writeType, String notifyType,
                                                         List<Pair<Integer, Byte>> matchList, Writer writer) {
        return new WriteRequest(data, writeType, notifyType, matchList, writer, null);
    }

    public static WriteRequest buildResponseWriteRequest(byte[] data, String writeType, String notifyType,
                                                         List<Pair<Integer, Byte>> matchList, Writer writer,
                                                         ResponseHandler responseHandler) {
        return new WriteRequest(data, writeType, notifyType, matchList, writer, responseHandler);
    }

    @Override
    protected void execute() {
        if (!mWriter.write(mData, mWriteType)) {
            // A null code is not SUCCESS, so the executor drops the rest of a compose task.
            acceptResponse(null);
        }
    }

    @Override
    public void onWritten() {
        if (null == mNotifyType) {
            acceptResponse(TaskResponseCode.SUCCESS);
        }
    }

    @Override
    public void onResponse(byte[] receiveData, String notifyType) {
        // Requests without a notify type never take notifications; a wrong type or mismatched
        // bytes leaves the task running and waiting.
        if (null == mNotifyType || !mNotifyType.equals(notifyType) || !matches(receiveData)) {
            return;
        }
        if (null != mResponseHandler) {
            mResponseHandler.onResponse(receiveData, this);
        } else {
            acceptResponse(TaskResponseCode.SUCCESS);
        }
    }

    private boolean matches(byte[] receiveData) {
        if (null != mMatchList) {
            for (Pair<Integer, Byte> match : mMatchList) {
                // A position past the end fails the match instead of throwing: with pair (3,
                // 0x10), a 2-byte reply fails, and a reply whose byte 3 is 0x10 passes.
                if (match.first >= receiveData.length || receiveData[match.first] != match.second) {
                    return false;
                }
            }
        }
        // A null match list accepts every reply of the notify type.
        return true;
    }

}
