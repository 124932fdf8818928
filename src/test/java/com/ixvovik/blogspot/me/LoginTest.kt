/*
 * Tests the login screen reached through the favourites tab while signed out, with Google and
 * Facebook sign-in, and the profile dialog opened from the drawer header. Each login button is
 * driven by answering the activity it starts for a result, so the fragment's result handling runs
 * without the real sign-in screens. The profile tests share a user and an activity that are
 * created lazily on first use inside each test.
 */
package com.ixvovik.blogspot.me

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.Status
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.ixvovik.blogspot.me.dialogs.PerfilDialog
import com.ixvovik.blogspot.me.fragments.MessagesFragment
import com.pritenor.rxfirebase2.auth.RxFirebaseAuth
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun prepara() = Apoio.limpa()

    @After
    fun saiDoFacebook() = AccessToken.setCurrentAccessToken(null)

    /** Signed out, the favourites tab puts up the login screen. */
    private fun telaLogin() = Apoio.abre().also {
        it.findViewById<View>(R.id.tab_favoritas).performClick()
        Apoio.idle()
    }

    /** Taps a login button (Google's inner one) and answers what it started for result. */
    private fun responde(activity: Activity, botao: Int, codigo: Int, dados: Intent?): Intent {
        val v = activity.findViewById<View>(botao)
        ((v as? SignInButton)?.getChildAt(0) ?: v).performClick()
        // Fails here if the click started nothing for a result.
        val pedido = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(pedido, codigo, dados)
        Apoio.idle()
        return pedido
    }

    private fun ActivityMainDrawer.conteudo() = supportFragmentManager.findFragmentById(R.id.flContent)

    @Test
    fun google() {
        val activity = telaLogin()
        activity.findViewById<View>(R.id.tab_todas_mensagens).performClick()
        // The checks below must hold after two login screens were created in turn.
        activity.findViewById<View>(R.id.tab_favoritas).performClick() // a second login screen
        Apoio.idle()
        val falha = Status(GoogleSignInStatusCodes.SIGN_IN_FAILED)
        // A cancelled result carrying a SIGN_IN_FAILED status: the fragment toasts the status,
        // hides the progress bar and signs nobody in.
        val pedido = responde(activity, R.id.google_login_button, Activity.RESULT_CANCELED, Intent().putExtra("googleSignInStatus", falha))
        assertEquals(SignInHubActivity::class.java.name, pedido.component!!.className)
        assertEquals("Falha no login, erro: $falha", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        assertNull(FirebaseAuth.getInstance().currentUser)

        // No public builder gives an account with an ID token: its JSON form does.
        val conta = GoogleSignInAccount.zaa("""{"id":"1","tokenId":"tok","expirationTime":"9999999999",
            "grantedScopes":[],"obfuscatedIdentifier":"o"}""")
        responde(activity, R.id.google_login_button, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", conta))
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals("Login efetuado com sucesso", ShadowToast.getTextOfLatestToast())
        // Success switches the content back to the messages list and opens the profile dialog.
        assertTrue(activity.conteudo() is MessagesFragment)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("dialog") is PerfilDialog)
        // Signing in again with the same token yields the same uid, which shows the Google token
        // reached Firebase.
        assertEquals(Apoio.entra("tok")!!.uid, uid)
    }

    @Test
    fun facebook() {
        val activity = telaLogin()
        // A cancel gets the "Login cancelado" toast; an OK without data gets the network-failure
        // toast, and no Firebase user exists after either.
        responde(activity, R.id.facebook_login_button, Activity.RESULT_CANCELED, null)
        assertEquals("Login cancelado", ShadowToast.getTextOfLatestToast())
        responde(activity, R.id.facebook_login_button, Activity.RESULT_OK, null)
        assertEquals("Falha na internet, tente novamente", ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)

        // With a Facebook token already current, opening the login screen signs in at once and
        // returns to the messages list.
        AccessToken.setCurrentAccessToken(AccessToken("tok", "app", "u1", listOf("email"), null, null, null, null, null))
        assertTrue(telaLogin().conteudo() is MessagesFragment)
        assertNotNull(FirebaseAuth.getInstance().currentUser)
    }

    // J9, signed in: the drawer header's name opens PerfilDialog.
    private val usuario by lazy { Apoio.entra()!! }
    /**
     * Built on first use: it sets the old display name, then opens the activity, so the header and
     * the dialog start from that name.
     */
    private val tela by lazy {
        usuario.updateProfile(UserProfileChangeRequest.Builder().setDisplayName("Nome Antigo").build())
        Apoio.abre()
    }

    /**
     * Null once the profile dialog has been dismissed.
     */
    private fun aberto() = tela.supportFragmentManager.findFragmentByTag("dialog") as PerfilDialog?

    private fun abre() = tela.findViewById<View>(R.id.tvNomeUsuario).performClick().let { Apoio.idle(); aberto()!! }

    private val PerfilDialog.campo get() = view!!.findViewById<EditText>(R.id.etNomePerfilDialog)

    private fun PerfilDialog.toca(botao: Int, nome: String? = null) {
        // Typing is optional: without a name, the field keeps its current text.
        nome?.let { campo.setText(it) }
        view!!.findViewById<View>(botao).performClick()
        Apoio.idle()
    }

    @Test
    fun perfil() {
        val dialogo = abre()
        assertEquals("Nome Antigo", dialogo.campo.text.toString())
        dialogo.toca(R.id.btCancelarDialog)
        assertNull(aberto())

        abre().toca(R.id.buttonAlterar, "Maria Souza")
        // A valid name updates both the Firebase profile and Usuarios/uid, where the email stays
        // empty.
        assertEquals("Maria Souza", usuario.displayName)
        assertEquals(mapOf("nome" to "Maria Souza", "email" to ""), Apoio.valor("Usuarios/${usuario.uid}"))
        assertEquals("Nome de perfil atualizado com sucesso", ShadowToast.getTextOfLatestToast())
        assertNull(aberto())
        // The Maybe emits the same signed-in user and completes.
        RxFirebaseAuth.getCurrentUser(FirebaseAuth.getInstance()).test().assertResult(usuario)

        // Closed before the update completes: the name is still saved.
        abre().apply { campo.setText("Ana Maria"); view!!.findViewById<View>(R.id.buttonAlterar).performClick() }.dismiss()
        Apoio.idle()
        assertEquals("Ana Maria", (Apoio.valor("Usuarios/${usuario.uid}") as Map<*, *>)["nome"])
    }

    /** 0, 1-5 and 21-35 characters set their error and change nothing; 6 and 20 are taken. */
    @Test
    fun tamanhoDoNome() {
        val dialogo = abre()
        for ((n, erro) in listOf(0 to "escreva", 1 to "curto", 5 to "curto", 21 to "limite", 35 to "limite")) {
            // Cleared each round so that a stale error cannot satisfy the check.
            dialogo.campo.error = null
            dialogo.toca(R.id.buttonAlterar, "x".repeat(n))
            // Each rejected name keeps the old name, writes nothing and leaves the dialog open.
            assertTrue("$n", dialogo.campo.error.contains(erro))
            assertEquals("Nome Antigo", usuario.displayName)
            assertNull(Apoio.valor("Usuarios"))
            assertNotNull(aberto())
        }
        // 6 and 20 are the shortest and longest names accepted; the second needs a fresh dialog,
        // because an accepted name closes it.
        dialogo.toca(R.id.buttonAlterar, "x".repeat(6))
        assertEquals("x".repeat(6), usuario.displayName)
        abre().toca(R.id.buttonAlterar, "y".repeat(20))
        assertEquals("y".repeat(20), usuario.displayName)
    }
}
