package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The result of one enrollment: the variants the user is in and what they assign.
 */
public class ExperimentSnapshot {

    private final ExperimentState state;
    private final Map<Long, Enrollment> enrollments;
    private final Map<String, NamedStyle> activeVariables;
    private final Map<String, NamedStyle> registeredVariables;
    private final Map<String, Long> variableExperimentIds;
    private final List<LogEntry> logEntries;
    private final Map<Long, SnapshotData> snapshots;

    /**
     * @param enrollments the chosen variant of each enrolled experiment, by experiment id
     * @param snapshots   the metrics holders of the enrolled experiments, by experiment id
     */
    ExperimentSnapshot(ExperimentState state, Map<Long, Enrollment> enrollments, Map<String, NamedStyle> activeVariables,
                       Map<String, NamedStyle> registeredVariables, Map<String, Long> variableExperimentIds,
                       List<LogEntry> logEntries, Map<Long, SnapshotData> snapshots) {
        this.state = state;
        this.enrollments = enrollments;
        this.activeVariables = activeVariables;
        this.registeredVariables = registeredVariables;
        this.variableExperimentIds = variableExperimentIds;
        this.logEntries = logEntries;
        this.snapshots = snapshots;
    }

    public ExperimentState getState() {
        return state;
    }

    /**
     * @return the ids of the enrolled experiments
     */
    public Set<Long> getEnrolledExperiments() {
        return enrollments.keySet();
    }

    /**
     * @return the chosen variants of the given experiments
     */
    public List<Enrollment> getEnrollments(Collection<Long> experimentIds) {
        List<Enrollment> result = new ArrayList<Enrollment>();
        for (Long id : experimentIds) {
            Enrollment enrollment = enrollments.get(id);
            if (enrollment != null) {
                result.add(enrollment);
            }
        }
        return result;
    }

    /**
     * @return the variables of the enrolled variants, by name
     */
    public Map<String, NamedStyle> getActiveVariables() {
        return activeVariables;
    }

    /**
     * @return the variables the metadata declares outside of any variant, by name
     */
    public Map<String, NamedStyle> getRegisteredVariables() {
        return registeredVariables;
    }

    /**
     * @return the experiment id of each active variable
     */
    public Map<String, Long> getVariableExperimentIds() {
        return variableExperimentIds;
    }

    public List<LogEntry> getLogEntries() {
        return logEntries;
    }

    /**
     * @return the metrics holders of the enrolled experiments, by experiment id
     */
    public Map<Long, SnapshotData> getSnapshots() {
        return snapshots;
    }

    /**
     * Tells the callback which variants were left and which were entered between two snapshots.
     *
     * @param old the earlier snapshot, or null
     * @param neu the later snapshot, or null
     */
    static void compare(ExperimentSnapshot old, ExperimentSnapshot neu, ExperimentManager.SyncCallback listener) {
        Map<Long, Enrollment> before = old != null ? old.enrollments : Collections.<Long, Enrollment>emptyMap();
        Map<Long, Enrollment> after = neu != null ? neu.enrollments : Collections.<Long, Enrollment>emptyMap();
        for (Enrollment enrollment : before.values()) {
            Enrollment now = after.get(enrollment.getExperimentId());
            if (now == null || now.getVariantId() != enrollment.getVariantId()) {
                listener.onUnenrolled(enrollment, Apptimize.UnenrollmentReason.ENROLLMENT_RECALCULATED);
            }
        }
        for (Enrollment enrollment : after.values()) {
            Enrollment then = before.get(enrollment.getExperimentId());
            if (then == null || then.getVariantId() != enrollment.getVariantId()) {
                listener.onEnrolled(enrollment);
            }
        }
    }
}
