package com.apptimize;

/**
 * The owner a {@link ProviderActionRecord} keeps; it carries nothing.
 */
class ActionManager {
}
