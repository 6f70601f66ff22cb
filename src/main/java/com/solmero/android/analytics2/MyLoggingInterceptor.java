/*
 * Logs the HTTP requests and responses that pass through an OkHttp interceptor chain, with the
 * detail set by a Level. NONE passes traffic straight through, and BASIC logs the request and
 * response lines. HEADERS adds headers, and BODY adds bodies that are plaintext and under 32 KiB,
 * gunzipping gzip-encoded ones first. The request is logged before the chain proceeds and the
 * response after it, with the elapsed milliseconds. Output goes to a Logger, by default the debug
 * log with tag "DRA".
 */
package com.solmero.android.analytics2;

import android.support.annotation.NonNull;

import com.solmero.android.common.utils.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

public final class MyLoggingInterceptor implements Interceptor {

    public interface Logger {
        void log(String message);

        /**
         * Default {@link Logger} that writes to logcat.
         */
        Logger DEFAULT = message -> logToLogcat(message);

        static void logToLogcat(String msg) {
            Log.debug("DRA", msg);
        }
    }
    /**
     * This charset is used when a content type names none.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public enum Level {
        /** No logs. */
        NONE,
        /**
         * Logs request and response lines.
         */
        BASIC,
        /**
         * Logs request and response lines and their respective headers.
         */
        HEADERS,
        /**
         * Logs request and response lines and their respective headers and bodies (if present).
         */
        BODY
    }

    private final Logger logger;

    /**
     * volatile so that a setLevel call from another thread is seen by later intercept calls.
     */
    private volatile Level level = Level.NONE;

    /** Change the level at which this interceptor logs. */
    public MyLoggingInterceptor setLevel(Level level) {
        // Null is rejected so intercept never compares against a null level.
        if (level == null) throw new NullPointerException("level == null. Use Level.NONE instead.");
        this.level = level;
        return this;
    }

    public MyLoggingInterceptor() {
        this(Logger.DEFAULT);
    }

    public MyLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    @Override public Response intercept(@NonNull Chain chain) throws IOException {
        // The level is read once so that one exchange is logged wholly at one level even if
        // setLevel runs meanwhile.
        Level level = this.level;

        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        // BODY implies HEADERS: logHeaders is true for both levels.
        boolean logBody = level == Level.BODY;
        boolean logHeaders = logBody || level == Level.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        // The connection is null for application interceptors, so the start line then shows
        // HTTP_1_1.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        String requestStartMessage = "--> " + request.method() + ' ' + request.url() + ' ' + protocol;
        // Without header logging the body size goes on the start line, e.g. "--> POST <url>
        // http/1.1 (120-byte body)"; an unknown length shows as -1.
        if (!logHeaders && hasRequestBody) {
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        logger.log(requestStartMessage);

        if (logHeaders) {
            if (hasRequestBody) {
                // Log the body's own headers explicitly.
                if (requestBody.contentType() != null) {
                    logger.log("Content-Type: " + requestBody.contentType());
                }
                // A length of -1 means unknown, so no Content-Length line is logged.
                if (requestBody.contentLength() != -1) {
                    logger.log("Content-Length: " + requestBody.contentLength());
                }
            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    logger.log(name + ": " + headers.value(i));
                }
            }

            if (!logBody || !hasRequestBody) {
                logger.log("--> END " + request.method());
            } else {
                // The body is written into a local buffer only for logging; it is written again
                // when the request is sent.
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);

                Charset charset = UTF_8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF_8);
                }

                logger.log("");
                // Text is logged only for a nonzero length under 32 * 1024 = 32768 bytes and a
                // plaintext type; an unknown length of -1 passes the size check.
                if (requestBody.contentLength() != 0 && requestBody.contentLength() < 32 * 1024 && isPlaintext(contentType)) {
                    Buffer bufferToWrite = buffer;
                    if (isGzipped(request.headers())) {
                        bufferToWrite = gunzip(bufferToWrite);
                    }
                    logger.log(bufferToWrite.readString(charset));
                }

                logger.log("--> END " + request.method()
                        + " (" + requestBody.contentLength() + "-byte body)");
            }
        }

        long startNs = System.nanoTime();
        Response response = chain.proceed(request);
        // The elapsed time covers everything later in the chain, including the network exchange.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            // With no response body, the response line is not logged at all.
            return response;
        }
        long contentLength = responseBody.contentLength();
        // For example, a length of 512 gives "512-byte" and -1 gives "unknown-length".
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        logger.log("<-- " + response.code() + ' ' + response.message() + ' '
                + response.request().url() + " (" + tookMs + "ms" + (!logHeaders ? ", " + bodySize + " body" : "")
                + ')');

        if (logHeaders) {
            Headers headers = response.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                logger.log(headers.name(i) + ": " + headers.value(i));
            }

            if (!logBody || !hasBody(response)) {
                logger.log("<-- END HTTP");
            } else {
                BufferedSource source = responseBody.source();
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                // The bytes stay in the source's own buffer, so the caller can still read the
                // whole body after logging.
                Buffer buffer = source.buffer();

                Charset charset = UTF_8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    try {
                        charset = contentType.charset(UTF_8);
                    } catch (UnsupportedCharsetException e) {
                        logger.log("");
                        logger.log("Couldn't decode the response body; charset is likely malformed.");
                        logger.log("<-- END HTTP");

                        return response;
                    }
                }

                logger.log("");
                if (contentLength != 0 && contentLength < 32 * 1024 && isPlaintext(contentType)) {
                    if (isGzipped(response.headers())) {
                        // gunzip works on a clone and returns a new buffer, so the caller's bytes
                        // stay compressed while the END line reports the decompressed size.
                        buffer = gunzip(buffer);
                    }
                    // Reading a clone leaves the buffered body in place for the caller.
                    logger.log(buffer.clone().readString(charset));
                }
                logger.log("<-- END HTTP (" + buffer.size() + "-byte body)");
            }
        }

        return response;
    }

    private boolean isGzipped(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // Only the exact value "gzip", in any case, counts as gzipped.
        return contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip");
    }

    private boolean isPlaintext(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }
        if ("text".equals(mediaType.type())) {
            return true;
        }
        if ("json".equals(mediaType.subtype())) {
            return true;
        }
        if(mediaType.subtype() != null && mediaType.subtype().contains("form")) {
            return true;
        }

        return false;
    }

    private Buffer gunzip(Buffer bufferToWrite) throws IOException {
        // The source reads a clone, so the input buffer is left unchanged, and the compressed size
        // serves as the byte count for each read.
        GzipSource gzipSource = new GzipSource(Okio.source(bufferToWrite.clone().inputStream()));
        long clearBufferSize = bufferToWrite.size();
        Buffer clearBuffer = new Buffer();
        // An empty body has nothing to inflate: a read of 0 bytes returns 0, never -1.
        while (clearBufferSize > 0 && gzipSource.read(clearBuffer, clearBufferSize) != -1) {
            // Keep reading until the whole decompressed body is in clearBuffer.
        }
        gzipSource.close();
        return clearBuffer;
    }

    private boolean hasBody(Response response) {
        // HEAD requests never yield a body regardless of the response headers.
        if (response.request().method().equals("HEAD")) {
            return false;
        }

        int responseCode = response.code();
        // For example, 200 returns true here, while 204, 304 and 1xx codes fall through to the
        // header checks.
        if ((responseCode < 100 || responseCode >= 200) && responseCode != HttpURLConnection.HTTP_NO_CONTENT && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
            return true;
        }

        // For bodyless status codes, a Content-Length or chunked Transfer-Encoding still means a body.
        if (headerContentLength(response.headers()) != -1 || "chunked".equalsIgnoreCase(response.header("Transfer-Encoding"))) {
            return true;
        }

        return false;
    }

    private long headerContentLength(Headers headers) {
        String contentLength = headers.get("Content-Length");
        return parseContentLength(contentLength);
    }

    private static long parseContentLength(String value) {
        // An absent or unparseable header yields -1, the same value as an unknown length.
        if (value == null) return -1L;
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

}
