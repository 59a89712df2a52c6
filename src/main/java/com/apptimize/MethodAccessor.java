package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads and writes a bean property of a view class by reflection: {@code getX()}/{@code isX()} and
 * {@code setX(value)} for the name {@code x}. Methods are looked up on first use, so an unknown
 * name fails only when the property is read or written.
 */
public class MethodAccessor<T, V> implements Accessor<T, V> {
    private final Class<V> type;
    private final Class<?> valueType;
    private final String name;

    private MethodAccessor(Class<V> type, Class<?> valueType, String name) {
        this.type = type;
        this.valueType = valueType;
        this.name = name;
    }

    public static <T, V> MethodAccessor<T, V> find(Class<V> type, Class<?> valueType, String name) {
        return new MethodAccessor<T, V>(type, valueType, name);
    }

    private String suffix() {
        if (name.isEmpty()) {
            return name;
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * @return the getter
     */
    @Override
    public Method getMethod() throws NoSuchMethodException {
        String prefix = valueType == boolean.class ? "is" : "get";
        try {
            return type.getMethod(prefix + suffix());
        } catch (NoSuchMethodException e) {
            return type.getMethod("get" + suffix());
        }
    }

    private Method getSetter() throws NoSuchMethodException {
        return type.getMethod("set" + suffix(), valueType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getValue(V instance) {
        try {
            return (T) getMethod().invoke(instance);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    @Override
    public void setValue(V instance, T value) {
        try {
            getSetter().invoke(instance, value);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    @Override
    public Class<V> getType() {
        return type;
    }
}
