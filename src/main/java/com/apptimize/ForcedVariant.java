package com.apptimize;

/**
 * The variant id a forced selection asks for (VariantSelectTask).
 */
final class ForcedVariant {
    final long variantId;

    ForcedVariant(long variantId) {
        this.variantId = variantId;
    }
}
