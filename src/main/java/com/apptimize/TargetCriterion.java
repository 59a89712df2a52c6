package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A targeting criterion of an experiment (an AudienceRule).
 */
public interface TargetCriterion {

    JSONObject toJson() throws JSONException;
}
