/*
 * Holds named values for a request or a module, read back as text or as a checked type.
 */
package kh.hyper.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values handed to a request or a module.
 */
public class Parameter {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public Parameter put(String key, Object value) {
        values.put(key, value);
        // Returning this lets calls to put be chained.
        return this;
    }

    /**
     * The value as text, or "" when the key is absent or holds null.
     */
    public String optString(String key) {
        Object value = values.get(key);
        // Values that aren't text are converted: 5 becomes "5".
        return value == null ? "" : String.valueOf(value);
    }

    public <T> T opt(String key, Class<T> type) {
        return opt(key, type, null);
    }

    /**
     * The value when it is of type, else defaultValue.
     */
    public <T> T opt(String key, Class<T> type, T defaultValue) {
        Object value = values.get(key);
        // A value of the wrong type counts as absent: 5 stored and read as String gives
        // defaultValue.
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }
}
