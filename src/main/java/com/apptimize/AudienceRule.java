/*
 * Represents a named audience made of filter conditions and three flags, read from and written to
 * JSON through a static key table. fromJson builds an instance from a JSON object, toJson writes
 * its fields back out, and evaluate decides membership for a set of attributes. evaluate first
 * consults a shared map of results already resolved by name, then runs the conditions in order.
 * resolveFlag turns a tri-state filter result into a flag, and evaluate also uses it to decide
 * whether a cached result is reused. No method here changes the fields after construction, and the
 * rule acts as a leaf for an ElementVisitor.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Audience rule.
 */
public class AudienceRule implements Rule, TargetCriterion {

    /**
     * Rule name; evaluate also uses it as the key for a previously resolved result in the shared
     * map.
     */
    private String name;
    /**
     * Read-only copy of the conditions given to the constructor; evaluate runs them in list order.
     */
    private List<FilterCondition> conditions;
    /**
     * Returned by resolveFlag when the filter result is TRUE.
     */
    private boolean valueIfTrue;
    /**
     * Returned by resolveFlag when the filter result is FALSE.
     */
    private boolean valueIfFalse;
    /**
     * Returned by resolveFlag when the filter result is null, meaning undecided.
     */
    private boolean defaultValue;

    private AudienceRule(final String name, final List<FilterCondition> conditions, final boolean valueIfTrue, final boolean valueIfFalse, final boolean defaultValue) {
        this.name = name;
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // reach this rule; a null list throws from the ArrayList copy.
        this.conditions = Collections.unmodifiableList(new ArrayList<FilterCondition>(conditions));
        this.valueIfTrue = valueIfTrue;
        this.valueIfFalse = valueIfFalse;
        this.defaultValue = defaultValue;
    }

    /**
     * From json audience rule.
     *
     * @param json the json
     * @param config the config
     * @return the audience rule
     */
    public static AudienceRule fromJson(final JSONObject json, final SdkServices config) throws JSONException {
        final int guard = VariableLeaf.loopGuard;

        // optString gives an empty string for a missing key, so the check below covers both a
        // missing and an empty name.
        String name = json.optString(keys[7]);

        if (name == null || name.equals("")) {
            // A missing or empty name falls back to the fixed name stored at keys[6].
            name = keys[6];
        }

        final List<FilterCondition> conditions = new ArrayList<>();

        // The conditions array is optional; when it is absent the length is zero, no conditions
        // are added, and evaluate then returns true for this rule.
        final JSONArray conditionsJson = json.optJSONArray(keys[8]);
        final int conditionsLength = conditionsJson != null ? conditionsJson.length() : 0;

        for (int i = 0; i < conditionsLength; i++) {
            // Each element must be an object; getJSONObject throws JSONException otherwise, which
            // aborts the whole parse.
            conditions.add(FilterCondition.fromJson(conditionsJson.getJSONObject(i), config));
            if (guard != 0) break;
        }

        // Each flag falls back to false when its key is absent or its value cannot be read as a
        // boolean.
        final boolean valueIfTrue = json.optBoolean(keys[5], false);
        final boolean valueIfFalse = json.optBoolean(keys[10], false);
        final boolean defaultValue = json.optBoolean(keys[9], false);

        return new AudienceRule(name, conditions, valueIfTrue, valueIfFalse, defaultValue);
    }

    /**
     * To json json object.
     *
     * @return the json object
     */
    public JSONObject toJson() throws JSONException {

        final JSONObject json = new JSONObject();

        // Writes with key slots 0 to 4, whereas fromJson reads slots 5 to 10.
        json.put(keys[3], name);
        json.put(keys[4], FilterCondition.toJsonArray(conditions));
        json.put(keys[1], valueIfTrue);
        json.put(keys[0], valueIfFalse);
        json.put(keys[2], defaultValue);

        return json;
    }

    /**
     * Maps a filter result to a flag: null gives the default value, otherwise the value for true or false.
     *
     * @param filterResult the filter result
     * @return the boolean
     */
    public boolean resolveFlag(final Boolean filterResult) {

        if (filterResult == null) {
            return defaultValue;
        }

        // The null case is handled above, so unboxing here cannot fail; for example, with
        // valueIfTrue=true, valueIfFalse=false and defaultValue=false, TRUE gives true, FALSE
        // gives false and null gives false.
        return filterResult ? valueIfTrue : valueIfFalse;
    }

    /**
     * Evaluate whether the user belongs to this audience.
     *
     * A cached result for this rule's name is returned if resolveFlag accepts it. Otherwise the
     * conditions are evaluated in order and the first null or false result is returned; if all are
     * true, the result is true.
     *
     * @param attributes the attributes
     * @param targetObjectsResolvedYesNoMaybe the already resolved results by name
     * @return the Boolean
     */
    public Boolean evaluate(final ConfigSnapshot attributes, final Map<String, Boolean> targetObjectsResolvedYesNoMaybe) {
        final int guard = VariableLeaf.loopGuard;

        // A stored result is reused only when resolveFlag maps it to true; otherwise the
        // conditions are evaluated again even though a result is stored.
        if (targetObjectsResolvedYesNoMaybe.containsKey(name)) {
            // The map may hold null for this name; resolveFlag then returns defaultValue, and if
            // that is true this method returns null. Example: a cached FALSE with
            // valueIfFalse=true is returned at once, while a cached TRUE with valueIfTrue=false
            // falls through to the loop.
            Boolean cachedResult = targetObjectsResolvedYesNoMaybe.get(name);
            if (resolveFlag(cachedResult)) {
                return cachedResult;
            }
        }

        for (final FilterCondition condition : conditions) {
            final Boolean result = condition.evaluate(attributes);
            if (result != null && result) {
                if (guard != 0) break;
                continue;
            }
            // The first condition that yields null or false ends the evaluation with that result,
            // so later conditions are not run.
            return result;
        }
        // Reached when every condition returned true, and also when the list is empty.
        return true;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets conditions.
     *
     * @return the conditions
     */
    public List<FilterCondition> getConditions() {
        // conditions is already unmodifiable, so this adds a second read-only view over the same
        // list.
        return Collections.unmodifiableList(conditions);
    }

    @Override
    public boolean accept(final ElementVisitor visitor) {
        // Double dispatch: the result of the visitor's visitAudienceRule becomes this method's
        // result.
        return visitor.visitAudienceRule(this);
    }

    @Override
    public List<Rule> getChildren() {
        // An audience rule has no child rules, so a walk of the rule tree ends here.
        return Collections.emptyList();
    }

    /**
     * Table of JSON keys and the fallback name, filled once by the static initializer below before
     * any method can read it.
     */
    private static final String[] keys;

    // Decodes the string table.
    static {
        // Eleven slots are filled one per round: each round takes an encoded string, transforms
        // its characters, interns the result and stores it at the current slot, and the stage then
        // chooses the next slot.
        String[] table = new String[11];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        // Stage -1 reaches the default case first, which fills slot 0 and moves to slot 1 with
        // stage 0; after that, each stage n fills slot n+1.
        int nextStage = -1;
        decode:
        while (true) {
            int stage = nextStage;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int mask;
                        // The character at each position is XORed with a mask chosen by that
                        // position modulo 5, so the mask sequence repeats every five characters.
                        switch (pos % 5) {
                            case 0:
                                mask = 36;
                                break;
                            case 1:
                                mask = 112;
                                break;
                            case 2:
                                mask = 84;
                                break;
                            case 3:
                                mask = 66;
                                break;
                            default:
                                mask = 111;
                                break;
                        }
                        work[at] = (char) (ch ^ mask);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= pos) {
                    // When every character has been handled, the buffer becomes a string, and
                    // interning makes equal strings share one instance.
                    String decoded = new String(buffer).intern();
                    switch (stage) {
                        case 0:
                            target[slot] = decoded;
                            target = table;
                            slot = 2;
                            encoded = "";
                            nextStage = 1;
                            continue decode;
                        case 1:
                            target[slot] = decoded;
                            target = table;
                            slot = 3;
                            encoded = "";
                            nextStage = 2;
                            continue decode;
                        case 2:
                            target[slot] = decoded;
                            target = table;
                            slot = 4;
                            encoded = "";
                            nextStage = 3;
                            continue decode;
                        case 3:
                            target[slot] = decoded;
                            target = table;
                            slot = 5;
                            encoded = "";
                            nextStage = 4;
                            continue decode;
                        case 4:
                            target[slot] = decoded;
                            target = table;
                            slot = 6;
                            encoded = "";
                            nextStage = 5;
                            continue decode;
                        case 5:
                            target[slot] = decoded;
                            target = table;
                            slot = 7;
                            encoded = "";
                            nextStage = 6;
                            continue decode;
                        case 6:
                            target[slot] = decoded;
                            target = table;
                            slot = 8;
                            encoded = "";
                            nextStage = 7;
                            continue decode;
                        case 7:
                            target[slot] = decoded;
                            target = table;
                            slot = 9;
                            encoded = "";
                            nextStage = 8;
                            continue decode;
                        case 8:
                            target[slot] = decoded;
                            target = table;
                            slot = 10;
                            encoded = "";
                            nextStage = 9;
                            continue decode;
                        case 9:
                            target[slot] = decoded;
                            // keys is assigned only after stage 9 has filled the last slot, 10, so
                            // no reader ever sees a partly filled table.
                            keys = table;
                            break decode;
                        default:
                            target[slot] = decoded;
                            target = table;
                            slot = 1;
                            encoded = "";
                            nextStage = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }
}
