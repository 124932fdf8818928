package com.ixvovik.blogspot.me.util

import android.content.Context
import com.ixvovik.blogspot.me.R

class MensagemRandomica {

    /**
     * One phrase of R.array.frases_widget, drawn at random on each call.
     */
    fun retornaFraseRandomica(context: Context): String {
        return context.resources.getStringArray(R.array.frases_widget).random()
    }
}
