/*
 * Binds one Mensagem to a list row: text, date, author, share count with a singular or plural
 * label, star count, and a filled or empty star. The star depends on whether the message's fbKey
 * appears in the favourites list passed in. The copy, WhatsApp and share buttons work as in
 * FavoritasViewHolder. Each successful action goes through updateCompartilhamentos into somaEnvio,
 * defined at the end of this file, which raises the stored envios in a database transaction.
 * onStarClicked holds a separate transaction that toggles the current user's entry in a message's
 * stars map.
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
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.ixvovik.blogspot.me.R
import com.ixvovik.blogspot.me.extensions.Constantes
import com.ixvovik.blogspot.me.extensions.retornaReferencia
import com.ixvovik.blogspot.me.extensions.uid
import com.ixvovik.blogspot.me.model.Mensagem
import com.vanniktech.emoji.EmojiTextView

import es.dmoral.toasty.Toasty

import java.util.ArrayList

class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The two star icons are built once per holder, and each bind picks one of them after the
     * favourites check.
     */
    val uriStarOff = Uri.Builder()
            .scheme("res")
            .path(R.drawable.ic_star_off.toString()).build()

    val uriStarOn = Uri.Builder()
            .scheme("res")
            .path(R.drawable.ic_star_on.toString()).build()

    /**
     * mensagensFavoritasArrayList is searched only by fbKey, so the other fields of its entries do
     * not affect the star.
     */
    fun setMensagem(mensagem: Mensagem, mensagensFavoritasArrayList: ArrayList<Mensagem>) {

        val uriWhatsapp = Uri.Builder().scheme("res").path(R.drawable.ic_whatsapp.toString()).build()
        val uriCopy = Uri.Builder().scheme("res").path(R.drawable.ic_copy.toString()).build()
        val uriShare = Uri.Builder().scheme("res").path(R.drawable.ic_share.toString()).build()
        val uid: String = uid

        //COPY
        itemView.findViewById<SimpleDraweeView>(R.id.btCopy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val clipboard = itemView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("simple text", mensagem.texto)
                clipboard.setPrimaryClip(clip)
                val toast = Toasty.success(itemView.context, "Mensagem copiada!", Toast.LENGTH_LONG, true)
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                toast.show()
                updateCompartilhamentos(mensagem)
            }
        })

        //WHATSAPP
        itemView.findViewById<SimpleDraweeView>(R.id.btWhatsapp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val sendIntent = Intent()
                sendIntent.type = "text/plain"
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.setPackage("com.whatsapp")
                sendIntent.putExtra(Intent.EXTRA_TEXT, mensagem.texto)
                try {
                    itemView.context.startActivity(sendIntent)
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
                itemView.context.startActivity(Intent.createChooser(sendIntent, "Enviar via"))
                updateCompartilhamentos(mensagem)
            }
        })

        itemView.findViewById<SimpleDraweeView>(R.id.btWhatsapp).setImageURI(uriWhatsapp)
        itemView.findViewById<SimpleDraweeView>(R.id.btCopy).setImageURI(uriCopy)
        itemView.findViewById<SimpleDraweeView>(R.id.btShare).setImageURI(uriShare)
        itemView.findViewById<EmojiTextView>(R.id.tvMensagem).text = mensagem.texto
        itemView.findViewById<TextView>(R.id.tvData).text = mensagem.data
        // Shows the envios held in memory at bind time; a later click raises that field, and the
        // row shows the new number only after it is bound again.
        itemView.findViewById<TextView>(R.id.tvNumeroCompartilhamentos).text = mensagem.envios.toString()
        itemView.findViewById<TextView>(R.id.tvAutor).text = mensagem.autor
        itemView.findViewById<TextView>(R.id.tvStarCount).text = mensagem.starCount.toString()
        // The plural label is used only when envios is above 1: 0 or 1 shows
        // R.string.compartilhamento, while 2 shows R.string.compartilhamentos.
        if (mensagem.envios > 1) itemView.findViewById<TextView>(R.id.tvCompartilhamento).setText(R.string.compartilhamentos) else itemView.findViewById<TextView>(R.id.tvCompartilhamento).setText(R.string.compartilhamento)

        var isFavorito = false

        // A linear scan that stops at the first matching fbKey; an empty list leaves isFavorito
        // false and shows the empty star.
        for(favorito in mensagensFavoritasArrayList) {
            if(favorito.fbKey.equals(mensagem.fbKey)) {
               isFavorito = true
                break
            }
        }

        if(isFavorito) {
            itemView.findViewById<SimpleDraweeView>(R.id.btStar).setImageURI(uriStarOn)
        } else {
            itemView.findViewById<SimpleDraweeView>(R.id.btStar).setImageURI(uriStarOff)
        }
    }

    /**
     * Only the envios child is changed, so other stored fields stay as they are. The stored count
     * goes up by one, e.g. 4 becomes 5.
     */
    fun updateCompartilhamentos(mensagem: Mensagem) {
        val databaseReference = retornaReferencia(Constantes.MENSAGENS_GERAL_REF)

        // The in-memory count is raised at once, while the stored count is raised by the
        // transaction below.
        mensagem.envios += 1

        // Only the envios child of this message's node is written, through the shared somaEnvio.
        somaEnvio(databaseReference.child(mensagem.fbKey))
    }

    /**
     * Toggles the current user's star on the message at postRef: uid present in stars means remove
     * it and lower starCount, absent means add it and raise starCount. A null postRef does
     * nothing.
     */
    private fun onStarClicked(postRef: DatabaseReference?) {
        postRef?.runTransaction(object : Transaction.Handler {
            // The outcome and any DatabaseError are not reported anywhere.
            override fun onComplete(databaseError: DatabaseError?, committed: Boolean, dataSnapshot: DataSnapshot?) {

            }

            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                // The whole node is read into a Mensagem and written back whole, so the
                // transaction covers stars and starCount together.
                val p = mutableData.getValue(Mensagem::class.java)
                return if (p == null) {
                    // With no local value, the data is returned unchanged, and nothing is toggled
                    // on this run.
                    Transaction.success(mutableData)
                } else {

                    //------------ Already starred: unstar the post ---------------------
                    if (p.stars.containsKey(uid)) {
                        // For example, starCount 3 with uid already in stars becomes 2, and the
                        // uid entry is removed.
                        p.starCount = p.starCount - 1
                        p.stars.remove(uid)
                    } else {
                        // For example, starCount 3 without uid becomes 4, and stars[uid] is set to
                        // true.
                        p.starCount = p.starCount + 1
                        p.stars[uid] = true
                    }

                    // Set value and report transaction success
                    mutableData.setValue(p)
                    return Transaction.success(mutableData)
                }
            }
        })
    }
}

/**
 * Raises the stored envios of the message at mensagemRef by one, for both holders. Counted inside
 * a transaction, so shares by other users at the same time are not lost; a first run on a null
 * local value returns it unchanged for a retry.
 */
internal fun somaEnvio(mensagemRef: DatabaseReference) {
    // The transaction covers only the envios child, so concurrent edits to stars or other fields
    // of the message do not conflict with it.
    mensagemRef.child("envios").runTransaction(object : Transaction.Handler {
        override fun doTransaction(mutableData: MutableData): Transaction.Result {
            // The stored count is read as a Long. If there is no value, the data is left as it is
            // and nothing is added on this run.
            val envios = mutableData.getValue(Long::class.java) ?: return Transaction.success(mutableData)
            // Writes the read value plus one, for example 4 becomes 5.
            mutableData.value = envios + 1
            return Transaction.success(mutableData)
        }

        // Neither a failure nor the committed result is checked; the in-memory envios was already
        // raised by the caller either way.
        override fun onComplete(databaseError: DatabaseError?, committed: Boolean, dataSnapshot: DataSnapshot?) {
        }
    })
}
