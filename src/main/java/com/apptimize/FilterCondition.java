/*
 * Builds a tree of filter conditions from JSON, evaluates it against a ConfigSnapshot and writes
 * it back out as JSON. fromJson maps the operator to a ValueType through the operatorTypes table,
 * reads the operand in the shape that type needs, and picks a ValueSource for the left-hand value;
 * group operands hold child conditions parsed recursively. evaluate resolves the left-hand value
 * from the snapshot and dispatches by type to the single, list, set, map, group or lookup
 * comparison, using three-valued logic where null means the answer is unknown. Groups combine
 * child answers so that a false child can still decide AND and a true child can still decide OR,
 * while IS_KNOWN and IS_UNKNOWN turn an unknown child into a definite answer. The static
 * strictMode flag and the strings table are shared by every method.
 */
package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every instance field is final, and list, set and map operands are wrapped unmodifiable; fromJson
 * is the only way to build an instance, through the private constructor.
 */
public class FilterCondition
{
    /**
     * Each method that consults this flag copies it into a local first, so a change made while a
     * call is running does not alter the path that call takes.
     */
    public static boolean strictMode;
    static final String TAG = FilterCondition.class.getSimpleName();

    /**
     * Matched repeatedly by compareVersions; each match is handed to Integer.parseInt, so a match
     * that does not fit an int raises NumberFormatException, which compareStrings catches and
     * turns into an unknown result.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile(decode(""));

    private final SdkServices config;
    /**
     * Chosen from the operator by typeOf, never read from the JSON directly; it decides how
     * fromJson reads the operand, how toJson writes it and which evaluate branch runs.
     */
    private final ValueType valueType;
    private final ValueSource valueSource;
    private final Operator operator;
    /**
     * Its shape follows valueType: an unmodifiable List of child conditions for GROUP (entries may
     * be null), an unmodifiable List of String, Number or null for LIST, an unmodifiable Set of
     * strings or null for SET, an unmodifiable Map for MAP, and a String, Number or null for
     * SINGLE and LOOKUP.
     */
    private final Object operand;

    private FilterCondition(ValueType valueType, ValueSource valueSource, Operator operator, Object operand, SdkServices config)
    {
        this.valueType = valueType;
        this.valueSource = valueSource;
        this.operator = operator;
        this.operand = operand;
        this.config = config;
    }

    /**
     * Parses one condition, recursing into group children; any failure, checked or not, is
     * rethrown unchanged through sneakyThrow, so callers may see a JSONException although none is
     * declared.
     */
    public static FilterCondition fromJson(JSONObject json, SdkServices config)
    {
        try
        {
            final boolean shouldDoSanityChecks = strictMode;

            // The source keys are checked in a fixed order and each key found replaces the
            // previous choice, so the last one present wins: an object carrying both the constant
            // key and the attribute key gets an AttributeValueSource. When none is present the
            // source stays null and evaluate reports the condition as unknown.
            ValueSource valueSource = null;
            // optString with a null default gives null when the key is absent or holds JSON null;
            // any other value, a number or an empty string included, is turned into text and
            // yields a source.
            String constant = json.optString(strings[0], null);
            if (constant != null)
            {
                valueSource = new ConstantValueSource(constant);
            }
            String template = json.optString(strings[12], null);
            if (template != null)
            {
                valueSource = new TemplateValueSource(template);
            }
            String jsonFormat = json.optString(strings[4], null);
            if (jsonFormat != null)
            {
                valueSource = new FormatValueSource(jsonFormat);
            }
            String context = json.optString(strings[10], null);
            if (context != null)
            {
                valueSource = new ContextValueSource(context, config);
            }
            String attr = json.optString(strings[1], null);
            if (attr != null)
            {
                valueSource = new AttributeValueSource(attr);
            }

            Object value = null;

            // optString without a default gives an empty string when the operator key is missing,
            // so parseOperator always receives a non-null string; an operator that typeOf does not
            // know gives ValueType.UNKNOWN.
            final Operator operator = parseOperator(json.optString(strings[9]));
            final ValueType valueType = typeOf(operator);

            Object operand;
            // Each branch below sets operand and leaves the labeled block with break parse; a type
            // that no branch handles, such as UNKNOWN, reaches the fallback at the end of the
            // block.
            parse:
            {
                // Children are parsed recursively with the same config; a child that is not a JSON
                // object or fails to parse is kept as a null entry, so one bad child is treated as
                // unknown at evaluation instead of failing the whole parse.
                if (valueType == ValueType.GROUP)
                {
                    final JSONArray jsonArray = json.optJSONArray(strings[13]);
                    build:
                    {
                        // A missing children array leaves operand null, which evaluateGroup
                        // reports as unknown.
                        if (jsonArray == null)
                        {
                            operand = null;
                            if (!shouldDoSanityChecks)
                            {
                                break build;
                            }
                            ControlFlag.enabled = !ControlFlag.enabled;
                        }

                        final List<FilterCondition> children = new ArrayList<>();
                        for (int i = 0; i != jsonArray.length(); i++)
                        {
                            try
                            {
                                final JSONObject conditionJson = jsonArray.getJSONObject(i);
                                children.add(fromJson(conditionJson, config));
                            }
                            catch (Exception e)
                            {
                                children.add(null);
                            }
                            if (shouldDoSanityChecks)
                            {
                                break;
                            }
                        }

                        operand = Collections.unmodifiableList(children);
                    }
                    if (!shouldDoSanityChecks)
                    {
                        break parse;
                    }
                }

                // Only strings and numbers are kept; JSON null, booleans, objects and nested
                // arrays become null entries, e.g. ["a", 3, true, null] becomes ["a", 3, null,
                // null], and evaluateList treats each null entry as an unknown comparison.
                if (valueType == ValueType.LIST)
                {
                    final JSONArray jsonArray = json.optJSONArray(strings[7]);
                    build:
                    {
                        // A missing array leaves operand null, and evaluateList then answers
                        // unknown.
                        if (jsonArray == null)
                        {
                            operand = null;
                            if (!shouldDoSanityChecks)
                            {
                                break build;
                            }
                        }
                        final List<Object> list = new ArrayList<>();
                        for (int i = 0; i != jsonArray.length(); i++)
                        {
                            element:
                            {
                                if (jsonArray.isNull(i))
                                {
                                    list.add(null);
                                    if (!shouldDoSanityChecks)
                                    {
                                        break element;
                                    }
                                }
                                final Object item = jsonArray.get(i);
                                if (item instanceof String || item instanceof Number)
                                {
                                    list.add(jsonArray.get(i));
                                    if (!shouldDoSanityChecks)
                                    {
                                        break element;
                                    }
                                }
                                list.add(null);
                            }
                            if (shouldDoSanityChecks)
                            {
                                break;
                            }
                        }

                        operand = Collections.unmodifiableList(list);
                    }
                    if (!shouldDoSanityChecks)
                    {
                        break parse;
                    }
                }

                // The extra operator test agrees with the table, where INTERSECTS is the only SET
                // operator.
                if (valueType == ValueType.SET && operator == Operator.INTERSECTS)
                {
                    final JSONArray jsonArray = json.optJSONArray(strings[8]);
                    build:
                    {
                        if (jsonArray == null)
                        {
                            operand = null;
                            if (!shouldDoSanityChecks)
                            {
                                break build;
                            }
                        }

                        // Strings are kept as they are and numbers are stored as their text, so
                        // [1, "1", 2.5] yields the two members "1" and "2.5"; this lets them
                        // intersect with the string sets FormatValueSource produces. JSON null and
                        // other types become a null member.
                        final Set<Object> set = new HashSet<>();
                        for (int i = 0; i != jsonArray.length(); i++)
                        {
                            element:
                            {
                                if (jsonArray.isNull(i))
                                {
                                    set.add(null);
                                    if (!shouldDoSanityChecks)
                                    {
                                        break element;
                                    }
                                }
                                final Object item = jsonArray.get(i);
                                if (item instanceof String)
                                {
                                    set.add(jsonArray.get(i));
                                    if (!shouldDoSanityChecks)
                                    {
                                        break element;
                                    }
                                }
                                if (item instanceof Integer || item instanceof Number)
                                {
                                    set.add(jsonArray.get(i).toString());
                                    if (!shouldDoSanityChecks)
                                    {
                                        break element;
                                    }
                                }
                                set.add(null);
                            }
                            if (shouldDoSanityChecks)
                            {
                                break;
                            }
                        }

                        operand = Collections.unmodifiableSet(set);
                    }
                    if (!shouldDoSanityChecks)
                    {
                        break parse;
                    }
                }

                // MATCHES_MAP is the only MAP operator in the table. The object is turned into a
                // map by JsonUtils.toMap and passed through FileUtils.filterKeysByType with
                // String.class before being wrapped read-only; a missing object leaves operand
                // null, which evaluateMap reports as unknown.
                if (valueType == ValueType.MAP && operator == Operator.MATCHES_MAP)
                {
                    final JSONObject jsonMap = json.optJSONObject(strings[3]);
                    if (jsonMap == null)
                    {
                        operand = null;
                        if (shouldDoSanityChecks)
                        {
                            operand = Collections.unmodifiableMap(
                                    FileUtils.filterKeysByType(JsonUtils.toMap(jsonMap), String.class)
                            );
                        }
                    }
                    else
                    {
                        operand = Collections.unmodifiableMap(
                                FileUtils.filterKeysByType(JsonUtils.toMap(jsonMap), String.class)
                        );
                    }
                    if (!shouldDoSanityChecks)
                    {
                        break parse;
                    }
                }

                if (valueType == ValueType.SINGLE || valueType == ValueType.LOOKUP)
                {
                    // isNull is true both when the key is absent and when it holds JSON null;
                    // either way the condition gets no operand.
                    if (json.isNull(strings[14]))
                    {
                        // no operand value
                        operand = null;
                        if (!shouldDoSanityChecks)
                        {
                            break parse;
                        }
                    }

                    // read operand directly from json
                    operand = json.get(strings[6]);
                    // get throws JSONException when its key is missing, which ends the parse
                    // through the outer catch; a value that is not a String or Number, such as a
                    // boolean, is dropped to null, which compareValues accepts only for IS_TRUE.
                    if (operand instanceof String || operand instanceof Number)
                    {
                        break parse;
                    }
                    operand = null;
                    if (!shouldDoSanityChecks)
                    {
                        break parse;
                    }
                }

                // Fallback for types no branch handles: the raw value under strings[2] is taken
                // with opt after an info log, so it may be of any JSON type or null.
                ApptimizeLogger.logInfo(TAG, strings[5]);
                operand = json.opt(strings[2]);
            }

            if (FileUtils.countNonNull(constant, template, context, value) > 1)
            {
                throw new JSONException(strings[11]);
            }

            return new FilterCondition(
                    valueType,
                    valueSource,
                    operator,
                    operand,
                    config
            );
        }
        catch (Throwable t)
        {
            // sneakyThrow never returns; the throw statement only marks the end of the method for
            // the language's flow rules.
            throw sneakyThrow(t);
        }
    }


    /**
     * Writes the source key, the operator name and then the operand under a key chosen by
     * valueType; a null operand ends the object right after the operator, so an absent operand is
     * omitted rather than written as JSON null.
     */
    public JSONObject toJson()
    {
        final boolean shouldDoSanityChecks = strictMode;

        final JSONObject json = new JSONObject();
        try
        {
            if (valueSource != null)
            {
                valueSource.writeJson(json);
            }
            json.put(strings[23], operatorName(operator));
            if (operand == null)
            {
                return json;
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }

        try
        {

            if (valueType == ValueType.GROUP)
            {
                // The unchecked cast relies on fromJson having stored a List of FilterCondition
                // for every GROUP condition.
                final List<FilterCondition> group = (List<FilterCondition>) operand;
                final JSONArray jsonList = new JSONArray();
                for (FilterCondition child : group)
                {
                    if (child == null)
                    {
                        // A null child is written as JSON null, keeping positions aligned with the
                        // children array; when read again, that entry fails getJSONObject in
                        // fromJson and becomes a null child once more.
                        jsonList.put(JSONObject.NULL);
                        if (!shouldDoSanityChecks)
                        {
                            continue;
                        }
                    }
                    jsonList.put(child.toJson());
                    if (shouldDoSanityChecks)
                    {
                        break;
                    }
                }
                json.put(strings[22], jsonList);
                if (!shouldDoSanityChecks)
                {
                    return json;
                }
            }
            if (valueType == ValueType.LIST)
            {
                final List<?> list = (List<?>) operand;
                final JSONArray jsonList = new JSONArray();
                for (Object value : list)
                {
                    jsonList.put(value);
                    if (shouldDoSanityChecks)
                    {
                        break;
                    }
                }
                json.put(strings[25], jsonList);
                if (!shouldDoSanityChecks)
                {
                    return json;
                }
            }
            if (valueType == ValueType.SET)
            {
                // HashSet iteration order is unspecified, so the written array may list the same
                // members in a different order from run to run.
                final Set<?> set = (Set<?>) operand;
                final JSONArray jsonList = new JSONArray();
                for (Object value : set)
                {
                    jsonList.put(value);
                    if (shouldDoSanityChecks)
                    {
                        break;
                    }
                }
                json.put(strings[24], jsonList);
                if (!shouldDoSanityChecks)
                {
                    return json;
                }
            }
            if (valueType == ValueType.MAP && operator == Operator.MATCHES_MAP)
            {
                final Map map = (Map) operand;
                json.put(strings[26], new JSONObject(map));
                if (!shouldDoSanityChecks)
                {
                    return json;
                }
            }
            // SINGLE and LOOKUP operands, and any raw operand taken by fromJson's fallback, are
            // written under this key.
            json.put(strings[21], operand);
            return json;
        }
        catch (IllegalStateException e)
        {
            throw e;
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /**
     * Produces one JSON object per condition in list order; conditions must not contain null,
     * since each element's toJson is called directly.
     */
    public static JSONArray toJsonArray(final List<FilterCondition> conditions)
    {
        final boolean shouldDoSanityChecks = strictMode;

        final JSONArray array = new JSONArray();
        for (FilterCondition condition : conditions)
        {
            array.put(condition.toJson());
            if (shouldDoSanityChecks)
            {
                break;
            }
        }

        return array;
    }

    /**
     * Returns null for every type other than SINGLE and LIST; for those two it adds the value
     * resolved from the snapshot under strings[88]. JSONObject.put with a null value removes the
     * key, so an unresolved value leaves no such entry.
     */
    public JSONObject toJsonFor(ConfigSnapshot snapshot)
    {
        try
        {
            if (valueType != ValueType.SINGLE && valueType != ValueType.LIST)
            {
                return null;
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }
        final JSONObject json = toJson();
        try
        {
            json.put(strings[88], resolveValue(snapshot));
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
        return json;
    }

    /**
     * A condition counts as matching only when evaluate gives true; false and unknown (null) are
     * both left out. FilterCondition does not override equals, so the HashSet compares by identity
     * and a condition listed twice appears once.
     */
    public static Set<FilterCondition> filterMatching(final List<FilterCondition> conditions, ConfigSnapshot snapshot)
    {
        final boolean shouldDoSanityChecks = strictMode;

        final Set<FilterCondition> matchingConditions = new HashSet<>();
        for (FilterCondition condition : conditions)
        {
            final Boolean matches = condition.evaluate(snapshot);
            try
            {
                if (matches != null && matches)
                {
                    matchingConditions.add(condition);
                }
            }
            catch (IllegalStateException e)
            {
                throw e;
            }

            if (shouldDoSanityChecks)
            {
                break;
            }
        }
        return matchingConditions;
    }

    /**
     * Starts from every listed condition and removes the matching ones, so conditions that
     * evaluate to false and to null both end up here; each condition is evaluated once, inside
     * filterMatching.
     */
    public static Set<FilterCondition> filterNonMatching(List<FilterCondition> conditions, ConfigSnapshot snapshot)
    {
        final Set<FilterCondition> nonMatchingConditions = new HashSet<>(conditions);
        nonMatchingConditions.removeAll(filterMatching(conditions, snapshot));
        return nonMatchingConditions;
    }

    /**
     * Conditions whose toJsonFor gives null, that is any type other than SINGLE or LIST, are
     * skipped, so the array can be shorter than the input.
     */
    public static JSONArray toJsonArrayFor(Collection<FilterCondition> conditions, ConfigSnapshot snapshot)
    {
        final boolean shouldDoSanityChecks = strictMode;

        final JSONArray array = new JSONArray();

        for (FilterCondition condition : conditions)
        {
            final JSONObject json = condition.toJsonFor(snapshot);
            try
            {
                if (json != null)
                {
                    array.put(json);
                }
            }
            catch (IllegalStateException e)
            {
                throw e;
            }

            if (shouldDoSanityChecks)
            {
                break;
            }
        }

        return array;
    }

    /**
     * Returns true or false, or null when the answer is unknown: an unrecognized operator, a
     * missing source, a value the snapshot cannot provide, or a comparison between incompatible
     * types.
     */
    public Boolean evaluate(final ConfigSnapshot snapshot)
    {
        try
        {
            if (valueType == ValueType.UNKNOWN)
            {
                ApptimizeLogger.logInfo(TAG, strings[58]);
                return null;
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }

        try
        {
            if (
                    valueType == ValueType.SINGLE || valueType == ValueType.LIST
                            || valueType == ValueType.MAP || valueType == ValueType.SET
                    )
            {
                // Without a source there is no left-hand value, so the condition is reported
                // unknown with a forced warning.
                if (valueSource == null)
                {
                    ApptimizeLogger.logWarningForced(TAG, strings[56]);
                    return null;
                }
                // Asked before the value is resolved; only ContextValueSource can answer true, for
                // a string of digits and dots, and then string operators use compareVersions'
                // integer ordering.
                final boolean compareVersions = valueSource.isVersion(snapshot);

                final Object resolvedValue = resolveValue(snapshot);
                try
                {
                    // A null resolved value means the left-hand value is unknown, so every value
                    // type answers unknown without reaching its comparison method.
                    if (resolvedValue == null)
                    {
                        return null;
                    }
                }
                catch (IllegalStateException e)
                {
                    throw e;
                }

                if (valueType == ValueType.SINGLE)
                {
                    return evaluateSingle(resolvedValue, compareVersions);
                }
                if (valueType == ValueType.LIST)
                {
                    return evaluateList(resolvedValue, compareVersions);
                }
                if (valueType == ValueType.SET)
                {
                    return evaluateSet(resolvedValue);
                }
                // Only MAP is left at this point, since the four value types were tested on entry
                // to this branch.
                return evaluateMap(resolvedValue);
            }
            else
            {
                if (valueType == ValueType.GROUP)
                {
                    return evaluateGroup(snapshot);
                }
                if (valueType == ValueType.LOOKUP)
                {
                    // LOOKUP conditions read the snapshot's ValueLookup directly and ignore
                    // valueSource; the operand names the key looked up.
                    return evaluateWith(snapshot.getSource());
                }
                ApptimizeLogger.logError(TAG, strings[57] + valueType);
                return null;
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }
    }

    /**
     * Throws IllegalStateException when called for another type; evaluate only calls it for SINGLE
     * conditions.
     */
    private Boolean evaluateSingle(Object resolvedValue, boolean compareVersions)
    {
        try
        {
            if (valueType != ValueType.SINGLE)
            {
                throw new IllegalStateException();
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }

        try
        {
            if (resolvedValue == null)
            {
                ApptimizeLogger.logInfo(TAG, strings[46]);
                return null;
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }

        return compareValues(resolvedValue, operator, operand, compareVersions);
    }



    /**
     * Compares a resolved left value with the operand under one operator, after coercing a
     * mismatched string/number pair; it returns null whenever the pair cannot be compared.
     * evaluateList reuses it with EQUALS for each list item.
     */
    private static Boolean compareValues(Object resolvedValue, Operator operator, Object operand, boolean compareVersions)
    {
        final boolean shouldDoSanityChecks = strictMode;
        if (resolvedValue == null)
        {
            return null;
        }

        // A numeric left value with a string operand parses the operand as a double, so 3 against
        // "3.0" becomes 3.0 against 3.0 and is equal; if parsing fails the operand stays a String
        // and the Number branch below reports a type mismatch.
        if (resolvedValue instanceof Number && operand instanceof String)
        {
            try
            {
                operand = Double.valueOf((String) operand);
            }
            catch (NumberFormatException ignored) {}
        }

        // The reverse case parses the left value, so "10" GREATER_THAN 9 becomes 10.0 > 9.0 and is
        // true; an unparseable string such as "ten" stays a String and the String branch below
        // rejects the numeric operand. Only one of these two coercions can apply to a pair.
        if (resolvedValue instanceof String && operand instanceof Number)
        {
            try
            {
                resolvedValue = Double.valueOf((String) resolvedValue);
            }
            catch (NumberFormatException ignored) {}
        }

        // String comparisons need a String operand; a null operand or one of another type yields
        // null with a warning.
        if (resolvedValue instanceof String)
        {
            if (operand == null)
            {
                ApptimizeLogger.logWarning(TAG, strings[84]);
                return null;
            }
            if (!(operand instanceof String))
            {
                ApptimizeLogger.logWarning(TAG, strings[83] + operand + strings[81] + operand.getClass() + strings[82]);
                return null;
            }
            final String lftStr = (String) resolvedValue;
            final String rgtStr = (String) operand;
            return compareStrings(lftStr, operator, rgtStr, compareVersions);
        }

        if (resolvedValue instanceof Number)
        {
            if (operand == null)
            {
                ApptimizeLogger.logWarning(TAG, strings[86]);
                return null;
            }
            if (!(operand instanceof Number))
            {
                ApptimizeLogger.logWarning(TAG, strings[77] + operand + strings[80] + operand.getClass() + strings[78]);
                return null;
            }
            final double lftNum = ((Number) resolvedValue).doubleValue();
            final double rgtNum = ((Number) operand).doubleValue();
            return compareDoubles(lftNum, operator, rgtNum);
        }

        // A Boolean value with no operand is accepted only for IS_TRUE, which answers with the
        // value itself.
        if (resolvedValue instanceof Boolean && operand == null && operator == Operator.IS_TRUE)
        {
            return (Boolean) resolvedValue;
        }

        // Anything else, such as a Boolean compared with a number, or a Set or List reaching a
        // SINGLE condition, is not comparable.
        if (!(resolvedValue instanceof Boolean) || !(operand instanceof String))
        {
            return null;
        }

        // A Boolean value compared with a string operand needs the operand to be one of two
        // recognised spellings, which become true and false; any other text is logged and gives
        // null.
        convert:
        {
            if (operand.equals(strings[85]))
            {
                operand = true;
                if (!shouldDoSanityChecks)
                {
                    break convert;
                }
            }
            if (operand.equals(strings[87]))
            {
                operand = false;
                if (!shouldDoSanityChecks)
                {
                    break convert;
                }
            }
            ApptimizeLogger.logWarning(TAG, strings[79] + operand);
            return null;
        }

        return compareBooleans(((Boolean) resolvedValue).booleanValue(), operator, ((Boolean) operand).booleanValue());
    }

    /**
     * Booleans support EQUALS only; every other operator, ordering included, is logged and answers
     * null.
     */
    private static Boolean compareBooleans(final boolean value, final Operator operator, final boolean operand)
    {
        try
        {
            ApptimizeLogger.logVerboseForced(TAG, strings[75] + operatorName(operator) + strings[76] + value + strings[74] + operand);
            if (operator != Operator.EQUALS)
            {
                ApptimizeLogger.logWarning(TAG, strings[73] + operator);
                return null;
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }
        return value == operand;
    }


    /**
     * Compares with an absolute tolerance so that rounding noise decides neither equality nor
     * order.
     */
    private static Boolean compareDoubles(final double value, final Operator operator, final double operand)
    {
        ApptimizeLogger.logVerboseForced(TAG, strings[70] + operatorName(operator) + strings[72] + value + strings[71] + operand);

        // For example 0.1 + 0.2 against 0.3 gives a cmpVal of about 5.6e-17, under EPSILON, so
        // EQUALS is true and GREATER_THAN false; 5.000000001 against 5 differs by 1e-9, so it also
        // counts as equal rather than greater.
        final double cmpVal = value - operand;

        final double EPSILON = 1e-8;

        try
        {
            // A difference of exactly EPSILON is neither EQUALS nor NOT_EQUALS, since both tests
            // are strict, and a NaN on either side makes every test false. Operators with no
            // numeric meaning, such as MATCHES_REGEX, return null.
            if (operator == Operator.EQUALS)
            {
                return Math.abs(cmpVal) < EPSILON;
            }
            else if (operator == Operator.NOT_EQUALS)
            {
                return Math.abs(cmpVal) > EPSILON;
            }
            else if (operator == Operator.GREATER_THAN)
            {
                return cmpVal > +EPSILON;
            }
            else if (operator == Operator.GREATER_THAN_OR_EQUAL)
            {
                return cmpVal > -EPSILON;
            }
            else if (operator == Operator.LESS_THAN)
            {
                return cmpVal < -EPSILON;
            }
            else if (operator == Operator.LESS_THAN_OR_EQUAL)
            {
                return cmpVal < +EPSILON;
            }
            else
            {
                return null;
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }
    }

    /**
     * Regex operators apply whether or not versions are compared; otherwise plain strings support
     * only case-insensitive EQUALS and NOT_EQUALS, while version strings support all six ordering
     * operators through compareVersions.
     */
    private static Boolean compareStrings(final String value, final Operator operator,
                                          final String operand, final boolean compareVersions)
    {
        try
        {
            ApptimizeLogger.logVerboseForced(TAG, strings[18] + operatorName(operator) + strings[16] + value + strings[19] + operand);

            // The regex must match the whole value, not a substring, ignoring case; an invalid
            // pattern gives null.
            if (operator == Operator.MATCHES_REGEX)
            {
                return regexMatches(value, operand);
            }

            if (operator == Operator.NOT_MATCHES_REGEX)
            {
                // "regex does not match"
                final Boolean isMatch = regexMatches(value, operand);
                // An invalid pattern stays unknown rather than counting as a non-match.
                if (isMatch == null)
                {
                    return null;
                }
                return !isMatch;
            }
            // Plain strings are lowercased with the default locale before comparing, so "ABC"
            // EQUALS "abc" is true; ordering operators on plain strings return null.
            if (!compareVersions)
            {
                if (operator == Operator.EQUALS)
                {
                    // equality
                    return value.toLowerCase().equals(operand.toLowerCase());
                }
                else if (operator == Operator.NOT_EQUALS)
                {
                    // inequality
                    return !value.toLowerCase().equals(operand.toLowerCase());
                }
                else
                {
                    return null;
                }
            }

            // Here ordering follows compareVersions, which compares the matched parts as integers,
            // so a part 10 ranks above a part 9 even though the text "10" sorts before "9".
            try
            {
                if (operator == Operator.EQUALS)
                {
                    // equality
                    return compareVersions(value, operand) == 0;
                }
                else if (operator == Operator.NOT_EQUALS)
                {
                    // inequality
                    return compareVersions(value, operand) != 0;
                }
                else if (operator == Operator.GREATER_THAN)
                {
                    // greater than
                    return compareVersions(value, operand) > 0;
                }
                else if (operator == Operator.GREATER_THAN_OR_EQUAL)
                {
                    // greater than or equal to
                    return compareVersions(value, operand) >= 0;
                }
                else if (operator == Operator.LESS_THAN)
                {
                    // less than
                    return compareVersions(value, operand) < 0;
                }
                else if (operator == Operator.LESS_THAN_OR_EQUAL)
                {
                    // less than or equal to
                    return compareVersions(value, operand) <= 0;
                }
                else
                {
                    return null;
                }
            }
            catch (NumberFormatException e)
            {
                // A matched part too large for an int makes parseInt throw; the failure is logged
                // and the comparison is unknown.
                ApptimizeLogger.logErrorWithThrowable(TAG, strings[17], e);
                return null;
            }
        }
        catch (NumberFormatException e)
        {
            throw e;
        }

    }

    /**
     * Compiles the pattern on every call with CASE_INSENSITIVE and requires matches(), so "abc"
     * matches "A.C" but not "B"; a PatternSyntaxException is logged and becomes null.
     */
    private static Boolean regexMatches(final String value, final String regex)
    {
        try
        {
            return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(value).matches();
        }
        catch (PatternSyntaxException e)
        {
            ApptimizeLogger.logErrorForced(TAG, strings[29] + regex);
            return null;
        }
    }

    /**
     * Walks the tree depth-first, skipping null children, and adds each leaf's URL from
     * resolveAttribute to set; leaves that give null or an empty string add nothing, and
     * duplicates merge in the set.
     */
    private void collectNames(Set<String> set, ConfigSnapshot snapshot)
    {
        final boolean shouldDoSanityChecks = strictMode;
        try
        {
            // A GROUP with a null operand is not walked and falls through to resolveAttribute like
            // a leaf.
            if (operand != null && valueType == ValueType.GROUP)
            {
                final List<FilterCondition> group = (List<FilterCondition>) operand;
                for (FilterCondition filter : group)
                {
                    if (filter != null)
                    {
                        filter.collectNames(set, snapshot);
                    }
                    if (shouldDoSanityChecks)
                    {
                        break;
                    }
                }
                return;
            }


            final String name = resolveAttribute(snapshot);
            try
            {
                // "".compareTo(name) is zero only for the empty string.
                if (name == null || "".compareTo(name) == 0)
                {
                    return;
                }
            }
            catch (IllegalStateException e)
            {
                throw e;
            }

            set.add(name);
        }
        catch (IllegalStateException e)
        {
            throw e;
        }
    }

    /**
     * Returns null unless the source is an AttributeValueSource. Otherwise the attribute name
     * selects a URL template from the snapshot's settings; a name with no template throws
     * ConfigException, which sneakyThrow passes on unchanged, so getNames fails for such a
     * condition.
     */
    private String resolveAttribute(final ConfigSnapshot snapshot)
    {
        try
        {

            if (!(valueSource instanceof AttributeValueSource))
            {
                return null;
            }

            final String key = AttributeValueSource.getAttributeName((AttributeValueSource) valueSource);

            // The map value is cast to String, so a non-string entry throws ClassCastException.
            final String template = key != null ? (String) snapshot.getSettings().getUrlTemplates().get(key) : null;
            try
            {
                if (template == null)
                {
                    throw new ConfigException(strings[89]);
                }
            }
            catch (IllegalStateException e)
            {
                throw e;
            }

            // buildUrl fills the template from the snapshot's properties and adds the snapshot's
            // version.
            return buildUrl(template, snapshot.getProperties(), snapshot.getVersion());
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /**
     * Fills the template's placeholders from properties, parses the result as a URL and appends
     * the version as a query parameter named by strings[15]; gives null when any placeholder has
     * no property. A malformed result makes new URL throw MalformedURLException, passed on through
     * sneakyThrow.
     */
    public static String buildUrl(final String template, final Map<String, Object> properties, final int version)
    {
        try
        {

            final String urlString = substitutePlaceholders(template, properties);
            try
            {
                if (urlString == null)
                {
                    return null;
                }
            }
            catch (IllegalStateException e)
            {
                throw e;
            }

            return appendQuery(new URL(urlString), strings[15], Integer.toString(version)).toString();
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }

    }

    /**
     * Replaces each placeholder found by the strings[68] pattern, whose first group names a
     * property, with that property's text URL-encoded in the strings[69] charset; it returns null
     * as soon as one placeholder has no property, so no partly filled result comes back. A
     * property value "a b" is inserted as "a+b".
     */
    static String substitutePlaceholders(final String input, final Map<String, Object> properties)
    {
        try
        {
            final boolean shouldDoSanityChecks = strictMode;
            String output = input;

            final Pattern pattern = Pattern.compile(strings[68]);
            Matcher m = pattern.matcher(output);
            while (m.find())
            {
                final Object value = properties.get(m.group(1));
                try
                {
                    if (value == null)
                    {
                        return null;
                    }
                }
                catch (IllegalStateException e)
                {
                    throw e;
                }

                // URLEncoder escapes '$' and '\', so replaceFirst takes the encoded value
                // literally rather than reading it as a group reference.
                final String encodedValue = URLEncoder.encode(value.toString(),
                        strings[69]);


                output = m.replaceFirst(encodedValue);
                // replaceFirst leaves the matcher on the match it replaced, so start(0) plus the
                // encoded length is the index just past the inserted text.
                final int fromIndex = m.start(0) + encodedValue.length();

                // reset the matcher
                m = pattern.matcher(output);
                // A fresh matcher over the new output, limited to the text after the insertion,
                // lets find resume past the inserted value.
                m.region(fromIndex, output.length());
                if (shouldDoSanityChecks)
                {
                    break;
                }
            }
            return output;
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    static URL appendQuery(final URL url, final String paramName, final String value)
    {
        try
        {
            String queryString = url.getQuery();
            queryString = (queryString != null && queryString.length() != 0) ? "" : "";
            // Name and value are each URL-encoded, with the charsets in strings[55] and
            // strings[54], before being joined to the URL's text.
            final String encodedParamName = URLEncoder.encode(paramName, strings[55]);
            final String encodedValue = URLEncoder.encode(value, strings[54]);
            queryString += encodedParamName + "" + encodedValue;

            return new URL(url.toString() + queryString);
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }

    }

    /**
     * Returns a new set on each call, filled by collectNames with the URLs resolved for this
     * tree's attribute leaves.
     */
    public Set<String> getNames(final ConfigSnapshot source)
    {
        final Set<String> names = new HashSet<>();
        collectNames(names, source);
        return names;
    }

    /**
     * Compares the successive NUMBER_PATTERN matches of both strings pairwise as ints, returning
     * -1 or 1 at the first unequal pair and 0 when both run out equal; a side with no match left
     * counts as 0, so parts 1,2 against 1,2,0 compare equal and 10 against 9 gives 1. A match too
     * large for an int throws NumberFormatException.
     */
    static int compareVersions(final String left, final String right)
    {
        final boolean shouldDoSanityChecks = strictMode;
        final Matcher lftMatcher = NUMBER_PATTERN.matcher(left);
        final Matcher rgtMatcher = NUMBER_PATTERN.matcher(right);
        boolean lftFound = true;
        boolean rgtFound = true;
        // The loop runs until both strings are out of matches; that last pass compares 0 with 0
        // and so exits without returning early.
        while (lftFound || rgtFound)
        {
            int lft = 0;
            lftFound = lftMatcher.find();
            if (lftFound)
            {
                lft = Integer.parseInt(lftMatcher.group());
            }
            int rgt = 0;
            rgtFound = rgtMatcher.find();
            if (rgtFound)
            {
                rgt = Integer.parseInt(rgtMatcher.group());
            }
            try
            {
                if (lft < rgt)
                {
                    return -1;
                }
            }
            catch (IllegalStateException e)
            {
                throw e;
            }

            try
            {
                if (lft > rgt)
                {
                    return 1;
                }
            }
            catch (IllegalStateException e)
            {
                throw e;
            }

            if (shouldDoSanityChecks)
            {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Tests whether the resolved value equals any list item, first with equals and then with
     * compareValues' EQUALS, so number/string coercion, case-insensitive text and version
     * comparison all apply; IN_LIST returns the result and NOT_IN_LIST its negation.
     */
    private Boolean evaluateList(Object resolvedValue, boolean compareVersions)
    {
        final boolean shouldDoSanityChecks = strictMode;
        try
        {
            if (valueType != ValueType.LIST)
            {
                throw new IllegalStateException();
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }


        try
        {
            // A LIST condition whose array was missing in the JSON answers unknown.
            if (operand == null) return null;
        }
        catch (IllegalStateException e)
        {
            throw e;
        }

        final List<?> list = (List<?>) operand;

        try
        {
            if (resolvedValue == null)
            {
                ApptimizeLogger.logInfo(TAG, strings[34]);
                return null;
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }

        ApptimizeLogger.logVerboseForced(TAG, strings[36] + operatorName(operator) + strings[37] + resolvedValue + strings[33] + list);

        // result starts false and becomes null on an item that is null or cannot be compared, but
        // a later match still makes it true and ends the scan: value "a" gives true for [null,
        // "a"], null for ["b", null] and false for ["b", "c"].
        Boolean result = false;

        for (Object item : list)
        {
            try
            {
                if (item == null)
                {
                    result = null;
                    ApptimizeLogger.logVerboseForced(TAG, strings[32] + resolvedValue + strings[31]);
                    continue;
                }
            }
            catch (IllegalStateException e)
            {
                throw e;
            }


            // Exact equality is tried first and ends the scan on a hit.
            if (resolvedValue.equals(item))
            {
                result = true;
                ApptimizeLogger.logVerboseForced(TAG, strings[30] + resolvedValue + strings[35] + item);
                if (!shouldDoSanityChecks)
                {
                    break;
                }
            }

            // otherwise fall back to compareValues
            final Boolean cmp = compareValues(resolvedValue, Operator.EQUALS, item, compareVersions);
            // Value "ABC" against item "abc", or 3 against "3", fails equals but compares equal
            // here; a Boolean value against a numeric item gives null and marks the answer unknown
            // unless a later item matches.
            if (cmp == null)
            {
                result = null;
                continue;
            }
            try
            {
                if (cmp)
                {
                    result = true;
                    if (!shouldDoSanityChecks)
                    {
                        break;
                    }
                }
            }
            catch (IllegalStateException e)
            {
                throw e;
            }

            if (shouldDoSanityChecks)
            {
                break;
            }
        }

        try
        {
            // An unknown answer stays unknown under NOT_IN_LIST rather than turning into true.
            if (result == null)
            {
                return null;
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }
        try
        {
            if (operator == Operator.NOT_IN_LIST)
            {
                return !result;
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }
        if (operator == Operator.IN_LIST)
        {
            return result;
        }
        // Any other operator gives null.
        return null;
    }

    /**
     * True when the operand set and the resolved set share at least one member; the resolved value
     * must be a Set, such as the string set FormatValueSource builds from a JSON array, or the
     * cast below throws ClassCastException.
     */
    private Boolean evaluateSet(Object resolvedValue)
    {
        try
        {
            if (valueType != ValueType.SET)
            {
                throw new IllegalStateException();
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }

        try
        {
            if (operand == null) return null;
        }
        catch (IllegalStateException e)
        {
            throw e;
        }

        final Set<?> set = (Set<?>) operand;

        try
        {
            if (resolvedValue == null)
            {
                ApptimizeLogger.logInfo(TAG, strings[42]);
                return null;
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }

        ApptimizeLogger.logVerboseForced(TAG, strings[43] + operatorName(operator) + strings[41] + resolvedValue + strings[40] + set);

        final Set<?> resolved = (Set<?>) resolvedValue;
        // Intersecting a copy leaves the unmodifiable operand untouched: {"a","b"} with {"b","c"}
        // overlaps on "b" and gives true, while an empty set on either side gives false. Members
        // compare by equals, so numbers fromJson stored as text, such as "2", match
        // FormatValueSource's text entries.
        final Set<?> intersection = new HashSet<>(set);
        final boolean overlap;
        try
        {
            intersection.retainAll(resolved);
            overlap = !intersection.isEmpty();
        }
        catch (IllegalStateException e)
        {
            throw e;
        }


        return new Boolean(overlap);
    }


    /**
     * Checks the resolved list of maps against the operand: true at the first entry whose
     * matchCount against the operand's AttributeMap is zero or more, false when none is, including
     * for an empty list.
     */
    private Boolean evaluateMap(Object resolvedValue)
    {
        final boolean shouldDoSanityChecks = strictMode;
        try
        {
            if (valueType != ValueType.MAP)
            {
                throw new IllegalStateException();
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }



        try
        {
            // The table maps only MATCHES_MAP to MAP, so this warning path is reached only if that
            // table changes.
            if (operator != Operator.MATCHES_MAP)
            {
                ApptimizeLogger.logWarningForced(TAG, strings[51] + operator);
                return null;
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }

        try
        {
            if (operand == null)
            {
                return null;
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }


        final Map rgt = (Map) operand;
        // The resolved value must be a List whose elements are Maps, as FormatValueSource yields
        // for a non-empty array of JSON objects; anything else throws ClassCastException here or
        // in the loop.
        final List<?> list = (List<?>) resolvedValue;

        try
        {
            if (resolvedValue == null)
            {
                ApptimizeLogger.logInfo(TAG, strings[48]);
                return null;
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }

        ApptimizeLogger.logVerboseForced(TAG, strings[49] + operatorName(operator) + strings[47] + resolvedValue + strings[50] + rgt);
        final AttributeMap pattern = new AttributeMap(rgt);
        for (Object item : list)
        {
            final Map entry = (Map) item;
            try
            {
                if (pattern.matchCount(new AttributeMap(entry), new NullValueProvider()) >= 0)
                {
                    return true;
                }
            }
            catch (IllegalStateException e)
            {
                throw e;
            }

            if (shouldDoSanityChecks)
            {
                break;
            }
        }

        return false;
    }

    /**
     * Combines the children's answers by operator; a missing or empty children list answers
     * unknown.
     */
    private Boolean evaluateGroup(ConfigSnapshot snapshot)
    {
        final boolean shouldDoSanityChecks = strictMode;
        try
        {
            if (valueType != ValueType.GROUP)
            {
                throw new IllegalStateException();
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }

        try
        {
            if (operand == null) return null;
        }
        catch (IllegalStateException e)
        {
            throw e;
        }

        final List<?> list = (List<?>) operand;

        try
        {
            if (list.size() < 1)
            {
                ApptimizeLogger.logDebugForced(TAG, strings[59]);
                return null;
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }


        // AND starts true; a false child decides it and stops the scan, while a null or unknown
        // child makes the result null but the scan continues, so [unknown, false] gives false,
        // [true, unknown] gives null and [true, true] gives true.
        if (operator == Operator.AND)
        {
            // AND
            Boolean result = true;
            for (Object item : list)
            {
                final FilterCondition child = (FilterCondition) item;
                try
                {
                    if (child == null)
                    {
                        result = null;
                        continue;
                    }
                }
                catch (IllegalStateException e)
                {
                    throw e;
                }


                final Boolean childResult = child.evaluate(snapshot);
                if (childResult == null)
                {
                    result = null;
                    continue;
                }
                try
                {
                    if (!childResult)
                    {
                        // short-circuit
                        result = false;
                        if (!shouldDoSanityChecks)
                        {
                            break;
                        }
                    }
                }
                catch (IllegalStateException e)
                {
                    throw e;
                }

                if (shouldDoSanityChecks)
                {
                    break;
                }
            }
            return result;
        }

        else if (operator == Operator.OR)
        {
            // OR
            Boolean result = false;
            // OR mirrors AND: a true child decides it, so [unknown, true] gives true, [false,
            // unknown] gives null and [false, false] gives false.
            for (Object item : list)
            {
                final FilterCondition child = (FilterCondition) item;
                try
                {
                    if (child == null)
                    {
                        result = null;
                        continue;
                    }
                }
                catch (IllegalStateException e)
                {
                    throw e;
                }


                final Boolean childResult = child.evaluate(snapshot);
                if (childResult == null)
                {
                    result = null;
                    continue;
                }
                try
                {
                    if (childResult)
                    {
                        result = true;
                        if (!shouldDoSanityChecks)
                        {
                            break;
                        }
                    }
                }
                catch (IllegalStateException e)
                {
                    throw e;
                }

                if (shouldDoSanityChecks)
                {
                    break;
                }
            }
            return result;
        }

        else if (operator == Operator.NOT)
        {
            // NOT needs exactly one child and keeps unknown as unknown, flipping only a definite
            // answer.
            try
            {
                if (list.size() != 1)
                {
                    ApptimizeLogger.logError(TAG, strings[60]);
                    return null;
                }
            }
            catch (IllegalStateException e)
            {
                throw e;
            }
            final FilterCondition child = (FilterCondition)list.get(0);
            try
            {
                if (child == null) return null;
            }
            catch (IllegalStateException e)
            {
                throw e;
            }


            final Boolean childResult = child.evaluate(snapshot);
            try
            {
                if (childResult == null) return null;
            }
            catch (IllegalStateException e)
            {
                throw e;
            }

            try
            {
                return !childResult;
            }
            catch (IllegalStateException e)
            {
                throw e;
            }
        }
        else if (operator == Operator.IS_UNKNOWN ||
                operator == Operator.IS_KNOWN)
        {
            // IS_UNKNOWN and IS_KNOWN also need exactly one child and never answer null once that
            // holds: a child that failed to parse or evaluates to null counts as unknown, so
            // IS_KNOWN over a condition whose value is missing is false and the unknown does not
            // spread further up the tree.
            try
            {
                if (list.size() != 1)
                {
                    ApptimizeLogger.logError(TAG, strings[62] + operatorName(operator) + strings[61]);
                    return null;
                }
            }
            catch (IllegalStateException e)
            {
                throw e;
            }
            final FilterCondition child = (FilterCondition)list.get(0);
            try
            {
                if (child == null) return operator == Operator.IS_UNKNOWN;
            }
            catch (IllegalStateException e)
            {
                throw e;
            }


            final Boolean childResult = child.evaluate(snapshot);
            try
            {
                if (childResult == null) return operator == Operator.IS_UNKNOWN;
            }
            catch (IllegalStateException e)
            {
                throw e;
            }


            try
            {
                return operator != Operator.IS_UNKNOWN;
            }
            catch (IllegalStateException e)
            {
                throw e;
            }
        }
        // Operators outside these five give null.
        return null;
    }




    /**
     * LOOKUP operators test the key named by a String operand in valueLookup. A missing or numeric
     * operand is treated as naming nothing: IS_NULL, HAS_NO_VALUE and IS_UNKNOWN_OPERATOR then
     * answer true and their three counterparts false.
     */
    private Boolean evaluateWith(final ValueLookup valueLookup)
    {
        try
        {
            if (operand != null && operand instanceof String)
            {
                if (operator == Operator.IS_NULL)
                {
                    // IS_NULL is true both when the key is absent and when it is present but holds
                    // null or its read fails, whereas HAS_NO_VALUE looks only at has.
                    return lookupValue((String)operand, valueLookup) == null;
                }
                else if (operator == Operator.IS_NOT_NULL)
                {
                    return lookupValue((String)operand, valueLookup) != null;
                }
                else if (operator == Operator.HAS_VALUE)
                {
                    return hasValue((String) operand, valueLookup);
                }
                else if (operator == Operator.HAS_NO_VALUE)
                {
                    return !hasValue((String) operand, valueLookup);
                }
                else if (operator == Operator.IS_KNOWN_OPERATOR)
                {
                    // These two read the operand as an operator name rather than a key, so
                    // parseOperator also logs a warning for an unknown one.
                    return parseOperator((String)operand) != Operator.UNKNOWN;
                }
                else if (operator == Operator.IS_UNKNOWN_OPERATOR)
                {
                    return parseOperator((String)operand) == Operator.UNKNOWN;
                }
                else
                {
                    ApptimizeLogger.logWarning(TAG, strings[44] + operatorName(operator));
                    return null;
                }
            }
            else
            {
                if (operator == Operator.IS_NULL ||
                        operator == Operator.HAS_NO_VALUE ||
                        operator == Operator.IS_UNKNOWN_OPERATOR)
                {
                    return true;
                }

                if (operator == Operator.IS_NOT_NULL || operator == Operator.HAS_VALUE || operator == Operator.IS_KNOWN_OPERATOR)
                {
                    return false;
                }
                else
                {
                    ApptimizeLogger.logWarning(TAG, strings[45] + operatorName(operator));
                    return null;
                }
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }

    }

    /**
     * Only the four value types have a left-hand value; a GROUP, LOOKUP or UNKNOWN condition
     * throws IllegalStateException, so callers test valueType first, as evaluate and toJsonFor do.
     * A missing source resolves to null.
     */
    private Object resolveValue(final ConfigSnapshot snapshot)
    {
        try
        {
            if (valueType == ValueType.SINGLE
                    || valueType == ValueType.LIST
                    || valueType == ValueType.MAP
                    || valueType == ValueType.SET)
            {
                if (valueSource == null)
                {
                    return null;
                }
                final Object source = valueSource.resolve(snapshot);
                try
                {
                    // reset runs every time a source yields null.
                    if (source == null)
                    {
                        valueSource.reset();
                    }
                }
                catch (IllegalStateException e)
                {
                    throw e;
                }
                return source;
            }
            else
            {
                throw new IllegalStateException(strings[20]);
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }
    }

    /**
     * Returns null for an absent key, for a stored null and for a read that throws a
     * RuntimeException, logging each case; callers cannot tell these three apart.
     */
    private static Object lookupValue(final String attributeName, ValueLookup lookup)
    {
        if (!hasValue(attributeName, lookup))
        {
            return null;
        }
        try
        {
            final Object val = lookup.get(attributeName);
            try
            {
                if (val == null)
                {
                    ApptimizeLogger.logDebugForced(TAG, strings[64] + attributeName);
                }
            }
            catch (RuntimeException e)
            {
                throw e;
            }
            return val;
        }
        catch (RuntimeException ex)
        {
            ApptimizeLogger.logErrorWithThrowable(TAG, strings[63] + attributeName, ex);
            ApptimizeLogger.logDebugForced(TAG, strings[65] + attributeName);
            return null;
        }
    }

    private static boolean hasValue(final String attributeName, ValueLookup lookup)
    {
        // Delegates to has and only adds a debug log when the key is absent.
        final boolean val = lookup.has(attributeName);
        try
        {
            if (!val)
            {
                ApptimizeLogger.logDebugForced(TAG, strings[52] + attributeName + strings[53]);
            }
            return val;
        }
        catch (IllegalStateException e)
        {
            throw e;
        }

    }

    // Logs a warning if the operator is not recognized
    static Operator parseOperator(String op)
    {
        // Returns whatever Operator.fromString gives; an UNKNOWN result is logged but still
        // returned, and typeOf maps it to ValueType.UNKNOWN since the table has no entry for it.
        final Operator operator = Operator.fromString(op);
        try
        {
            if (operator == Operator.UNKNOWN)
            {
                ApptimizeLogger.logWarningForced(TAG, strings[28] + op + strings[27]);
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }
        return operator;
    }

    /**
     * The text comes from the enum's toString; UNKNOWN is logged but still named.
     */
    static String operatorName(final Operator operator)
    {
        try
        {
            if (operator == Operator.UNKNOWN)
            {
                ApptimizeLogger.logWarning(TAG, strings[38] + operator + strings[39]);
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }


        return operator.toString();
    }


    /**
     * Looks the operator up in operatorTypes; any operator not in the table, UNKNOWN included,
     * gives ValueType.UNKNOWN with a warning.
     */
    static ValueType typeOf(final Operator op)
    {
        try
        {
            if (operatorTypes.containsKey(op))
            {
                return operatorTypes.get(op);
            }
        }
        catch (IllegalStateException e)
        {
            throw e;
        }

        ApptimizeLogger.logWarning(TAG, strings[66] + op + strings[67]);
        return ValueType.UNKNOWN;
    }

    /**
     * T is inferred as RuntimeException at each call and the cast is erased at run time, so a
     * checked exception such as JSONException or MalformedURLException is rethrown as it is,
     * neither declared nor wrapped. It never returns; the RuntimeException return type lets
     * callers write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    // Map operators to the type of the value that they operate on
    private static final Map<Operator, ValueType> operatorTypes;
    /**
     * Each operator maps to one type: nine SINGLE, one MAP, two LIST, one SET, five GROUP and six
     * LOOKUP. INTERSECTS and MATCHES_MAP are the only SET and MAP operators, so fromJson's extra
     * operator tests on those types always hold.
     */
    static
    {
        operatorTypes = new HashMap<Operator, ValueType>();

        operatorTypes.put(Operator.EQUALS, ValueType.SINGLE);
        operatorTypes.put(Operator.NOT_EQUALS, ValueType.SINGLE);
        operatorTypes.put(Operator.MATCHES_REGEX, ValueType.SINGLE);
        operatorTypes.put(Operator.NOT_MATCHES_REGEX, ValueType.SINGLE);
        operatorTypes.put(Operator.GREATER_THAN, ValueType.SINGLE);
        operatorTypes.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.SINGLE);
        operatorTypes.put(Operator.LESS_THAN, ValueType.SINGLE);
        operatorTypes.put(Operator.LESS_THAN_OR_EQUAL, ValueType.SINGLE);
        operatorTypes.put(Operator.IS_TRUE, ValueType.SINGLE);

        operatorTypes.put(Operator.MATCHES_MAP, ValueType.MAP);

        operatorTypes.put(Operator.IN_LIST, ValueType.LIST);
        operatorTypes.put(Operator.NOT_IN_LIST, ValueType.LIST);

        operatorTypes.put(Operator.INTERSECTS, ValueType.SET);

        operatorTypes.put(Operator.AND, ValueType.GROUP);
        operatorTypes.put(Operator.OR, ValueType.GROUP);
        operatorTypes.put(Operator.NOT, ValueType.GROUP);
        operatorTypes.put(Operator.IS_UNKNOWN, ValueType.GROUP);
        operatorTypes.put(Operator.IS_KNOWN, ValueType.GROUP);

        operatorTypes.put(Operator.IS_NULL, ValueType.LOOKUP);
        operatorTypes.put(Operator.IS_NOT_NULL, ValueType.LOOKUP);
        operatorTypes.put(Operator.HAS_VALUE, ValueType.LOOKUP);
        operatorTypes.put(Operator.HAS_NO_VALUE, ValueType.LOOKUP);
        operatorTypes.put(Operator.IS_KNOWN_OPERATOR, ValueType.LOOKUP);
        operatorTypes.put(Operator.IS_UNKNOWN_OPERATOR, ValueType.LOOKUP);
    }

    /**
     * Filled once at class load with 90 entries used as JSON keys and log text; a key read and
     * written in different places shares one index, as fromJson and ConstantValueSource.writeJson
     * share strings[0].
     */
    private static final String[] strings;
    static
    {
        final String[] blocks = new String[90];
        for (int index = 0; index < blocks.length; index++)
        {
            blocks[index] = decode("");
        }
        strings = blocks;
    }

    // XOR each character with a repeating five-value key
    private static String decode(final String encoded)
    {
        final char[] array = encoded.toCharArray();
        for (int i = 0; i < array.length; i++)
        {
            final int key;
            switch (i % 5)
            {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 31;
                    break;
            }
            array[i] = (char) (array[i] ^ key);
        }
        return new String(array).intern();
    }

    /**
     * Where a condition's left-hand value comes from. resolve returns the value (String, Number or
     * Boolean; a Set for SET, a List of Maps for MAP) or null if it is unknown.
     */
    abstract static class ValueSource
    {
        abstract Object resolve(ConfigSnapshot snapshot);

        /** Whether the value is compared as a dotted version. */
        boolean isVersion(ConfigSnapshot snapshot)
        {
            return false;
        }

        /** Called when resolve gave null; no source keeps anything to drop. */
        void reset()
        {
        }

        /** Writes the key fromJson read this source from. */
        abstract void writeJson(JSONObject json) throws JSONException;
    }

    /** A literal value. */
    static class ConstantValueSource extends ValueSource
    {
        private final String value;

        ConstantValueSource(String value)
        {
            this.value = value;
        }

        /**
         * Always a String, even for numeric text, so a numeric operand is compared only after
         * compareValues parses it, e.g. constant "5" GREATER_THAN 4 becomes 5.0 > 4.0.
         */
        @Override
        Object resolve(ConfigSnapshot snapshot)
        {
            return value;
        }

        @Override
        void writeJson(JSONObject json) throws JSONException
        {
            json.put(strings[0], value);
        }
    }

    /** A template filled from the snapshot's properties; null if a placeholder has no value. */
    static class TemplateValueSource extends ValueSource
    {
        private final String template;

        TemplateValueSource(String template)
        {
            this.template = template;
        }

        /**
         * Gives null, and so an unknown condition, when a placeholder has no property; a
         * RuntimeException during substitution is logged with the template and also gives null.
         */
        @Override
        Object resolve(ConfigSnapshot snapshot)
        {
            try
            {
                return substitutePlaceholders(template, snapshot.getProperties());
            }
            catch (RuntimeException e)
            {
                ApptimizeLogger.logErrorWithThrowable(TAG, template, e);
                return null;
            }
        }

        @Override
        void writeJson(JSONObject json) throws JSONException
        {
            json.put(strings[12], template);
        }
    }

    /** A value written as JSON text; an array gives a List of Maps if all elements are objects, else a Set of strings. */
    static class FormatValueSource extends ValueSource
    {
        private final String format;
        private Object parsed;

        FormatValueSource(String format)
        {
            this.format = format;
        }

        /**
         * Parses on first use and caches the result in parsed; a parse failure is logged and not
         * cached, so it is retried on the next call, and a result of null is likewise parsed again
         * each time.
         */
        @Override
        Object resolve(ConfigSnapshot snapshot)
        {
            if (parsed == null)
            {
                try
                {
                    parsed = toValue(JsonUtils.toPlain(new JSONTokener(format).nextValue()));
                }
                catch (JSONException e)
                {
                    ApptimizeLogger.logErrorWithThrowable(TAG, format, e);
                    return null;
                }
            }
            return parsed;
        }

        /**
         * A non-empty list whose elements are all maps stays a List, for MAP conditions; any other
         * list, the empty one included, becomes a Set of the elements' text, e.g. ["x", 2] gives
         * {"x", "2"}, and an object mixed with a string gives a set holding the object's text.
         * Non-lists pass through unchanged.
         */
        private static Object toValue(Object plain)
        {
            if (!(plain instanceof List))
            {
                return plain;
            }
            final List<?> list = (List<?>) plain;
            boolean maps = !list.isEmpty();
            final Set<String> set = new HashSet<>();
            for (Object item : list)
            {
                maps = maps && item instanceof Map;
                set.add(item == null ? null : item.toString());
            }
            return maps ? list : set;
        }

        @Override
        void writeJson(JSONObject json) throws JSONException
        {
            json.put(strings[4], format);
        }
    }

    /** A named value of the app's context, from the snapshot's value lookup. */
    static class ContextValueSource extends ValueSource
    {
        private final String name;

        ContextValueSource(String name, SdkServices config)
        {
            this.name = name;
        }

        /**
         * Gives null when the snapshot has no lookup or the name is absent; a RuntimeException
         * from get is logged and treated as null.
         */
        @Override
        Object resolve(ConfigSnapshot snapshot)
        {
            final ValueLookup lookup = snapshot.getSource();
            if (lookup == null || !lookup.has(name))
            {
                return null;
            }
            try
            {
                return lookup.get(name);
            }
            catch (RuntimeException e)
            {
                ApptimizeLogger.logErrorWithThrowable(TAG, name, e);
                return null;
            }
        }

        /** True when the value is a dotted version (digits and dots). */
        @Override
        boolean isVersion(ConfigSnapshot snapshot)
        {
            // Resolves the value itself, so a context value is read twice per evaluate, here and
            // in resolveValue. Any non-empty run of digits and dots qualifies, e.g. "2.10.1" and
            // even "..", while "1.a" and "" do not; Character.isDigit also accepts digits from
            // other scripts.
            final Object value = resolve(snapshot);
            if (!(value instanceof String) || ((String) value).isEmpty())
            {
                return false;
            }
            for (char c : ((String) value).toCharArray())
            {
                if (c != '.' && !Character.isDigit(c))
                {
                    return false;
                }
            }
            return true;
        }

        @Override
        void writeJson(JSONObject json) throws JSONException
        {
            json.put(strings[10], name);
        }
    }

    /** A named user attribute: the snapshot's properties, else its feature flags, else its experiment groups. */
    static class AttributeValueSource extends ValueSource
    {
        private final String name;

        AttributeValueSource(String name)
        {
            this.name = name;
        }

        /**
         * Static accessor through which resolveAttribute reads the private name.
         */
        static String getAttributeName(AttributeValueSource source)
        {
            return source.name;
        }

        @Override
        Object resolve(ConfigSnapshot snapshot)
        {
            // A property or flag that maps to null does not stop the search; the experiment groups
            // answer last, and their get result is returned even when it is null.
            if (snapshot.getProperties() != null && snapshot.getProperties().get(name) != null)
            {
                return snapshot.getProperties().get(name);
            }
            if (snapshot.getFeatureFlags() != null && snapshot.getFeatureFlags().get(name) != null)
            {
                return snapshot.getFeatureFlags().get(name);
            }
            if (snapshot.getExperimentGroups() != null)
            {
                return snapshot.getExperimentGroups().get(name);
            }
            return null;
        }

        @Override
        void writeJson(JSONObject json) throws JSONException
        {
            json.put(strings[1], name);
        }
    }
}
