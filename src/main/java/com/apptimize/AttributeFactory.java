package com.apptimize;

/**
 * Builds the path element of one view.
 */
final class AttributeFactory {
    private AttributeFactory() {
    }

    static AttributeMap create(Class viewClass, String key, Integer index) {
        return new AttributeMap(new ViewClassMap(viewClass, index, key));
    }
}
