package com.apptimize;

/**
 * Settings built by a BaseBuilder; nothing reads them.
 */
public abstract class RuntimeFlags {

    // guard flag; stays 0
    public static int mode = 0;
}
