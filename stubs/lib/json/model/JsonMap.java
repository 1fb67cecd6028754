/*
 * Small working replacement for the JSON map library that the entries name (served nowhere): an
 * ordered map of names to values whose text form is a JSON object.
 */
package lib.json.model;

import org.json.JSONObject;

import java.util.LinkedHashMap;

public class JsonMap extends LinkedHashMap<String, Object> {

    @Override
    public String toString() {
        return new JSONObject(this).toString();
    }
}
