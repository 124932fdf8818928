/*
 * Lists favorited messages in a RecyclerView and removes one when its star is tapped. The tap
 * handler lowers the message's local starCount and deletes its fbKey entry from the favorites
 * stored under uid. It then runs a transaction that lowers starCount on the shared message record,
 * and only after that drops the item and notifies the adapter. The list is the constructor's
 * object, so removals also show in the caller's list.
 */
package com.ixvovik.blogspot.me.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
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
import com.ixvovik.blogspot.me.holders.FavoritasViewHolder
import com.ixvovik.blogspot.me.model.Mensagem
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.ios.IosEmojiProvider

class FavoritasAdapter(val mensagemArrayList: ArrayList<Mensagem>) : RecyclerView.Adapter<FavoritasViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoritasViewHolder {
        EmojiManager.install(IosEmojiProvider())
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mensagem_favorita_item, parent, false)
        return FavoritasViewHolder(view)
    }

    override fun onBindViewHolder(holder: FavoritasViewHolder, position: Int) {
        val mensagem = mensagemArrayList[position]
        holder.setMensagem(mensagem)

        holder.itemView.findViewById<SimpleDraweeView>(R.id.btStar).setOnClickListener { view ->
            // The bound position goes stale once earlier items are removed
            val currentPosition = holder.adapterPosition
            // NO_POSITION (-1) is returned while the holder is being removed or before layout, and
            // indexing the list with it would throw.
            if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener

            // Both references are built while currentPosition still names the tapped item, because
            // after removeAt the same index points at the next message.
            val postReference = retornaReferencia(Constantes.MENSAGENS_GERAL_REF).child(mensagemArrayList[currentPosition].fbKey)
            val mensagensFavoritasRef = retornaReferencia(Constantes.MENSAGENS_FAVORITAS_REF).child(uid)

            mensagemArrayList[currentPosition].starCount = mensagemArrayList[currentPosition].starCount - 1
            mensagensFavoritasRef.child(mensagemArrayList[currentPosition].fbKey).removeValue().addOnSuccessListener {
            }

            // The server count changes only through this transaction; the decrement above alters
            // just the in-memory object.
            onStarClicked(postReference)
            mensagemArrayList.removeAt(currentPosition)
            // notifyItemRemoved moves later holders' adapterPosition down by one, so their taps
            // still find the right item.
            notifyItemRemoved(currentPosition)
        }
    }

    override fun getItemCount() = mensagemArrayList.size

    private fun onStarClicked(postRef: DatabaseReference?) {
        postRef?.runTransaction(object : Transaction.Handler {
            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                val p = mutableData.getValue(Mensagem::class.java)
                // p is null when the node has no value, including a first run against an empty
                // local cache, and Firebase may rerun the handler with the server value.
                return if (p == null) {
                    Transaction.success(mutableData)
                } else {
                    // For example, a starCount of 3 is saved as 2, and 0 becomes -1.
                    p.starCount = p.starCount - 1
                    mutableData.value = p
                    Transaction.success(mutableData)
                }
            }

            override fun onComplete(databaseError: DatabaseError?, committed: Boolean, dataSnapshot: DataSnapshot?) {
            }
        })
    }
}
