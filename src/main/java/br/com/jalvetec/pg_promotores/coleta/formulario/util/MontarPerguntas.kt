/*
 * Builds at runtime the view for one form question. The result is a vertical LinearLayout holding
 * a header row (question text plus an optional reference image) and an answer widget. The widget
 * is chosen by the form type and by the subtype of the first entry in formulario.perguntas: an
 * EditText set up per text subtype, a single photo preview, a horizontal photo list with a camera
 * or gallery button, or a selection list. Callers chain get(), then context, enum and formulario
 * on the Montar builder, then construir(), which creates an instance and calls build(). Most
 * pieces read perguntas[0], so the form needs at least one question. The EditText made for a text
 * question is kept in the companion's edtResposta, which all instances share.
 */
package br.com.jalvetec.pg_promotores.coleta.formulario.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.coleta.formulario.ActivityColetaFormulario
import br.com.jalvetec.pg_promotores.coleta.formulario.recycle.RecycleFormularioSelecao
import br.com.jalvetec.pg_promotores.recycle.RecycleFotoFormulario
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import br.com.jalvetec.pg_promotores.util.Alerta
import br.com.jalvetec.pg_promotores.util.CarregaImagemDaUrl
import br.com.jalvetec.pg_promotores.util.DataDialogFormulario
import br.com.jalvetec.pg_promotores.util.EnumTipo
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.MaskEditUtil
import br.com.jalvetec.pg_promotores.util.SupportImagem
import br.com.jalvetec.pg_promotores.util.TextWatcherFormatPercentual
import br.com.jalvetec.pg_promotores.util.TextWatcherFormaterFormulario
import br.com.jalvetec.pg_promotores.util.Util

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.File

import kotlin.math.roundToInt

//Monta a view com a ordem definida no tipo em formulário
class MontarPerguntas private constructor(montar: Montar) : View.OnClickListener {
    /**
     * Copied from the builder and never validated, so a missing value only fails later, at one of
     * the many !! uses.
     */
    private val context: Context?
    private val tipo: EnumTipo?
    private val formulario: Formulario?
    private var mLinearPrincipal: LinearLayout? = null
    private var pView: View? = null

    init {
        context = montar.context
        tipo = montar.enum
        formulario = montar.formulario
    }

    /**
     * Creates the root, then lets the matching branch attach a question container to it. A type
     * other than TEXT, PHOTO or SELECT, or a photo subtype with no branch, returns the root with
     * no children.
     */
    fun build(): View {
        mLinearPrincipal = LinearLayout(context)
        mLinearPrincipal!!.orientation = LinearLayout.VERTICAL
        // Full width, wrap height, weight 1, margins 10, 10, 10, 90 in pixels.
        mLinearPrincipal!!.layoutParams = getParans(true, LinearLayout.LayoutParams.WRAP_CONTENT)
        var ll: LinearLayout
        var tipoPhoto: EnumTipo.EnumTipoPhoto
        when (tipo) {
            EnumTipo.TEXT -> {
                ll = setLinear(true, formulario!!)
                // The subtype text is upper-cased and then looked up by constant name, e.g.
                // "preco" becomes "PRECO", which is EnumTipoText.PRECO. A name with no matching
                // constant makes valueOf throw IllegalArgumentException.
                val tipoText = EnumTipo.EnumTipoText.valueOf(formulario.perguntas!![0].tipoSubPergunta.toString().uppercase())
                ll.addView(getEditText(tipoText))
            }
            EnumTipo.PHOTO -> {
                tipoPhoto = EnumTipo.EnumTipoPhoto.valueOf(formulario!!.perguntas!![0].tipoSubPergunta.toString().uppercase())
                when (tipoPhoto) {
                    // Camera and gallery single photos share the same preview; setLinear(false, …)
                    // gives the container no margins.
                    EnumTipo.EnumTipoPhoto.FOTOCAMERA, EnumTipo.EnumTipoPhoto.FOTOGALLERY -> {
                        ll = setLinear(false, formulario)
                        ll.addView(getPhoto())
                    }
                    EnumTipo.EnumTipoPhoto.LISTAFOTO -> {
                        ll = setLinear(false, formulario)
                        // The list kind is passed as a number: 3 means camera and 4 means gallery.
                        // getPhotoLista also forwards it to the Util call that opens the camera or
                        // gallery.
                        ll.addView(getPhotoLista(3, formulario))
                    }
                    EnumTipo.EnumTipoPhoto.LISTAFOTOGALLERY -> {
                        ll = setLinear(false, formulario)
                        ll.addView(getPhotoLista(4, formulario))
                    }
                    else -> {}
                }
            }
            EnumTipo.SELECT -> {
                ll = setLinear(true, formulario!!)
                ll.addView(getRecycle(formulario))
            }
            else -> {}
        }
        // pView keeps a reference to the same root that is returned.
        pView = getmLinearPrincipal()
        return pView as LinearLayout
    }

    //Monta uma listar horizontal para visualizar e colocar com forma de registro
    private fun getPhotoLista(tipoLista: Int, formulario: Formulario): LinearLayout {
        val container = LinearLayout(context!!)
        container.layoutParams = getParans(true, LinearLayout.LayoutParams.WRAP_CONTENT)
        container.orientation = LinearLayout.VERTICAL
        val llParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val btnParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        llParams.setMargins(5, 20, 5, 5)
        llParams.gravity = Gravity.CENTER_VERTICAL
        btnParams.setMargins(5, 15, 5, 5)
        val recycle = RecyclerView(context)
        recycle.minimumWidth = ViewGroup.LayoutParams.MATCH_PARENT
        recycle.minimumHeight = 400
        recycle.isScrollbarFadingEnabled = true
        recycle.scrollBarFadeDuration = 0
        recycle.setHasFixedSize(true)
        // The adapter works on formulario.listFotos, so the count checked in onValidaMax is the
        // size of that list as the adapter reports it.
        recycle.adapter = RecycleFotoFormulario(context, formulario.listFotos)
        recycle.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recycle.layoutParams = llParams
        recycle.setBackgroundColor(ContextCompat.getColor(context, R.color.cinza_claro_mais))
        val buttonFoto = FloatingActionButton(context)
        buttonFoto.setImageResource(R.drawable.ic_camera)
        buttonFoto.layoutParams = btnParams
        val colorFloating = ColorStateList.valueOf(
            ContextCompat.getColor(
                context,
                R.color.projeto
            )
        )
        ViewCompat.setBackgroundTintList(buttonFoto, colorFloating)
        // The limit text may use a decimal comma: "3,0" becomes 3.0 and then 3, and "2,5" rounds
        // to 3. A null vlrMaximo or non-numeric text throws while the view is built, not when the
        // button is clicked.
        val maximo =
            formulario.perguntas!![0].vlrMaximo!!.replace(",", ".").toFloat().roundToInt()
        // Only 3 and 4 attach a listener; any other value leaves the button with no action. The
        // cast requires context to be an ActivityColetaFormulario, and it is only checked when the
        // button is clicked.
        if (tipoLista == 3) {
            buttonFoto.setOnClickListener {
                // The current count is checked on every click. With maximo 3 and three photos
                // already in the list, the alert is shown instead of the camera.
                if (!onValidaMax(maximo, recycle)) {
                    Util.abrirCameraNova((context as ActivityColetaFormulario), tipoLista)
                } else {
                    onAlertaMax(context, maximo)
                }
            }
        } else if (tipoLista == 4) {
            buttonFoto.setOnClickListener {
                if (!onValidaMax(maximo, recycle)) {
                    Util.abrirGaleria((context as ActivityColetaFormulario), tipoLista)
                } else {
                    onAlertaMax(context, maximo)
                }
            }
        }

        container.addView(recycle)
        container.addView(buttonFoto)
        // Refreshes the list so photos already in listFotos appear as soon as the view is built.
        recycle.adapter?.notifyDataSetChanged() //Carrega as fotos da lista
        return container
    }

    //Regra de negocio para verificar o maximo de quantidade por formulario
    private fun onValidaMax(maximo: Int, recycle: RecyclerView): Boolean {
        // Relies on the adapter set in getPhotoLista. Returns true once the count reaches the
        // limit, so a limit of 0 blocks every new photo.
        val adapter = recycle.adapter as RecycleFotoFormulario
        return adapter.getItemCount() >= maximo
    }

    /**
     * Fills the limit_max_fotos text by replacing its _MAXIMO placeholder with the number, e.g. 3.
     * The last argument passes false to Alerta.show.
     */
    private fun onAlertaMax(context: Context, maximo: Int) {
        Alerta.show(
            context,
            context.resources.getString(R.string.msg_atencao),
            context.resources.getString(R.string.limite_max_fotos).replace(
                "_MAXIMO",
                maximo.toString()
            ),
            false
        )
    }

    /**
     * Full-width params with the given height and weight 1. When getMargin is true the margins are
     * 10, 10, 10 and 90 pixels.
     */
    private fun getParans(getMargin: Boolean, height: Int): LinearLayout.LayoutParams {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            height,
            1f
        )
        if (getMargin) params.setMargins(10, 10, 10, 90)
        return params
    }

    //Lista
    private fun getRecycle(mForm: Formulario): RecyclerView {
        val recyclerView = RecyclerView(context!!)
        recyclerView.minimumWidth = ViewGroup.LayoutParams.MATCH_PARENT
        recyclerView.minimumHeight = LinearLayout.LayoutParams.WRAP_CONTENT
        recyclerView.isScrollbarFadingEnabled = true
        recyclerView.scrollBarFadeDuration = 0
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = getLayoutManager()
        recyclerView.adapter = setAdapter(mForm)
        return recyclerView
    }

    /**
     * Uses the field formulario, not mForm, and passes its whole perguntas list. In build() both
     * refer to the same object.
     */
    private fun setAdapter(mForm: Formulario): RecycleFormularioSelecao {
        return RecycleFormularioSelecao(context!!, formulario!!.perguntas!!)
    }

    private fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    //LinearLayout de cada formulário
    private fun setLinear(margin: Boolean, mForm: Formulario): LinearLayout {
        val container = LinearLayout(context!!)
        container.layoutParams = getParans(margin, LinearLayout.LayoutParams.WRAP_CONTENT)
        container.orientation = LinearLayout.VERTICAL
        container.addView(setLinearPergunta(mForm))
        mLinearPrincipal!!.addView(container)
        return container
    }

    /**
     * The reference image is added only when the first question's foto text is longer than 10
     * characters. A null foto becomes "null" (4 characters), so no image is added.
     */
    private fun setLinearPergunta(mForm: Formulario): LinearLayout {
        val linearPerguntaResposta = LinearLayout(context!!)
        linearPerguntaResposta.orientation = LinearLayout.HORIZONTAL
        linearPerguntaResposta.addView(setPergunta())
        if (formulario!!.perguntas != null) {
            if (formulario.perguntas!![0].foto.toString().length > 10) linearPerguntaResposta.addView(
                setImageView(mForm)
            )
        }
        return linearPerguntaResposta
    }

    private fun getmLinearPrincipal() : LinearLayout {
        return mLinearPrincipal!!
    }

    /**
     * Shows the first question's description in upper case at text size 20. A null desPergunta
     * throws.
     */
    private fun setPergunta(): TextView {
        val tvPergunta = TextView(context!!)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1f
        )
        params.setMargins(10, 0, 0, 80)
        tvPergunta.layoutParams = params
        tvPergunta.text = formulario!!.perguntas!![0].desPergunta!!.uppercase()
        tvPergunta.textSize = 20f
        return tvPergunta
    }

    /**
     * Shows the ic_photo placeholder at 100x100 pixels, then hands the view to CarregaImagemDaUrl
     * with the foto value. A click is handled by onClick, and the tag keeps the form.
     */
    private fun setImageView(mForm: Formulario): ImageView {
        val ivFoto = ImageView(context!!)
        ivFoto.setImageResource(R.mipmap.ic_photo)
        ivFoto.layoutParams = LinearLayout.LayoutParams(100, 100)

        val params = ivFoto.layoutParams as LinearLayout.LayoutParams
        params.setMargins(10, 60, 10, 10)
        ivFoto.layoutParams = params
        CarregaImagemDaUrl.carregaImagen2(context, ivFoto, mForm.perguntas!![0].foto!!)
        ivFoto.setOnClickListener(this)
        ivFoto.tag = mForm
        return ivFoto
    }

    /**
     * Height is fixed at 250 pixels. flFoto == 1 means desResposta holds a file path. If that path
     * is not an existing file, the view is left with no image; otherwise the picture is loaded
     * through SupportImagem.ajustOrientation with 640 and 480.
     */
    private fun getPhoto(): ImageView {
        val ivFoto = ImageView(context!!)
        ivFoto.minimumWidth = LinearLayout.LayoutParams.WRAP_CONTENT
        ivFoto.minimumHeight = LinearLayout.LayoutParams.WRAP_CONTENT
        ivFoto.layoutParams = getParans(false, 250)
        if (formulario!!.perguntas!![0].respostas!!.flFoto == 1) { // 1 = true
            val foto = formulario.perguntas!![0].respostas!!.desResposta
            val fileImage = File(foto)
            if (fileImage.isFile) {
                val imgMatriz: Bitmap? =
                    SupportImagem.ajustOrientation(fileImage, 640, 480)
                ivFoto.setImageBitmap(imgMatriz)
            }
        } else {
            ivFoto.setImageResource(R.drawable.ic_camera_preto)
        }
        return ivFoto
    }

    /**
     * Writes to the shared companion field, so the last text question built on any instance wins.
     */
    private fun setEditText(mEdit: EditText) {
        edtResposta = mEdit
    }

    /**
     * Opens the image in Util.showImageGallery unless it is still the ic_fechar icon, which the
     * code treats as a photo that was not found. Any exception, including a drawable that is not a
     * BitmapDrawable, is logged through LogTrace.
     */
    override fun onClick(view: View) {
        try {
            if (view is ImageView) {
                val imageview = view
                //se a imagem for o icone fechar, a foto não foi encontrada
                if (imageview.drawable.constantState != context!!.resources.getDrawable(R.drawable.ic_fechar).constantState) {
                    val bitmap = (imageview.drawable as BitmapDrawable).bitmap
                    if (bitmap != null) Util.showImageGallery(context, bitmap, view)
                } else {
                    Alerta.show(
                        context,
                        context.resources.getString(R.string.msg_atencao),
                        context.resources.getString(R.string.imagem_nao_encontrada), false
                    )
                }
            }
        } catch (e: Exception) {
            LogTrace.logCatch(context!!, context.javaClass, e, true)
        }
    }

    /**
     * Applies the common size, background and colour, then the subtype's input type, hint, length
     * filter and formatting watcher. Finally it fills in any saved answer.
     */
    private fun getEditText(obj: EnumTipo.EnumTipoText): EditText {
        val text = EditText(context)
        text.textSize = 20f
        text.background =
            context!!.resources.getDrawable(R.drawable.buble_edit_projeto)
        text.setTextColor(context.resources.getColor(R.color.projeto))
        when (obj) {
            EnumTipo.EnumTipoText.NORMAL -> {
                // Free text is the only subtype given a fixed height of 300 pixels.
                text.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                        InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
                text.height = 300
            }
            EnumTipo.EnumTipoText.NUMERIC -> text.inputType = InputType.TYPE_CLASS_NUMBER
            EnumTipo.EnumTipoText.DATA -> {
                // With touch focus off, a tap runs the DataDialogFormulario click listener instead
                // of raising the keyboard.
                text.isClickable = false
                text.isFocusableInTouchMode = false //Avoid appearing the keyboard
                text.hint = context.resources.getString(R.string.insira_data)
                text.setOnClickListener(
                    DataDialogFormulario(
                        text,
                        context,
                        formulario!!
                    )
                )
                text.inputType = InputType.TYPE_CLASS_NUMBER
            }
            EnumTipo.EnumTipoText.PRECO -> {
                text.hint = context.resources.getString(R.string.insira_preco)
                // The formatter gets the upper-cased subtype name; input is capped at 11
                // characters.
                text.addTextChangedListener(
                    TextWatcherFormaterFormulario(
                        context, text, formulario!!.perguntas!![0].tipoSubPergunta!!.uppercase()
                    )
                )
                text.inputType = InputType.TYPE_CLASS_NUMBER
                text.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
            }
            EnumTipo.EnumTipoText.PERCENTUAL -> {
                text.hint = context.resources.getString(R.string.insira_percentual)
                text.addTextChangedListener(
                    TextWatcherFormaterFormulario(
                        context, text, formulario!!.perguntas!![0].tipoSubPergunta.toString()
                            .uppercase()
                    )
                )
                text.inputType = InputType.TYPE_CLASS_NUMBER
                // Input is capped at 5 characters, with the same formatter as PRECO.
                text.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(5))
            }
            EnumTipo.EnumTipoText.PHONE -> {
                text.hint = context.resources.getString(R.string.insira_telefone)
                text.inputType = InputType.TYPE_CLASS_PHONE
                // Caps the raw input at 14 characters; MaskEditUtil applies the FORMAT_CELULAR
                // mask as the user types.
                val maxLength = 14
                val fArray = arrayOfNulls<InputFilter>(1)
                fArray[0] = InputFilter.LengthFilter(maxLength)
                text.filters = fArray
                text.filters
                text.addTextChangedListener(MaskEditUtil.mask(text, MaskEditUtil.FORMAT_CELULAR))
            }
            EnumTipo.EnumTipoText.CEP -> {
                text.hint = context.resources.getString(R.string.insira_cep)
                text.addTextChangedListener(MaskEditUtil.mask(text, MaskEditUtil.FORMAT_CEP))
                text.inputType = InputType.TYPE_CLASS_NUMBER
            }
            EnumTipo.EnumTipoText.CPF -> {
                text.hint = context.resources.getString(R.string.insira_cpf)
                text.addTextChangedListener(MaskEditUtil.mask(text, MaskEditUtil.FORMAT_CPF))
                text.inputType = InputType.TYPE_CLASS_NUMBER
            }
            EnumTipo.EnumTipoText.CNPJ -> {
                text.hint = context.resources.getString(R.string.insira_cnpj)
                text.addTextChangedListener(MaskEditUtil.mask(text, MaskEditUtil.FORMAT_CNPJ))
                text.inputType = InputType.TYPE_CLASS_NUMBER
            }
            EnumTipo.EnumTipoText.DECIMAL -> {
                text.hint = context.resources.getString(R.string.insira_decimal)
                text.addTextChangedListener(TextWatcherFormatPercentual(context, text))
                text.inputType = InputType.TYPE_CLASS_NUMBER
                // Formatted by TextWatcherFormatPercentual and capped at 6 characters.
                text.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
            }
            else -> {}
        }


        //preenche com a resposta já registrada
        for (forma in formulario!!.perguntas!!) {
            text.setText(forma.respostas!!.desResposta)
        }
        // Published so that the companion's editText returns this field.
        setEditText(text)
        return text
    }

    /**
     * Builder whose setters return itself for chaining. Its fields stay nullable and are read as
     * they are when construir() runs.
     */
    class Montar {
        var context: Context? = null //Activity exclusiva
        var enum: EnumTipo? = null //Tipo de Formulario
        var formulario: Formulario? = null

        fun context(context: Context): Montar {
            this.context = context
            return this
        }

        fun enum(enum: EnumTipo): Montar {
            this.enum = enum
            return this
        }

        fun formulario(formulario: Formulario): Montar {
            this.formulario = formulario
            return this
        }


        /**
         * Creates a new instance on every call, so each call returns a fresh view tree.
         */
        fun construir(): View {
            return MontarPerguntas(this).build()
        }
    }

    companion object {
        fun get(): Montar {
            return Montar();
        }

        /**
         * Shared by all instances and replaced by each TEXT build.
         */
        var edtResposta: EditText? = null
        /**
         * Non-null access to the last built field; it throws if no text question has been built
         * yet.
         */
        val editText: EditText
             get() {
                return edtResposta!!
            }
    }
}
