/*
 * Holds an experiment snapshot made of the metadata payload, the forced enrollment ids, an
 * optional version and an optional session. The id set is copied on the way in and on the way out,
 * so no caller can change a state after it is built. toJson and fromJson round-trip a four-slot
 * array. On reading, the payload is always rebuilt as a ResponseParser, whatever payload type was
 * written.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the SDK keeps of the experiments: the metadata, the forced enrollment ids, a version and the session.
 * Immutable; the with* methods copy.
 */
public class ExperimentState {

    private final ExperimentPayload payload;
    private final Set<Long> enrolledIds;
    private final Long version;
    private final Session session;

    public ExperimentState(ExperimentPayload payload, Set<Long> enrolledIds, Long version, Session session) {
        this.payload = payload;
        // A null set becomes an empty one. The copy means later edits to the caller's set do not
        // reach this state.
        this.enrolledIds = enrolledIds == null ? new HashSet<Long>() : new HashSet<Long>(enrolledIds);
        this.version = version;
        this.session = session;
    }

    public ExperimentPayload getPayload() {
        return payload;
    }

    /**
     * @return a modifiable copy of the forced enrollment ids
     */
    public Set<Long> getEnrolledIds() {
        // Callers can edit the returned set and pass it to withEnrolledIds without touching this
        // state.
        return new HashSet<Long>(enrolledIds);
    }

    public Long getVersion() {
        return version;
    }

    public Session getSession() {
        return session;
    }

    public ExperimentState withEnrolledIds(Set<Long> ids) {
        return new ExperimentState(payload, ids, version, session);
    }

    public ExperimentState withSession(Session newSession) {
        // The constructor copies the id set again, so the two states never share it.
        return new ExperimentState(payload, enrolledIds, version, newSession);
    }

    /**
     * Stored form: [metadata, [ids], version, session].
     */
    JSONArray toJson() throws JSONException {
        JSONArray json = new JSONArray();
        json.put(payload.toJson());
        JSONArray ids = new JSONArray();
        for (Long id : enrolledIds) {
            ids.put(id.longValue());
        }
        json.put(ids);
        // A null version is written as JSON null rather than left out, so index 2 stays present
        // and fromJson's isNull(2) restores null.
        json.put(version != null ? version : JSONObject.NULL);
        json.put(session != null ? session.toJson() : JSONObject.NULL);
        return json;
    }

    static ExperimentState fromJson(JSONArray json, SdkServices config) throws JSONException, ConfigException {
        // Slot 0 must be a JSON array, or getJSONArray throws JSONException.
        ResponseParser payload = ResponseParser.fromJson(json.getJSONArray(0), config);
        Set<Long> ids = new HashSet<Long>();
        JSONArray jsonIds = json.getJSONArray(1);
        for (int i = 0; i < jsonIds.length(); i++) {
            ids.add(jsonIds.getLong(i));
        }
        // For example, [[...], [3, 7], 12, null] gives ids {3, 7}, version 12 and no session.
        Long version = json.isNull(2) ? null : Long.valueOf(json.getLong(2));
        Session session = json.isNull(3) ? null : Session.fromJson(json.getJSONArray(3));
        return new ExperimentState(payload, ids, version, session);
    }
}
