/*
 * Shows a list of image Uris in a RecyclerView, one SimpleDraweeView per row. onCreateViewHolder
 * inflates imagem_item into an ImagesViewHolder, and onBindViewHolder passes the Uri at that
 * position to bind, which hands it to Fresco.
 */
package com.ixvovik.blogspot.me.adapter

import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.ixvovik.blogspot.me.R

class ImagensAdapter(val links: ArrayList<Uri>) : RecyclerView.Adapter<ImagensAdapter.ImagesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.imagem_item, parent, false)
        return ImagesViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImagesViewHolder, position: Int) {
        val link = links[position]
        holder.bind(link)

        holder.itemView.findViewById<SimpleDraweeView>(R.id.image_view).setOnClickListener {

        }
    }

    override fun getItemCount() = links.size

    class ImagesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looks up the view on every bind instead of caching it, and setting a new Uri replaces
         * whatever image a recycled row showed.
         */
        fun bind(uri: Uri) {
            val image = itemView.findViewById<SimpleDraweeView>(R.id.image_view)
            image.setImageURI(uri)
        }
    }
}
