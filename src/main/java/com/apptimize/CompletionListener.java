/*
 * Callback with one no-argument method, called to signal completion.
 */
package com.apptimize;

public interface CompletionListener {

    void onComplete();
}
