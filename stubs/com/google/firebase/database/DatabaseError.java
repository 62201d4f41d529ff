/*
 * Stand-in for com.google.firebase.database.DatabaseError (Firebase realtime database): why a listener
 * was cancelled. The in-process database has no access rules or network, so it cancels none.
 */
package com.google.firebase.database;

public final class DatabaseError {

    private final String message;
    private final String details;

    DatabaseError(String message, String details) {
        this.message = message;
        this.details = details;
    }

    public String getDetails() {
        return details;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
