/*
 * Deserializes a JSON string into an instance of a given class with Gson, and returns null for
 * null input or malformed JSON.
 */
package com.weather.forecast.radar.widget.accurate.pro.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class JsonParser {

    public static <T> T fromJson(String json, final Class<T> kclass) {
        if (json == null) {
            return null;
        }
        try {
            // Gson receives kclass wrapped as a ParameterizedType whose raw type and only type
            // argument are both kclass. Only JsonSyntaxException is caught, so other Gson errors
            // reach the caller.
            return new Gson().fromJson(json, new ParameterizedTypeImpl<>(kclass));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static class ParameterizedTypeImpl<T> implements ParameterizedType {
        private Class<T> type;

        public ParameterizedTypeImpl(Class<T> type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getRawType() {
            return type;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}
