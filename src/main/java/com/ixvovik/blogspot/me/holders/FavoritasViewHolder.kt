/*
 * Binds one favourite Mensagem to a list row. It shows the text, date and author, always shows the
 * filled star, and wires the copy, WhatsApp and share buttons. Each of those three actions, once
 * it goes through, calls updateCompartilhamentos. That method raises the local envios and passes
 * the message's database node to somaEnvio, in MessageViewHolder.kt, for a transactional
 * increment. setMensagem must run on every bind, because the listeners capture the mensagem passed
 * in.
 */
package com.ixvovik.blogspot.me.holders

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.facebook.drawee.view.SimpleDraweeView
import com.ixvovik.blogspot.me.R
import com.ixvovik.blogspot.me.extensions.Constantes
import com.ixvovik.blogspot.me.extensions.retornaReferencia
import com.ixvovik.blogspot.me.model.Mensagem
import com.vanniktech.emoji.EmojiTextView

import es.dmoral.toasty.Toasty

class FavoritasViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * A res: URI with the drawable id as its path is the form SimpleDraweeView uses to load a
     * local resource; it is built once per holder because the star never changes in this row.
     */
    val uriStarOn: Uri = Uri.Builder()
            .scheme("res")
            .path(R.drawable.ic_star_on.toString()).build()

    /**
     * Runs on every bind, and each run replaces all three click listeners, so a recycled row
     * always acts on the message it currently shows rather than one bound earlier.
     */
    fun setMensagem(mensagem: Mensagem) {


        // The button icons use the same res: URI form as uriStarOn but are rebuilt on each bind.
        val uriWhatsapp = Uri.Builder().scheme("res").path(R.drawable.ic_whatsapp.toString()).build()
        val uriCopy = Uri.Builder().scheme("res").path(R.drawable.ic_copy.toString()).build()
        val uriShare = Uri.Builder().scheme("res").path(R.drawable.ic_share.toString()).build()

        //COPY
        itemView.findViewById<SimpleDraweeView>(R.id.btCopy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val clipboard = itemView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // "simple text" is only the clip's label; the content placed on the clipboard is
                // mensagem.texto.
                val clip = ClipData.newPlainText("simple text", mensagem.texto)
                clipboard.setPrimaryClip(clip)
                val toast = Toasty.success(itemView.context, "Mensagem copiada!", Toast.LENGTH_LONG, true)
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                toast.show()
                // A copy counts as a share, and it is counted only after the clip and toast are
                // done.
                updateCompartilhamentos(mensagem)
            }
        })

        //WHATSAPP
        itemView.findViewById<SimpleDraweeView>(R.id.btWhatsapp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val sendIntent = Intent()
                sendIntent.type = "text/plain"
                sendIntent.action = Intent.ACTION_SEND
                // Tying the intent to the WhatsApp package skips the chooser; if that app is
                // absent, startActivity throws and the catch shows the warning instead.
                sendIntent.setPackage("com.whatsapp")
                sendIntent.putExtra(Intent.EXTRA_TEXT, mensagem.texto)
                try {
                    itemView.context.startActivity(sendIntent)
                    // Placed after startActivity, so a launch that throws is never counted.
                    updateCompartilhamentos(mensagem)
                } catch (e: Exception) {
                    val toast = Toasty.warning(itemView.context, "Whatsapp não está instalado no seu dispositivo", Toast.LENGTH_SHORT, true)
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    toast.show()
                }
            }
        })

        //SHARE
        itemView.findViewById<SimpleDraweeView>(R.id.btShare).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val sendIntent = Intent()
                sendIntent.type = "text/plain"
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, mensagem.texto)
                // The share is counted as soon as the chooser starts, whether or not the user then
                // picks a target.
                itemView.context.startActivity(Intent.createChooser(sendIntent, "Enviar via"))
                updateCompartilhamentos(mensagem)
            }
        })

        itemView.findViewById<SimpleDraweeView>(R.id.btWhatsapp).setImageURI(uriWhatsapp)
        itemView.findViewById<SimpleDraweeView>(R.id.btCopy).setImageURI(uriCopy)
        itemView.findViewById<SimpleDraweeView>(R.id.btShare).setImageURI(uriShare)
        itemView.findViewById<EmojiTextView>(R.id.tvMensagem).text = mensagem.texto
        itemView.findViewById<TextView>(R.id.tvData).text = mensagem.data
        itemView.findViewById<TextView>(R.id.tvAutor).text = mensagem.autor

        // Every row in this holder is a favourite, so the star is set on without checking any
        // list.
        itemView.findViewById<SimpleDraweeView>(R.id.btStar).setImageURI(uriStarOn)
    }

    /**
     * Increments envios on the bound instance, and the stored envios under fbKey by one. The other
     * stored fields stay as they are.
     */
    fun updateCompartilhamentos(mensagem: Mensagem) {
        // Points at the node holding all messages; the message's own child is chosen by fbKey
        // below.
        val databaseReference = retornaReferencia(Constantes.MENSAGENS_GERAL_REF)

        // Only the in-memory copy changes here; the stored count is raised separately by
        // somaEnvio.
        mensagem.envios += 1
        somaEnvio(databaseReference.child(mensagem.fbKey))
    }
}
