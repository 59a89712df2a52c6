package com.apptimize;

/**
 * Finds the binding registered under a name (see {@link ImageAction#executeIn}).
 */
public interface ActionRegistry {
    ActionBinding lookup(String name);
}
