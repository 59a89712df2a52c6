package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One variable assignment of a pushed experiment as echoed to the editor: id, name, type and value.
 */
class AssignmentEntry extends JSONObject {

    // The dispatcher and the snapshot are unused.
    AssignmentEntry(MessageDispatcher dispatcher, Long id, VariableAssignment assignment, ConfigSnapshot snapshot) throws JSONException {
        put("id", id);
        put("name", assignment.getName());
        put("type", assignment.getType() == null ? null : assignment.getType().getSimpleName());
        put("value", assignment.getValue() == null ? JSONObject.NULL : JSONObject.wrap(assignment.getValue()));
    }
}
