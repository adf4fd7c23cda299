/*
 * Turns a list of AtendimentoChamadoDetalhe messages into a chat-style RecyclerView. Each message
 * gets a "send" or "received" row layout, chosen by comparing its codPessoa with that of the login
 * from Login().retornar. getItemViewType picks the layout, onCreateViewHolder inflates it, and
 * onBindViewHolder fills in the text, a split date, the sender name and an attachment icon. Image
 * attachments get a click listener that opens their url through Util.showImageGallery. Exceptions
 * in type selection, binding and clicks go to LogTrace.logCatch instead of propagating.
 */
package br.com.jalvetec.pg_promotores.recycle

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamadoDetalhe
import br.com.jalvetec.pg_promotores.regras.model.Login
import br.com.jalvetec.pg_promotores.util.CarregaImagemDaUrl
import br.com.jalvetec.pg_promotores.util.FormataData
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import java.text.SimpleDateFormat
import java.util.Date

class RecycleChamadoDetalhe(private val mContext: Context,
                            private val mLista: ArrayList<AtendimentoChamadoDetalhe>) : RecyclerView.Adapter<RecycleChamadoDetalhe.ViewHolder>() {

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder; any value other than
     * VIEW_TYPE_MESSAGE_SENT inflates the received layout.
     */
    private val VIEW_TYPE_MESSAGE_SENT = 1
    private val VIEW_TYPE_MESSAGE_RECEIVED = 2

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val mView : View

        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            mView = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycle_chamado_send, viewGroup, false)
        } else {
            mView = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycle_chamado_received, viewGroup, false)
        }

        return ViewHolder(mView)
    }

    override fun getItemViewType(position: Int): Int {
        try {
            val item = mLista[position]

            // The login is read again for every row; if it is null, the !! throws and the catch
            // falls through to the sent type.
            val login = Login().retornar(mContext)
            return if (item.codPessoa == login!!.codPessoa) //Mensagem do próprio usuário é enviada, senão é recebida
                VIEW_TYPE_MESSAGE_SENT
            else
                VIEW_TYPE_MESSAGE_RECEIVED
        } catch (e: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, e, true)
        }

        // Reached only after an exception, so a failed lookup shows the row with the sent layout.
        return VIEW_TYPE_MESSAGE_SENT
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val item: AtendimentoChamadoDetalhe = mLista[position]

            val data = StringBuilder()

            // The same formatter parses item.data and then re-formats the Date, so the string
            // handed to FormataData.getCalendar always follows this pattern.
            val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd kk:mm:ss")
            val dateFormatada: Date? = item.data?.let { format.parse(it) }

            // A null data makes the row throw into the catch below, which logs it and leaves the
            // rest of this row unbound.
            if (dateFormatada == null) {
                throw NullPointerException("null cannot be cast to non-null type java.util.Date")
            }

            //Formatando data:
            val dia = FormataData.get(FormataData.getCalendar(format.format(dateFormatada), FormataData.SQL_2), FormataData.Dia)
            val mes = FormataData.get(FormataData.getCalendar(format.format(dateFormatada), FormataData.SQL_2), FormataData.MesNome)
            val ano = FormataData.get(FormataData.getCalendar(format.format(dateFormatada), FormataData.SQL_2), FormataData.Ano)
            val hora = FormataData.get(FormataData.getCalendar(format.format(dateFormatada), FormataData.SQL_2), FormataData.HoraMin)
            //Formatando data:----------

            data.append(String.format("%s", item.descricao))

            holder.mensagem.text = data.toString()
            holder.hora.text = hora
            // Month name, day and year are stacked on three lines by the <br/> tags, while the
            // time goes into its own hora view.
            holder.data.text = HtmlCompat.fromHtml(String.format("%s<br/>%s<br/>%s", mes, dia, ano), HtmlCompat.FROM_HTML_MODE_COMPACT)

            val login = Login().retornar(mContext)
            // The name shows only for other people's messages, and its text is cleared for the
            // user's own messages, so a recycled holder never shows a stale name.
            holder.nome.visibility = if (login!!.codPessoa != item.codPessoa) View.VISIBLE else View.GONE
            holder.nome.text = if (login.codPessoa != item.codPessoa) item.nomPessoa else ""

            // Matching against the lists is exact and case-sensitive; for example "JPG" matches
            // none of the branches, and the view stays visible with whatever drawable it already
            // had.
            if (item.tipoAnexo != null && item.tipoAnexo!!.isNotEmpty()) {
                holder.imgAttach.visibility = View.VISIBLE

                val extensaoImg: ArrayList<String> = arrayListOf("jpeg", "jpg", "png")
                val extensaoXls: ArrayList<String> = arrayListOf("xlsx", "xls")
                val extensaoDoc: ArrayList<String> = arrayListOf("docx", "doc")
                val extensaoPdf: ArrayList<String> = arrayListOf("pdf")

                when {
                    // Only image types load from the url and get a click listener; the other
                    // branches just set a fixed icon.
                    extensaoImg.contains(item.tipoAnexo.toString()) -> {
                        CarregaImagemDaUrl.carregaImagen_url(mContext, holder.imgAttach, item.url!!)
                        holder.imgAttach.setOnClickListener(onClickListenerAbrir(position, holder.imgAttach))
                    }

                    extensaoXls.contains(item.tipoAnexo.toString()) -> {
                        holder.imgAttach.setImageDrawable(mContext.resources.getDrawable(R.drawable.ic_excel))
                    }

                    extensaoDoc.contains(item.tipoAnexo.toString()) -> {
                        holder.imgAttach.setImageDrawable(mContext.resources.getDrawable(R.drawable.ic_word))
                    }

                    extensaoPdf.contains(item.tipoAnexo.toString()) -> {
                        holder.imgAttach.setImageDrawable(mContext.resources.getDrawable(R.drawable.ic_pdf_preto))
                    }
                }
            } else {
                // Without an attachment, the drawable and listener are reset so that a recycled
                // holder loses the previous item's attachment.
                holder.imgAttach.visibility = View.GONE
                holder.imgAttach.setImageDrawable(null)
                holder.imgAttach.setOnClickListener(null)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(mContext, mContext.javaClass, e, true)
        }
    }

    /**
     * The listener captures the position at bind time and reads mLista[position].url only when
     * clicked.
     */
    private fun onClickListenerAbrir(position: Int, attachView: View): View.OnClickListener {
        return object : View.OnClickListener {

            override fun onClick(view: View) {
                try {
                    // Disabled to block repeated taps while the gallery opens; within this adapter
                    // it is made clickable again only when opening throws.
                    attachView.isClickable = false
                    Util.showImageGallery(view.context, mLista[position].url!!, attachView)
                } catch (e: Exception) {
                    attachView.isClickable = true
                    LogTrace.logCatch(view.context, view.context.javaClass, e, true)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mLista.size
    }

    /**
     * The same holder serves both inflated layouts, so each layout must contain all five of these
     * ids.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal var nome: TextView = v.findViewById(R.id.nome)
        internal var mensagem: TextView = v.findViewById(R.id.mensagem)
        internal var data: TextView = v.findViewById(R.id.data)
        internal var hora: TextView = v.findViewById(R.id.hora)

        internal var imgAttach: ImageView = v.findViewById(R.id.imgattach)
    }
}
