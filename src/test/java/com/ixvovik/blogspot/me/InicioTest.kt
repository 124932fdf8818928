/*
 * Checks the first launch with three stored messages and nobody signed in. The messages fragment
 * fills the content area with all three, the header shows the sign-in label, and the rating
 * counter ends at 2 without a prompt.
 */
package com.ixvovik.blogspot.me

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.ixvovik.blogspot.me.dialogs.RateDialog
import com.ixvovik.blogspot.me.fragments.MessagesFragment
import com.ixvovik.blogspot.me.preferences.PreferencesConnector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InicioTest {

    @Before
    fun prepara() = Apoio.limpa()

    @Test
    fun abreComMensagensEConta() {
        Apoio.mensagens(3)
        val activity = Apoio.abre()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.flContent)
        assertTrue(fragment is MessagesFragment)
        val lista = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(3, lista.adapter!!.itemCount)
        assertEquals("Entrar", activity.findViewById<TextView>(R.id.tvNomeUsuario).text.toString())
        // The activity and the messages tab each raise the counter once during this launch.
        assertEquals(2, PreferencesConnector.readInteger(activity, PreferencesConnector.CONTADOR, 0))
        // Passes both when nothing started and when something other than RateDialog started.
        assertEquals(null, shadowOf(activity).nextStartedActivity?.component?.className?.takeIf { it == RateDialog::class.java.name })
    }
}
