/*
 * Robolectric tests of the message list screen, run against the Firebase classes the test build
 * supplies. The top-level helpers find the list and one of its rows, read and tap views, read the
 * star's image request, and write straight into the database. A tap or write is always followed by
 * Apoio.idle, so the checks come after that call. Each test starts from Apoio.limpa. Together they
 * cover the first page and the next one, starring and unstarring, sharing, and how
 * retornaReferencia maps names to database nodes. compartilha turns on checkActivities as its last
 * step, because every start after that throws.
 */
package com.ixvovik.blogspot.me

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.ixvovik.blogspot.me.adapter.MensagensAdapter
import com.ixvovik.blogspot.me.extensions.Constantes.Companion as C
import com.ixvovik.blogspot.me.extensions.retornaReferencia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

// Shared steps of MensagensTest and FavoritasTest.
internal fun Activity.lista() = findViewById<RecyclerView>(R.id.recyclerView)
/**
 * A view holder exists only for a bound position, so a row outside the laid-out area ends the test
 * through the !!.
 */
internal fun RecyclerView.item(p: Int) = findViewHolderForAdapterPosition(p)!!.itemView
internal fun View.texto(id: Int) = findViewById<TextView>(id).text.toString()
/**
 * The result is performClick's Boolean, returned after Apoio.idle has been called, so every check
 * written after a tap runs after that call.
 */
internal fun View.toca(id: Int) = findViewById<View>(id).performClick().also { Apoio.idle() }
/** The star's image request (Fresco's controller names its URI). */
internal fun View.estrela() = findViewById<SimpleDraweeView>(R.id.btStar).controller.toString()
/**
 * Matched as a substring of estrela(): the trailing comma keeps, for example, a drawable id of 42
 * from also matching 421.
 */
internal val ESTRELA_ON = "res:/" + R.drawable.ic_star_on + ","
/**
 * The write is followed by Apoio.idle so the screen can react to it before the caller checks
 * anything.
 */
internal fun grava(caminho: String, valor: Any?) {
    FirebaseDatabase.getInstance().getReference(caminho).setValue(valor); Apoio.idle()
}

/** J4 on one item: copy, WhatsApp, share, then WhatsApp when no app takes it; three shares. */
internal fun compartilha(activity: Activity, item: View, texto: String) {
    item.toca(R.id.btCopy)
    // primaryClip stays null until something is copied, so the !! fails the test if the copy
    // button put nothing on the clipboard.
    val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
    assertEquals(texto, clip.getItemAt(0).text)
    assertEquals("Mensagem copiada!", ShadowToast.getTextOfLatestToast())
    item.toca(R.id.btWhatsapp)
    val zap = shadowOf(activity).nextStartedActivity
    // The WhatsApp intent must be a SEND aimed at the com.whatsapp package with the message as
    // EXTRA_TEXT; comparing one list reports all three parts at once.
    assertEquals(listOf(Intent.ACTION_SEND, "com.whatsapp", texto), listOf(zap.action, zap.`package`, zap.getStringExtra(Intent.EXTRA_TEXT)))
    item.toca(R.id.btShare)
    val chooser = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    // Share wraps the SEND in a chooser, so the text is read from the inner intent kept under
    // EXTRA_INTENT.
    assertEquals(texto, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    // This stays on for the rest of the test, so it has to come after the two starts that are
    // expected to succeed.
    shadowOf(activity.application).checkActivities(true) // startActivity now throws: no WhatsApp
    item.toca(R.id.btWhatsapp)
    assertEquals("Whatsapp não está instalado no seu dispositivo", ShadowToast.getTextOfLatestToast())
}

@RunWith(RobolectricTestRunner::class)
class MensagensTest {

    @Before
    fun prepara() = Apoio.limpa()

    @Test
    @Config(qualifiers = "h1000dp")
    fun mostraAs15MaisNovasComEstrelaEPagina() {
        // Signing in first gives the uid under which the favourite below is stored.
        val uid = Apoio.entra()!!.uid
        Apoio.mensagens(20)
        // Putting m20's own stored value under this user's favourites is what should make m20, and
        // no other row, show a lit star.
        grava("mensagens-favoritas-usuarios/$uid/m20", Apoio.valor("Mensagens/m20"))
        val lista = Apoio.abre().lista()
        // Twenty messages exist, but only the fifteen newest make up the first page.
        assertEquals(15, lista.adapter!!.itemCount)
        val m20 = lista.item(0)
        assertEquals(listOf("texto 20", "01/01/2018", "autor 20", "20"),
                listOf(R.id.tvMensagem, R.id.tvData, R.id.tvAutor, R.id.tvStarCount).map { m20.texto(it) })
        assertTrue(m20.estrela().contains(ESTRELA_ON))
        assertTrue(!lista.item(1).estrela().contains(ESTRELA_ON))
        // Share label: m20, m19, m18 have envios 2, 1, 0.
        assertEquals(listOf("2 compartilhamentos", "1 compartilhamento", "0 compartilhamento"), (0..2).map {
            lista.item(it).texto(R.id.tvNumeroCompartilhamentos) + " " + lista.item(it).texto(R.id.tvCompartilhamento)
        })

        // Scrolling far past the end should load the next page; idle lets its results arrive
        // before the check.
        lista.scrollBy(0, 100000)
        Apoio.idle()
        // The next page starts after m06's reverseTimestamp: m05..m01, nothing twice.
        val adapter = lista.adapter as MensagensAdapter
        // Expected: m20 down to m01, in that order and each once, which is 15 from the first page
        // plus 5 from the second.
        assertEquals((20 downTo 1).map { "m%02d".format(it) }, adapter.mensagemArrayList.map { it.fbKey })
    }

    /** Fewer than a page shows newest first; leaving the tab releases the database listeners. */
    @Test
    fun menosDeUmaPaginaESaida() {
        // Three messages, fewer than the 15 of a page.
        Apoio.mensagens(3)
        val activity = Apoio.abre()
        assertEquals("texto 3", activity.lista().item(0).texto(R.id.tvMensagem))
        val adapter = activity.lista().adapter as MensagensAdapter
        assertEquals(listOf("m03", "m02", "m01"), adapter.mensagemArrayList.map { it.fbKey })
        activity.findViewById<View>(R.id.tab_favoritas).performClick()
        Apoio.idle()
        // m04 reaches the database only after the tab change, so its absence from the old adapter
        // shows the list no longer follows the database.
        Apoio.mensagens(4)
        assertTrue(adapter.mensagemArrayList.none { it.fbKey == "m04" })
    }

    @Test
    fun estrelaDesestrelaEPedeLogin() {
        val uid = Apoio.entra()!!.uid
        Apoio.mensagens(15)
        val activity = Apoio.abre()
        // The first row is m15, the newest of the fifteen.
        activity.lista().item(0).toca(R.id.btStar)
        // Starring copies the message under the user's favourites (its texto is checked) and
        // raises starCount from 15 to 16.
        assertEquals("texto 15", (Apoio.valor("mensagens-favoritas-usuarios/$uid/m15") as Map<*, *>)["texto"])
        assertEquals(16L, Apoio.valor("Mensagens/m15/starCount"))
        assertTrue(activity.lista().item(0).estrela().contains(ESTRELA_ON))

        // A second tap undoes both: the favourite is removed and the count goes back to 15.
        activity.lista().item(0).toca(R.id.btStar)
        assertEquals(null, Apoio.valor("mensagens-favoritas-usuarios/$uid/m15"))
        assertEquals(15L, Apoio.valor("Mensagens/m15/starCount"))
        assertTrue(!activity.lista().item(0).estrela().contains(ESTRELA_ON))

        // With no user signed in, a star tap must open LoginFragment in flContent.
        FirebaseAuth.getInstance().signOut()
        activity.lista().item(0).toca(R.id.btStar)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.flContent) is LoginFragment)
    }

    @Test
    fun copiaWhatsappECompartilhaContandoSoEnvios() {
        Apoio.mensagens(15)
        val activity = Apoio.abre()
        grava("Mensagens/m15/autor", "outro") // only envios is written: this stays
        compartilha(activity, activity.lista().item(0), "texto 15")
        assertEquals(3L, Apoio.valor("Mensagens/m15/envios"))
        assertEquals("outro", Apoio.valor("Mensagens/m15/autor"))
    }

    @Test
    fun retornaReferenciaDaONoDoNome() {
        // Each known name must map to a reference whose key is that same name.
        for (nome in listOf(C.MENSAGENS_GERAL_REF, C.USUARIOS_REF, C.MENSAGENS_A_VERIFICAR_DUPLICADAS_REF,
                C.MENSAGENS_NOVAS_REF, C.MENSAGENS_ERRO_ORTOGRAFICO_REF, C.MENSAGENS_FAVORITAS_REF,
                C.MENSAGENS_ENVIADAS_USUARIOS_REF, C.FCM_TOKENS)) assertEquals(nome, retornaReferencia(nome).key)
        // Any other name falls back to Mensagens-testes, including "mensagens", which differs only
        // in case, and the empty string.
        for (nome in listOf("outro", "mensagens", "")) assertEquals("Mensagens-testes", retornaReferencia(nome).key)
    }
}
