/*
 * Holds the experiment rule tree with its revision and converts it between shapes: parse reads
 * server or editor JSON, toJson and fromJson write and read a compact stored form, and
 * getEnrollments and getVariableAssignments collect nodes by walking the tree. In the stored form
 * each node is an array whose first element is a KIND_ code, so storeRule and restoreRule must
 * agree on every field position. select records the engine's chosen variants under this object's
 * lock, and findEnrollment reads them before it falls back to a tree walk.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parsed experiment metadata: the root of the rule tree.
 */
public class ResponseParser implements ExperimentPayload, Rule {

    // node kinds
    static final int KIND_ENROLLMENT = 0;
    /**
     * These codes are the first element of each stored node, so changing a value leaves trees
     * stored earlier unreadable or read as the wrong kind.
     */
    static final int KIND_CONFIG = 1;
    static final int KIND_AUDIENCE = 2;
    static final int KIND_VARIABLE = 3;
    static final int KIND_STRING = 4;
    static final int KIND_OVERRIDE = 5;
    static final int KIND_TEXT = 6;
    static final int KIND_VIEW = 7;
    static final int KIND_EVENT = 8;

    private final int revision;
    private final List<Rule> experiments;
    /**
     * Keyed by experiment id; select replaces it and findEnrollment reads it, both synchronized on
     * this object.
     */
    private final Map<Long, Enrollment> selected = new HashMap<Long, Enrollment>();

    public ResponseParser(int revision, List<Rule> experiments) {
        this.revision = revision;
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // reach the tree.
        this.experiments = Collections.unmodifiableList(new ArrayList<Rule>(experiments));
    }

    /**
     * Parses metadata from the experiment server or the editor: {"revision": n, "experiments": [node, ...]}, each
     * node in the keyless form that toJson() writes.
     */
    public static ResponseParser parse(JSONObject json, SdkServices config) throws ConfigException, JSONException {
        // A missing revision or experiments entry throws JSONException. Nodes go through the same
        // restoreRules as fromJson, so server nodes use the stored layout.
        return new ResponseParser(json.getInt("revision"), restoreRules(json.getJSONArray("experiments"), config));
    }

    private static Object typeName(Class<?> type) {
        // JSONObject.NULL keeps the array slot, so the fields after it stay at their positions.
        return type == null ? JSONObject.NULL : type.getName();
    }

    private static Class<?> typeAt(JSONArray array, int index) throws ConfigException, JSONException {
        // A null entry means no declared type. An unknown class name becomes a ConfigException
        // carrying the lookup's message.
        if (array.isNull(index)) {
            return null;
        }
        try {
            return Class.forName(array.getString(index));
        } catch (ClassNotFoundException e) {
            throw new ConfigException(e.getMessage());
        }
    }

    private static Object fromJsonValue(Object raw, Class<?> type) throws JSONException {
        // A view change is the array [path, property, value, key], the same order toJsonValue
        // writes.
        if (type == EntryItem.class && raw instanceof JSONArray) {
            JSONArray item = (JSONArray) raw;
            return new EntryItem(AttributeMap.fromJsonArray(item.getJSONArray(0)), stringAt(item, 1),
                    JsonUtils.toPlain(item.opt(2)), JsonUtils.toPlain(item.opt(3)));
        }
        Object value = JsonUtils.toPlain(raw);
        // The parsed number need not have the declared type, for example an Integer for a value
        // declared Long, so it is converted to the declared type; other types keep the parsed
        // value.
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Integer.class) {
                return Integer.valueOf(number.intValue());
            } else if (type == Double.class) {
                return Double.valueOf(number.doubleValue());
            } else if (type == Long.class) {
                return Long.valueOf(number.longValue());
            }
        }
        return value;
    }

    private static Object toJsonValue(Object value) {
        if (value instanceof EntryItem) {
            EntryItem item = (EntryItem) value;
            return new JSONArray().put(AttributeMap.toJsonArray(item.getSelector())).put(orNull(item.getProperty()))
                    .put(toJsonValue(item.getValue())).put(toJsonValue(item.getKey()));
        }
        // Null becomes JSONObject.NULL so that the value still fills its array position.
        return value == null ? JSONObject.NULL : JSONObject.wrap(value);
    }

    private static Object orNull(Object value) {
        return value == null ? JSONObject.NULL : value;
    }

    private static String stringAt(JSONArray array, int index) throws JSONException {
        return array.isNull(index) ? null : array.getString(index);
    }

    private static Long longAt(JSONArray array, int index) throws JSONException {
        return array.isNull(index) ? null : Long.valueOf(array.getLong(index));
    }

    /**
     * Stored form of the tree (see StateStore), whose nodes parse() also reads: each node is an array
     * [kind, fields...], so it needs no keys.
     * An ExperimentConfig keeps its bucket ranges only; an AudienceRule keeps its own (keyed) JSON form; a view change
     * (an EntryItem value) is [path, property, value, key], and one whose value is an image (no keyless form) is left out.
     */
    @Override
    public JSONArray toJson() throws JSONException {
        JSONArray json = new JSONArray();
        // Revision sits at index 0 and the node list at index 1, the positions fromJson reads.
        json.put(revision);
        json.put(storeRules(experiments));
        return json;
    }

    /**
     * Reads the stored form written by toJson().
     */
    static ResponseParser fromJson(JSONArray json, SdkServices config) throws ConfigException, JSONException {
        return new ResponseParser(json.getInt(0), restoreRules(json.getJSONArray(1), config));
    }

    private static JSONArray storeRules(List<Rule> rules) throws JSONException {
        JSONArray array = new JSONArray();
        for (Rule rule : rules) {
            JSONArray stored = storeRule(rule);
            // Nodes that storeRule does not keep are dropped, so a stored child list can be
            // shorter than the live one.
            if (stored != null) {
                array.put(stored);
            }
        }
        return array;
    }

    /**
     * @return the stored node, or null for a node that only exists at run time
     */
    private static JSONArray storeRule(Rule rule) throws JSONException {
        JSONArray json = new JSONArray();
        if (rule instanceof Enrollment) {
            Enrollment enrollment = (Enrollment) rule;
            json.put(KIND_ENROLLMENT);
            // Enrollment layout: kind, experiment id, variant id, version, test name, variant
            // name, test identifier, variant identifier, participation time, children. These are
            // indices 0 to 9 in restoreRule.
            json.put(enrollment.getExperimentId().longValue());
            json.put(enrollment.getVariantId());
            json.put(enrollment.getVersion());
            json.put(orNull(enrollment.getTestName()));
            json.put(orNull(enrollment.getVariantName()));
            json.put(orNull(enrollment.getTestIdentifier()));
            json.put(orNull(enrollment.getVariantIdentifier()));
            json.put(orNull(enrollment.getParticipationTime()));
            json.put(storeRules(enrollment.getChildren()));
        } else if (rule instanceof NamedStyle) {
            NamedStyle style = (NamedStyle) rule;
            // The two subclasses are tested before falling back to KIND_VARIABLE, so an override
            // or string style keeps its kind and its extra element at index 6.
            json.put(style instanceof OverrideStyle ? KIND_OVERRIDE : style instanceof StringStyle ? KIND_STRING : KIND_VARIABLE);
            json.put(orNull(style.getName()));
            json.put(typeName(style.getType()));
            json.put(toJsonValue(style.getValue()));
            json.put(style.usesDefault());
            json.put(orNull(style.getId()));
            if (style instanceof OverrideStyle) {
                json.put(orNull(((OverrideStyle) style).getMethodName()));
            } else if (style instanceof StringStyle) {
                json.put(orNull(((StringStyle) style).getStringValue()));
            }
        } else if (rule instanceof TextNode) {
            VariableAssignment style = ((TextNode) rule).getStyle();
            // A view change whose value is an image has no keyless form, so the whole text node is
            // left out of the stored tree.
            if (style.getValue() instanceof EntryItem && ((EntryItem) style.getValue()).getValue() instanceof ImageAction) {
                return null;
            }
            json.put(KIND_TEXT);
            json.put(orNull(style.getName()));
            json.put(typeName(style.getType()));
            json.put(toJsonValue(style.getValue()));
            json.put(orNull(style.getId()));
        } else if (rule instanceof ViewNode || rule instanceof EventNode) {
            // View and event nodes store only their children.
            json.put(rule instanceof ViewNode ? KIND_VIEW : KIND_EVENT);
            json.put(storeRules(rule.getChildren()));
        } else if (rule instanceof ExperimentConfig) {
            json.put(KIND_CONFIG);
            // Only the audience's bucket ranges are stored; restoreRule rebuilds the config from
            // them with ExperimentConfig.withAudience.
            json.put(((ExperimentConfig) rule).getAudience().toJson());
        } else if (rule instanceof AudienceRule) {
            json.put(KIND_AUDIENCE);
            json.put(((AudienceRule) rule).toJson());
        } else {
            // Any other node type is not stored.
            return null;
        }
        return json;
    }

    private static List<Rule> restoreRules(JSONArray array, SdkServices config) throws ConfigException, JSONException {
        List<Rule> rules = new ArrayList<Rule>();
        for (int i = 0; i < array.length(); i++) {
            // Each element must itself be an array; getJSONArray throws otherwise.
            rules.add(restoreRule(array.getJSONArray(i), config));
        }
        return rules;
    }

    private static Rule restoreRule(JSONArray json, SdkServices config) throws ConfigException, JSONException {
        int kind = json.getInt(0);
        switch (kind) {
            case KIND_ENROLLMENT:
                // The positions match storeRule's enrollment layout; stringAt and longAt turn JSON
                // nulls back into Java nulls.
                return new Enrollment(json.getLong(1), json.getLong(2), json.getInt(3), stringAt(json, 4),
                        stringAt(json, 5), stringAt(json, 6), stringAt(json, 7), longAt(json, 8),
                        restoreRules(json.getJSONArray(9), config));
            case KIND_VARIABLE:
            case KIND_STRING:
            case KIND_OVERRIDE: {
                String name = stringAt(json, 1);
                Class<?> type = typeAt(json, 2);
                Object value = fromJsonValue(json.opt(3), type);
                boolean usesDefault = json.getBoolean(4);
                Long id = longAt(json, 5);
                if (kind == KIND_OVERRIDE) {
                    // Index 6 holds the method name for an override and the string value for a
                    // string style, as storeRule wrote them.
                    return new OverrideStyle(name, stringAt(json, 6), usesDefault, id, value);
                } else if (kind == KIND_STRING) {
                    return new StringStyle(name, type, value, usesDefault, id, stringAt(json, 6));
                }
                return new NamedStyle(name, type, value, usesDefault, id);
            }
            case KIND_TEXT: {
                Class<?> type = typeAt(json, 2);
                // The constructor takes the id (index 4) before the name (index 1), unlike the
                // stored order.
                return new TextNode(new VariableAssignment(longAt(json, 4), stringAt(json, 1), type,
                        fromJsonValue(json.opt(3), type)));
            }
            case KIND_VIEW:
                return new ViewNode(restoreRules(json.getJSONArray(1), config));
            case KIND_EVENT:
                return new EventNode(restoreRules(json.getJSONArray(1), config));
            case KIND_CONFIG:
                return ExperimentConfig.withAudience(AudienceConditions.fromJson(json.getJSONArray(1)));
            case KIND_AUDIENCE:
                return AudienceRule.fromJson(json.getJSONObject(1), config);
            default:
                // An unknown kind aborts the whole restore, with the kind number as the message.
                throw new ConfigException(String.valueOf(kind));
        }
    }

    /**
     * Walks the tree without state stacks (used by the collectors).
     */
    static void walk(Rule node, ElementVisitor visitor) {
        // The visitor's answer decides whether the walk descends. The recursion is as deep as the
        // tree.
        if (node.accept(visitor)) {
            for (Rule child : node.getChildren()) {
                walk(child, visitor);
            }
        }
    }

    @Override
    public int getRevision() {
        return revision;
    }

    @Override
    public List getExperiments() {
        return experiments;
    }

    /**
     * @return every variant in the tree
     */
    public List<Enrollment> getEnrollments() {
        List<Enrollment> enrollments = new ArrayList<Enrollment>();
        // The walk starts at this root, whose accept calls visitStyleScope, and continues into
        // every experiment whose node lets it.
        walk(this, new VariantListCollector(this, enrollments));
        return enrollments;
    }

    /**
     * @return the variable assignments in the tree
     */
    public List<VariableAssignment> getVariableAssignments() {
        List<VariableAssignment> assignments = new ArrayList<VariableAssignment>();
        walk(this, new StyleCollector(this, assignments));
        return assignments;
    }

    /**
     * Records the variants the engine chose for the user, one per experiment.
     */
    synchronized void select(Map<Long, Enrollment> enrollments) {
        // The map is replaced, not merged: an experiment absent from the new map loses its earlier
        // choice.
        selected.clear();
        selected.putAll(enrollments);
    }

    /**
     * @return the variant chosen for the user in this experiment, else the experiment's first variant, else null
     */
    public synchronized Enrollment findEnrollment(long experimentId) {
        Enrollment enrollment = selected.get(experimentId);
        if (enrollment != null) {
            return enrollment;
        }
        // With no recorded choice, each call walks the whole tree and returns the first enrollment
        // in tree order with this id. For example, with variants 10 and 11 of experiment 7 in that
        // order, findEnrollment(7) returns variant 10.
        for (Enrollment candidate : getEnrollments()) {
            if (candidate.getExperimentId().longValue() == experimentId) {
                return candidate;
            }
        }
        return null;
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        return visitor.visitStyleScope(this);
    }

    @Override
    public List<Rule> getChildren() {
        // The root's children are the experiment list, so walk descends into each experiment.
        return experiments;
    }
}
