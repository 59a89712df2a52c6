package com.apptimize;

import java.io.Serializable;

/**
 * Context handed to every settings builder and kept by it; builders are Serializable, so it is too.
 */
public class ClientContext implements Serializable {

    private static final long serialVersionUID = 0;
}
