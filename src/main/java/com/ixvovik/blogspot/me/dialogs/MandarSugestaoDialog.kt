/*
 * Dialog fragment for sending a question by e-mail. The later button dismisses it. The send button
 * builds an ACTION_SEND intent with a fixed recipient and subject, opens the system chooser and
 * then dismisses. It uses the same button ids, style and show override as the message dialog. It
 * inflates dialog_mandar_duvidas instead and stores no preferences.
 */
package com.ixvovik.blogspot.me.dialogs

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.ixvovik.blogspot.me.R

class MandarSugestaoDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.myStyleDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_mandar_duvidas, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //botao depois
        val depois = this.view!!.findViewById<Button>(R.id.dialogMandarMsgButtonDepois)
        depois.setOnClickListener { dialog!!.dismiss() }

        //botao enviar
        val mandar = this.view!!.findViewById<Button>(R.id.dialogMandarMsgButtonEnviar)
        mandar.setOnClickListener {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "plain/text"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contato@apps.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Duvidas Sorria!")
            // Wrapping the intent in a chooser lets the user pick a mail app each time instead of
            // going straight to a default.
            startActivity(Intent.createChooser(emailIntent, "Envie sua duvida"))
            dialog!!.dismiss()
        }
    }

    /**
     * Uses the same add-and-commit as the other dialogs. If state was already saved, the
     * IllegalStateException is ignored and the dialog is not shown, with no error reported.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            val ft = manager!!.beginTransaction()
            ft.add(this, tag)
            ft.commit()
        } catch (ignore: IllegalStateException) {
        }
    }

    companion object {
        fun newInstance(): MandarSugestaoDialog {
            return MandarSugestaoDialog()
        }
    }
}
