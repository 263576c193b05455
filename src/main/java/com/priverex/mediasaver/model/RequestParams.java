/*
 * Holds a session ID, a user ID and a paging cursor, each set through its own setter; the class
 * has no getters.
 */
package com.priverex.mediasaver.model;

public class RequestParams {
    String sessionId;
    String userId;
    String cursor;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setCursor(String cursor) { this.cursor = cursor; }
}
