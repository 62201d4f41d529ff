/* Stand-in for com.google.firebase.database.ValueEventListener (Firebase realtime database): told the node's value at first and after each change. */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
