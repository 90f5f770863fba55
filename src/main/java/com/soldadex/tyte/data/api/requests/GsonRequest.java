package com.soldadex.tyte.data.api.requests;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonParseException;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.GSON;
import com.soldadex.tyte.data.api.model.ResponseBase;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sends its parameters as a form to an API path (resolved by TyteApi.constructAbsoluteUrl) and
 * parses the JSON answer into the given class with the shared GSON instance. A ResponseBase
 * answer keeps its body in rawJson.
 */
public class GsonRequest<T> extends Request<T> {

    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    private final Map<String, String> params = new HashMap<>();

    public GsonRequest(String url, int method, Class<T> clazz, @Nullable Response.Listener<T> listener, @Nullable Response.ErrorListener errorListener) {
        super(method, SoldaDex.API().constructAbsoluteUrl(url), errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    /**
     * The live parameter map: what is put here after construction is sent too. Volley refuses null
     * values, so only put non-null ones (see {@link #putParam}).
     */
    @Override
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Puts a parameter only when the value is non-null. Booleans are sent as 1/0 and enum
     * constants as their lower-case name.
     */
    protected void putParam(String key, @Nullable Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof Boolean) {
            params.put(key, (Boolean) value ? "1" : "0");
        } else if (value instanceof Enum) {
            params.put(key, ((Enum<?>) value).name().toLowerCase(Locale.US));
        } else {
            params.put(key, String.valueOf(value));
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", SoldaDex.APP().getUserAgent());
        return headers;
    }

    /**
     * Turns the body into the response object; null means the body held no JSON value.
     */
    protected T parse(String json) {
        return GSON.instance.fromJson(json, clazz);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T parsed = parse(json);
            if (parsed == null) {
                return Response.error(new ParseError(response));
            }
            if (parsed instanceof ResponseBase) {
                ((ResponseBase) parsed).rawJson = json;
            }
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException | IllegalStateException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
