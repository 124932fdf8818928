/*
 * Dialog fragment for editing the profile display name. Once the view exists, it asks an Rx
 * wrapper for the current Firebase user. When the user arrives, updateUiWithUser fills the name
 * field and wires the buttons; an error is shown as a toast instead. Pressing the change button
 * validates the name and updates the Auth profile. On success it copies the name and email into
 * the database under the users reference, keyed by uid. The buttons do nothing until a user has
 * arrived, because updateUiWithUser is what attaches their listeners.
 */
package com.ixvovik.blogspot.me.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.pritenor.rxfirebase2.auth.RxFirebaseAuth
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserProfileChangeRequest
import com.ixvovik.blogspot.me.R
import com.ixvovik.blogspot.me.extensions.Constantes
import com.ixvovik.blogspot.me.extensions.retornaReferencia
import com.ixvovik.blogspot.me.extensions.toastError
import com.ixvovik.blogspot.me.extensions.toastSuccess
import com.ixvovik.blogspot.me.model.Usuario

import io.reactivex.functions.Consumer

class PerfilDialog : DialogFragment() {
    /**
     * Passes straight to the base class, so the style set in onCreate is what shapes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.myStyleDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rxAuth = RxFirebaseAuth.getCurrentUser(FirebaseAuth.getInstance())
        // The error callback shows a toast only while the fragment is still attached to an
        // activity.
        rxAuth.subscribe(Consumer<FirebaseUser> {
            updateUiWithUser(it)
        }, Consumer<Throwable> { errorMessage -> activity?.apply { applicationContext?.let { toastError(it, errorMessage.toString()) } } })
    }

    fun updateUiWithUser(user: FirebaseUser) {
        //colocando o nome de usuario no EditText
        val nameEditText = view!!.findViewById<EditText>(R.id.etNomePerfilDialog)
        nameEditText.setText(user.displayName)

        val buttonCancel = view!!.findViewById<Button>(R.id.btCancelarDialog)
        buttonCancel.setOnClickListener { dialog!!.dismiss() }

        val buttonAlterar = view!!.findViewById<Button>(R.id.buttonAlterar)
        buttonAlterar.setOnClickListener {
            //atualizar dados do usuario no banco
            if (validaNomeUsuario(nameEditText.text.toString())) {
                val profileUpdates = UserProfileChangeRequest.Builder().setDisplayName(nameEditText.text.toString()).build()
                // The database copy is written only after the Auth profile update succeeds. On
                // failure the dialog stays open with no message. When the dialog was closed in the
                // meantime, the name is still saved, with no toast.
                user.updateProfile(profileUpdates)?.addOnCompleteListener(OnCompleteListener<Void> {
                    if (it.isSuccessful) {
                        writeNewUser(user.uid, nameEditText.text.toString(), user.email)
                        activity?.let { toastSuccess(it.applicationContext, "Nome de perfil atualizado com sucesso") }
                        dialog?.dismiss()
                    }
                })
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_perfil, container, false)
    }

    /**
     * Returns true only for names of 6 to 20 characters. For 0, 1 to 5 or 21 to 35 characters it
     * sets an error on the name field and returns false. For example, "Maria" (5 characters) gets
     * the too-short error, and "Mariana" (7 characters) passes.
     */
    fun validaNomeUsuario(nomeUsuario: String): Boolean {
        var valido = false
        val tamanhoNome = nomeUsuario.length
        if (tamanhoNome == 0) {
            view!!.findViewById<EditText>(R.id.etNomePerfilDialog).error = "Por favor escreva seu nome de usuário"
        } else if (tamanhoNome in 6..20) {
            valido = true
        } else if (21 <= tamanhoNome && 35 >= tamanhoNome) {
            view!!.findViewById<EditText>(R.id.etNomePerfilDialog).error = "Você ultrapassou o limite máximo (20) de letras para o nome de usuario"
        } else if (tamanhoNome in 1..5) {
            view!!.findViewById<EditText>(R.id.etNomePerfilDialog).error = "Seu nome de usuario está muito curto (mínimo 5 letras)"
        }
        return valido
    }

    /**
     * Expects a non-null name and email. It builds a Usuario from them and writes it at the child
     * named by the uid under Constantes.USUARIOS_REF.
     */
    private fun writeNewUser(userId: String, name: String?, email: String?) {
        val user = Usuario(name!!, email!!)
        retornaReferencia(Constantes.USUARIOS_REF).child(userId).setValue(user)
    }

    companion object {
        fun newInstance(): PerfilDialog {
            return PerfilDialog()
        }
    }
}
