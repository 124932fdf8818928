/*
 * Holds shared string keys for Firebase database node names and record fields, plus a log tag and
 * a numeric flag, all read through the companion object.
 */
package com.ixvovik.blogspot.me.extensions

class Constantes {
    companion object {
        /**
         * Each of these node names is mapped by retornaReferencia to a reference of the same path.
         */
        val MENSAGENS_GERAL_REF = "Mensagens"
        val MENSAGENS_A_VERIFICAR_DUPLICADAS_REF = "mensagens-duplicadas"
        val MENSAGENS_ERRO_ORTOGRAFICO_REF = "mensagens-erro-ortografico"
        val MENSAGENS_NOVAS_REF = "mensagens-novas"
        val USUARIOS_REF = "Usuarios"
        val MENSAGENS_FAVORITAS_REF = "mensagens-favoritas-usuarios"
        val MENSAGENS_ENVIADAS_USUARIOS_REF = "mensagens-enviadas-usuarios"
        val FCM_TOKENS = "fcmTokens"

        /**
         * Field keys used inside records, separate from the node names above.
         */
        val AUTOR = "AUTOR"
        val DATA = "DATA"
        val ENVIOS = "ENVIOS"
        val TEXTO = "TEXTO"
        val USUARIO_ID = "USUARIO_ID"
        val REVERSE_TIMESTAMP = "REVERSE_TIMESTAMP"
        val FB_KEY = "FB_KEY"
        val MSG_KEY_LISTA_ATUAL = "MSG_KEY_LISTA_ATUAL"
        val AINDA_NAO_QUALIFICOU = 1

        val TAG = "teste"
    }
}
