package com.apptimize;

/**
 * Adapters between stored and view values.
 */
public final class TypeAdapters {
    private TypeAdapters() {
    }

    /**
     * @return an adapter that stores the value as it is
     */
    public static <T> ActionBinding<T, T> forClass(final Class<T> type) {
        return new ActionBinding<T, T>() {
            @Override
            public T deserialize(T stored) {
                return stored;
            }

            @Override
            public T serialize(T value) {
                return value;
            }

            @Override
            public Class<T> getInputType() {
                return type;
            }

            @Override
            public Class<T> getOutputType() {
                return type;
            }
        };
    }
}
