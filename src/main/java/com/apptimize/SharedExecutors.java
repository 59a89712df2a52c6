package com.apptimize;

import java.util.concurrent.Executor;

/**
 * The shared background executor, the same pool as {@link ExecutorHolder#pool}.
 */
final class SharedExecutors {
    static final Executor background = ExecutorHolder.pool;

    private SharedExecutors() {
    }
}
