/*
 * Lets the user compose a message and stores it under a freshly pushed child of the new-messages
 * reference. An empty text only sets an error on the field; otherwise the message is written, a
 * success toast shows and the screen closes.
 */
package com.ixvovik.blogspot.me

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import com.ixvovik.blogspot.me.extensions.Constantes
import com.ixvovik.blogspot.me.extensions.retornaReferencia
import com.ixvovik.blogspot.me.extensions.retornaUsuarioLogado
import com.ixvovik.blogspot.me.extensions.toastSuccess
import com.ixvovik.blogspot.me.model.Mensagem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes the user's new message under mensagens-novas, by the extras' user or the signed-in one.
 */
class MandarMensagemActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mandar_mensagem)

        val usuario = retornaUsuarioLogado()
        // Chosen in order: extra, then signed-in user, then empty string.
        val usuarioId = intent.getStringExtra("usuarioId") ?: usuario?.uid ?: ""
        val autor = intent.getStringExtra("autorMensagem") ?: usuario?.displayName ?: ""
        val etMensagem = findViewById<EditText>(R.id.etMensagem)

        findViewById<Button>(R.id.btEnviar).setOnClickListener {
            val texto = etMensagem.text.toString()
            if (texto.isEmpty()) {
                etMensagem.error = "Escreva sua mensagem antes de enviar"
            } else {
                val referencia = retornaReferencia(Constantes.MENSAGENS_NOVAS_REF).push()
                // The pushed key is also kept inside the message as fbKey; reverseTimestamp
                // negates the current time, so a message sent 1000 ms later stores a value 1000
                // lower.
                val mensagem = Mensagem(fbKey = referencia.key ?: "", texto = texto, autor = autor,
                        data = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date()),
                        reverseTimestamp = -System.currentTimeMillis().toDouble(),
                        usuarioId = usuarioId)
                // setValue is not awaited: the toast and finish run before the write completes.
                referencia.setValue(mensagem)
                toastSuccess(this, "Mensagem enviada com sucesso")
                finish()
            }
        }
    }
}
