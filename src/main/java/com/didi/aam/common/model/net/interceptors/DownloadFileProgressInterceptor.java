/*
 * OkHttp interceptor that reports download progress on the event bus. After the call proceeds, a
 * response whose Content-Type is exactly a zip or octet-stream type gets its body wrapped, and
 * every other response passes through untouched. The wrapper counts bytes as the consumer reads
 * the body and posts a downloading event with the running total and the declared length on each
 * read. Progress therefore follows the reader's pace rather than the network's.
 */
package com.didi.aam.common.model.net.interceptors;

import com.didi.aam.common.services.DownloadAppEvent;
import com.didi.aam.core.event.EventBus;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class DownloadFileProgressInterceptor implements Interceptor {
    private EventBus mRxBus;

    public DownloadFileProgressInterceptor(EventBus rxBus) {
        mRxBus = rxBus;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        String contentType = originalResponse.header("Content-Type");
        // The comparison is exact, so a missing header, or one with a parameter appended, skips
        // progress reporting.
        if ("application/zip".equals(contentType)
                || "application/octet-stream".equals(contentType)) {
            // Only the body changes; status, headers and request stay those of the original
            // response.
            return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body())).build();
        } else {
            return originalResponse;
        }
    }

    /**
     * Not static, so the read callbacks can post through the interceptor's bus.
     */
    private class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody) {
            this.responseBody = responseBody;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Created once and cached, so repeated source() calls share one counting stream
            // instead of restarting the count.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                // Running total for this body only; each wrapped response starts again at zero.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;

                    // Posted on every read, including the final one that returns -1, so the last
                    // event repeats the full total; reads of 8192, 8192 and 100 bytes give totals
                    // of 8192, 16384 and 16484, then 16484 again.
                    DownloadAppEvent event = new DownloadAppEvent();
                    event.status = DownloadAppEvent.DownloadStatus.downloading;
                    event.bytesDownloaded = totalBytesRead;
                    // Can be -1 when the server sends no length, and the event then carries -1 as
                    // the total.
                    event.totalBytes = contentLength();
                    mRxBus.post(event);

                    return bytesRead;
                }
            };
        }

    }
}
