// Stand-in for Firebase Realtime Database's DatabaseError (see FirebaseDatabase). The in-memory
// database never fails, so none is ever made; the app only names the type in its listeners.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
