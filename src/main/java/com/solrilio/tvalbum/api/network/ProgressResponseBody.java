/*
 * Response body that passes content type and length through to the wrapped body, but hands out a
 * buffered source that counts bytes as they are read. The counting source is built lazily on the
 * first source() call. It takes the callback, the request path as its message, and the content
 * length as its total as they are at that moment, so setOnProgressCallback must be called before
 * the first read. Later calls return the same buffered source.
 */
package com.solrilio.tvalbum.api.network;

import com.solrilio.tvalbum.api.download.OnProgressCallback;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

public class ProgressResponseBody extends ResponseBody {

    public final ResponseBody mResponseBody;
    public Request mRequest;
    public OnProgressCallback mOnProgressCallback;
    public ProgressForwardingSource mSource;
    public BufferedSource mBufferedSource;

    public ProgressResponseBody(Request request, ResponseBody responseBody) {
        mRequest = request;
        mResponseBody = responseBody;
    }

    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (mSource == null) {
            mSource = new ProgressForwardingSource(mResponseBody.source());
            mSource.setOnProgressCallback(mOnProgressCallback);
            mSource.setMessage(mRequest.url().uri().getPath());
            // OkHttp reports -1 when the length is unknown, and that -1 then becomes the total.
            mSource.setTotal(contentLength());
        }

        if (mBufferedSource == null) {
            mBufferedSource = Okio.buffer(mSource);
        }
        return mBufferedSource;
    }

    public void removeCallback() {
        if (mSource != null) {
            mSource.removeCallback();
            // mBufferedSource is not cleared here, so a later source() call still returns the
            // existing buffer.
            mSource = null;
        }
        if (mOnProgressCallback != null) {
            mOnProgressCallback = null;
        }
    }

    public void setOnProgressCallback(OnProgressCallback onProgressCallback) {
        mOnProgressCallback = onProgressCallback;
    }
}
