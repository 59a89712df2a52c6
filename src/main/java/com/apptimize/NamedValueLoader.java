package com.apptimize;

/**
 * Base class for lazily loaded values; each loader carries a name.
 *
 * @param <E> the type parameter
 */
public abstract class NamedValueLoader<E> implements Loader<E> {

    private String name = DebugLog.nameOf(this);
    /**
     * The Instance count.
     */
    public static int instanceCount;

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

}
