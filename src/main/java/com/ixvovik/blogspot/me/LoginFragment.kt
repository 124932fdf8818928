/*
 * Shows a login screen with Facebook and Google buttons and turns either provider's token into a
 * Firebase sign-in. onCreate builds the Google API client, and onCreateView wires both buttons. If
 * a Facebook token with permissions already exists, onCreateView signs into Firebase at once.
 * Google results come back through onActivityResult under RC_SIGN_IN, which also forwards every
 * result to the Facebook callback manager. A successful Firebase sign-in swaps this fragment for
 * MessagesFragment and opens the profile dialog when the user has no display name. onStop and
 * onDestroy release the client from the activity's auto-management.
 */
package com.ixvovik.blogspot.me

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.pritenor.rxfirebase2.auth.RxFirebaseAuth
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.ixvovik.blogspot.me.dialogs.PerfilDialog
import com.ixvovik.blogspot.me.extensions.Constantes
import com.ixvovik.blogspot.me.extensions.showProgressDialog
import com.ixvovik.blogspot.me.extensions.toastError
import com.ixvovik.blogspot.me.extensions.toastSuccess
import com.ixvovik.blogspot.me.extensions.toastWarning
import com.ixvovik.blogspot.me.fragments.MessagesFragment

import io.reactivex.functions.Consumer

class LoginFragment : Fragment(), GoogleApiClient.OnConnectionFailedListener {
	private var mAuth: FirebaseAuth? = null
	/**
	 * Links the intent started in signIn to the check in onActivityResult; results with any other
	 * request code skip the Google branch.
	 */
	private val RC_SIGN_IN = 332
	private var mGoogleApiClient: GoogleApiClient? = null
	private var callbackManager: CallbackManager? = null
	/**
	 * Set in onCreateView; the click handler and both Firebase callbacks use it, so they must not
	 * run before the view exists.
	 */
	private lateinit var mProgressBar: ProgressBar

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		mAuth = FirebaseAuth.getInstance()
		// googleSignSetup builds the client from activity; if activity is null here,
		// mGoogleApiClient stays null.
		googleSignSetup()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_login, container, false)
		// A new manager is made per view, before registerCallback, and onActivityResult feeds
		// results into whichever one is current.
		callbackManager = CallbackManager.Factory.create()
		val btnFacebook = view.findViewById<LoginButton>(R.id.facebook_login_button)
		val btnGoogle = view.findViewById<SignInButton>(R.id.google_login_button)
		// The label is replaced through the button's first child, so this cast throws if that
		// child is not a TextView.
		var tvGoogleSignButton = btnGoogle.getChildAt(0) as TextView
		mProgressBar = view.findViewById<ProgressBar>(R.id.progressBar)

		tvGoogleSignButton.text = "Continuar com o Google"
		btnFacebook.setReadPermissions("email", "public_profile")
		btnFacebook.setFragment(this)

		// Runs each time the view is created, so a saved Facebook session signs into Firebase
		// without a click.
		if (isLoggedIn()) {
			val accessToken = AccessToken.getCurrentAccessToken()
			handleFacebookAccessToken(accessToken)
		}
		// Callback registration
		btnFacebook.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
			override fun onSuccess(loginResult: LoginResult) {
				handleFacebookAccessToken(loginResult.accessToken)

				activity?.let {
					toastSuccess(it, "Login efetuado com sucesso")
				}
			}

			override fun onCancel() {
				activity?.let {
					toastWarning(it, "Login cancelado")
				}
			}

			override fun onError(exception: FacebookException) {
				activity?.let {
					toastError(it, "Falha na internet, tente novamente")
				}
			}
		})
		btnGoogle.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				// The spinner is hidden again by the Google failure branch and by either outcome
				// of firebaseAuthWithGoogle.
				mProgressBar.showProgressDialog(true)
				signIn()
			}
		})
		return view
	}

	private fun signIn() {
		val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
		startActivityForResult(signInIntent, RC_SIGN_IN)
	}

	override fun onConnectionFailed(connectionResult: ConnectionResult) {
		//nothing here - google
	}

	private fun isLoggedIn(): Boolean {
		val accessToken = AccessToken.getCurrentAccessToken()
		// A token with an empty permission set counts as logged out.
		return accessToken != null && !accessToken.permissions.isEmpty()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Pass the activity result to the login button.
		if (callbackManager != null)
			// Forwarded for every request code so the Facebook button receives its own login
			// result; the Google code is checked separately below.
			callbackManager!!.onActivityResult(requestCode, resultCode, data)
		if (requestCode == RC_SIGN_IN) {
			val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
			if (result.isSuccess) {
				// Google Sign-In was successful, authenticate with Firebase
				val account = result.signInAccount!!
				firebaseAuthWithGoogle(account)
				Log.d("teste", "Logou com o google")
			} else {
				// Google Sign-In failed, update UI appropriately
				Log.d("teste", "Falhou login com o google, erro= ${result.status}")
				mProgressBar.showProgressDialog(false)

				activity?.let {
					toastError(it, "Falha no login, erro: ${result.status}")
				}
			}
		}
	}

	private fun handleFacebookAccessToken(token: AccessToken) {
		Log.d(Constantes.TAG, "chamou o handle Facebook Access$token")
		val credential = FacebookAuthProvider.getCredential(token.token)

		mAuth?.let {
			val authSingle = RxFirebaseAuth.signInWithCredential(it, credential)
			// Success and error are each handled by a Consumer. Inside the success one, it is the
			// signed-in user, not the FirebaseAuth instance.
			authSingle.subscribe(
					Consumer {
						// A missing or empty display name opens the profile dialog. The messages
						// screen opens either way.
						if (it.displayName.isNullOrEmpty()) {
							showPerfilDialog()
						}
						getTelaMensagens()

					}, Consumer { error ->
				mProgressBar.showProgressDialog(false)
				activity?.let {
					toastError(it, error.toString())
				}
			})
		}
	}

	private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
		Log.d("teste", "firebaseAuthWithGoogle: " + acct.id)

		// Only the ID token is passed and the access token is null; this needs requestIdToken in
		// googleSignSetup.
		val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
		mAuth?.let {
			val authSingle = RxFirebaseAuth.signInWithCredential(it, credential)
			authSingle.subscribe(
					Consumer {
						mProgressBar.showProgressDialog(false)

						activity?.let {
							toastSuccess(it, "Login efetuado com sucesso")
						}

						// The messages screen is swapped in before the profile dialog is shown, so
						// the dialog appears over the new screen.
						getTelaMensagens()

						if (it.displayName.isNullOrEmpty()) {
							showPerfilDialog()
						}

					}, Consumer { error ->
				mProgressBar.showProgressDialog(false)

				activity?.let {
					toastError(it, error.toString())
				}
			})
		}
	}

	private fun getTelaMensagens() {
		activity?.let {
			// Replaces whatever sits in flContent, which takes this fragment off screen; nothing
			// happens if the fragment is detached.
			val transaction = it.supportFragmentManager?.beginTransaction()
			val messagesFragment = MessagesFragment()
			transaction?.replace(R.id.flContent, messagesFragment)?.commit()
		}
	}

	private fun googleSignSetup() {
		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(getString(R.string.default_web_client_id))
				.requestEmail()
				.build()

		// Build a GoogleApiClient with access to the Google Sign-In API and the
		// options specified by gso.
		if (mGoogleApiClient == null || mGoogleApiClient?.isConnected!! == false) {
			// An exception from the builder is only printed, and mGoogleApiClient keeps its
			// previous value.
			try {
				mGoogleApiClient = activity?.let {
					GoogleApiClient.Builder(it)
							.enableAutoManage(activity!!, this)
							.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
							.build()
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

	override fun onStop() {
		super.onStop()

		if (mGoogleApiClient != null) {
			// Auto-manage is released and the client disconnected only when it is connected; an
			// unconnected client is left for onDestroy.
			if (mGoogleApiClient?.isConnected!!) {
				if (activity != null && mGoogleApiClient != null) {
					mGoogleApiClient?.stopAutoManage(activity!!)
				}
				mGoogleApiClient?.disconnect()
			}
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// onStop releases auto-manage only from a connected client. It is released here in any
		// case, so the next login screen in this activity can enable it again.
		activity?.let { mGoogleApiClient?.stopAutoManage(it) }
	}

	private fun showPerfilDialog() {
		val dialog = PerfilDialog.newInstance()
		// Shown on the activity's fragment manager under the tag "dialog", so it does not depend
		// on this fragment staying attached.
		dialog.show(activity?.supportFragmentManager, "dialog")
	}
}
