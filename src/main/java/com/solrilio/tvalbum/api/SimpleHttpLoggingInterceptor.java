/*
 * Logs okhttp traffic through a pluggable Logger, at a level and with a header switch that can be
 * changed while requests run. For each request, intercept logs the request line, the headers and
 * the body as the level allows. It then times the rest of the chain and logs the response the same
 * way, or logs the IOException and rethrows it. Response bodies are logged from a cloned buffer,
 * so the response handed back can still be read in full. Text is recognised only by content type,
 * and it is decoded with the declared charset or UTF-8.
 */
package com.solrilio.tvalbum.api;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

/**
 * Logs each request and response line, their headers when asked, and at Level.BODY their text
 * bodies. okhttp's own HttpLoggingInterceptor is final and can't leave the headers out.
 */
public class SimpleHttpLoggingInterceptor implements Interceptor {
    /**
     * Used when a content type names no charset, or when there is no content type at all.
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");

    public enum Level {
        NONE,
        /** Request and response lines only. */
        BASIC,
        /** The lines, plus the text bodies. */
        BODY
    }

    public interface Logger {
        void log(String message);

        Logger DEFAULT = new Logger() {
            @Override
            public void log(String message) {
                Log.d("OkHttp", message);
            }
        };
    }

    public final Logger mLogger;
    /**
     * Volatile because setLevel and setLogHeaders may run on another thread while requests are in
     * flight.
     */
    public volatile Level mLevel = Level.NONE;
    public volatile boolean mLogHeaders = true;

    public SimpleHttpLoggingInterceptor(Logger logger) {
        mLogger = logger;
    }

    public void setLevel(Level level) {
        mLevel = level;
    }

    public void setLogHeaders(boolean logHeaders) {
        mLogHeaders = logHeaders;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once, so a single exchange is logged entirely under one level even if setLevel runs
        // halfway through it.
        Level level = mLevel;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean logBody = level == Level.BODY;

        // The connection is null when this runs as an application interceptor, so the protocol is
        // left off the line.
        Connection connection = chain.connection();
        mLogger.log("--> " + request.method() + ' ' + request.url()
                + (connection != null ? " " + connection.protocol() : ""));
        if (mLogHeaders) {
            logHeaders(request.headers());
        }
        RequestBody requestBody = request.body();
        if (logBody && requestBody != null) {
            if (isText(requestBody.contentType())) {
                // The body is written into a separate buffer only to read its text; the request
                // itself still writes the body when it is sent.
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                mLogger.log(buffer.readString(charset(requestBody.contentType())));
            } else {
                // contentLength() is -1 when the length is unknown, so the line can read "(-1-byte
                // body omitted)".
                mLogger.log("(" + requestBody.contentLength() + "-byte body omitted)");
            }
        }
        mLogger.log("--> END " + request.method());

        // The time covers every later interceptor plus the network round trip.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            mLogger.log("<-- HTTP FAILED: " + e);
            // Rethrown so that the caller still sees the failure after it has been logged.
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        // An empty status message is left out rather than printed as a blank. The URL comes from
        // the response's request, which is the one that actually produced the answer.
        mLogger.log("<-- " + response.code() + (response.message().isEmpty() ? "" : " " + response.message())
                + ' ' + response.request().url() + " (" + tookMs + "ms)");
        if (mLogHeaders) {
            logHeaders(response.headers());
        }
        ResponseBody responseBody = response.body();
        if (logBody && responseBody != null) {
            logResponseBody(response, responseBody);
        }
        mLogger.log("<-- END HTTP");
        return response;
    }

    /**
     * Reads the body into the source's own buffer and logs a copy, so the caller still reads the
     * whole body. Binary bodies, such as images and downloads, are not buffered at all.
     */
    private void logResponseBody(Response response, ResponseBody body) throws IOException {
        String encoding = response.header("Content-Encoding");
        boolean gzip = "gzip".equalsIgnoreCase(encoding);
        // For example, "application/json" with Content-Encoding "br" is omitted, while the same
        // body with "gzip", "identity" or no encoding is logged.
        if (!isText(body.contentType()) || (encoding != null && !gzip && !"identity".equalsIgnoreCase(encoding))) {
            mLogger.log("(" + body.contentLength() + "-byte body omitted)");
            return;
        }
        BufferedSource source = body.source();
        source.request(Long.MAX_VALUE);
        Buffer copy = source.buffer().clone();
        // As a network interceptor this sees the body still compressed; okhttp unzips it later.
        if (gzip) {
            GzipSource gzipSource = new GzipSource(copy);
            Buffer unzipped = new Buffer();
            try {
                unzipped.writeAll(gzipSource);
            } finally {
                gzipSource.close();
            }
            copy = unzipped;
        }
        mLogger.log(copy.readString(charset(body.contentType())));
    }

    private void logHeaders(Headers headers) {
        for (int i = 0, count = headers.size(); i < count; i++) {
            mLogger.log(headers.name(i) + ": " + headers.value(i));
        }
    }

    /**
     * For example, "text/html" and "application/problem+json" count as text, while "image/png" and
     * a null type do not; the subtype check ignores case.
     */
    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype().toLowerCase();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded");
    }

    /**
     * For example, "application/json; charset=GBK" decodes as GBK, and "application/json" decodes
     * as UTF-8.
     */
    private static Charset charset(MediaType type) {
        return type != null ? type.charset(UTF8) : UTF8;
    }
}
