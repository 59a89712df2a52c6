package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONArray;

/**
 * The experiment metadata held by an ExperimentState.
 */
public interface ExperimentPayload {

    int getRevision();

    List getExperiments();

    /**
     * @return the stored form (see StateStore)
     */
    JSONArray toJson() throws JSONException;
}
