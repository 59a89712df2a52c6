/*
 * Keeps one list of variables per name, with at most one variable per qualifier in each list,
 * counting no qualifier as one case. register returns the variable already stored for the same
 * name and qualifier, or else stores and returns the given one. Both methods lock on the class.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VariableRegistry {
    private static final String logPrefix = decode("");
    private static final String simpleName = VariableRegistry.class.getSimpleName();
    private static final Map<String, List<ApptimizeVar<?>>> registry = new HashMap<String, List<ApptimizeVar<?>>>();

    // Strings are stored XOR-masked; this restores them.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static synchronized <T> ApptimizeVar<T> register (final ApptimizeVar<T> var) {
        final String name = VariableFormatter.getName(var);
        // The message is logged whenever the name is already known, even if the new variable is
        // then added under a different qualifier.
        if (registry.containsKey(name)) {
            ApptimizeLogger.logDebugForced(simpleName, logPrefix + VariableLeaf.describe(name));
        } else {
            registry.put(name, new ArrayList<ApptimizeVar<?>>());
        }
        for (final ApptimizeVar<?> registered: registry.get(name)) {
            // Example: after a (name n, no qualifier), registering b (n, "q") finds no match and
            // adds b; registering c (n, no qualifier) returns a.
            if (VariableFormatter.getQualifier(var) == null) {
                if (VariableFormatter.getQualifier(registered) == null) {
                    // The cast is unchecked, so the caller gets the first variable stored under
                    // that name and qualifier, whatever its type parameter.
                    return (ApptimizeVar<T>) registered;
                }
            } else if (VariableFormatter.getQualifier(var).equals(VariableFormatter.getQualifier(registered))){
                return (ApptimizeVar<T>) registered;
            }
        }
        registry.get(name).add(var);
        return var;
    }

    public static synchronized Map<String, List<ApptimizeVar<?>>> getRegistry () {
        // This returns the live map itself, not a copy.
        return registry;
    }
}
