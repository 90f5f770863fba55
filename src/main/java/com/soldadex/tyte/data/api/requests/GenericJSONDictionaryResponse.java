package com.soldadex.tyte.data.api.requests;

import com.soldadex.tyte.data.api.model.ResponseBase;

import java.util.Map;

/**
 * Answer of a GenericJSONDictionaryRequest: the whole JSON object as a map (numbers as Double),
 * besides the error and raw body every response has.
 */
public class GenericJSONDictionaryResponse extends ResponseBase {

    transient Map<String, Object> dictionary;

    public Map<String, Object> getDictionary() {
        return dictionary;
    }
}
