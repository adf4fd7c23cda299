/*
 * Shows one message as a page: a title, an optional link, an optional photo loaded from its URL,
 * and the body text. A tap on the photo opens it in a gallery. The one-argument constructor stores
 * the message in the arguments. onCreateView inflates the layout into mView, and onActivityCreated
 * then calls controles to fill the views. Any exception there is logged instead of crashing the
 * screen.
 */
package br.com.jalvetec.pg_promotores.principal.mensagem

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.Mobile_Mensagem
import br.com.jalvetec.pg_promotores.util.CarregaImagemDaUrl
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util

@SuppressLint("ValidFragment")
class FragmentoMensagem() : Fragment(), View.OnClickListener {
    /**
     * Set in onCreateView; controles relies on the fragment lifecycle running that before
     * onActivityCreated.
     */
    lateinit var mView: View

    // The message travels in the arguments, which the system keeps when it rebuilds the page
    // with the empty constructor after a rotation or a restore.
    constructor(mobile_Mensagem: Mobile_Mensagem) : this() {
        arguments = Bundle().apply { putSerializable("mobile_Mensagem", mobile_Mensagem) }
    }

    /**
     * Read from the arguments on every access, so an instance built with the empty constructor and
     * no arguments throws here.
     */
    val mobile_Mensagem: Mobile_Mensagem
        get() = arguments!!.getSerializable("mobile_Mensagem") as Mobile_Mensagem

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.layout_fragmento_mensagem, container, false)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            controles()
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, this.context!!.javaClass, e, true)
        }
    }

    private fun controles() {
        val txt_title: TextView = mView.findViewById(R.id.txt_title)
        val txt_link: TextView = mView.findViewById(R.id.txt_link)
        val txt_msg: TextView = mView.findViewById(R.id.txt_mensagem)
        val img_mensagem: ImageView = mView.findViewById(R.id.img_mensagem)

        txt_title.text = mobile_Mensagem.tituloMobileMensagem
        // The link view is only made visible when there is text; otherwise it keeps the visibility
        // the layout gives it.
        if (!mobile_Mensagem.linkMobileMensagem.isNullOrEmpty()) {
            txt_link.text = mobile_Mensagem.linkMobileMensagem
            txt_link.visibility = View.VISIBLE
        }
        if (!mobile_Mensagem.fotoMobileMensagem.isNullOrEmpty()) {
            img_mensagem.visibility = View.VISIBLE
            CarregaImagemDaUrl.carregaImagen_url(context!!, img_mensagem,
                    mobile_Mensagem.fotoMobileMensagem!!)
            // The listener is only attached when a photo URL exists, so the non-null assertion in
            // onClick holds for this view.
            img_mensagem.setOnClickListener(this)
        } else {
            img_mensagem.visibility = View.GONE
        }
        txt_msg.text = mobile_Mensagem.desMobileMensagem
    }

    override fun onClick(v: View) {
        try {
            when (v) {
                // Compares the clicked view with the image found by id; any other view matches no
                // branch and does nothing.
                view!!.findViewById<ImageView>(R.id.img_mensagem) -> {
                    Util.showImageGallery(context!!, mobile_Mensagem.fotoMobileMensagem!!, v)
                }
            }

        } catch (e: Exception) {
            LogTrace.logCatch(context!!, this.context!!.javaClass, e, true)
        }

    }
}
