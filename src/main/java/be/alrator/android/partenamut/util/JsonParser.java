/*
 * Turns org.json values into typed objects by writing them back to text and letting one shared
 * Jackson ObjectMapper bind that text. A single object that cannot be bound becomes null, and a
 * list that cannot be bound becomes an empty list. The String overload of listFromJsonArray parses
 * the wrapper object, takes the array under the key and passes it to the JSONArray overload.
 */
package be.alrator.android.partenamut.util;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps backend JSON onto the domain classes with their Jackson annotations. Fields the classes do
 * not know are ignored.
 */
public class JsonParser {

    /**
     * One mapper serves every call; its settings are fixed here when the class loads and are never
     * changed afterwards.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * @return the mapped object, or null when the JSON does not fit the class
     */
    public static <T> T objectFromJson(JSONObject json, Class<T> clazz) {
        try {
            // The toString round trip hands Jackson plain text instead of the org.json tree.
            return MAPPER.readValue(json.toString(), clazz);
        } catch (IOException e) {
            Log.e("JsonParser", "Could not map " + clazz.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Maps the array found under arrayKey. Bad JSON or a missing key gives an empty list.
     */
    public static <T> List<T> listFromJsonArray(String json, String arrayKey, Class<T> clazz) {
        try {
            // getJSONArray throws JSONException when the key is absent and also when its value is
            // not an array, so both cases give the empty list.
            return listFromJsonArray(new JSONObject(json).getJSONArray(arrayKey), clazz);
        } catch (JSONException e) {
            Log.e("JsonParser", "No array " + arrayKey, e);
            return new ArrayList<>();
        }
    }

    public static <T> List<T> listFromJsonArray(JSONArray array, Class<T> clazz) {
        try {
            // constructCollectionType builds the type List<clazz> at runtime; without it, type
            // erasure would leave Jackson with no element type, and it would bind maps.
            return MAPPER.readValue(array.toString(), MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (IOException e) {
            Log.e("JsonParser", "Could not map a list of " + clazz.getSimpleName(), e);
            // A new list is returned on each failure, so callers may add to it.
            return new ArrayList<>();
        }
    }
}
