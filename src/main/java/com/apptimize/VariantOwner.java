package com.apptimize;

/**
 * The variant id a forced selection asks for (VariantSelectTask).
 */
final class VariantOwner {
    final long variantId;

    VariantOwner(long variantId) {
        this.variantId = variantId;
    }
}
