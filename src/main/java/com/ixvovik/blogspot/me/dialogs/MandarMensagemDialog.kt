/*
 * Dialog fragment that offers to send a message. It restores a checkbox from shared preferences.
 * The later button only dismisses it. The send button saves the checkbox back and then routes the
 * user. A logged-in user gets MandarMensagemActivity with their uid and display name as extras.
 * Otherwise the dialog closes and LoginFragment replaces the content of flContent in the host
 * activity. Callers get an instance from newInstance and show it through the show override, which
 * adds the fragment in its own transaction.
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
import android.widget.CheckBox

import com.ixvovik.blogspot.me.LoginFragment
import com.ixvovik.blogspot.me.MandarMensagemActivity
import com.ixvovik.blogspot.me.R
import com.ixvovik.blogspot.me.extensions.retornaUsuarioLogado
import com.ixvovik.blogspot.me.preferences.PreferencesConnector

class MandarMensagemDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.myStyleDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_mandar_mensagem, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //lendo preferencia de mostrar dialog do checkbox
        val mostrarDialogBox = activity?.let { PreferencesConnector.readBoolean(it, PreferencesConnector.CHECKBOX_MANDAR_MENSAGEM, false) }
        // The box starts unchecked when the preference was never written, because false is the
        // default passed to readBoolean.
        val checkBox = this.view!!.findViewById<CheckBox>(R.id.checkBox)
        checkBox.isChecked = mostrarDialogBox!!

        //botao depois
        val depois = this.view!!.findViewById<Button>(R.id.dialogMandarMsgButtonDepois)
        // Closing this way leaves the preference unchanged, because only the send button writes
        // the checkbox state.
        depois.setOnClickListener { dialog!!.dismiss() }

        //botao enviar
        val mandar = this.view!!.findViewById<Button>(R.id.dialogMandarMsgButtonEnviar)
        mandar.setOnClickListener {
            //setando a id do usuario logado
            val usuario = retornaUsuarioLogado()
            val mandarMensagem = Intent(activity, MandarMensagemActivity::class.java)
            mandarMensagem.putExtra("usuarioId", usuario?.uid)
            mandarMensagem.putExtra("autorMensagem", usuario?.displayName)

            // This runs on every send press and before the login check, so the choice is saved
            // whether or not a user is logged in.
            activity?.let { PreferencesConnector.writeBoolean(it, PreferencesConnector.CHECKBOX_MANDAR_MENSAGEM, this.view!!.findViewById<CheckBox>(R.id.checkBox).isChecked) }
            if (retornaUsuarioLogado() != null) {
                dismiss()
                startActivity(mandarMensagem)
            } else {
                dismiss()
                getTelaLogin()
            }
        }
    }

    /**
     * Commits a plain add. If the state was already saved, the IllegalStateException is swallowed
     * and the dialog simply does not appear.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            val ft = manager!!.beginTransaction()
            ft.add(this, tag)
            ft.commit()
        } catch (ignore: IllegalStateException) {
        }
    }

    fun getTelaLogin() {
        val ft = activity?.supportFragmentManager?.beginTransaction()
        ft?.replace(R.id.flContent, LoginFragment())
        ft?.commit()
    }

    companion object {
        fun newInstance(): MandarMensagemDialog {
            return MandarMensagemDialog()
        }
    }
}
