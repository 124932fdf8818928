// Stand-in for Firebase Auth (a sign-in service, not reachable here): a credential that carries a
// token signs in the user kept for that provider and token; listeners and Task results are told
// on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
        tellListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        if (credential.token == null || credential.token.isEmpty()) {
            post(() -> result.setException(new IllegalArgumentException("The " + credential.provider + " credential has no token")));
            return result.getTask();
        }
        // The uid comes from the provider and token alone, so a new token gives a new user here;
        // Firebase keeps one uid per account, however its tokens change.
        String uid = UUID.nameUUIDFromBytes((credential.provider + "\n" + credential.token)
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        FirebaseUser user = users.computeIfAbsent(uid, FirebaseUser::new);
        currentUser = user;
        tellListeners();
        post(() -> result.setResult(() -> user));
        return result.getTask();
    }

    private void tellListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            post(() -> listener.onAuthStateChanged(this));
        }
    }

    static void post(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(delivery);
    }
}
