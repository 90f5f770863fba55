/*
 * Adapts Volley's HTTP stack to OkHttp, so Volley requests go out through one OkHttpClient built
 * around the given cookie jar. executeRequest derives a per-request client carrying the request's
 * timeout and merges the headers. setMethod and body turn the Volley method and payload into an
 * OkHttp request. It then runs the call synchronously and copies the status, headers and body
 * stream back into Volley's HttpResponse.
 */
package com.soldadex.tyte.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's HTTP stack on OkHttp, so that every API call sends and keeps the cookies of the given
 * jar.
 */
public class OkHttpStack extends BaseHttpStack {
    /**
     * Holds the cookie jar; every per-request client is derived from it by newBuilder, so each
     * call shares this jar.
     */
    private final OkHttpClient client;
    private final String userAgent;

    /**
     * userAgent is only the fallback for requests that set no User-Agent header themselves.
     */
    public OkHttpStack(CookieJar cookieJar, String userAgent) {
        this.client = new OkHttpClient.Builder().cookieJar(cookieJar).build();
        this.userAgent = userAgent;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // The request's own timeout applies to connect, read and write alike.
        int timeoutMs = request.getTimeoutMs();
        // newBuilder keeps the base client's cookie jar and connection pool and changes only the
        // timeouts. For example, a 2500 ms Volley timeout becomes 2500 ms for connect, read and
        // write.
        OkHttpClient timedClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        Map<String, String> headers = new HashMap<>(request.getHeaders());
        // Added after the request's own headers, so on an equal key the additional header wins.
        headers.putAll(additionalHeaders);
        // The key test is an exact string match, so only a header named exactly "User-Agent"
        // suppresses the fallback.
        if (!headers.containsKey("User-Agent")) headers.put("User-Agent", userAgent);

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(request.getUrl())
                .headers(Headers.of(headers));
        setMethod(builder, request);

        // A synchronous call. Volley already runs it off the main thread, and I/O failures leave
        // here as IOException.
        Response response = timedClient.newCall(builder.build()).execute();

        List<Header> responseHeaders = new ArrayList<>();
        Headers h = response.headers();
        for (int i = 0; i < h.size(); i++) {
            // Copies by index rather than through a map, so repeated headers such as several
            // Set-Cookie lines are all kept.
            responseHeaders.add(new Header(h.name(i), h.value(i)));
        }
        ResponseBody body = response.body();
        if (body == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        // Volley reads the content from the stream and takes the length only as given.
        return new HttpResponse(response.code(), responseHeaders, (int) body.contentLength(), body.byteStream());
    }

    /**
     * The app's requests are GET or POST only.
     */
    private static void setMethod(okhttp3.Request.Builder builder, Request<?> request) throws AuthFailureError {
        // Only GET and POST are mapped. Any other Volley method, such as PUT or DELETE, fails with
        // IllegalStateException before anything is sent.
        switch (request.getMethod()) {
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.POST:
                builder.post(body(request));
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private static RequestBody body(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        // OkHttp refuses a POST without a body, so a request with no payload sends an empty one.
        if (body == null) body = new byte[0];
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }
}
