/*
 * Wraps an OkHttp request body so that an upload reports its progress. Content type and length
 * come straight from the wrapped body. writeTo streams the wrapped body through a forwarding sink
 * that adds up the bytes of each write and passes the running total and the full length to the
 * listener.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/** Тело запроса, сообщающее слушателю, сколько байт отправлено. */
public class CountingRequestBody extends RequestBody {

    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }

    private final RequestBody mDelegate;
    private final Listener mListener;

    public CountingRequestBody(RequestBody delegate, Listener listener) {
        mDelegate = delegate;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mDelegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mDelegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The length is read once before writing. If the wrapped body reports -1 for an unknown
        // length, every callback receives -1 as the total.
        final long contentLength = contentLength();
        Sink countingSink = new ForwardingSink(sink) {
            private long mBytesWritten = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // The total is counted only after the write succeeds, so a failed write is not
                // reported. For example, writes of 8192 and then 1808 bytes report 8192 and then
                // 10000.
                super.write(source, byteCount);
                mBytesWritten += byteCount;
                mListener.onRequestProgress(mBytesWritten, contentLength);
            }
        };
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        mDelegate.writeTo(bufferedSink);
        // The flush pushes out whatever the buffer still holds, and those final bytes reach the
        // counting sink and the last callback here.
        bufferedSink.flush();
    }
}
