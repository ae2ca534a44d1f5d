/*
 * Wraps an Okio source so that each read adds the bytes delivered to a running total, logs that
 * total against the expected total, and reports both, with a message, to an optional progress
 * callback. The total, message and callback come from separate setters. removeCallback stops
 * further reports while reading goes on.
 */
package com.solrilio.tvalbum.api.network;

import com.solrilio.tvalbum.api.download.OnProgressCallback;
import com.solrilio.tvalbum.utils.Logs;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

public class ProgressForwardingSource extends ForwardingSource {

    public long totalBytesRead = 0;
    public OnProgressCallback mOnProgressCallback;
    public String mMessage;
    public long mTotal;

    public ProgressForwardingSource(Source source) {
        super(source);
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        // At end of stream read returns -1, which is counted as 0, so the total stays the sum of
        // real bytes.
        totalBytesRead += bytesRead != -1 ? bytesRead : 0;
        Logs.logd("ProgressResponseBody", totalBytesRead + "/" + mTotal);
        if (mOnProgressCallback != null) {
            // mTotal stays 0 unless setTotal was called before reading.
            mOnProgressCallback.onProgress((int) totalBytesRead, (int) mTotal, mMessage);
        }
        return bytesRead;
    }

    public void removeCallback() {
        if (mOnProgressCallback != null) {
            mOnProgressCallback = null;
        }
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setOnProgressCallback(OnProgressCallback onProgressCallback) {
        mOnProgressCallback = onProgressCallback;
    }

    public void setTotal(long total) {
        mTotal = total;
    }
}
