package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One registered variable as sent to the editor: its name, type and default value.
 */
class VariableItem extends JSONObject {

    // The dispatcher is unused.
    VariableItem(MessageDispatcher dispatcher, ApptimizeVar var, String type, Object value) throws JSONException {
        put("name", VariableFormatter.getKey(var));
        put("type", type);
        put("value", value == null ? JSONObject.NULL : JSONObject.wrap(value));
    }
}
