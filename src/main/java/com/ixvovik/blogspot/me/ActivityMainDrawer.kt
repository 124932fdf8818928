/*
 * Runs the app's main screen: a navigation drawer, a bottom tab bar and a content frame whose
 * fragment the getTela methods swap. onCreate wires the toolbar, drawer toggle, drawer header
 * views and tab listeners. It also builds a Firebase auth listener that rewrites the header for
 * the signed-in or signed-out state, then reads the stored rating status and launch counter and
 * runs rateConfig. The auth listener is added in onStart and removed in onStop, so the header only
 * follows auth changes while the activity is visible. Drawer choices go through selectDrawerItem,
 * which opens dialogs, activities or intents and then closes the drawer.
 */
package com.ixvovik.blogspot.me

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.text.Spanned
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.facebook.CallbackManager
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.login.LoginManager
import com.google.android.gms.ads.AdView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.ixvovik.blogspot.me.dialogs.FacebookTutorialDialog
import com.ixvovik.blogspot.me.dialogs.MandarMensagemDialog
import com.ixvovik.blogspot.me.dialogs.MandarSugestaoDialog
import com.ixvovik.blogspot.me.dialogs.PerfilDialog
import com.ixvovik.blogspot.me.extensions.Constantes
import com.ixvovik.blogspot.me.extensions.retornaUsuarioLogado
import com.ixvovik.blogspot.me.extensions.showDialogRate
import com.ixvovik.blogspot.me.fragments.MessagesFragment
import com.ixvovik.blogspot.me.preferences.PreferencesConnector
import com.ixvovik.blogspot.me.util.TypefaceSpan
import com.roughike.bottombar.BottomBar
import com.roughike.bottombar.OnTabReselectListener
import com.roughike.bottombar.OnTabSelectListener

class ActivityMainDrawer : AppCompatActivity() {

    private var toolbar: Toolbar? = null
    private lateinit var nomeUsuario: TextView
    private lateinit var fotoPerfil: SimpleDraweeView
    private lateinit var sair: TextView
    private lateinit var headerLayout: View
    private lateinit var mAuth: FirebaseAuth
    private var mDrawer: DrawerLayout? = null
    private var mAuthListener: FirebaseAuth.AuthStateListener? = null
    private var user: FirebaseUser? = null
    /**
     * Request code that onActivityResult matches before it treats a result as a completed sign-in.
     */
    private val RC_SIGN_IN = 9001
    private var nvDrawer: NavigationView? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    var mProgressDialog: ProgressDialog? = null
    var callbackManager: CallbackManager? = null
    /**
     * Read once in onCreate and never written by this class, so a rating saved elsewhere only
     * takes effect on the next onCreate.
     */
    private var statusQualificacao = 0
    /**
     * Launch counter persisted under PreferencesConnector.CONTADOR; it is read in onCreate with
     * default 0 and advanced once per onCreate through rateConfig.
     */
    private var contador = 0

    fun salvaContador(valorContador: Int) {
        PreferencesConnector.writeInteger(this, PreferencesConnector.CONTADOR, valorContador)
    }

    /**
     * Increments the counter while it is at most 16 and otherwise wraps it to 1, writing the new
     * value each time. Starting from 0, successive calls give 1, 2, …, 17, then 1 again, so the
     * counter cycles through 17 values.
     */
    fun controladorDeQualificacao() {
        if (contador <= 16) {
            contador += 1
            salvaContador(contador)
        } else {
            contador = 1
            salvaContador(contador)
        }
    }

    /**
     * Advances the counter first, then checks the new value. The first onCreate moves 0 to 1 with
     * no prompt, and the third reaches 3 and may prompt. Within each 17-step cycle, five values
     * (3, 6, 9, 12, 15) are eligible.
     */
    fun rateConfig() {
        controladorDeQualificacao()
        if (contador == 3 || contador == 6 ||
                contador == 9 || contador == 12 || contador == 15) {
            // Skips the prompt unless the stored status equals Constantes.AINDA_NAO_QUALIFICOU.
            // With no stored value, the status read in onCreate defaults to that value.
            if (statusQualificacao == Constantes.AINDA_NAO_QUALIFICOU) {
                showDialogRate(this@ActivityMainDrawer)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must be assigned before setupDrawerToggle runs, because the toggle constructor receives
        // this reference.
        toolbar = findViewById(R.id.tb)

        // A second toolbar, distinct from the one given to the drawer toggle, becomes the support
        // action bar that shows the styled title.
        val toolBar = findViewById<Toolbar>(R.id.top_toolbar)
        setSupportActionBar(toolBar)

        val appName = getString(R.string.app_name)
        val spannableTitle = SpannableString(appName)
        // The span covers the whole title, from index 0 to its length, so every character uses the
        // custom typeface.
        spannableTitle.setSpan(
                TypefaceSpan(this, "RobotoCondensed-BoldItalic.ttf"), 0, spannableTitle.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (supportActionBar != null) {
            supportActionBar!!.title = spannableTitle
        }

        // Setup drawer view
        mDrawer = findViewById(R.id.drawer_layout)
        // Called only after mDrawer and toolbar are set, since the toggle captures both when it is
        // built.
        drawerToggle = setupDrawerToggle()

        // Tie DrawerLayout events to the ActionBarToggle
        mDrawer?.addDrawerListener(drawerToggle!!)

        nvDrawer = findViewById(R.id.nvView)
        setupDrawerContent(nvDrawer!!)

        // The header is inflated at runtime, so its child views must be looked up on headerLayout
        // rather than through the activity's findViewById.
        headerLayout = findViewById<NavigationView>(R.id.nvView).inflateHeaderView(R.layout.nav_header_main)
        nomeUsuario = headerLayout.findViewById(R.id.tvNomeUsuario)
        fotoPerfil = headerLayout.findViewById(R.id.ivImagemPerfil)
        sair = headerLayout.findViewById(R.id.tvSair)

        val bottomBar = findViewById<BottomBar>(R.id.bottomBar)
        // Reselecting the messages tab replaces the content with a new MessagesFragment, which
        // reloads it.
        bottomBar.setOnTabReselectListener { tabId ->
            if (tabId == R.id.tab_todas_mensagens) {
                getTelaMensagens()
            }
        }

        // Any tab other than messages shows favorites when retornaUsuarioLogado returns non-null
        // and shows the login screen otherwise.
        bottomBar.setOnTabSelectListener { tabId ->
            when (tabId) {
                R.id.tab_todas_mensagens -> getTelaMensagens()
                else -> if (retornaUsuarioLogado() != null) {
                    getTelaFavoritas()
                } else {
                    getTelaLogin()
                }
            }
        }
        mAuth = FirebaseAuth.getInstance()
        // Invoked on auth changes once registered in onStart, which also runs it right away with
        // the current state. It replaces the header text and click handlers each time, so the last
        // state wins.
        mAuthListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            user = firebaseAuth.currentUser
            if (user != null) {
                // User is signed in
                Log.d("TAG", "onAuthStateChanged:signed_in:" + user?.uid)
                nomeUsuario.text = user?.displayName
                sair.text = "Sair"
                sair.setOnClickListener { signOut() }
                nomeUsuario.setOnClickListener { PerfilDialog.newInstance().show(supportFragmentManager, "dialog") }

            } else {
                // User is signed out
                Log.d("TAG", "onAuthStateChanged:signed_out")
                nomeUsuario.text = "Entrar"
                sair.text = ""
                // The label is checked at click time. It is "Entrar" right after this branch runs,
                // so a click opens login and closes the drawer; the profile dialog opens only if
                // the text has changed since.
                nomeUsuario.setOnClickListener {
                    if (nomeUsuario.text.toString() == "Entrar") {
                        getTelaLogin()
                        mDrawer?.closeDrawer(GravityCompat.START, true)
                    } else {
                        showPerfilDialog()
                    }
                }
            }
        }
        // Both values must be loaded before rateConfig, which reads and updates them.
        statusQualificacao = PreferencesConnector.readInteger(applicationContext,
                PreferencesConnector.STATUS_QUALIFICACAO, Constantes.AINDA_NAO_QUALIFICOU)
        contador = PreferencesConnector.readInteger(applicationContext, PreferencesConnector.CONTADOR, 0)

        rateConfig()

    }

    /**
     * The dialog is created lazily on first use and reused afterwards, so the message and
     * indeterminate flag are set only once.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog!!.setMessage("Carrregando mensagens...")
            mProgressDialog!!.isIndeterminate = true
        }
        mProgressDialog!!.show()
    }

    fun hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            // Dismissed, so its window does not outlive the activity; showProgressDialog can show
            // the same instance again.
            mProgressDialog!!.dismiss()
        }
    }

    private fun hideAd() {
        // The view changes are posted to the UI thread, so callers on other threads can use this.
        // Each lookup is null-safe when the ad view is absent from the current layout.
        runOnUiThread {
            findViewById<AdView>(R.id.adViewMensagens)?.isEnabled = false
            findViewById<AdView>(R.id.adViewMensagens)?.visibility = View.GONE
        }
    }

    /**
     * Ends both the Firebase and the Facebook login sessions. The Firebase sign-out fires the auth
     * listener, which resets the header to its signed-out state.
     */
    fun signOut() {
        FirebaseAuth.getInstance().signOut()
        LoginManager.getInstance().logOut()
    }

    fun showPerfilDialog() {
        PerfilDialog.newInstance().show(supportFragmentManager, "dialog")
    }

    private fun showFacebookTutorialDialog() {
        FacebookTutorialDialog.newInstance().show(supportFragmentManager, "dialog")
    }

    /**
     * Skips showing the dialog while the activity is finishing, when a fragment transaction could
     * fail.
     */
    fun showSugestaoDialog() {
        if (!isFinishing) {
            MandarSugestaoDialog().show(supportFragmentManager, "dialog")
        }
    }

    /**
     * Each getTela method replaces whatever sits in flContent with a new fragment instance.
     * Nothing is added to the back stack, so Back does not return to the previous screen.
     */
    fun getTelaMensagens() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.flContent, MessagesFragment())
        fragmentTransaction.commit()
    }

    fun getTelaImagens() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.flContent, ImagensFragments())
        fragmentTransaction.commit()
    }

    fun getTelaFavoritas() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.flContent, FavoritasFragment())
        fragmentTransaction.commit()
    }

    fun getTelaLogin() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.flContent, LoginFragment())
        fragmentTransaction.commit()
    }

    fun showDialogMandarMensagem() {
        if (!isFinishing) {
            MandarMensagemDialog().show(supportFragmentManager, "dialog")
        }
    }

    /**
     * The home button opens the drawer directly. Other items go to the toggle first and then to
     * the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            mDrawer?.openDrawer(GravityCompat.START)
            true
        } else if (drawerToggle!!.onOptionsItemSelected(item)) {
            true
        } else super.onOptionsItemSelected(item)
    }

    private fun setupDrawerContent(navigationView: NavigationView) {
        // Returning true tells NavigationView the item was handled and may be shown as selected.
        navigationView.setNavigationItemSelectedListener { menuItem ->
            selectDrawerItem(menuItem)
            true
        }
    }

    fun selectDrawerItem(menuItem: MenuItem) {
        when (menuItem.itemId) {
            R.id.nav_mandar_duvidas -> showSugestaoDialog()
            // The full message activity opens only when the checkbox preference is true and a user
            // is logged in. Otherwise the message dialog is shown.
            R.id.nav_mande_sua_mensagem -> {
                val u = retornaUsuarioLogado()
                if (PreferencesConnector.readBoolean(this, PreferencesConnector.CHECKBOX_MANDAR_MENSAGEM, false) &&
                        u != null) {
                    startActivity(Intent(this, MandarMensagemActivity::class.java))
                } else {
                    showDialogMandarMensagem()
                }
            }
            R.id.nav_indicar -> {
                // Shares the store link as plain text through a chooser, so the user picks the
                // target app.
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                share.putExtra(Intent.EXTRA_TEXT,
                        "market://details?id=com.ixvovik.blogspot.me")
                startActivity(Intent.createChooser(share, "Indicar via"))
            }
            R.id.nav_mais_apps -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://play.google.com/store/apps/developer?id=Dev+Exemplo")
                startActivity(intent)
            }
            R.id.nav_rate -> showDialogRate(this@ActivityMainDrawer)
            R.id.nav_tutorial_facebook -> showFacebookTutorialDialog()
            R.id.nav_privacidade -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("http://blog.example/2018/10/politica-de-privacidade-do-aplicativo.html")
                startActivity(intent)
            }
            R.id.nav_sobre -> {
                // A plain Dialog built from the about layout; it is not a DialogFragment, so it is
                // not restored after a configuration change.
                val dialog = Dialog(this)
                dialog.setContentView(R.layout.dialog_sobre)
                dialog.setTitle("Mensagens Engraçadas")
                dialog.show()
            }

        }

        // Highlight the selected item
        menuItem.isChecked = true
        // Set action bar title
        title = menuItem.title
        // Close the navigation drawer
        mDrawer?.closeDrawers()
    }

    //region Customized Drawer Toggle
    private fun setupDrawerToggle(): ActionBarDrawerToggle {
        // NOTE: Make sure you pass in a valid toolbar reference.  ActionBarDrawToggle() does not require it
        // and will not render the hamburger icon without it.
        return ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.drawer_open, R.string.drawer_close)
    }

    /**
     * Syncing here brings the hamburger icon in line with the drawer's open or closed state once
     * the state has been restored.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle?.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Pass any configuration change to the drawer toggles
        drawerToggle?.onConfigurationChanged(newConfig)
    }
    //endregion

    public override fun onStart() {
        super.onStart()
        // The listener is created in onCreate, so it is non-null here. Pairing this with onStop
        // keeps it from firing while the activity is stopped.
        mAuth.addAuthStateListener(mAuthListener!!)
    }

    public override fun onStop() {
        super.onStop()
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener!!)
        }
    }

    private fun signIn() {
        getTelaLogin()
    }


    /**
     * Acts only on RC_SIGN_IN with RESULT_OK. It shows the profile dialog, swaps the content back
     * to the messages list and shows a success toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {

                val u = retornaUsuarioLogado()
                val nome = u?.displayName ?: ""
                Log.d("teste", "uid= " + u?.uid)
                Log.d("teste", "email= " + u?.email)

                if (nome != "") {
                    showPerfilDialog()
                } else {
                    showPerfilDialog()
                }
                // The fragment is created by reflection; any exception is printed and yields null.
                val fragment: Fragment? = try {
                    MessagesFragment::class.java.newInstance()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                supportFragmentManager.beginTransaction().replace(R.id.flContent, fragment!!).commit()
                Toast.makeText(this, "O login efetuado com sucesso", Toast.LENGTH_SHORT).show()
            }
        }

    }

}
