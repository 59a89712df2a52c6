package com.apptimize;

import java.util.List;

/**
 * Holds two lists of targeting criteria.
 */
public interface TwoListProvider {

    List<TargetCriterion> getPrimaryItems();

    List<TargetCriterion> getSecondaryItems();
}
