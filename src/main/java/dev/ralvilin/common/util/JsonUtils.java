/*
 * One shared Gson, with the Date adapter registered, turns response JsonElements and cached JSON
 * strings into typed objects or lists, and turns objects back into JSON.
 */
package dev.ralvilin.common.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import dev.ralvilin.common.other.DateDeserializer;

import java.util.Date;
import java.util.List;

/**
 * Gson mapping for response data and cached lists. Dates arrive as strings and are parsed by
 * DateDeserializer.
 */
public class JsonUtils {

    /**
     * Gson is thread-safe, so this single instance serves every caller.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .create();

    public static <T> T readJsonElementToPojo(Class<T> clazz, JsonElement json) {
        return gson.fromJson(json, clazz);
    }

    public static <T> List<T> readJsonElementToPojoList(Class<T> clazz, JsonElement json) {
        // getParameterized builds List<clazz> at run time, because a generic List<T> class literal
        // cannot be written.
        return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public static <T> List<T> fromJsonToObjectList(Context context, String json, Class<T> clazz) {
        // Same mapping as readJsonElementToPojoList but from a string; the context is not used.
        return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
