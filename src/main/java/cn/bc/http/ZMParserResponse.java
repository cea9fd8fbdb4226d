/*
 * Turns a JSON string into an instance of a given class, or a List of it, using one shared Gson
 * that ignores fields without @Expose. The type argument is not consulted. Gson's syntax and
 * mapping errors are rethrown as MLParserException carrying Gson's message.
 */
package cn.bc.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import cn.ml.base.exception.MLParserException;

/**
 * 只解析带 @Expose 的字段
 */
public class ZMParserResponse {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static Object parserResponse(MLHttpType.ResponseType type, String json, Class cls)
            throws MLParserException {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            throw new MLParserException(e.getMessage());
        }
    }

    public static Object parserListResponse(MLHttpType.ResponseType type, String json, Class cls)
            throws MLParserException {
        try {
            // TypeToken.getParameterized builds List<cls> at runtime, so each element becomes a
            // cls instance.
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        } catch (JsonParseException e) {
            throw new MLParserException(e.getMessage());
        }
    }
}
