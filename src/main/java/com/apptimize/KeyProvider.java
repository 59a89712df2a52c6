package com.apptimize;

/**
 * The attribute scope whose keys the editor is told about ({@link MessageDispatcher#sendKnownKeys()}).
 */
final class KeyProvider {
    private KeyProvider() {
    }

    /**
     * @return the scope of the attributes the app sets
     */
    static AttributeScope getKnownKeysScope() {
        return AttributeScope.CUSTOM;
    }
}
