/*
 * Pairs a method name with its arguments; MethodInvoker keeps one per thread for the call in
 * progress, so it can recognise events that echo that call.
 */
package com.apptimize;

class InvocationRecord {
    String eventName;
    Object[] eventArgs;

    public InvocationRecord(String eventName, Object[] eventArgs) {
        this.eventName = eventName;
        this.eventArgs = eventArgs;
    }
}
