/*
 * Every read and write goes through the same private preferences file, looked up on each call, so
 * values persist across launches and the keys below are shared by all callers.
 */
package com.ixvovik.blogspot.me.preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads and writes the app's settings in one private SharedPreferences file.
 */
object PreferencesConnector {
    const val CONTADOR = "CONTADOR"
    const val STATUS_QUALIFICACAO = "STATUS_QUALIFICACAO"
    const val CHECKBOX_MANDAR_MENSAGEM = "CHECKBOX_MANDAR_MENSAGEM"

    private const val NOME_PREFERENCIAS = "preferencias_mensagens"

    private fun preferencias(context: Context): SharedPreferences =
            context.getSharedPreferences(NOME_PREFERENCIAS, Context.MODE_PRIVATE)

    fun readInteger(context: Context, key: String, defValue: Int): Int =
            preferencias(context).getInt(key, defValue)

    fun writeInteger(context: Context, key: String, value: Int) {
        // apply() writes to disk asynchronously, but the in-memory value changes at once, so a
        // read right after sees it.
        preferencias(context).edit().putInt(key, value).apply()
    }

    fun readBoolean(context: Context, key: String, defValue: Boolean): Boolean =
            preferencias(context).getBoolean(key, defValue)

    fun writeBoolean(context: Context, key: String, value: Boolean) {
        preferencias(context).edit().putBoolean(key, value).apply()
    }
}
