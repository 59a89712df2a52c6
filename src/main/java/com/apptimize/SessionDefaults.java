package com.apptimize;

import java.util.Collections;
import java.util.Map;

/**
 * SDK parameters sent by the server (the attribute URL templates); {@link #EMPTY} is the empty default.
 */
class SessionDefaults {
    static final SessionDefaults EMPTY = new SessionDefaults(Collections.<String, Object>emptyMap());

    private final Map<String, Object> urlTemplates;

    SessionDefaults(Map<String, Object> urlTemplates) {
        this.urlTemplates = urlTemplates;
    }

    Map<String, Object> getUrlTemplates() {
        return urlTemplates;
    }
}
