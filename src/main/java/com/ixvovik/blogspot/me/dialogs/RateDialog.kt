/*
 * Activity that asks the user to rate the app and saves the answer as an integer under
 * STATUS_QUALIFICACAO in preferences. Each of the three buttons finishes the activity first and
 * then stores its own value. Rate stores 0, never stores 2 and later stores
 * Constantes.AINDA_NAO_QUALIFICOU.
 */
package com.ixvovik.blogspot.me.dialogs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button

import com.ixvovik.blogspot.me.R
import com.ixvovik.blogspot.me.extensions.Constantes
import com.ixvovik.blogspot.me.preferences.PreferencesConnector

class RateDialog : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rate)

        val qualificar = findViewById<Button>(R.id.qualificar)
        val nunca = findViewById<Button>(R.id.nunca)
        val depois = findViewById<Button>(R.id.depois)

        qualificar.setOnClickListener {
            finish()
            // finish only schedules the close, so the store intent still launches. If starting it
            // throws, the exception is ignored and status 0 is stored anyway.
            try {
                val qualificar = Intent(Intent.ACTION_VIEW)
                qualificar.data = Uri.parse("market://details?id=com.ixvovik.blogspot.me")
                startActivity(qualificar)
            } catch (ignore: Exception) {
            }

            salvaStatusQualificacao(0)
        }
        nunca.setOnClickListener {
            finish()
            salvaStatusQualificacao(2)
        }
        depois.setOnClickListener {
            finish()
            salvaStatusQualificacao(Constantes.AINDA_NAO_QUALIFICOU)
        }
    }

    fun salvaStatusQualificacao(valor: Int) {
        PreferencesConnector.writeInteger(this, PreferencesConnector.STATUS_QUALIFICACAO, valor)
    }
}
