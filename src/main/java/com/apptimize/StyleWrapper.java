package com.apptimize;

import java.util.List;

/**
 * Carries an entry of the experiment list (ExperimentManager.getExperimentList) inside a variant.
 * The entry is built at run time and is not part of the stored metadata.
 */
public class StyleWrapper extends VariableLeaf {

    private final LogEntry entry;

    public StyleWrapper(LogEntry entry) {
        this.entry = entry;
    }

    public LogEntry getEntry() {
        return entry;
    }

    @Override
    public void addStylesTo(List styles) {
        // assigns no variable
    }
}
