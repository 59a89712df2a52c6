/*
 * Reads and writes one typed value on instances of a given class.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface Accessor<T, V> {
    T getValue(V instance);

    void setValue(V instance, T value);

    Method getMethod() throws NoSuchMethodException;

    Class<V> getType();
}
