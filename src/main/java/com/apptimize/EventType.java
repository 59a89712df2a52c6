package com.apptimize;

/**
 * Kinds of intercepted id-style calls, each kept in an attribute scope: a value (STRING_EVENT sets the attribute)
 * or a bare call (SIMPLE_EVENT clears the scope).
 */
enum EventType {
    SIMPLE_EVENT(AttributeScope.USER_PROFILE),
    STRING_EVENT(AttributeScope.USER_PROFILE);

    final AttributeScope scope;

    EventType(AttributeScope scope) {
        this.scope = scope;
    }
}
