package com.apptimize;

import java.lang.reflect.Field;

/**
 * Reflection helpers.
 */
final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /** Finds a field declared by the class or one of its superclasses and makes it accessible. */
    static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
