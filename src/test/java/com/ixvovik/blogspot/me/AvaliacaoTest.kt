/*
 * Checks the rating counter that the main activity and its messages tab keep in preferences, the
 * styled action-bar title, the rate screen's buttons and the about screen. Each case seeds the
 * counter and status, launches through Apoio, then reads the counter back and counts the
 * RateDialog starts.
 */
package com.ixvovik.blogspot.me

import android.content.Intent
import android.text.Spanned
import android.text.TextPaint
import android.view.View
import com.ixvovik.blogspot.me.dialogs.AboutDialog
import com.ixvovik.blogspot.me.dialogs.RateDialog
import com.ixvovik.blogspot.me.preferences.PreferencesConnector as P
import com.ixvovik.blogspot.me.util.TypefaceSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTypeface

@RunWith(RobolectricTestRunner::class)
class AvaliacaoTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var a: ActivityMainDrawer

    @Before
    fun prepara() = Apoio.limpa()

    /** Launches with the stored counter and status: the counter after the activity and the messages tab moved it, and how many rating prompts started. */
    private fun lanca(contador: Int, status: Int = 1): Pair<Int, Int> {
        P.writeInteger(app, P.CONTADOR, contador)
        P.writeInteger(app, P.STATUS_QUALIFICACAO, status)
        a = Apoio.abre()
        // nextStartedActivity returns null once the queue is drained, which ends the sequence;
        // every started intent is consumed, so none carries over to the next launch.
        val prompts = generateSequence { shadowOf(a).nextStartedActivity }.count { it.component?.className == RateDialog::class.java.name }
        return P.readInteger(app, P.CONTADOR, -1) to prompts
    }

    @Test
    fun tituloEPerguntaAoChegarA3() {
        // Only status 1 lets the prompt show. From 2, the activity raises the counter to 3, a
        // prompt point, and the tab raises it to 4.
        assertEquals(4 to 0, lanca(2, status = 0))
        assertEquals(4 to 0, lanca(2, status = 2))
        assertEquals(4 to 1, lanca(2))
        val titulo = a.supportActionBar!!.title as Spanned
        assertEquals(a.getString(R.string.app_name), titulo.toString())
        val span = titulo.getSpans(0, titulo.length, TypefaceSpan::class.java).single()
        assertEquals(0 to titulo.length, titulo.getSpanStart(span) to titulo.getSpanEnd(span))
        val tp = TextPaint().also { span.updateDrawState(it) }
        // Robolectric's ShadowTypeface records the asset path as the family name, which is how the
        // font file is checked.
        assertEquals("fonts/RobotoCondensed-BoldItalic.ttf", Shadow.extract<ShadowTypeface>(tp.typeface).fontDescription.familyName)
    }

    /** Activity: ≤ 16 up, 17 → 1, prompt on 3, 6, 9, 12, 15; then the messages tab: ≤ 10 up, else 1. */
    @Test
    fun cicloDaActivity() {
        // For example, 5 becomes 6 in the activity, which prompts, and the tab makes it 7; 11
        // becomes 12 and prompts, and the tab, now above 10, resets it to 1; 17 resets to 1 in the
        // activity and the tab makes it 2.
        mapOf(4 to (6 to 0), 5 to (7 to 1), 8 to (10 to 1), 11 to (1 to 1), 14 to (1 to 1), 15 to (1 to 0), 16 to (1 to 0), 17 to (2 to 0))
                .forEach { (guardado, esperado) -> assertEquals("guardado $guardado", esperado, lanca(guardado)) }
    }

    /** Messages tab after the activity's step: 10 → 11, 11 → 1, prompt at 5 only while the status is 1. */
    @Test
    fun cicloDasMensagens() {
        // The activity moves 3 to 4 without a prompt; the tab then reaches 5 and prompts, except
        // under status 2.
        assertEquals(5 to 1, lanca(3))
        assertEquals(5 to 0, lanca(3, status = 2))
        assertEquals(11 to 0, lanca(9))
        // 10 reaches 11 in the activity, above the tab's limit, so the tab wraps it to 1.
        assertEquals(1 to 0, lanca(10))
    }

    @Test
    fun rateDialogGuardaAEscolha() {
        for ((botao, status) in listOf(R.id.qualificar to 0, R.id.nunca to 2, R.id.depois to 1)) {
            // 9 matches no button's value, so each button's own write shows in the check.
            P.writeInteger(app, P.STATUS_QUALIFICACAO, 9)
            val tela = Robolectric.buildActivity(RateDialog::class.java).setup().get()
            tela.findViewById<View>(botao).performClick()
            assertEquals(status, P.readInteger(app, P.STATUS_QUALIFICACAO, -1))
            assertTrue(tela.isFinishing)
            val market = shadowOf(tela).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString
            assertEquals(if (status == 0) "market://details?id=com.ixvovik.blogspot.me" else null, market)
        }
    }

    @Test
    fun aboutMostraOSobre() {
        val tela = Robolectric.buildActivity(AboutDialog::class.java).setup().get()
        assertTrue(mostra(tela.window.decorView, "Versão 1.0"))
    }
}
