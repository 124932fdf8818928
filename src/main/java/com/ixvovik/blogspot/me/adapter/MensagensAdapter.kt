/*
 * Lists messages in a RecyclerView and hands star taps to an outside StarClick listener. Each bind
 * gives MessageViewHolder the message together with the favorites list, so the row can reflect
 * whether it is favorited. The bind then sets a btStar listener that reports the tapped view and
 * the bound position. The adapter changes no data itself; the listener decides what a tap does.
 */
package com.ixvovik.blogspot.me.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.ixvovik.blogspot.me.R
import com.ixvovik.blogspot.me.holders.MessageViewHolder
import com.ixvovik.blogspot.me.model.Mensagem
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.ios.IosEmojiProvider

class MensagensAdapter(val mensagemArrayList: ArrayList<Mensagem>,
                       val mensagensFavoritasArrayList: ArrayList<Mensagem>) : RecyclerView.Adapter<MessageViewHolder>() {

    /**
     * Stays null until setStarOnClick is called, and until then the safe call ignores every tap.
     */
    private var callback: StarClick? = null

    fun setStarOnClick(listener: StarClick) {
        this.callback = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        EmojiManager.install(IosEmojiProvider())
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mensagem_item, parent, false)
        return MessageViewHolder(view)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val mensagem = mensagemArrayList[position]
        holder.setMensagem(mensagem, mensagensFavoritasArrayList)

        val btStar = holder.itemView.findViewById<SimpleDraweeView>(R.id.btStar)
        btStar.setOnClickListener {
            callback?.starOnClick(it, position)
        }
    }

    override fun getItemCount() = mensagemArrayList.size

    interface StarClick {
        fun starOnClick(v: View, position: Int)
    }
}
