package com.soldadex.tyte.data.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.soldadex.tyte.data.api.model.ResponseError;

import java.io.IOException;

/**
 * The one Gson set-up shared by the requests, the stored login user and the upload parser, so
 * that what is written here is read back the same way. Numbers inside maps stay Double.
 */
public final class GSON {

    public static final Gson instance = new GsonBuilder()
            .registerTypeAdapter(ResponseError.class, new ResponseErrorAdapter())
            .create();

    private GSON() {
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return instance.fromJson(json, classOfT);
    }

    public static String toJson(Object object) {
        return instance.toJson(object);
    }

    /**
     * ResponseError is a Throwable, which Gson cannot reflect into: it is read and written as the
     * plain object {"number": .., "message": ..}.
     */
    static class ResponseErrorAdapter extends TypeAdapter<ResponseError> {

        @Override
        public void write(JsonWriter out, ResponseError error) throws IOException {
            if (error == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            out.name("number").value(error.number);
            out.name("message").value(error.message);
            out.endObject();
        }

        @Override
        public ResponseError read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            ResponseError error = new ResponseError();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                } else if ("number".equals(name)) {
                    error.number = in.nextInt();
                } else if ("message".equals(name)) {
                    error.message = in.nextString();
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
            return error;
        }
    }
}
