package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The second list of targeting criteria (audience rules) read from an experiment's JSON object.
 */
public class SecondarySource extends PrimarySource {

    private SecondarySource(List<TargetCriterion> items) {
        super(items);
    }

    public static SecondarySource fromJson(JSONObject json, SdkServices config) throws JSONException {
        return new SecondarySource(readItems(json, config));
    }
}
