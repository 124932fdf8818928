/*
 * Shows the image list in a vertical RecyclerView. The view is inflated first; once it exists,
 * each string of the links array is parsed into a Uri and handed to ImagensAdapter in array order.
 */
package com.ixvovik.blogspot.me

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvovik.blogspot.me.adapter.ImagensAdapter

/**
 * Lists the images named in R.array.links_imagens.
 */
class ImagensFragments : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses the messages fragment's layout, of which this class only touches the recyclerView
        // id.
        return inflater.inflate(R.layout.fragment_mensagens, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = ImagensAdapter(ArrayList(resources.getStringArray(R.array.links_imagens).map { Uri.parse(it) }))
    }
}
