/*
 * Acts only as a pass-through: it builds a plain-text ACTION_SEND intent, opens the chooser and
 * finishes at once, so it never shows a screen of its own.
 */
package com.ixvovik.blogspot.me

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Shares the widget's phrase (extra "facebook") through the chooser, then closes.
 */
class FacebookLogin : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sendIntent = Intent()
        sendIntent.type = "text/plain"
        sendIntent.action = Intent.ACTION_SEND
        // When the extra is absent, the shared text is null.
        sendIntent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("facebook"))
        startActivity(Intent.createChooser(sendIntent, "Enviar via"))
        finish()
    }
}
