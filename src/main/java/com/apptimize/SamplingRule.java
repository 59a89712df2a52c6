package com.apptimize;

import java.io.Serializable;

/**
 * Element of SamplingBuilder's rule list (kept by a Serializable builder).
 */
public class SamplingRule implements Serializable {

    private static final long serialVersionUID = 0;
}
