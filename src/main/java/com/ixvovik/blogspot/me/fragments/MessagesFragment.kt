/*
 * Shows a paged feed of messages from the Firebase Realtime Database in a RecyclerView and lets a
 * signed-in user star them. onViewCreated updates a launch counter in preferences and builds the
 * first-page query. It then calls carregaMensagens, which installs the adapter and adds child
 * listeners for the user's favorites and the newest 15 messages. Scrolling to the end builds a
 * follow-on query for carregaMaisMensagens. Star clicks update the local favorites list, the
 * user's favorites node and the message's shared starCount, which changes in a transaction. The
 * child listeners are recorded in listeners so onDestroyView can remove them and empty both lists.
 */
package com.ixvovik.blogspot.me.fragments

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.gms.ads.AdView
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Query
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.ixvovik.blogspot.me.LoginFragment
import com.ixvovik.blogspot.me.R
import com.ixvovik.blogspot.me.adapter.MensagensAdapter
import com.ixvovik.blogspot.me.extensions.Constantes
import com.ixvovik.blogspot.me.extensions.Constantes.Companion.AINDA_NAO_QUALIFICOU
import com.ixvovik.blogspot.me.extensions.admobSetup
import com.ixvovik.blogspot.me.extensions.retornaReferencia
import com.ixvovik.blogspot.me.extensions.retornaUsuarioLogado
import com.ixvovik.blogspot.me.extensions.showDialogRate
import com.ixvovik.blogspot.me.extensions.uid
import com.ixvovik.blogspot.me.model.Mensagem
import com.ixvovik.blogspot.me.preferences.PreferencesConnector
import com.ixvovik.blogspot.me.util.EndlessRecyclerViewScrollListener

/**
 * Acts as the adapter's StarClick callback, registered with setStarOnClick(this) in
 * carregaMensagens.
 */
class MessagesFragment : Fragment(), MensagensAdapter.StarClick {

    /**
     * Loaded messages in display order: the first page sits at the front with the newest first,
     * and later pages are appended at the end. The list is handed to the adapter, and each
     * listener change is followed by notifyDataSetChanged.
     */
    private val mensagemArrayList: ArrayList<Mensagem>  = ArrayList()
    /**
     * The signed-in user's favorites, matched by fbKey in starOnClick. They are filled by the
     * favorites listener and by star clicks, and also handed to the adapter.
     */
    private val mensagemFavoritasArrayList: ArrayList<Mensagem>  = ArrayList()
    private var mManager: LinearLayoutManager? = null
    /**
     * Launch counter read from and saved to preferences; it runs 1 through 11 and then wraps, as
     * traced in onViewCreated.
     */
    private var contador = 0
    /**
     * Page size for both the first query and each load-more query.
     */
    private var numeroMensagensCarregadasPorVez = 15
    /**
     * The most recent query built; onLoadMore replaces it for each new page.
     */
    private var query: Query? = null
    private var myRef: DatabaseReference? = null

    private var connected = false
    private var firstLoad = false
    private var adapter: MensagensAdapter? = null
    // Every child listener added with its query, so onDestroyView can remove them.
    private val listeners = ArrayList<Pair<Query, ChildEventListener>>()

    /**
     * Throws a NullPointerException if called while the fragment has no view, that is, before
     * onCreateView returns or after the view is destroyed.
     */
    private fun requireView(): View = view!!

    /**
     * Toggles the favorite state of the message at position, where v is the row view holding the
     * star image. A logged-out user is sent to the login screen instead.
     */
    override fun starOnClick(v: View, position: Int) {
        if (retornaUsuarioLogado() != null) {

            // SimpleDraweeView takes local drawables as res-scheme URIs with the resource id as
            // the path.
            val fullStar = Uri.Builder()
                    .scheme("res")
                    .path(R.drawable.ic_star_on.toString())
                    .build()
            val emptyStar = Uri.Builder()
                    .scheme("res")
                    .path(R.drawable.ic_star_off.toString())
                    .build()


            // position indexes mensagemArrayList directly, so it must match the adapter's position
            // in that same list.
            val mensagem = mensagemArrayList[position]
            // Need to write to both places the post is stored
            val mRefMensagens = retornaReferencia(Constantes.MENSAGENS_GERAL_REF).child(mensagem.fbKey)
            val mRefFavoritos = retornaReferencia(Constantes.MENSAGENS_FAVORITAS_REF).child(uid)
            var encontrou = false

            // A message counts as starred when any favorite has the same fbKey; equality is not
            // used because favorites are deserialized separately.
            for (mensagemF: Mensagem in mensagemFavoritasArrayList) {
                Log.d("teste", mensagemF.texto)
                if(mensagemF.fbKey==mensagem.fbKey){
                    encontrou = true
                    break
                }
            }
            if(encontrou){
                // Matches are gathered first and removed after the loop, because removing from an
                // ArrayList while a for-in loop walks it throws ConcurrentModificationException.
                // Every entry with the key is removed, duplicates included.
                val mensagensExcluidas: ArrayList<Mensagem>  = ArrayList()
                for (mensagemF: Mensagem in mensagemFavoritasArrayList) {
                    if(mensagem.fbKey==mensagemF.fbKey){
                        mensagensExcluidas.add(mensagemF)
                    }
                }
                for (mensagemExcluida: Mensagem in mensagensExcluidas) {
                    mensagemFavoritasArrayList.remove(mensagemExcluida)
                }
                // Unstar: the empty star appears only after the favorites node is deleted, while
                // the local count drops at once.
                mRefFavoritos.child(mensagem.fbKey)
                        .removeValue()
                        .addOnSuccessListener{
                            v.findViewById<SimpleDraweeView>(R.id.btStar).setImageURI(emptyStar)
                        }
                mensagem.starCount = mensagem.starCount-1
            }else{
                // Star: the count is raised before setValue, so the copy stored under favorites
                // carries the new count. The full star is shown without waiting for the write.
                mensagem.starCount = mensagem.starCount+1
                mensagemFavoritasArrayList.add(mensagem)
                mRefFavoritos.child(mensagem.fbKey)
                        .setValue(mensagem)

                v.findViewById<SimpleDraweeView>(R.id.btStar).setImageURI(fullStar)

            }
            // encontrou is true when the message was starred before this click, so the shared
            // count goes down.
            onStarClicked(mRefMensagens,encontrou)

        } else {
            getTelaLogin()
        }
    }

    /**
     * Swaps the flContent container for LoginFragment without adding the change to the back stack.
     */
    fun getTelaLogin(){
        val ft = activity!!.supportFragmentManager.beginTransaction()
        ft.replace(R.id.flContent, LoginFragment())
        ft.commit()
    }

    /**
     * Persists the launch counter under the CONTADOR key.
     */
    fun salvaContador(valorContador: Int) {
        PreferencesConnector.writeInteger(activity!!,PreferencesConnector.CONTADOR , valorContador)
    }

    /**
     * Changes starCount on the message node inside a transaction, so clicks from several clients
     * each apply to the current server value instead of overwriting one another. The client reruns
     * doTransaction when the value changed in the meantime.
     */
    private fun onStarClicked(postRef: DatabaseReference?, favoritou: Boolean) {
        postRef?.runTransaction(object : Transaction.Handler {
            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                // A node that reads as null is returned unchanged.
                val p: Mensagem = mutableData.getValue(Mensagem::class.java) ?: return Transaction.success(mutableData)

                // Unstar the post
                if (favoritou) {
                    // With favoritou true a count of 3 becomes 2; otherwise 3 becomes 4.
                    p.starCount -= 1
                } else {
                    // Star the post
                    p.starCount += 1
                }

                // Set value and report transaction success
                mutableData.value = p
                return Transaction.success(mutableData)
            }

            override fun onComplete(databaseError: DatabaseError?, committed: Boolean, dataSnapshot: DataSnapshot?) {
            }
        })
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?)
            : View? {
        return inflater.inflate(R.layout.fragment_mensagens, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.setHasFixedSize(true)

        // mManager must exist before the scroll listener is built, since the listener takes it
        // with !!.
        mManager = LinearLayoutManager(getActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.setLayoutManager(mManager)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(object : EndlessRecyclerViewScrollListener(mManager!!) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // Needs at least one loaded message, and takes the reverseTimestamp of the last
                // one in the list.
                val lastItem = mensagemArrayList[(mensagemArrayList.size) - 1].reverseTimestamp
                Log.d("teste", "Ultima Key carregada= " + mensagemArrayList[(mensagemArrayList.size) - 1].fbKey)

                // Orders by reverseTimestamp and starts at lastItem + 1.0, so the last loaded
                // message is skipped. For example, lastItem 1000.0 asks for the first 15 entries
                // from 1001.0 up.
                query = myRef?.orderByChild("reverseTimestamp")?.startAt((lastItem + 1.0))?.limitToFirst(numeroMensagensCarregadasPorVez)
                carregaMaisMensagens(query!!)
            }
        })

        // Counter cycle: a stored 0 becomes 1, and so on up to 10 becoming 11, and then 11 resets
        // to 1.
        var statusQualificacao = PreferencesConnector.readInteger(activity!!, PreferencesConnector.STATUS_QUALIFICACAO,AINDA_NAO_QUALIFICOU)
        contador = PreferencesConnector.readInteger(activity!!, PreferencesConnector.CONTADOR, 0)
        if (contador <= 10) {
            contador++
            salvaContador(contador)
        } else {
            contador = 1
            salvaContador(contador)
        }
        // The rating dialog shows on the fifth view while the app is not yet rated, then again
        // every 11 views as the counter wraps back to 5.
        if (contador == 5 && statusQualificacao == AINDA_NAO_QUALIFICOU) {
            showDialogRate(activity!!)
        }
        /*
        *  Parte do Firebase
        *
        * */
        myRef = retornaReferencia(Constantes.MENSAGENS_GERAL_REF)
        // First page: the last 15 children in the node's default key order.
        query = myRef?.limitToLast(numeroMensagensCarregadasPorVez)
        val mAdViewMensagens:AdView  = requireView().findViewById(R.id.adViewMensagens)
        admobSetup(mAdViewMensagens)

        carregaMensagens(query!!)
    }

    /**
     * Appends one follow-on page. Each child the query holds arrives through onChildAdded and goes
     * to the end of the list.
     */
    fun carregaMaisMensagens(queryArguments: Query){
        Log.d("teste", "Entrou no carregaMaisMensagens")

        listeners.add(Pair(queryArguments, queryArguments.addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildKey: String?) {

                // fbKey comes from the snapshot key, not from the stored data, and starOnClick
                // uses it to build paths.
                val mensagem = dataSnapshot.getValue(Mensagem::class.java)!!
                mensagem.fbKey = dataSnapshot.key!!

                mensagemArrayList.add(mensagem)
                Log.d("teste", "= "+mensagem.texto)

                adapter?.notifyDataSetChanged()
            }

            override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildKey: String?) {
                adapter?.notifyDataSetChanged()
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                val mensagem = dataSnapshot.getValue(Mensagem::class.java)
                // Removal finds the element through Mensagem's own equality.
                mensagemArrayList.remove(mensagem)
                adapter?.notifyDataSetChanged()
            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildKey: String?) {
                adapter?.notifyDataSetChanged()
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })))
    }
    /**
     * Must run while a view exists: it installs the adapter on the RecyclerView, then adds the
     * favorites and first-page listeners, each recorded in listeners.
     */
    fun carregaMensagens(primeiraPagina: Query) {

        adapter = MensagensAdapter(mensagemArrayList, mensagemFavoritasArrayList)
        adapter?.setStarOnClick(this)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.setAdapter(adapter)

        // Favorites live under MENSAGENS_FAVORITAS_REF, then uid, then fbKey, the same path
        // starOnClick writes and deletes.
        val favoritas = retornaReferencia(Constantes.MENSAGENS_FAVORITAS_REF).child(uid)
        listeners.add(Pair(favoritas, favoritas.addChildEventListener(object : ChildEventListener {
            // Existing favorites arrive here one by one when the listener is added; only additions
            // are tracked.
            override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildKey: String?) {
                val mensagem = dataSnapshot.getValue(Mensagem::class.java)!!

                mensagemFavoritasArrayList.add(mensagem)

            }

            override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildKey: String?) {

            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {

            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildKey: String?) {

            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })))
        listeners.add(Pair(primeiraPagina, primeiraPagina.addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildKey: String?) {

                val mensagem = dataSnapshot.getValue(Mensagem::class.java)!!
                mensagem.fbKey = dataSnapshot.key!!

                // limitToLast delivers the newest items in ascending order, so each one is put
                // first: the newest comes first, however many there are.
                mensagemArrayList.add(0, mensagem)
                firstLoad = true
                adapter?.notifyDataSetChanged()

            }

            override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildKey: String?) {
                adapter?.notifyDataSetChanged()
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                val mensagem = dataSnapshot.getValue(Mensagem::class.java)
                mensagemArrayList.remove(mensagem)
                adapter?.notifyDataSetChanged()
            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildKey: String?) {



            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })))
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The listeners go with the view, and onViewCreated adds them again to empty lists.
        for ((consulta, listener) in listeners) consulta.removeEventListener(listener)
        listeners.clear()
        mensagemArrayList.clear()
        mensagemFavoritasArrayList.clear()
    }

    /**
     * Adds a value listener on .info/connected, which the Firebase client sets to true or false as
     * its link to the server changes. This listener is not recorded in listeners.
     */
    fun netWorkStateAlertCarregaMensagens(){
        val mRefNetworkState = FirebaseDatabase.getInstance().getReference(".info/connected")

        mRefNetworkState.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val connected =  snapshot.getValue(Boolean::class.java)
                Log.d("teste","Chamou o listner da conexao")
                if(connected!!) {

                    do {

                    } while (mensagemArrayList.size == 0)

                    Log.d("teste","Entro no if, mensagens = "+mensagemArrayList.size)


                } else if(!connected  && mensagemArrayList.size ==0) {
                    println("not connected")
                    Log.d("teste","Entro no else, mensagens = "+mensagemArrayList.size)


                }else if(!connected  && mensagemArrayList.size >0){
                    Log.d("teste","Entro no segundo else")
                }
            }

            override fun onCancelled(error: DatabaseError) {
                System.err.println("Listener was cancelled")
            }
        })
    }


}
