package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Remembers when the user first participated in each experiment, per experiment version.
 */
public class EnrollmentTracker {
    private final Map<Long, Integer> versions = new HashMap<Long, Integer>();
    private final Map<Long, Long> participationTimes = new HashMap<Long, Long>();

    // Drops the participation of experiments that are no longer enrolled or whose version changed.
    public synchronized void update(ExperimentSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        Map<Long, Integer> enrolled = new HashMap<Long, Integer>();
        for (Enrollment enrollment : snapshot.getEnrollments(snapshot.getEnrolledExperiments())) {
            enrolled.put(enrollment.getExperimentId(), Integer.valueOf(enrollment.getVersion()));
        }
        Set<Long> ids = new HashSet<Long>(versions.keySet());
        for (Long id : ids) {
            Integer version = enrolled.get(id);
            if (version == null || !version.equals(versions.get(id))) {
                versions.remove(id);
                participationTimes.remove(id);
            }
        }
    }

    // True the first time the user participates in this version of the experiment.
    public synchronized boolean recordParticipation(long experimentId, int version) {
        Integer known = versions.get(experimentId);
        if (known != null && known.intValue() == version) {
            return false;
        }
        versions.put(experimentId, Integer.valueOf(version));
        participationTimes.put(experimentId, Long.valueOf(System.currentTimeMillis()));
        return true;
    }

    public synchronized Map<Long, Long> getParticipationTimes() {
        return new HashMap<Long, Long>(participationTimes);
    }

    public synchronized boolean getParticipation(long experimentId) {
        return participationTimes.containsKey(experimentId);
    }
}
