/*
 * Exercises the main activity's navigation drawer: the header's sign-in name, profile dialog and
 * sign-out, and what each drawer item does. An item may show a dialog under the "dialog" tag,
 * start an intent or swap the content fragment. Every test starts from an empty database, with
 * nobody signed in and a freshly opened activity. Selecting items through the menu and then idling
 * the main looper lets fragment commits and Firebase callbacks land before the asserts.
 */
package com.ixvovik.blogspot.me

import android.content.Intent
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.app.DialogFragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.ixvovik.blogspot.me.dialogs.FacebookTutorialDialog
import com.ixvovik.blogspot.me.dialogs.MandarMensagemDialog
import com.ixvovik.blogspot.me.dialogs.MandarSugestaoDialog
import com.ixvovik.blogspot.me.dialogs.PerfilDialog
import com.ixvovik.blogspot.me.dialogs.RateDialog
import com.ixvovik.blogspot.me.preferences.PreferencesConnector as P
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Whether a shown TextView under [v] reads [texto]. */
fun mostra(v: View, texto: String): Boolean = v.isShown && (v is TextView && v.text.toString() == texto ||
        v is ViewGroup && (0 until v.childCount).any { mostra(v.getChildAt(it), texto) })

@RunWith(RobolectricTestRunner::class)
class GavetaTest {

    // Set anew in prepara, so each test gets its own activity.
    private lateinit var a: ActivityMainDrawer

    @Before
    fun prepara() {
        Apoio.limpa()
        a = Apoio.abre()
    }

    /** Selects a drawer item the way a tap does, through the NavigationView's menu. */
    private fun item(id: Int) {
        // performIdentifierAction runs the item's selection listener as a tap would, even though
        // the drawer is not open.
        a.findViewById<NavigationView>(R.id.nvView).menu.performIdentifierAction(id, 0)
        Apoio.idle()
    }

    // Null when no dialog fragment is attached under that tag, which is how the tests check that a
    // dialog closed.
    private fun dialogo() = a.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?
    private fun clica(v: View, id: Int) = v.findViewById<View>(id).performClick().also { Apoio.idle() }
    private fun conteudo() = a.supportFragmentManager.findFragmentById(R.id.flContent)
    // Each call takes the next queued started intent, so consecutive calls see successive starts,
    // and null once none is left.
    private fun proxima() = shadowOf(a).nextStartedActivity

    private fun entraComNome() = Apoio.entra()!!.also {
        it.updateProfile(UserProfileChangeRequest.Builder().setDisplayName("Maria Teste").build())
        Apoio.entra() // the same user again: the header hears the name
    }

    @Test
    fun cabecalhoEntraESai() {
        entraComNome()
        val nome = a.findViewById<TextView>(R.id.tvNomeUsuario)
        assertEquals("Maria Teste", nome.text.toString())
        nome.performClick(); Apoio.idle()
        assertTrue(dialogo() is PerfilDialog)
        dialogo()!!.dismiss()
        clica(a.window.decorView, R.id.tvSair)
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Signed out, the header falls back to the sign-in label.
        assertEquals("Entrar", nome.text.toString())
        val gaveta = a.findViewById<DrawerLayout>(R.id.drawer_layout)
        gaveta.openDrawer(GravityCompat.START, false)
        nome.performClick()
        // The drawer closes with an animation; moving the looper clock on by a second lets it run
        // out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        gaveta.computeScroll() // the drawn frame that ends the closing slide (no frames are drawn here)
        Apoio.idle()
        assertTrue(conteudo() is LoginFragment)
        // Tapping the name while signed out both closes the drawer and puts the login screen in
        // the content area.
        assertFalse(gaveta.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun mandarDuvida() {
        item(R.id.nav_mandar_duvidas)
        val d = dialogo() as MandarSugestaoDialog
        // Sending a question opens an email chooser and closes the dialog.
        clica(d.view!!, R.id.dialogMandarMsgButtonEnviar)
        val chooser = proxima()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val envio = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, envio.action)
        assertEquals(listOf("contato@apps.example"), envio.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertNull(dialogo())
    }

    @Test
    fun mandarMensagemLogado() {
        val u = entraComNome()
        item(R.id.nav_mande_sua_mensagem)
        val d = dialogo() as MandarMensagemDialog
        val caixa = d.view!!.findViewById<CheckBox>(R.id.checkBox)
        // Unchecked at first, since Robolectric starts each test with empty preferences.
        assertFalse(caixa.isChecked)
        caixa.isChecked = true
        clica(d.view!!, R.id.dialogMandarMsgButtonEnviar)
        val tela = proxima()
        assertEquals(MandarMensagemActivity::class.java.name, tela.component!!.className)
        // The signed-in user's uid and display name travel as extras, which MandarMensagemActivity
        // reads ahead of its own lookup.
        assertEquals(u.uid to "Maria Teste", tela.getStringExtra("usuarioId") to tela.getStringExtra("autorMensagem"))
        assertTrue(P.readBoolean(a, P.CHECKBOX_MANDAR_MENSAGEM, false))
        assertNull(dialogo())
        // With the box ticked and stored, the second selection goes straight to the activity
        // without a dialog.
        item(R.id.nav_mande_sua_mensagem)
        assertEquals(MandarMensagemActivity::class.java.name, proxima().component!!.className)
        assertNull(dialogo())
    }

    /** Signed out, the dialog shows even with the preference on; its send opens the login screen, "depois" only closes. */
    @Test
    fun mandarMensagemSemUsuario() {
        P.writeBoolean(a, P.CHECKBOX_MANDAR_MENSAGEM, true)
        item(R.id.nav_mande_sua_mensagem)
        clica(dialogo()!!.view!!, R.id.dialogMandarMsgButtonDepois)
        assertNull(dialogo())
        assertNull(proxima())
        item(R.id.nav_mande_sua_mensagem)
        clica(dialogo()!!.view!!, R.id.dialogMandarMsgButtonEnviar)
        assertNull(proxima())
        assertTrue(conteudo() is LoginFragment)
    }

    @Test
    fun itensQueAbremOutrasTelas() {
        item(R.id.nav_indicar)
        // The recommend item wraps a text share of the store link in a chooser, so the inner
        // intent is read from EXTRA_INTENT.
        val indicar = proxima().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "market://details?id=com.ixvovik.blogspot.me", indicar.action to indicar.getStringExtra(Intent.EXTRA_TEXT))
        item(R.id.nav_mais_apps)
        assertEquals(Intent.ACTION_VIEW to "https://play.google.com/store/apps/developer?id=Dev+Exemplo", proxima().let { it.action to it.dataString })
        item(R.id.nav_privacidade)
        assertEquals(Intent.ACTION_VIEW to "http://blog.example/2018/10/politica-de-privacidade-do-aplicativo.html", proxima().let { it.action to it.dataString })
        // Rating opens RateDialog as an activity, not as a dialog fragment.
        item(R.id.nav_rate)
        assertEquals(RateDialog::class.java.name, proxima().component!!.className)
    }

    @Test
    fun itensQueMostramDialogos() {
        item(R.id.nav_sobre)
        // About is a plain Dialog rather than a tagged fragment, so it is found as ShadowDialog's
        // latest dialog.
        assertTrue(mostra(ShadowDialog.getLatestDialog().window!!.decorView, "Versão 1.0"))
        item(R.id.nav_tutorial_facebook)
        val tutorial = dialogo() as FacebookTutorialDialog
        assertTrue(tutorial.dialog!!.isShowing)
        // Its close button dismisses the fragment, so no fragment holds the tag any more.
        clica(tutorial.view!!, R.id.btFecharTutorial)
        assertNull(dialogo())
    }
}
