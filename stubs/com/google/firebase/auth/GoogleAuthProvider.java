// Stand-in for Firebase Auth's GoogleAuthProvider (see FirebaseAuth): a credential from Google's
// ID token, or its access token when there is no ID token.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken);
    }
}
