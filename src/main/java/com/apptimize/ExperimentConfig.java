/*
 * Parses, holds and serializes one experiment's configuration: audience conditions, a primary and
 * a secondary source of target criteria, events, rules and optional metadata. fromJson treats each
 * part as optional and falls back to empty audience conditions, empty lists or null metadata when
 * a section is absent. toJson writes a section only when it holds something, so empty parts are
 * omitted rather than written empty. As a Rule, the config takes part in a visitor walk and offers
 * its events and rules as children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentConfig implements TwoListProvider, Rule {

    /**
     * The lists are stored as passed and the getters return them as they are, so callers share the
     * same list objects.
     */
    private final AudienceConditions audience;
    private final PrimarySource firstSource;
    private final SecondarySource secondSource;
    private final List<ExperimentEvent> events;
    private final List<ExperimentRule> rules;
    private final ExperimentMetadata metadata;

    private ExperimentConfig(
            AudienceConditions audience,
            PrimarySource firstSource,
            SecondarySource secondSource,
            List<ExperimentEvent> events,
            List<ExperimentRule> rules,
            ExperimentMetadata metadata) {

        this.audience = audience;
        this.firstSource = firstSource;
        this.secondSource = secondSource;
        this.events = events;
        this.rules = rules;
        this.metadata = metadata;
    }

    /**
     * appConfig is handed on to the source, event and rule parsers, while the audience and
     * metadata parsers do without it.
     */
    public static ExperimentConfig fromJson(JSONObject json, SdkServices appConfig) throws JSONException {
        int guard = ConfigGuard.state;
        AudienceConditions conditions = AudienceConditions.empty();
        JSONArray jsonAudience = json.optJSONArray(keys[4]);
        if (jsonAudience != null) {
            conditions = AudienceConditions.fromJson(jsonAudience);
        }

        // Both sources read from the top-level object itself rather than from a nested section.
        PrimarySource firstSource = PrimarySource.fromJson(json, appConfig);
        SecondarySource secondSource = SecondarySource.fromJson(json, appConfig);

        List<ExperimentEvent> experimentEvents = new ArrayList<>();
        JSONArray jsonEvents = json.optJSONArray(keys[6]);
        if (jsonEvents != null) {
            for (int i = 0; i != jsonEvents.length(); ++i) {
                // getJSONObject throws JSONException if an element is not an object, which aborts
                // the whole parse.
                experimentEvents.add(ExperimentEvent.fromJson(jsonEvents.getJSONObject(i), appConfig));
                if (guard != 0) {
                    break;
                }
            }
        }

        List<ExperimentRule> experimentRules = new ArrayList<>();
        JSONArray jsonRules = json.optJSONArray(keys[7]);
        if (jsonRules != null) {
            for (int i = 0; i != jsonRules.length(); ++i) {
                experimentRules.add(ExperimentRule.fromJson(jsonRules.getJSONObject(i), appConfig));
                if (guard != 0) {
                    break;
                }
            }
        }

        ExperimentMetadata experimentMetadata = null;
        JSONObject jsonMetadata = json.optJSONObject(keys[5]);
        if (jsonMetadata != null) {
            experimentMetadata = ExperimentMetadata.fromJson(jsonMetadata);
        }

        return new ExperimentConfig(conditions, firstSource, secondSource, experimentEvents, experimentRules, experimentMetadata);
    }

    public JSONObject toJson() throws JSONException {
        int guard = ConfigGuard.state;
        JSONObject json = new JSONObject();

        if (!audience.getConditions().isEmpty()) {
            JSONArray jsonAudience = audience.toJson();
            json.put(keys[2], jsonAudience);
        }

        // Each source adds its own entries directly to the top-level object, next to the sections
        // written here.
        firstSource.writeTo(json);
        secondSource.writeTo(json);

        if (!events.isEmpty()) {
            JSONArray jsonExperimentEvents = new JSONArray();
            for (ExperimentEvent event : events) {
                jsonExperimentEvents.put(event.toJson());
                if (guard != 0) {
                    break;
                }
            }
            json.put(keys[0], jsonExperimentEvents);
        }

        if (!rules.isEmpty()) {
            JSONArray jsonExperimentRules = new JSONArray();
            for (ExperimentRule rule : rules) {
                jsonExperimentRules.put(rule.toJson());
                if (guard != 0) {
                    break;
                }
            }
            json.put(keys[3], jsonExperimentRules);
        }

        // Null metadata, as left by fromJson when the section is missing or by withAudience,
        // produces no entry.
        if (metadata != null) {
            json.put(keys[1], metadata.toJson());
        }

        return json;
    }

    @Override
    public List<TargetCriterion> getPrimaryItems() {
        return firstSource.getItems();
    }

    @Override
    public List<TargetCriterion> getSecondaryItems() {
        return secondSource.getItems();
    }

    public AudienceConditions getAudience() {
        return audience;
    }

    public List<ExperimentEvent> getEvents() {
        return events;
    }

    public List<ExperimentRule> getRules() {
        return rules;
    }

    public ExperimentMetadata getMetadata() {
        return metadata;
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        // Double dispatch: the visitor's ExperimentConfig handler decides the result.
        return visitor.visitExperimentConfig(this);
    }

    @Override
    public List<Rule> getChildren() {
        // Events come before rules, and adding them to a List of Rule compiles only because both
        // element types are Rules. The new list is wrapped read-only, so callers cannot change
        // which children the config reports.
        List<Rule> children = new ArrayList<>();
        children.addAll(getEvents());
        children.addAll(getRules());
        return Collections.unmodifiableList(children);
    }

    private static final String[] keys;

    // decodes the obfuscated string table
    static {
        String[] strings = {"", "", "", "", "", "", "", ""};
        for (int n = 0; n < strings.length; n++) {
            char[] chars = strings[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                // As in the other tables, each character is XORed with a mask chosen by its index
                // modulo 5.
                switch (k % 5) {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    default:
                        mask = 82;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            strings[n] = new String(chars).intern();
        }
        keys = strings;
    }

    /**
     * A config that holds only bucket ranges: how ResponseParser restores a stored one (the stored form keeps
     * the ranges, which need no keys).
     */
    static ExperimentConfig withAudience(AudienceConditions audience) throws JSONException {
        // The sources are parsed from empty JSON objects with null in place of SdkServices, the
        // events and rules are fresh empty lists, and the metadata is null.
        return new ExperimentConfig(audience, PrimarySource.fromJson(new JSONObject(), null),
                SecondarySource.fromJson(new JSONObject(), null), new ArrayList<ExperimentEvent>(),
                new ArrayList<ExperimentRule>(), null);
    }
}
