/*
 * Wraps FirebaseAuth calls in RxJava types that callers subscribe to. getCurrentUser hands the
 * instance to GetCurrentUserObservable. signInWithCredential waits for a subscription before it
 * signs in, then turns the Task's completion into a single success or error.
 */
package com.pritenor.rxfirebase2.auth;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class RxFirebaseAuth {

    /**
     * Private constructor: the class only offers static factories.
     */
    private RxFirebaseAuth() {
    }

    public static Maybe<FirebaseUser> getCurrentUser(FirebaseAuth instance) {
        return new GetCurrentUserObservable(instance);
    }

    /**
     * Signs in on subscription and emits the signed-in user, or the sign-in task's exception.
     */
    public static Single<FirebaseUser> signInWithCredential(final FirebaseAuth instance,
                                                            final AuthCredential credential) {
        return Single.create(new SingleOnSubscribe<FirebaseUser>() {
            @Override
            public void subscribe(final SingleEmitter<FirebaseUser> emitter) {
                // Each subscription starts a new sign-in; nothing is cached, so subscribing twice
                // signs in twice.
                instance.signInWithCredential(credential)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                // With no executor given, Tasks deliver this callback on the main
                                // thread, so the result or error is emitted there.
                                if (task.isSuccessful()) {
                                    emitter.onSuccess(task.getResult().getUser());
                                } else {
                                    emitter.onError(task.getException());
                                }
                            }
                        });
            }
        });
    }
}
