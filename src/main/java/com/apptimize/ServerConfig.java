package com.apptimize;

/**
 * A slot holding one ExperimentState: EnrollmentEngine keeps the current state in one and the last committed
 * (last good) state in another.
 */
public class ServerConfig {

    private ExperimentState state;

    public ServerConfig(ExperimentState state) {
        this.state = state;
    }

    public synchronized ExperimentState getState() {
        return state;
    }

    public synchronized void setState(ExperimentState state) {
        this.state = state;
    }
}
