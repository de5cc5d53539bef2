package common.params.parser;

import org.json.JSONObject;

/**
 * Stand-in for parsed params (outside code that no registry serves): a JSON object's values as
 * text. A key that is missing, or null, reads as null.
 */
public final class Params {

    private final JSONObject values;

    Params(JSONObject values) {
        this.values = values;
    }

    public String getString(String key) {
        return values.isNull(key) ? null : values.optString(key);
    }
}
