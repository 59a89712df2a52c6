/*
 * Compares plain values deeply. deepEquals recurses through maps and lists and hands number pairs
 * to numbersEqual, so an Integer 5 equals a Long 5.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Equality over plain values (maps, lists, numbers by value).
 */
final class ObjectUtils {
    private ObjectUtils() {
    }

    /** Compares two numbers by value: as longs when both are integral, else as doubles. */
    static boolean numbersEqual(Number a, Number b) {
        // Integral pairs compare as longs to avoid double rounding: Long 2^53+1 differs from 2^53,
        // but both map to the same double.
        if (isIntegral(a) && isIntegral(b)) {
            return a.longValue() == b.longValue();
        }
        // Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==, and
        // Integer 1 equals Double 1.0 here.
        return Double.compare(a.doubleValue(), b.doubleValue()) == 0;
    }

    /** Recursive equality of plain maps and lists, with numbers compared by value. */
    static boolean deepEquals(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Number && b instanceof Number) {
            return numbersEqual((Number) a, (Number) b);
        }
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> ma = (Map<?, ?>) a;
            Map<?, ?> mb = (Map<?, ?>) b;
            if (ma.size() != mb.size()) {
                return false;
            }
            for (Map.Entry<?, ?> e : ma.entrySet()) {
                // containsKey is checked separately so that a key mapped to null is not matched by
                // a missing key.
                if (!mb.containsKey(e.getKey()) || !deepEquals(e.getValue(), mb.get(e.getKey()))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof List && b instanceof List) {
            List<?> la = (List<?>) a;
            List<?> lb = (List<?>) b;
            if (la.size() != lb.size()) {
                return false;
            }
            Iterator<?> ia = la.iterator();
            Iterator<?> ib = lb.iterator();
            // The sizes already match, so ib.next() cannot run out.
            while (ia.hasNext()) {
                if (!deepEquals(ia.next(), ib.next())) {
                    return false;
                }
            }
            return true;
        }
        // Mixed kinds, such as a Map against a List, and all other values fall back to
        // a.equals(b).
        return a.equals(b);
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }
}
