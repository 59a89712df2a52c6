package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named targeting criterion of an experiment (an AudienceRule).
 */
public interface TargetCriterion {

    String getName();

    Boolean evaluate(ConfigSnapshot snapshot, Map<String, Boolean> resolved);

    boolean resolveFlag(Boolean result);

    JSONObject toJson() throws JSONException;
}
