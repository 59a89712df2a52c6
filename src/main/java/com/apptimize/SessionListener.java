package com.apptimize;

public interface SessionListener {

    /**
     * Method called when a session is entered.
     * 
     * @param session
     *                   The session we entered.
     * @param task
     *                   The task associated with entering the session.
     */
    void onEnter(Session session, BaseTask task);

    /**
     * Method called when we start to exit a session.
     * 
     */
    void onExit(Session session, BaseTask task);

}
