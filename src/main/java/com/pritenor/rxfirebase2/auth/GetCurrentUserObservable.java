/*
 * Emits Firebase's signed-in user once on subscribe, or completes empty when there is none.
 */
package com.pritenor.rxfirebase2.auth;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposables;

final class GetCurrentUserObservable extends Maybe<FirebaseUser> {

    private FirebaseAuth instance;

    GetCurrentUserObservable(FirebaseAuth instance) {
        this.instance = instance;
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super FirebaseUser> observer) {
        // onSubscribe must come before any other signal; an empty disposable is enough because the
        // lookup runs synchronously and there is nothing to cancel.
        observer.onSubscribe(Disposables.empty());
        FirebaseUser user = instance.getCurrentUser();
        if (null != user) {
            observer.onSuccess(user);
        } else {
            observer.onComplete();
        }
    }

}
