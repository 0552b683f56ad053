package com.elrera.bbbsp.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Turns JSON arrays into lists. A missing array gives an empty list.
 */
public class JsonHelper<T> {

    public List<String> parseJSONArrayString(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * Each element is parsed into a new instance of the prototype's class.
     */
    @SuppressWarnings("unchecked")
    public List<T> parseJSONArray(JSONArray array, T prototype) {
        List<T> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                BaseObject item = (BaseObject) prototype.getClass().getDeclaredConstructor().newInstance();
                item.parse(array.optJSONObject(i));
                list.add((T) item);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        return list;
    }
}
