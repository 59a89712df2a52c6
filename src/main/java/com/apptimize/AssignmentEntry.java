package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One variable assignment of a pushed experiment as echoed to the editor: id, name, type and value.
 */
class AssignmentEntry extends JSONObject {
    final MessageDispatcher dispatcher;
    final Long id;
    final VariableAssignment assignment;
    final ConfigSnapshot snapshot;

    AssignmentEntry(MessageDispatcher dispatcher, Long id, VariableAssignment assignment, ConfigSnapshot snapshot) throws JSONException {
        this.dispatcher = dispatcher;
        this.id = id;
        this.assignment = assignment;
        this.snapshot = snapshot;
        put("id", id);
        put("name", assignment.getName());
        put("type", assignment.getType() == null ? null : assignment.getType().getSimpleName());
        put("value", assignment.getValue() == null ? JSONObject.NULL : JSONObject.wrap(assignment.getValue()));
    }
}
