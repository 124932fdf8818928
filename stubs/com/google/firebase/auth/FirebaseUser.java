// Stand-in for Firebase Auth's FirebaseUser (see FirebaseAuth): a user first seen has an empty
// display name and an empty email; updateProfile sets the display name.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseUser {

    private final String uid;
    private String displayName = "";

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    // The tokens carry no email here, so every user has an empty one.
    public String getEmail() {
        return "";
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.displayName;
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        FirebaseAuth.post(() -> result.setResult(null));
        return result.getTask();
    }
}
