/*
 * Evaluates targeting conditions and audiences against a fixed ConfigSnapshot whose attributes are
 * plan=gold and age=30 and whose only flag is beta=true. Results have three values: true, false,
 * or null for unknown. Group operators combine their children's results, with false winning in AND
 * and true winning in OR. Conditions are built with EnrollmentTest's cond and audience helpers,
 * and single and group are shorthands for them.
 */
package com.apptimize;

import static com.apptimize.EnrollmentTest.audience;
import static com.apptimize.EnrollmentTest.cond;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.apptimize.FilterCondition.AttributeValueSource;
import com.apptimize.FilterCondition.ConstantValueSource;
import com.apptimize.FilterCondition.FormatValueSource;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TargetingTest {
    /**
     * Passed as both property maps of the snapshot, so attribute lookups see these values either
     * way.
     */
    private static final Map<String, Object> PROPS = new HashMap<>();
    static {
        PROPS.put("plan", "gold");
        PROPS.put("age", 30);
    }
    private final ConfigSnapshot snapshot = new ConfigSnapshot(null, PROPS, PROPS, Collections.singletonMap("beta", true),
            Collections.<Map<String, Object>>emptyList(), Collections.<String, Set<String>>emptyMap(), SessionDefaults.EMPTY, 0);

    /**
     * Compares a named attribute read from the snapshot with a fixed operand.
     */
    private static FilterCondition single(String attribute, Operator op, Object operand) throws Exception {
        return cond(ValueType.SINGLE, new AttributeValueSource(attribute), op, operand);
    }

    /**
     * Passes the children as a list operand, with no value source.
     */
    private static FilterCondition group(Operator op, FilterCondition... children) throws Exception {
        return cond(ValueType.GROUP, null, op, Arrays.asList(children));
    }

    /**
     * Compares as a Boolean, so null (unknown) is checked as strictly as true and false.
     */
    private void check(Boolean expected, FilterCondition condition, String label) {
        assertEquals(label, expected, condition.evaluate(snapshot));
    }

    @Test
    public void operatorsGiveTrueFalseOrUnknown() throws Exception {
        FilterCondition yes = cond(ValueType.SINGLE, new ConstantValueSource("a"), Operator.EQUALS, "a");
        FilterCondition no = cond(ValueType.SINGLE, new ConstantValueSource("a"), Operator.EQUALS, "b");
        // The snapshot has no attribute named missing, so any comparison on it gives null.
        FilterCondition unknown = single("missing", Operator.EQUALS, "x");
        check(true, yes, "constant");
        check(false, no, "constant");
        check(null, unknown, "missing attribute");
        // strings: case-insensitive equality, regexes; an ordering operator on plain strings is unknown
        check(true, single("plan", Operator.EQUALS, "GOLD"), "equals");
        check(false, single("plan", Operator.NOT_EQUALS, "gold"), "not equals");
        check(true, single("plan", Operator.MATCHES_REGEX, "go.*"), "regex");
        check(false, single("plan", Operator.NOT_MATCHES_REGEX, "go.*"), "not regex");
        // A pattern that cannot be compiled gives unknown, not an exception.
        check(null, single("plan", Operator.MATCHES_REGEX, "("), "bad regex");
        check(null, single("plan", Operator.GREATER_THAN, "a"), "string order");
        // numbers: a numeric string operand is a number; a non-numeric one is unknown
        check(true, single("age", Operator.GREATER_THAN, "18"), "greater");
        check(false, single("age", Operator.LESS_THAN, 30), "less");
        check(true, single("age", Operator.LESS_THAN_OR_EQUAL, 30.0), "less or equal");
        check(null, single("age", Operator.EQUALS, "thirty"), "number vs text");
        // a feature flag read through the attribute source
        check(true, single("beta", Operator.IS_TRUE, null), "flag");
        // lists, sets, maps
        List<String> plans = Arrays.asList("silver", "gold");
        check(true, cond(ValueType.LIST, new AttributeValueSource("plan"), Operator.IN_LIST, plans), "in list");
        check(false, cond(ValueType.LIST, new AttributeValueSource("plan"), Operator.NOT_IN_LIST, plans), "not in list");
        // A list holding only null gives unknown, not false.
        check(null, cond(ValueType.LIST, new AttributeValueSource("plan"), Operator.IN_LIST, Arrays.asList((Object) null)), "null in list");
        // FormatValueSource parses its JSON text into the set {a, b}, which meets {b, c} but not
        // {c}.
        FormatValueSource set = new FormatValueSource("[\"a\",\"b\"]");
        check(true, cond(ValueType.SET, set, Operator.INTERSECTS, new HashSet<>(Arrays.asList("b", "c"))), "intersects");
        check(false, cond(ValueType.SET, set, Operator.INTERSECTS, Collections.singleton("c")), "disjoint");
        // MATCHES_MAP holds when the operand's entries appear in a map of the list: k=v matches
        // {k:v, x:1} and k=w does not. EQUALS is not defined for maps and gives unknown.
        FormatValueSource maps = new FormatValueSource("[{\"k\":\"v\",\"x\":1}]");
        check(true, cond(ValueType.MAP, maps, Operator.MATCHES_MAP, Collections.singletonMap("k", "v")), "map");
        check(false, cond(ValueType.MAP, maps, Operator.MATCHES_MAP, Collections.singletonMap("k", "w")), "map mismatch");
        check(null, cond(ValueType.MAP, maps, Operator.EQUALS, Collections.singletonMap("k", "v")), "map operator");
        check(null, cond(ValueType.UNKNOWN, set, Operator.EQUALS, "a"), "unknown kind");
        // groups: false beats unknown in AND, true beats unknown in OR
        check(false, group(Operator.AND, yes, no), "and");
        check(null, group(Operator.AND, yes, unknown), "and unknown");
        check(false, group(Operator.AND, unknown, no), "and false");
        check(true, group(Operator.OR, unknown, yes), "or true");
        check(null, group(Operator.OR, no, unknown), "or unknown");
        check(false, group(Operator.NOT, yes), "not");
        check(null, group(Operator.NOT, unknown), "not unknown");
        // IS_UNKNOWN and IS_KNOWN turn an unknown child into a definite answer. An AND with no
        // children stays unknown.
        check(true, group(Operator.IS_UNKNOWN, unknown), "is unknown");
        check(false, group(Operator.IS_KNOWN, unknown), "is known");
        check(null, group(Operator.AND), "empty group");
        // a child that did not parse is skipped, and a condition without a source writes no value
        assertEquals(Collections.emptySet(), group(Operator.AND, null, yes).getNames(snapshot));
        assertNotNull(cond(ValueType.SINGLE, null, Operator.EQUALS, "b").toJsonFor(snapshot));
    }

    @Test
    public void audienceIsTheFirstNonTrueConditionResult_resolvedByItsFlags() throws Exception {
        FilterCondition yes = cond(ValueType.SINGLE, new ConstantValueSource("a"), Operator.EQUALS, "a");
        FilterCondition no = single("plan", Operator.EQUALS, "silver");
        FilterCondition unknown = single("missing", Operator.EQUALS, "x");
        Map<String, Boolean> resolved = new HashMap<>();
        // yes, unknown, no stops at null; yes, no, unknown stops at false; an audience with no
        // conditions is true.
        assertEquals(true, audience("a", yes, yes).evaluate(snapshot, resolved));
        assertEquals(null, audience("a", yes, unknown, no).evaluate(snapshot, resolved));
        assertEquals(false, audience("a", yes, no, unknown).evaluate(snapshot, resolved));
        assertEquals(true, audience("a").evaluate(snapshot, resolved));
        // a result already resolved under the audience's name is reused when its flag accepts it
        resolved.put("a", true);
        // A stored true is returned even though the condition is no.
        assertEquals(true, audience("a", no).evaluate(snapshot, resolved));
        resolved.put("a", false);
        // A stored false is not taken, so the yes condition is evaluated and gives true.
        assertEquals(true, audience("a", yes).evaluate(snapshot, resolved));
        AudienceRule rule = audience("a");
        // resolveFlag maps true to true, and both false and unknown to false.
        assertEquals(Arrays.asList(true, false, false),
                Arrays.asList(rule.resolveFlag(true), rule.resolveFlag(false), rule.resolveFlag(null)));
    }
}
