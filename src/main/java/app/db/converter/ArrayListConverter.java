/*
 * Room type converter that writes an ArrayList to a JSON string column with Gson and parses that
 * string back into a list of untyped elements.
 */
package app.db.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ArrayListConverter {
    @TypeConverter
    public ArrayList fromJson(String jsonString){
        // Elements are read as Object, so Gson turns each JSON number into a Double; a stored 3
        // comes back as 3.0.
        return  new Gson().fromJson(jsonString, new TypeToken<ArrayList<Object>>() {}.getType());
    }

    @TypeConverter
    public String toJson(ArrayList arrayList){
        return new Gson().toJson(arrayList);
    }
}
