/*
 * Robolectric tests of three screens: sending a new message, the home-screen widget, and the image
 * list. Each test starts from Apoio.limpa. mandaMensagem first checks that an empty text is
 * refused, then checks the record written under mensagens-novas and that the screen closes. widget
 * makes two widget instances through the shadow AppWidgetManager. For each it taps the launcher,
 * share and update views and checks the activity or broadcast that each tap starts. imagens opens
 * the image screen and polls until Fresco has drawn the first image.
 */
package com.ixvovik.blogspot.me

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixvovik.blogspot.me.adapter.ImagensAdapter
import com.ixvovik.blogspot.me.widget.RandomMensageWidgetProvider
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TelasTest {

    /**
     * Used as the context for the intents and resources and as the source of the shadow records of
     * started activities and broadcasts.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun prepara() = Apoio.limpa()

    /** J11's screen as MandarMensagemDialog starts it; rule: an empty text sends nothing. */
    @Test
    fun mandaMensagem() {
        // The two extras reappear as usuarioId and autor in the stored record checked below.
        val intent = Intent(app, MandarMensagemActivity::class.java).putExtra("usuarioId", "u1").putExtra("autorMensagem", "Ana")
        val activity = Robolectric.buildActivity(MandarMensagemActivity::class.java, intent).setup().get()
        val texto = activity.findViewById<EditText>(R.id.etMensagem)
        val enviar = activity.findViewById<View>(R.id.btEnviar)
        // Sending while the field is empty must put an error on the field and leave the activity
        // open.
        enviar.performClick()
        assertNotNull(texto.error)
        assertFalse(activity.isFinishing)
        texto.setText("Oi, tudo bem?")
        enviar.performClick()
        // single() also checks that exactly one record was pushed under mensagens-novas, whatever
        // its push key.
        val m = (Apoio.valor("mensagens-novas") as Map<*, *>).values.single() as Map<*, *>
        assertEquals(listOf("Oi, tudo bem?", "Ana", "u1", SimpleDateFormat("dd/MM/yyyy").format(Date())),
                listOf(m["texto"], m["autor"], m["usuarioId"], m["data"]))
        // Only the sign of reverseTimestamp is checked, not its exact value.
        assertTrue((m["reverseTimestamp"] as Number).toLong() < 0)
        assertEquals("Mensagem enviada com sucesso", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun widget() {
        val gerente = shadowOf(AppWidgetManager.getInstance(app))
        // Two widgets are made, so each id is checked on its own through the same steps.
        for (id in gerente.createWidgets(RandomMensageWidgetProvider::class.java, R.layout.widget_layout, 2)) {
            val widget = gerente.getViewFor(id)
            // Unlike the View.toca helper in MensagensTest, this one does not call Apoio.idle
            // after the click.
            fun toca(v: Int) = widget.findViewById<View>(v).performClick()
            val frase = widget.findViewById<TextView>(R.id.share).text.toString()
            assertTrue(frase in app.resources.getStringArray(R.array.frases_widget))
            toca(R.id.launcher)
            assertEquals(ActivityMainDrawer::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

            toca(R.id.share)
            val partilha = shadowOf(app).nextStartedActivity
            // Share does not share directly: it starts FacebookLogin, with the phrase in the
            // "facebook" extra.
            assertEquals(listOf(FacebookLogin::class.java.name, frase), listOf(partilha.component!!.className, partilha.getStringExtra("facebook")))
            // Started with that same intent, FacebookLogin must start a chooser around a SEND that
            // carries the phrase, then finish.
            val facebook = Robolectric.buildActivity(FacebookLogin::class.java, partilha).setup().get()
            val escolha = shadowOf(facebook).nextStartedActivity
            val envio = escolha.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, frase),
                    listOf(escolha.action, envio.action, envio.getStringExtra(Intent.EXTRA_TEXT)))
            assertTrue(facebook.isFinishing)

            toca(R.id.update)
            // Update sends a broadcast rather than starting an activity; last() takes the newest
            // one sent.
            val atualiza = shadowOf(app).broadcastIntents.last()
            assertEquals(listOf(AppWidgetManager.ACTION_APPWIDGET_UPDATE, RandomMensageWidgetProvider::class.java.name),
                    listOf(atualiza.action, atualiza.component!!.className))
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun imagens() {
        val activity = Apoio.abre()
        activity.getTelaImagens()
        Apoio.idle()
        val lista = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter must hold every entry of links_imagens parsed to a Uri, in the same order.
        assertEquals(app.resources.getStringArray(R.array.links_imagens).map { Uri.parse(it) },
                (lista.adapter as ImagensAdapter).links)
        val imagem = lista.getChildAt(0).findViewById<SimpleDraweeView>(R.id.image_view).hierarchy
        // Fresco loads the image off the main thread, so the test polls up to 50 times, about 5
        // seconds, running the looper and sleeping 100 ms between checks.
        for (i in 1..50) if (!imagem.hasImage()) { Apoio.idle(); Thread.sleep(100) }
        assertTrue(imagem.hasImage())
    }
}
