package common.params.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the params parser (outside code that no registry serves): reads a JSON object.
 */
public final class ParamsParser {

    private ParamsParser() {
    }

    public static Params parse(String text) {
        if (text == null) {
            throw new ParamsException(new NullPointerException("no params"));
        }
        try {
            return new Params(new JSONObject(text));
        } catch (JSONException e) {
            throw new ParamsException(e);
        }
    }
}
