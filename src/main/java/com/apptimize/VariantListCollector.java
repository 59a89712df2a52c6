package com.apptimize;

import java.util.List;

/**
 * Visitor that collects every visited snapshot into the given list.
 */
class VariantListCollector extends DefaultVisitor {

    final ResponseParser parser;
    final List variants;

    VariantListCollector(ResponseParser parser, List variants) {
        this.parser = parser;
        this.variants = variants;
    }

    /**
     * Adds the current snapshot to the variants variable
     */
    @Override
    public boolean visitEnrollment(Enrollment snapshot) {
        variants.add(snapshot);
        return true;
    }
}
