/*
 * Room type converter that writes a HashMap to a JSON string column with Gson and parses it back
 * into a map from String keys to untyped values.
 */
package app.db.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class HashMapConverter {
    @TypeConverter
    public HashMap fromJson(String jsonString){
        // Values are read as Object, so nested JSON objects come back as maps and numbers come
        // back as Double.
        return  new Gson().fromJson(jsonString, new TypeToken<HashMap<String,Object>>() {}.getType());
    }

    @TypeConverter
    public String toJson(HashMap hashMap){
        return new Gson().toJson(hashMap);
    }
}
