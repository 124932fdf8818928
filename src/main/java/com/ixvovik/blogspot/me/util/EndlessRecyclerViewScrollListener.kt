package com.ixvovik.blogspot.me.util

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Calls onLoadMore when a scroll down brings the last visible item near the end, and again only
 * once the list grew.
 */
abstract class EndlessRecyclerViewScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    private val itensAntesDoFim = 5
    private var paginaAtual = 0
    private var totalNoUltimoCarregamento = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val totalItens = layoutManager.itemCount
        if (dy > 0 && totalItens > totalNoUltimoCarregamento &&
                layoutManager.findLastVisibleItemPosition() + itensAntesDoFim >= totalItens) {
            totalNoUltimoCarregamento = totalItens
            paginaAtual++
            onLoadMore(paginaAtual, totalItens)
        }
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int)
}
