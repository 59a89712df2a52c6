package com.apptimize;

/**
 * Something that produces a value when asked.
 *
 * @param <E> the type of the value
 */
public interface Loader<E> {
    E load();
}
