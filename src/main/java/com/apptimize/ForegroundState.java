/*
 * Lists three app visibility states, with PENDING_BACKGROUND declared between FOREGROUND and
 * BACKGROUND.
 */
package com.apptimize;

public enum ForegroundState {
    FOREGROUND,
    PENDING_BACKGROUND,
    BACKGROUND
}
