/*
 * Adds a sample rate, a set of ids and a list of sampling rules to the shared builder settings.
 * build() then creates SampledRuntimeFlags from the whole builder.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class SamplingBuilder<T extends SamplingBuilder<T>> extends BaseBuilder<T, SampledRuntimeFlags> {

    private int sampleRate;

    private Set<Long> ids;

    private List<SamplingRule> rules;

    public SamplingBuilder(ClientContext config) {
        super(config);
    }

    public T setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return self();
    }

    /**
     * Stores the caller's set reference itself rather than a copy.
     */
    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setRules(List<SamplingRule> rules) {
        this.rules = rules;
        return self();
    }

    @Override
    public SampledRuntimeFlags build() {
        return new SampledRuntimeFlags(this);
    }
}
