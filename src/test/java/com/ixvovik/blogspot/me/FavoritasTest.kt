/*
 * Drives the favourites tab against the database: a signed-in user's list, unstarring, paging, and
 * the login screen once signed out. It also shares a favourite and checks the count written back
 * to Mensagens.
 */
package com.ixvovik.blogspot.me

import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.ixvovik.blogspot.me.model.Mensagem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoritasTest {

    @Before
    fun prepara() = Apoio.limpa()

    /**
     * Clicking a tab commits a fragment asynchronously, so the looper is idled after the click.
     */
    private fun ActivityMainDrawer.aba(id: Int) = findViewById<View>(id).performClick().also { Apoio.idle() }

    @Test
    fun abaMostraFavoritasDesestrelaEPedeLogin() {
        val uid = Apoio.entra()!!.uid
        Apoio.mensagens(14)
        // Copies the whole Mensagens tree as this user's favourites, so both paths hold the same
        // 14 messages.
        grava("mensagens-favoritas-usuarios/$uid", Apoio.valor("Mensagens"))
        val activity = Apoio.abre()
        activity.aba(R.id.tab_favoritas)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.flContent) is FavoritasFragment)
        val lista = activity.lista()
        assertEquals("texto 14", lista.item(0).texto(R.id.tvMensagem)) // newest first, as with a full page
        assertEquals(14, lista.adapter!!.itemCount)
        lista.scrollBy(0, 100000) // fewer than a page (15): asks for no more
        Apoio.idle()
        assertEquals(14, lista.adapter!!.itemCount)

        lista.scrollBy(0, -100000)
        lista.item(0).toca(R.id.btStar)
        // Unstarring drops the row at once, removes the favourite entry and lowers the message's
        // starCount from 14 to 13.
        assertEquals(13, lista.adapter!!.itemCount)
        assertEquals("texto 13", lista.item(0).texto(R.id.tvMensagem))
        assertEquals(null, Apoio.valor("mensagens-favoritas-usuarios/$uid/m14"))
        assertEquals(13L, Apoio.valor("Mensagens/m14/starCount"))

        FirebaseAuth.getInstance().signOut()
        // After leaving and coming back, the tab sees nobody signed in and shows the login screen.
        activity.aba(R.id.tab_todas_mensagens)
        activity.aba(R.id.tab_favoritas)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.flContent) is LoginFragment)
    }

    @Test
    fun copiaWhatsappECompartilhaGravandoAMensagem() {
        val uid = Apoio.entra()!!.uid
        grava("mensagens-favoritas-usuarios/$uid/f1", Mensagem(texto = "favorita", autor = "a", envios = 1))
        // Here the Mensagens copy has starCount 7 and the favourite has 0, so the check below
        // shows which copy the share updated.
        grava("Mensagens/f1", Mensagem(texto = "favorita", autor = "a", envios = 1, starCount = 7))
        val activity = Apoio.abre()
        activity.aba(R.id.tab_favoritas)
        compartilha(activity, activity.lista().item(0), "favorita")
        // Only envios is counted in Mensagens (1 + 3 shares); the newer starCount stays.
        val m = Apoio.valor("Mensagens/f1") as Map<*, *>
        assertEquals(listOf("favorita", 7L, 4L), listOf(m["texto"], m["starCount"], m["envios"]))
    }
}
