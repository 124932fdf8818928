// Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase): a location
// in the in-memory tree that can be written, pushed under and changed by a transaction.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null, null, 0, false);
    }

    /**
     * No key check here: Firebase's child throws on '.', '#', '$', '[' or ']', which this stub
     * accepts.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(childPath);
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public String getKey() {
        return key();
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, FirebaseDatabase.toTree(value));
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        FirebaseDatabase.post(() -> result.setResult(null));
        return result.getTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void runTransaction(Transaction.Handler handler) {
        MutableData data = new MutableData(FirebaseDatabase.read(path));
        FirebaseDatabase.write(path, handler.doTransaction(data).data.value);
        DataSnapshot snapshot = new DataSnapshot(key(), FirebaseDatabase.read(path));
        FirebaseDatabase.post(() -> handler.onComplete(null, true, snapshot));
    }
}
