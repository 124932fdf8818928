package com.ixvovik.blogspot.me.extensions

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

/**
 * The signed-in user, or null when nobody is signed in.
 */
fun retornaUsuarioLogado(): FirebaseUser? = FirebaseAuth.getInstance().currentUser

/**
 * The signed-in user's uid, read again on every use; "" when nobody is signed in.
 */
val uid: String
    get() = retornaUsuarioLogado()?.uid ?: ""
