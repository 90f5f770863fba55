/*
 * POSTs caller-supplied form fields and builds the response object by hand rather than by mapping
 * it onto a class. The constructor copies each entry through putParam, which drops null values.
 * parse reads the optional "error" member into a ResponseError and turns the whole object into a
 * string-keyed map. GsonRequest then stores the raw body in rawJson, because the response extends
 * ResponseBase.
 */
package com.soldadex.tyte.data.api.requests;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.soldadex.tyte.data.api.GSON;
import com.soldadex.tyte.data.api.model.ResponseError;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * POSTs a copy of the given parameters (null for none) and answers with the whole JSON object as a
 * dictionary, with its "error" and the raw body.
 */
public class GenericJSONDictionaryRequest extends GsonRequest<GenericJSONDictionaryResponse> {

    /**
     * The anonymous TypeToken subclass keeps the Map<String, Object> type arguments available to
     * Gson at runtime.
     */
    private static final Type DICTIONARY_TYPE = new TypeToken<Map<String, Object>>() {}.getType();

    public GenericJSONDictionaryRequest(String url, @Nullable Map<String, String> params, @Nullable Response.Listener<GenericJSONDictionaryResponse> listener, @Nullable Response.ErrorListener errorListener) {
        super(url, Method.POST, GenericJSONDictionaryResponse.class, listener, errorListener);
        // A null map sends no form fields at all.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                putParam(param.getKey(), param.getValue());
            }
        }
    }

    @Override
    protected GenericJSONDictionaryResponse parse(String json) {
        // getAsJsonObject throws IllegalStateException when the body is an array or a primitive,
        // and GsonRequest.parseNetworkResponse turns that into a ParseError.
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        GenericJSONDictionaryResponse response = new GenericJSONDictionaryResponse();
        JsonElement error = object.get("error");
        // A missing or JSON null "error" leaves response.error at its default.
        if (error != null && !error.isJsonNull()) {
            response.error = GSON.instance.fromJson(error, ResponseError.class);
        }
        // The map holds every top-level key, the "error" entry included, with nested objects as
        // maps.
        response.dictionary = GSON.instance.fromJson(object, DICTIONARY_TYPE);
        return response;
    }
}
