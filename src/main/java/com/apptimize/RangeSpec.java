/*
 * Holds four integer values and an index, either read by reflection from a class or set to -1 as
 * placeholders. fromReflection looks up four fields on the given class, using names from the key
 * table, invokes the supplied method once for each field, and unboxes each Integer result.
 * withIndex uses -1 for the four values and keeps the given index, and UNSET uses -1 for all five.
 * The static initializer fills the key table and then creates UNSET, so both are set once the
 * class has been initialized.
 */
package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The type Range spec.
 */
class RangeSpec {
    /**
     * The constant UNSET.
     */
    public static final RangeSpec UNSET;
    /**
     * The fields are declared in a different order from the constructor's parameters, which run
     * first, second, third, fourth, index.
     */
    public final int first;
    public final int fourth;
    public final int index;
    public final int second;
    public final int third;

    public RangeSpec(int first, int second, int third, int fourth, int index) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.index = index;
    }

    /**
     * Key slots 1, 3, 2 and 0 supply the field names for first, second, third and fourth, in that
     * order.
     */
    public static RangeSpec fromReflection(Class<?> cls, Method method, int index) {
        try {
            boolean toggle = HookHandler.enabled;
            Field firstField = ReflectionUtils.findField(cls, keys[1]);
            Field secondField = ReflectionUtils.findField(cls, keys[3]);
            Field thirdField = ReflectionUtils.findField(cls, keys[2]);
            Field fourthField = ReflectionUtils.findField(cls, keys[0]);
            // Each result is cast to Integer and unboxed; a result of another type throws
            // ClassCastException and a null result throws NullPointerException, and the catch
            // below handles both.
            RangeSpec rangeSpec = new RangeSpec(((Integer) method.invoke(firstField)).intValue(), ((Integer) method.invoke(secondField)).intValue(), ((Integer) method.invoke(thirdField)).intValue(), ((Integer) method.invoke(fourthField)).intValue(), index);
            if (toggle) {
                BaseTask.active = !BaseTask.active;
            }
            return rangeSpec;
        } catch (Throwable th) {
            // Every failure, including checked reflection exceptions, is rethrown unchanged
            // instead of being wrapped.
            throw sneakyThrow(th);
        }
    }

    public static RangeSpec withIndex(int index) {
        // -1 marks the four values as unset and keeps the caller's index.
        return new RangeSpec(-1, -1, -1, -1, index);
    }

    private static final String[] keys;

    // Decodes the string table.
    static {
        // Four slots are filled: the default case fills slot 0, stages 0 and 1 fill slots 1 and 2,
        // and stage 2 fills slot 3, publishes keys and creates UNSET.
        String[] table = new String[4];
        String[] target = table;
        int slot = 0;
        String encoded = "";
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
                        // position modulo 5.
                        switch (pos % 5) {
                            case 0:
                                mask = 48;
                                break;
                            case 1:
                                mask = 20;
                                break;
                            case 2:
                                mask = 93;
                                break;
                            case 3:
                                mask = 36;
                                break;
                            default:
                                mask = 18;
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
                            keys = table;
                            // UNSET is created only after keys has been assigned, at the end of
                            // class initialization.
                            UNSET = new RangeSpec(-1, -1, -1, -1, -1);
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

    /**
     * Because of erasure the cast to T is unchecked, so the original throwable escapes even when
     * it is a checked exception; the RuntimeException return type lets callers write throw
     * sneakyThrow(th), which tells the compiler the method ends there.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
