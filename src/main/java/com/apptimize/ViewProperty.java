package com.apptimize;

import android.view.View;

import org.json.JSONException;

/**
 * An editable property of a view class: read and written through an {@link Accessor}, stored in
 * the form its {@link ActionBinding} gives.
 *
 * @param <V> the view class
 * @param <T> the value the view takes
 * @param <S> the stored form of the value
 */
public class ViewProperty<V, T, S> {
    private final String name;
    private final ActionBinding<S, T> adapter;
    private final Accessor<T, V> accessor;

    private ViewProperty(String name, ActionBinding<S, T> adapter, Accessor<T, V> accessor) {
        this.name = name;
        this.adapter = adapter;
        this.accessor = accessor;
    }

    /**
     * @param kind the kind of value; nothing reads it
     */
    public static <V, T, S> ViewProperty<V, T, S> of(String name, Converter kind,
                                                   ActionBinding<S, T> adapter, Accessor<T, V> accessor) {
        return new ViewProperty<V, T, S>(name, adapter, accessor);
    }

    public String getName() {
        return name;
    }

    /**
     * @return true if the view is of the class this property belongs to
     */
    public boolean appliesTo(View view) {
        return accessor.getType().isInstance(view);
    }

    /**
     * @return the view's current value, in stored form
     */
    public Object getValue(View view) throws ActionException, JSONException {
        V target = cast(view);
        T value;
        try {
            value = accessor.getValue(target);
        } catch (RuntimeException e) {
            throw new ActionException(name, e);
        }
        return adapter.serialize(value);
    }

    /**
     * Writes a value in stored form to the view.
     */
    @SuppressWarnings("unchecked")
    public void setValue(View view, Object stored) throws ActionException {
        V target = cast(view);
        try {
            accessor.setValue(target, adapter.deserialize((S) stored));
        } catch (JSONException | RuntimeException e) {
            throw new ActionException(name, e);
        }
    }

    private V cast(View view) throws ActionException {
        if (!appliesTo(view)) {
            throw new ActionException(name);
        }
        return accessor.getType().cast(view);
    }
}
