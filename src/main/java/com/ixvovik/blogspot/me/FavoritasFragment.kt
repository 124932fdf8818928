/*
 * Lists the Mensagem records stored under Constantes.MENSAGENS_FAVORITAS_REF for the current uid
 * in a RecyclerView, and loads more pages as the list is scrolled. onViewCreated sets up the
 * layout and updates a visit counter kept in preferences. It then opens the first page with
 * limitToLast, and the scroll listener later opens further pages ordered by reverseTimestamp. Both
 * kinds of page feed one shared list that FavoritasAdapter displays, and each child listener is
 * recorded so onDestroyView can detach them and empty the list. onCreateView must run first,
 * because it sets uid before onViewCreated builds the reference.
 */
package com.ixvovik.blogspot.me

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.ads.AdView
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.ixvovik.blogspot.me.adapter.FavoritasAdapter
import com.ixvovik.blogspot.me.extensions.Constantes
import com.ixvovik.blogspot.me.extensions.Constantes.Companion.AINDA_NAO_QUALIFICOU
import com.ixvovik.blogspot.me.extensions.admobSetup
import com.ixvovik.blogspot.me.extensions.retornaReferencia
import com.ixvovik.blogspot.me.extensions.showDialogRate
import com.ixvovik.blogspot.me.model.Mensagem
import com.ixvovik.blogspot.me.preferences.PreferencesConnector
import com.ixvovik.blogspot.me.util.EndlessRecyclerViewScrollListener

import java.util.ArrayList

/**
 * A simple [Fragment] subclass.
 */
class FavoritasFragment : Fragment() {
    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var uid: String
    private var connected: Boolean = false
    /**
     * Shared by both page loaders and handed to the adapter, so additions and removals appear once
     * notifyDataSetChanged is called.
     */
    private val favoritasArrayList = ArrayList<Mensagem>()
    private var firstLoad: Boolean = false
    private var favoritasAdapter: FavoritasAdapter? = null
    private var myRef: DatabaseReference? = null
    private var mManager: LinearLayoutManager? = null
    private var query: Query? = null
    // Every child listener added with its query, so onDestroyView can remove them.
    private val listeners = ArrayList<Pair<Query, ChildEventListener>>()
    /**
     * Page size for the first load and for each later page. It is also the minimum list size
     * before paging starts.
     */
    private var numeroMensagensCarregadasPorVez = 15
    /**
     * Counter read from preferences and saved back on every onViewCreated, cycling through the
     * values 1 to 11.
     */
    private var contador: Int = 0
    /**
     * Looked up on each access, so it is null before onCreateView returns and after the view is
     * destroyed.
     */
    private val recyclerView: RecyclerView? get() = view?.findViewById(R.id.recyclerView)
    /**
     * Throws if read while the fragment has no view, so it is only used inside onViewCreated.
     */
    private val adViewMensagens: AdView get() = view!!.findViewById(R.id.adViewMensagens)

    /**
     * Stores the counter under CONTADOR so the next onViewCreated continues from it; it needs the
     * fragment attached to an activity.
     */
    fun salvaContador(valorContador: Int) {
        PreferencesConnector.writeInteger(activity!!.applicationContext, PreferencesConnector.CONTADOR, valorContador)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        uid = com.ixvovik.blogspot.me.extensions.uid
        return inflater.inflate(R.layout.fragment_mensagens, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.setHasFixedSize(true)
        mManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = mManager

        recyclerView?.addOnScrollListener(object : EndlessRecyclerViewScrollListener(mManager!!) {

            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // Paging starts only once the list holds at least one full page; with 15 per page,
                // a first load of 9 items never requests more.
                if (favoritasArrayList.size >= numeroMensagensCarregadasPorVez) {
                    val ultimoItemCarregado = favoritasArrayList[favoritasArrayList.size - 1].reverseTimestamp
                    Log.d("teste", "Ultima Key carregada= " + favoritasArrayList[favoritasArrayList.size - 1].fbKey)
                    // The next page holds the first 15 children whose reverseTimestamp is at least
                    // the last loaded value plus 1.0; for example, a last item at -1000.0 gives
                    // startAt(-999.0).
                    query = myRef?.orderByChild("reverseTimestamp")?.startAt(ultimoItemCarregado + 1.0)?.limitToFirst(numeroMensagensCarregadasPorVez)
                    carregaMaisMensagens(query!!)
                }
            }
        })

        val statusQualificacao = PreferencesConnector.readInteger(activity!!, PreferencesConnector.STATUS_QUALIFICACAO, AINDA_NAO_QUALIFICOU)
        contador = PreferencesConnector.readInteger(activity!!, PreferencesConnector.CONTADOR, 0)

        // A stored 10 becomes 11, and a stored 11 wraps to 1, so the value 5 comes up once in
        // every eleven visits.
        if (contador <= 10) {
            contador++
            salvaContador(contador)
        } else {
            contador = 1
            salvaContador(contador)
        }
        // The rating dialog appears only on the visit where the counter equals 5 and the saved
        // rating status is still AINDA_NAO_QUALIFICOU.
        if (contador == 5 && statusQualificacao == AINDA_NAO_QUALIFICOU) showDialogRate(activity!!)

        Log.d("teste", uid)
        myRef = retornaReferencia(Constantes.MENSAGENS_FAVORITAS_REF).child(uid)
        Log.d("teste", uid)
        // The first page is the last 15 children in the reference's default key order.
        query = myRef?.limitToLast(numeroMensagensCarregadasPorVez)
        admobSetup(adViewMensagens)
        carregaMensagens(query!!)
    }

    /**
     * Attaches a child listener for one later page; each child that arrives is appended after all
     * earlier items, and the whole list is redrawn.
     */
    fun carregaMaisMensagens(queryArguments: Query) {
        Log.d("teste", "Entrou no carregaMaisMensagens")
        listeners.add(Pair(queryArguments, queryArguments.addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildKey: String?) {
                // The !! throws if the child does not map to a Mensagem; the snapshot key is
                // copied into fbKey so it can be logged when the next page is requested.
                val nvMensagem = dataSnapshot.getValue(Mensagem::class.java)!!
                nvMensagem.fbKey = dataSnapshot.key!!
                favoritasArrayList.add(nvMensagem)
                Log.d("teste", "= " + nvMensagem.texto)
                favoritasAdapter?.notifyDataSetChanged()
            }

            override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildKey: String?) {
                favoritasAdapter?.notifyDataSetChanged()
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                val mensagemRemovida = dataSnapshot.getValue(Mensagem::class.java)
                // List.remove matches by Mensagem equality and drops only the first equal element,
                // if there is one.
                favoritasArrayList.remove(mensagemRemovida)
                favoritasAdapter?.notifyDataSetChanged()
            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildKey: String?) {
                favoritasAdapter?.notifyDataSetChanged()
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        })))
    }


    /**
     * Creates the adapter over the shared list and attaches it before the first-page listener, so
     * every item added by the callbacks is shown.
     */
    fun carregaMensagens(primeiraPagina: Query) {
        Log.d("teste", "Entrou no carregaMensagens")
        favoritasAdapter = FavoritasAdapter(favoritasArrayList)
        recyclerView?.adapter = favoritasAdapter

        listeners.add(Pair(primeiraPagina, primeiraPagina.addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildKey: String?) {
                val nvMensagem = dataSnapshot.getValue(Mensagem::class.java)!!
                nvMensagem.fbKey = dataSnapshot.key!!
                // limitToLast delivers the last children in ascending order, so each one is put
                // first: the last child comes first, however many there are.
                favoritasArrayList.add(0, nvMensagem)
                Log.d("teste", nvMensagem.texto)
                firstLoad = true
                if (favoritasArrayList.size > 0) {
                    favoritasAdapter?.notifyDataSetChanged()
                }
            }

            override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildKey: String?) {
                favoritasAdapter?.notifyDataSetChanged()
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                val mensagemRemovida = dataSnapshot.getValue(Mensagem::class.java)
                favoritasArrayList.remove(mensagemRemovida)
                favoritasAdapter?.notifyDataSetChanged()
                Log.d("teste", "Removido")
            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildKey: String?) {
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.d("teste", "error: " + databaseError)
            }
        })))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listeners go with the view, and onViewCreated adds them again to an empty list.
        for ((consulta, listener) in listeners) consulta.removeEventListener(listener)
        listeners.clear()
        favoritasArrayList.clear()
    }

    fun netWorkStateAlertCarregaMensagens() {
        val connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected")
        connectedRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val connected = snapshot.getValue(Boolean::class.java)
                Log.d("teste", "Chamou o listner da conexao")
                if (connected!!) {
                    while (favoritasArrayList.size == 0) {

                    }
                    Log.d("teste", "Entro no if, mensagens = " + favoritasArrayList.size)
                } else if (!(connected) && favoritasArrayList.size == 0) {
                    println("not connected")
                    Log.d("teste", "Entro no else, mensagens = " + favoritasArrayList.size)

                } else if (!(connected) && favoritasArrayList.size > 0) {
                    Log.d("teste", "Entro no segundo else")
                }
            }

            override fun onCancelled(error: DatabaseError) {
                System.err.println("Listener was cancelled")
            }
        })
    }
}
