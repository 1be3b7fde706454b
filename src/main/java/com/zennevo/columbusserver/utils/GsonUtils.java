/*
 * Serializes objects to JSON and parses JSON into a given class through one Gson instance, created
 * lazily by whichever method runs first.
 */
package com.zennevo.columbusserver.utils;

import com.google.gson.Gson;

public class GsonUtils {
    private static Gson gson;

    public static String toJsonString(Object object) {
        if(gson == null)
            gson = new Gson();
        return gson.toJson(object);
    }

    public static <T> T parseJsonString(String jsonString, Class<T> clz) {
        if(gson == null)
            gson = new Gson();
        return gson.fromJson(jsonString, clz);
    }
}
