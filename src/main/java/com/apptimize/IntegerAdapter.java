package com.apptimize;

/**
 * Stores an int as a JSON number; reads any number back as an int.
 */
public class IntegerAdapter implements ActionBinding<Number, Integer> {

    @Override
    public Integer deserialize(Number stored) {
        return stored == null ? null : stored.intValue();
    }

    @Override
    public Number serialize(Integer value) {
        return value;
    }

    @Override
    public Class<Number> getInputType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getOutputType() {
        return Integer.class;
    }
}
