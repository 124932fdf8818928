/*
 * Maps a node name to a Firebase Realtime Database reference on the default database instance.
 * Each name defined in Constantes returns the node with that same path. Any other string falls
 * back to a separate fixed test node. A misspelled name therefore silently reads and writes there
 * instead of failing.
 */
package com.ixvovik.blogspot.me.extensions

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.ixvovik.blogspot.me.extensions.Constantes.Companion.FCM_TOKENS
import com.ixvovik.blogspot.me.extensions.Constantes.Companion.MENSAGENS_A_VERIFICAR_DUPLICADAS_REF
import com.ixvovik.blogspot.me.extensions.Constantes.Companion.MENSAGENS_ENVIADAS_USUARIOS_REF
import com.ixvovik.blogspot.me.extensions.Constantes.Companion.MENSAGENS_ERRO_ORTOGRAFICO_REF
import com.ixvovik.blogspot.me.extensions.Constantes.Companion.MENSAGENS_FAVORITAS_REF
import com.ixvovik.blogspot.me.extensions.Constantes.Companion.MENSAGENS_GERAL_REF
import com.ixvovik.blogspot.me.extensions.Constantes.Companion.MENSAGENS_NOVAS_REF
import com.ixvovik.blogspot.me.extensions.Constantes.Companion.USUARIOS_REF

fun retornaReferencia(nomeReferencia: String): DatabaseReference {
    val firebase: FirebaseDatabase = FirebaseDatabase.getInstance()

    // This when has no subject, so its branches are tested top to bottom. The names are distinct,
    // so at most one branch matches.
    when {

        nomeReferencia == MENSAGENS_GERAL_REF -> {
            return firebase.getReference(MENSAGENS_GERAL_REF)
        }
        nomeReferencia == USUARIOS_REF -> {
            return firebase.getReference(USUARIOS_REF)
        }
        nomeReferencia == MENSAGENS_A_VERIFICAR_DUPLICADAS_REF -> {
            return firebase.getReference(MENSAGENS_A_VERIFICAR_DUPLICADAS_REF)
        }
        nomeReferencia == MENSAGENS_NOVAS_REF -> {
            return firebase.getReference(MENSAGENS_NOVAS_REF)
        }
        nomeReferencia == MENSAGENS_ERRO_ORTOGRAFICO_REF -> {
            return firebase.getReference(MENSAGENS_ERRO_ORTOGRAFICO_REF)
        }
        nomeReferencia == MENSAGENS_FAVORITAS_REF -> {
            return firebase.getReference(MENSAGENS_FAVORITAS_REF)
        }
        nomeReferencia == MENSAGENS_ENVIADAS_USUARIOS_REF -> {
            return firebase.getReference(MENSAGENS_ENVIADAS_USUARIOS_REF)
        }
        nomeReferencia == FCM_TOKENS -> {
            return firebase.getReference(FCM_TOKENS)
        }
        else -> {
            // Example: "Usuarios" returns the Usuarios node, but "usuarios" ends up here, because
            // String equality is case-sensitive.
            return firebase.getReference("Mensagens-testes")
        }

    }
}
