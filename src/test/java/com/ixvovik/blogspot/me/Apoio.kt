package com.ixvovik.blogspot.me

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.FirebaseDatabase
import com.ixvovik.blogspot.me.model.Mensagem
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Shared steps of the tests: a fresh database and no user, the main looper, test data. */
object Apoio {

    /** Opens the launcher activity and runs what its start queued. */
    fun abre(): ActivityMainDrawer =
            Robolectric.buildActivity(ActivityMainDrawer::class.java).setup().get().also { idle() }

    /** An empty database (no seed file) and nobody signed in. */
    fun limpa() {
        System.clearProperty("firebase.database.json")
        FirebaseDatabase.reset()
        FirebaseAuth.getInstance().signOut()
        idle()
    }

    /** Runs what the main thread has queued: database events, Task results, fragment commits. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Signs a user in through the Auth stand-in, as a Google credential does. */
    fun entra(token: String = "token-teste") = FirebaseAuth.getInstance()
            .signInWithCredential(GoogleAuthProvider.getCredential(token, null)).also { idle() }
            .result!!.user

    /** Writes messages 1..n under Mensagens: key "m01".., newer = higher number = lower reverseTimestamp. */
    fun mensagens(n: Int) {
        val ref = FirebaseDatabase.getInstance().getReference("Mensagens")
        for (i in 1..n) {
            val key = "m%02d".format(i)
            ref.child(key).setValue(Mensagem(fbKey = key, texto = "texto $i", autor = "autor $i",
                    data = "01/01/2018", envios = i % 3, starCount = i, reverseTimestamp = -1000.0 - i))
        }
        idle()
    }

    fun valor(caminho: String): Any? {
        var valor: Any? = null
        FirebaseDatabase.getInstance().getReference(caminho).addValueEventListener(object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) { valor = snapshot.value }
            override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
        })
        idle()
        return valor
    }
}
