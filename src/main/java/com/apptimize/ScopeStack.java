/*
 * State stack over Enrollment rules that starts from null and pushes each matching Enrollment
 * unchanged.
 */
package com.apptimize;

class ScopeStack extends StateStack<Enrollment, Enrollment> {

    public ScopeStack() {
        super(Enrollment.class, null);
    }

    @Override
    protected Enrollment transform(Enrollment enrollment) {
        return enrollment;
    }

}
