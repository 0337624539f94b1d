/*
 * Converts between JSON text and HashMap<String, Object> values, or arrays of them, using Gson.
 * Each method returns null for null input. It also returns null when Gson throws, after logging
 * the error under tag. With Object as the value type, Gson reads JSON numbers as Double, so
 * "cardType": 2 comes back as 2.0. Nested objects come back as Gson's own map type. getInstance
 * lazily creates one shared converter.
 */
package app.card.packet;

import app.util.LogUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class JsonConverter {

    /**
     * Tag under which conversion errors are logged.
     */
    public String tag = JsonConverter.class.getSimpleName();

    public static JsonConverter instance;

    public HashMap<String, Object> jsonToMap(String jsonString) {
        if (jsonString == null) return null;

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic map type at runtime, which a plain
        // HashMap.class cannot.
        Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
        HashMap<String, Object> jsonMap = null;
        try {
            // Malformed JSON throws and is caught, giving null. The text "null" also yields null.
            jsonMap = gson.fromJson(jsonString, type);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(e, LogUtil.newMessage("Failed to convert json: "), tag);
        }
        return jsonMap;
    }

    public HashMap<String, Object>[] jsonToMapArray(String jsonString) {
        if (jsonString == null) return null;

        Gson gson = new Gson();
        // The top level must be a JSON array. A JSON object throws and gives null.
        Type type = new TypeToken<HashMap<String, Object>[]>() {}.getType();
        HashMap<String, Object>[] jsonList = null;
        try {
            jsonList = gson.fromJson(jsonString, type);
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(e, LogUtil.newMessage("Failed to convert json: "), tag);
        }

        return jsonList;
    }

    public String mapToJson(HashMap<String, Object> resultMap) {
        if (resultMap == null) return null;

        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
        String jsonString = null;
        try {
            // Serializes with the declared map type, so values are written according to their
            // runtime classes.
            jsonString = gson.toJson(resultMap, type);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(e, LogUtil.newMessage("Failed to convert json: "), tag);
        }
        return jsonString;
    }

    public String mapArrayToJson(HashMap<String, Object>[] resultArray) {
        if (resultArray == null) return null;

        Gson gson = new Gson();
        // Array type token matching jsonToMapArray, so the output parses back with it.
        Type type = new TypeToken<HashMap<String, Object>[]>() {}.getType();
        String jsonString = null;
        try {
            jsonString = gson.toJson(resultArray, type);
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(e, LogUtil.newMessage("Failed to convert json: "), tag);
        }
        return jsonString;
    }


    /**
     * Created on first call and reused afterwards.
     */
    public static JsonConverter getInstance() {
        if (instance == null) instance = new JsonConverter();
        return instance;
    }


}
