/* Stand-in for com.google.firebase.database.DatabaseException (Firebase realtime database): a failed read, write or value mapping. */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
