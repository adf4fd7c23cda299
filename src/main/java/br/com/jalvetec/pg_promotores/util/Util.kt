/*
 * Collects stateless helpers used across the app's screens: form checks that mark EditText and
 * Spinner fields with error text, device date/time and battery checks, camera and gallery
 * launchers, copying of picked images into the app's external files tree, photo viewer dialogs,
 * text span styling and a few reflection and SQL string helpers. Each validator writes its error
 * onto the field or opens an alert and then returns false, so the caller decides what to do next.
 * Photo files all live under getExternalFilesDir(null)/<db_name_directory>, and most of them sit
 * one level lower in <name_directory_fotos>. The camera launchers return the target path before
 * the capture app writes to it, so the caller has to keep that path until the activity result
 * arrives. The SpotCamera and SpotGallery launchers overwrite the shared SpotCameraConfig fields
 * before every launch.
 */
package br.com.jalvetec.pg_promotores.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.TextAppearanceSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.recycle.RecycleDialogProduto
import br.com.jalvetec.pg_promotores.regras.controller.TablesAnnotations
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamado
import br.com.jalvetec.pg_promotores.regras.model.BandeiraUfCidade
import br.com.jalvetec.pg_promotores.regras.model.CodeData
import br.com.jalvetec.pg_promotores.regras.model.Departamento
import br.com.jalvetec.pg_promotores.regras.model.EstadoCidade
import br.com.jalvetec.pg_promotores.regras.model.Justificativa
import br.com.jalvetec.pg_promotores.regras.model.Movel
import br.com.jalvetec.pg_promotores.regras.model.Produto
import br.com.jalvetec.pg_promotores.regras.model.RedeLoja
import br.com.jalvetec.pg_promotores.regras.model.Roteiro
import br.com.jalvetec.pg_promotores.regras.model.TipoFoto
import br.com.jalvetec.pg_promotores.regras.model.TipoPontoExtra
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.ConfiguracaoDAOHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.RoteiroDAOHelper
import br.com.jalvetec.pg_promotores.util.webclient.EndPoint

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.ortiz.touchview.TouchImageView
import com.jalvetec.spotcamera.SpotCamera
import com.jalvetec.spotcamera.config.SpotCameraConfig
import com.jalvetec.spotcamera.gallery.SpotGallery

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

object Util {

    /**
     * Formats the current moment with the given pattern in the default locale and time zone. A
     * pattern SimpleDateFormat rejects throws IllegalArgumentException.
     */
    fun retornaDataFormat(dataFormat: String): String {
        return SimpleDateFormat(dataFormat).format(Date())

    }

    /**
     * Only an empty string fails, so text made of spaces counts as filled. The error is set on the
     * field itself and nothing else is changed.
     */
    fun validaEditText(edt: EditText, context: Context): Boolean {
        if (edt.text.toString().isEmpty()) {
            edt.error = context.resources.getString(R.string.msg_campo_obrigatorio)
            return false
        }
        return true
    }

    /**
     * When valida_zero is false, any non-empty text passes without being parsed. When it is true,
     * the text goes through toInt, so "00" parses to 0 and fails, and text that is not an integer,
     * such as "1.5", throws NumberFormatException.
     */
    fun validaEditTextInteiro(edt: EditText, context: Context,valida_zero:Boolean): Boolean {
        if (edt.text.toString().isEmpty()) {
            edt.error = context.resources.getString(R.string.msg_campo_obrigatorio)
            return false
        }
        if(valida_zero) {
            if (edt.text.toString().toInt() == 0) {
                edt.error = context.resources.getString(R.string.msg_valor_maior_zero)
                return false
            }
        }
        return true
    }

    fun validaEditTextDouble(edt: EditText, context: Context,valida_zero:Boolean): Boolean {
        if (edt.text.toString().isEmpty()) {
            edt.error = context.resources.getString(R.string.msg_campo_obrigatorio)
            return false
        }
        if(valida_zero) {
            if (edt.text.toString().toDouble() == 0.0) {
                edt.error = context.resources.getString(R.string.msg_valor_maior_zero)
                return false
            }
        }
        return true
    }

    /**
     * Each argument must be a String of the form "key=value"; anything else, including null, fails
     * the cast. "a=" leaves one part and is skipped. "a=b=c" stores "b=c". A repeated key keeps
     * its last value.
     */
    fun retornaHashJsonRoteiro(vararg params:Any?): HashMap<String,String>{
        val hash = HashMap<String,String>()
        if(params.isNotEmpty()){
            for(arg in params){
                val x = (arg as String).split("=".toRegex(), 2).dropLastWhile { it.isEmpty() }
                if(x.size >= 2){
                    hash[x[0]] = x[1]
                }
            }
        }
        return hash
    }

    /**
     * Checks only a minimum length, and there is no upper bound. The "_CARAC" placeholder in the
     * message is replaced with the required count, so tamanho 8 gives a message containing "8".
     */
    fun validaEditTextTamanho(edt: EditText, context: Context, tamanho: Int): Boolean {
        if (edt.text.toString().isEmpty()) {
            edt.error = context.resources.getString(R.string.msg_campo_obrigatorio)
            return false
        }
        if (edt.text.toString().length < tamanho) {
            edt.error = context.resources.getString(R.string.minimo_caracteres).replace("_CARAC", tamanho.toString())
            return false
        }
        return true
    }

    /**
     * Casts the selected item to EstadoCidade, so a null selection or an item of another type
     * throws. Code 0 marks the placeholder entry. The spinner's first child is the view it
     * currently displays, and when that is a LinearLayout its first TextView gets the error, red
     * text and the required-field message. Only the displayed view changes and the adapter item is
     * left as it was. The other spinner validators below repeat this pattern with a different
     * type, field or sentinel.
     */
    fun validaSpinnerUfAddLoja(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as EstadoCidade
        val cod = c.codUf
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * Same check as validaSpinnerUfAddLoja, applied to codCidade of EstadoCidade.
     */
    fun validaSpinnerCidadeAddLoja(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as EstadoCidade
        val cod = c.codCidade
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * The field's parent must be a LinearLayout, or the cast throws ClassCastException. When that
     * parent is visible, empty text is flagged on the field, which is also made focusable and
     * focused. The text is then cleaned: "R$" and "$" are removed, dots are treated as thousands
     * separators and dropped, and the comma becomes the decimal point, so "R$1.234,56" becomes
     * "1234.56" and parses to 1234.56. A zero price opens an Alerta dialog instead of setting a
     * field error.
     */
    fun validaEditTextPreco(edt: EditText, context: Context): Boolean {

        val linearLayout = edt.parent as LinearLayout
        if(linearLayout.visibility == View.VISIBLE){
            if (edt.text.toString().isEmpty()) {
                edt.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                edt.isFocusable = true
                edt.isFocusableInTouchMode = true
                edt.requestFocus()
                return false
            }
            var vlPreco = edt.text.toString().replace("R$","").replace("$","").replace(".","").replace(",",".").toDouble()
            if(vlPreco == 0.0){
                Alerta.show(context,context.resources.getString(R.string.msg_atencao),context.resources.getString(R.string.msg_preco_maior_zero),true)
                edt.requestFocus()
                return false
            }
        }else{
            // When the parent layout is not visible, the emptiness check is skipped and the text
            // goes straight to parsing.
            var vlPreco = edt.text.toString().replace("R$","").replace("$","").replace(".","").replace(",",".").toDouble()
            if(vlPreco == 0.0){
                Alerta.show(context,context.resources.getString(R.string.msg_atencao),context.resources.getString(R.string.msg_preco_maior_zero),true)
                edt.requestFocus()
                return false
            }
        }

        return true
    }

    /**
     * Visibility of the parent controls only the empty-text check. The price is always parsed, and
     * the zero check runs only when zero is true. With zero false, "0,00" parses to 0.0 and is
     * accepted.
     */
    fun validaEditTextPreco(edt: EditText, context: Context,zero:Boolean): Boolean {
        val linearLayout = edt.parent as LinearLayout
        if(linearLayout.visibility == View.VISIBLE){
            if (edt.text.toString().isEmpty()) {
                edt.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                edt.isFocusable = true
                edt.isFocusableInTouchMode = true
                edt.requestFocus()
                return false
            }
        }
        var vlPreco = edt.text.toString().replace("R$","").replace("$","").replace(".","").replace(",",".").toDouble()
        if(zero){
            if(vlPreco == 0.0){
                Alerta.show(context,context.resources.getString(R.string.msg_atencao),context.resources.getString(R.string.msg_preco_maior_zero),true)
                edt.requestFocus()
                return false
            }
        }
        return true
    }

    /**
     * tamanho must be non-null, because the non-null assertion throws otherwise. Non-lenient
     * parsing rejects out-of-range parts such as day 32 or month 13 instead of rolling them into
     * the next month or year.
     */
    fun validaEditTextData(edt: EditText, context: Context, tamanho: Int?): Boolean {

        if (edt.text.toString().isEmpty()) {
            edt.error = context.resources.getString(R.string.campo_obrigatorio)
            return false
        }

        if (edt.text.toString().length < tamanho!!) {
            edt.error = context.resources.getString(R.string.min_caracteres_data).replace("_CARACTERES", tamanho.toString())
            return false
        }

        // After the length check above, this condition always holds, so every text that reaches
        // this point is parsed as dd/MM/yyyy.
        if (edt.text.toString().length >= tamanho) {
            try {
                val data = SimpleDateFormat("dd/MM/yyyy")
                data.isLenient = false
                data.parse(edt.text.toString())
            } catch (e: ParseException) {
                edt.error = context.resources.getString(R.string.valid_caracteres_data)
                return false
            }

        }

        return true
    }

    /**
     * Registering a null receiver for the sticky battery broadcast returns the last battery Intent
     * without subscribing to anything. The result is a percentage: level 45 with scale 50 gives 45
     * / 50 × 100 = 90.0.
     */
    fun getBatteryLevel(context: Context): Float {
        val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

        val level = batteryIntent!!.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

        // If either extra is missing, the method reports a fixed 50 percent rather than dividing
        // by -1.
        if (level == -1 || scale == -1) {
            return 50.0f
        }

        return level.toFloat() / scale.toFloat() * 100.0f
    }

    /**
     * When the path names an existing file, its last-modified time is formatted with "kk" (hours
     * 1–24), read back through FormataData with SQL_2 and written out in FormataData.SQL. A null,
     * empty or missing path yields the current time formatted with FormataData.SQL_2 instead.
     */
    fun retornaDataFoto(dateFoto: String?): String {
        val data: String
        if (dateFoto != null && dateFoto.isNotEmpty()) {
            val fileFoto = File(dateFoto)
            //Verifica se existe o arquivo
            if (fileFoto.isFile) {
                val date = Date(fileFoto.lastModified())
                val str = "yyyy-MM-dd kk:mm:ss"
                val format = SimpleDateFormat(str)
                val dataModificacao = format.format(date)
                data = FormataData.get(FormataData.getCalendar(dataModificacao, FormataData.SQL_2),FormataData.SQL)
            } else {
                data = FormataData.retornaDataFormat(FormataData.SQL_2)
            }

        } else {
            data = FormataData.retornaDataFormat(FormataData.SQL_2)
        }

        return data
    }

    /**
     * Returns the text after the last "/": "a/b/c.jpg" gives "c.jpg". A path without a slash comes
     * back whole, and a trailing slash gives an empty string.
     */
    fun retonarNomeFoto(caminhoFoto: String): String {
        val nomeArquivo = caminhoFoto.split("/")
        return nomeArquivo[nomeArquivo.size - 1]
    }

    /**
     * From API 24 the URI comes from FileProvider with this authority, which must match the
     * declared provider; getUriForFile throws IllegalArgumentException for a file outside its
     * configured paths. The MIME type is looked up from the extension in the URI string, and an
     * unknown extension returns null.
     */
    fun retornaMimeType(file: File, context: Context): String? {
        var uri: Uri? = null
        uri = if (Build.VERSION.SDK_INT >= 24) {
            FileProvider.getUriForFile(context, "br.com.jalvetec.pg_promotores.provider", file)
        } else {
            Uri.fromFile(file)
        }
        val extension = MimeTypeMap.getFileExtensionFromUrl(uri!!.toString())
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    /**
     * Fails when the selected Departamento has codDepartamento 0, and marks the displayed view as
     * in validaSpinnerUfAddLoja.
     */
    fun validaSpinnerDepartamento(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as Departamento
        val cod = c.codDepartamento
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * Uses -1 as the placeholder status, so a flStatus of 0 counts as a valid choice here.
     */
    fun validaSpinnerAtendimentoStatus(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as AtendimentoChamado
        val cod = c.flStatus
        if(cod == -1){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * Fails on codJustificativa 0 of the selected Justificativa.
     */
    fun validaSpinnerJustificativa(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as Justificativa
        val cod = c.codJustificativa
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * Reads codMarca from a Produto item. validaSpinnerMovelMarca reads the same field name from a
     * Movel item.
     */
    fun validaSpinnerMarca(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as Produto
        val cod = c.codMarca
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)

            }
            return false
        }
        return true
    }

    /**
     * Same check as validaSpinnerMarca, but the selected item must be a Movel.
     */
    fun validaSpinnerMovelMarca(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as Movel
        val cod = c.codMarca
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)

            }
            return false
        }
        return true
    }

    /**
     * Fails on codCategoria 0 of the selected Produto.
     */
    fun validaSpinnerCategoria(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as Produto
        val cod = c.codCategoria
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * Fails on codEmpresa 0 of the selected Produto.
     */
    fun validaSpinnerEmpresa(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as Produto
        val cod = c.codEmpresa
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * Fails on codTipoPontoExtra 0 of the selected TipoPontoExtra.
     */
    fun validaSpinnerTipoPontoExtra(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as TipoPontoExtra
        val cod = c.codTipoPontoExtra
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * Fails on codMovel 0 of the selected Movel.
     */
    fun validaSpinnerMovel(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as Movel
        val cod = c.codMovel
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * Fails on codSku 0 of the selected Produto.
     */
    fun validaSpinnerSku(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as Produto
        val cod = c.codSku
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * The selected TipoFoto is judged by its codTipoExecucao field, with 0 as the placeholder.
     */
    fun validaSpinnerTipoFoto(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as TipoFoto
        val cod = c.codTipoExecucao
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * Fails on codigo 0. validaSpinnerCodeDataLojas uses -1 instead, which lets 0 through.
     */
    fun validaSpinnerCodeData(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as CodeData
        val cod = c.codigo
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * The placeholder here is codigo -1, so an entry with code 0 is accepted.
     */
    fun validaSpinnerCodeDataLojas(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as CodeData
        val cod = c.codigo
        if(cod == -1){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * Fails on codBandeira 0 of an EstadoCidade item. validaSpinnerBandeira reads the same field
     * from BandeiraUfCidade.
     */
    fun validaSpinnerBandeiraAddLoja(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as EstadoCidade
        val cod = c.codBandeira
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * The BandeiraUfCidade counterpart of validaSpinnerBandeiraAddLoja.
     */
    fun validaSpinnerBandeira(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as BandeiraUfCidade
        val cod = c.codBandeira
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * Fails on codUf 0 of the selected BandeiraUfCidade.
     */
    fun validaSpinnerUf(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as BandeiraUfCidade
        val cod = c.codUf
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * Fails on codCidade 0 of the selected BandeiraUfCidade.
     */
    fun validaSpinnerCidade(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as BandeiraUfCidade
        val cod = c.codCidade
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * Reads codTipoAtendimento from a Departamento item, with 0 as the placeholder.
     */
    fun validaSpinnerTipoAtendimento(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as Departamento
        val cod = c.codTipoAtendimento
        if(cod == 0){
            val childAt = spn.getChildAt(0)
            if(childAt is LinearLayout){
                val v = childAt.getChildAt(0) as TextView
                v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                v.setTextColor(Color.RED)
                v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
            }
            return false
        }
        return true
    }

    /**
     * The cast runs before the visibility test, so even a hidden spinner must hold a RedeLoja
     * selection. A spinner that is not VISIBLE passes without any check. A failing visible spinner
     * also has its displayed text view made focusable and focused.
     */
    fun validaSpinnerRede(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as RedeLoja
        if(spn.visibility == View.VISIBLE) {
            val cod = c.codRede
            if (cod == 0) {
                val childAt = spn.getChildAt(0)
                if (childAt is LinearLayout) {
                    val v = childAt.getChildAt(0) as TextView
                    v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                    v.setTextColor(Color.RED)
                    v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
                    v.isFocusable = true
                    v.isFocusableInTouchMode = true
                    v.requestFocus()
                }
                return false
            }
        }
        return true
    }

    /**
     * Same flow as validaSpinnerRede, but the check is on codLoja.
     */
    fun validaSpinnerRedeLoja(spn: Spinner, context: Context): Boolean {
        val c = spn.selectedItem as RedeLoja
        if(spn.visibility == View.VISIBLE) {
            val cod = c.codLoja
            if (cod == 0) {
                val childAt = spn.getChildAt(0)
                if (childAt is LinearLayout) {
                    val v = childAt.getChildAt(0) as TextView
                    v.error = context.resources.getString(R.string.msg_campo_obrigatorio)
                    v.setTextColor(Color.RED)
                    v.text = context.resources.getString(R.string.msg_campo_obrigatorio)
                    v.isFocusable = true
                    v.isFocusableInTouchMode = true
                    v.requestFocus()
                }
                return false
            }
        }
        return true
    }

    /**
     * Returns true only when both settings read as non-zero, and a missing setting counts as 0.
     * Otherwise it shows an alert whose button opens the system date settings and returns false
     * right away, without waiting for the user.
     */
    fun dataHoraAutomaticas(context: Context): Boolean{
        val auto: Int
        val timeZone: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            auto = Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME, 0)
            timeZone = Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME_ZONE, 0)
        } else {
            auto = Settings.System.getInt(context.contentResolver, Settings.System.AUTO_TIME_ZONE, 0)
            timeZone = Settings.System.getInt(context.contentResolver, Settings.System.AUTO_TIME, 0)
        }
        if (!(auto == 0 || timeZone == 0)) {
            return true
        }
        Alerta.show(context, context.resources.getString(R.string.msg_atencao),
            context.resources.getString(R.string.data_hora_aumtomaticas),
            context.resources.getString(R.string.btn_configurar),
            DialogInterface.OnClickListener { _, _ ->
                context.startActivity(Intent(Settings.ACTION_DATE_SETTINGS))
            }, false)
        return false
    }

    /**
     * Checks the device's 12/24-hour preference. In 12-hour mode it shows the same kind of
     * settings alert as dataHoraAutomaticas and returns false.
     */
    fun format24Hours(context: Context): Boolean {
        if (!DateFormat.is24HourFormat(context)) {
            Alerta.show(context, context.resources.getString(R.string.msg_atencao),
                context.resources.getString(R.string.data_formato_hora),
                context.resources.getString(R.string.btn_configurar),
                DialogInterface.OnClickListener { _, _ ->
                    context.startActivity(Intent(Settings.ACTION_DATE_SETTINGS))
                }, false)
            return false
        }
        return true
    }

    /**
     * Ensures <external files>/<db_name_directory>/<name_directory_fotos>/<codPessoa>/ exists (the
     * folder mostraImagemUsuario reads) and fetches the photo into it when it is absent. It always
     * returns true.
     */
    fun validaImagemPerfil(context: Context, foto: String, codPessoa: Int?): Boolean {
        // The non-null assertion throws when external storage is unavailable and
        // getExternalFilesDir returns null.
        var directoryPath = context.getExternalFilesDir(null)!!.absolutePath + File.separator
        directoryPath += context.resources.getString(R.string.db_name_directory) + File.separator + context.resources.getString(R.string.name_directory_fotos)
        var directory = File(directoryPath)

        if (!directory.isDirectory) {
            directory.mkdirs()
        }
        // A null codPessoa turns into a folder literally named "null".
        directoryPath = directory.absolutePath + File.separator + codPessoa
        directory = File(directoryPath)
        if (!directory.isDirectory) {
            directory.mkdirs()
        }

        Log.e("CAMINHO_FOTO", directory.absolutePath)
        val fotoC = File(directory.absolutePath, foto)

        // The photo is fetched only when no file with that name exists yet, so a stale local copy
        // is never refreshed here.
        if (!fotoC.isFile) {
            //Faz o download da foto na hora
            val url = EndPoint.url_download_foto_perfil
                .replace("_CODPESSOA", codPessoa.toString())
                .replace("_IMAGEM", foto)

            Log.e("URL_IMG_P", url)
            CarregaImagemDaUrl.retornaImagem_2(context, url, fotoC)
        }
        return true
    }

    /**
     * Works like retornaHashJsonRoteiro, but the separator is taken as a regular expression. ":"
     * turns "a:b" into a→b, while "." or "|" act as regex operators unless they are escaped.
     */
    fun retornaHashJson(type:String,vararg params:Any?): HashMap<String,String>{
        val hash = HashMap<String,String>()
        if(params.isNotEmpty()){
            for(arg in params){
                val x = (arg as String).split(type.toRegex(), 2).dropLastWhile { it.isEmpty() }
                if(x.size >= 2){
                    hash[x[0]] = x[1]
                }
            }

        }
        return hash
    }

    /**
     * Reads from the same folder validaImagemPerfil fills. When the file is absent the view is
     * left unchanged, and when present the file is decoded through SupportImagem.ajustOrientation
     * with 300×300.
     */
    fun mostraImagemUsuario(context: Context, campoFoto:CircleImageView,foto:String,codPessoa: Int?){

        val pasta = context.getExternalFilesDir(null)!!.absolutePath+ File.separator+context.resources.getString(R.string.db_name_directory)+ File.separator+context.resources.getString(R.string.name_directory_fotos)
        val directory = File(pasta)
        val caminho = directory.absolutePath
        val pastaFotos = File(caminho,codPessoa.toString())
        val diretorioImagem = pastaFotos.absolutePath

        val caminhoPerfil = File(diretorioImagem,foto)
        Log.e("CAMINHO_USER_FOTO", caminhoPerfil.absolutePath)
        if(caminhoPerfil.isFile){
            campoFoto.setImageBitmap(SupportImagem.ajustOrientation(caminhoPerfil,300,300))
        }
    }

    /**
     * A null path or a missing file leaves the view untouched. When the file exists, the path is
     * stored in the view's tag even if the view is not an ImageView and so gets no bitmap.
     */
    fun mostraImagem(campoFoto:View,caminhoFoto:String?){
        if(caminhoFoto != null) {
            val imagem_ = File(caminhoFoto)
            if (imagem_.isFile) {
                val imageBitmap = SupportImagem.ajustOrientation(imagem_,640,480)
                if(campoFoto is CircleImageView){
                    campoFoto.setImageBitmap(imageBitmap)
                }else if(campoFoto is ImageView){
                    campoFoto.setImageBitmap(imageBitmap)
                }

                campoFoto.tag = caminhoFoto
            }
        }
    }

    /**
     * idColor must be a non-null drawable or color resource for the background, because the
     * non-null assertion throws otherwise. A null icone means no end drawable. The 10000 ms
     * assigned below replaces LENGTH_SHORT, and the "OK" action goes to a
     * MensagemSnackClickListener that holds this snackbar.
     */
    fun mensagemSnack(v: View, mensagem: String, idColor: Int?, icone: Int?){
        val snackBar = Snackbar.make(v, mensagem, Snackbar.LENGTH_SHORT)
        val view = snackBar.view

        //Definindo a cor de fundo
        view.setBackgroundResource(idColor!!)


        val textView = view.findViewById<View>(R.id.snackbar_text) as TextView
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,icone?:0, 0)
        textView.gravity = Gravity.CENTER

        //Define a quantidade máxima de linhas
        textView.maxLines = 4
        //Define o tempo de duração
        snackBar.duration = 10000

        //Define a cor do texto da ação
        val context = v.context
        snackBar.setActionTextColor(context.resources.getColor(R.color.branco))

        //define o texto e o listener para a ação
        snackBar.setAction("OK", MensagemSnackClickListener(snackBar))

        snackBar.show()
    }

    /**
     * The target path is computed before launch and returned even when the launch fails, so it
     * must be kept to find the picture when the result comes back. tipo is the request code and
     * must be non-null. If the folder cannot be made, the helper returns null and File(null)
     * throws NullPointerException, which this method does not catch.
     */
    fun retornaCameraCelStringFoto(activity: Activity, codPessoa: Int?, tipo: Int?): String? {

        val caminhoCompletoFoto = CriarFileTemporarioStringFoto(codPessoa, activity)
        val imageFile = File(caminhoCompletoFoto)
        val uri = FileProvider.getUriForFile(activity, "br.com.jalvetec.pg_promotores.provider", imageFile)
        if (uri != null) {
            var realizar_foto: Intent? = null
            realizar_foto = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
            activity.startActivityForResult(realizar_foto, tipo!!)
        } else {
            Alerta.show(activity, activity.resources.getString(R.string.msg_atencao), activity.resources.getString(R.string.msg_erro_foto), true)
        }
        return caminhoCompletoFoto
    }

    /**
     * Any exception from building the path or starting the camera is logged through LogTrace and
     * not rethrown. The return value is null if the failure happened before the path was built,
     * and the path otherwise.
     */
    fun retornaCameraCelString(activity: Activity, context: Context, nomeDiretorio:String,tipo: Int?): String? {

        var finalCaminhoArquivo: String? = null
        try {
            finalCaminhoArquivo = CriarFileTemporarioString(nomeDiretorio,context)
            val imageFile = File(finalCaminhoArquivo)
            val uri = FileProvider.getUriForFile(context, "br.com.jalvetec.pg_promotores.provider", imageFile)
            if (uri != null) {
                var realizar_foto: Intent? = null
                realizar_foto = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                activity.startActivityForResult(realizar_foto, tipo!!)
            } else {
                Alerta.show(context, "Atenção.", "Erro ao capturar a foto", false)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(context, activity.javaClass, e, true)
        }

        return finalCaminhoArquivo
    }

    fun retornaCameraCelStringFragment(fragment: Fragment, context: Context, nomeDiretorio:String,tipo: Int?): String? {

        var finalCaminhoArquivo: String? = null
        try {
            finalCaminhoArquivo = CriarFileTemporarioString(nomeDiretorio,context)
            val imageFile = File(finalCaminhoArquivo)
            val uri = if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FileProvider.getUriForFile(context, "br.com.jalvetec.pg_promotores.provider", imageFile)
            }else{
                Uri.fromFile(imageFile)
            }

            if (uri != null) {
                var realizar_foto: Intent? = null
                realizar_foto = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                fragment.startActivityForResult(realizar_foto, tipo!!)
            } else {
                Alerta.show(context, "Atenção.", "Erro ao capturar a foto", false)
            }
        } catch (e: Exception) {
            LogTrace.logCatch(context, context.javaClass, e, true)
        }

        return finalCaminhoArquivo
    }

    /**
     * Only builds a path and creates its folders; the .jpg file itself is never created here. The
     * layout is <db dir>/<nomeDiretorio>/<nomeDiretorio>_<yyyyMMdd_HHmmss>.jpg, so two calls
     * within the same second return the same name. It returns null when the folder cannot be
     * created.
     */
    @Throws(Exception::class)
    fun CriarFileTemporarioString(nomeDiretorio:String,context: Context): String? {
        val diretorio = context.getExternalFilesDir(null)!!.absolutePath + File.separator + context.resources.getString(R.string.db_name_directory)
        val fileDiretorio = File(diretorio)
        if (!fileDiretorio.isDirectory) {
            fileDiretorio.mkdirs()
        }
        val diretorioCaminhoFoto = fileDiretorio.absolutePath + File.separator + nomeDiretorio

        //Cria uma pasta para guardar as imagens tiradas pelo celular
        val storageDir = File(diretorioCaminhoFoto)

        if (storageDir != null) {
            if (!storageDir.exists()) {
                if (!storageDir.mkdirs()) {
                    return null
                }
            }
        }

        //Cria o nome do arquivo com data e hora
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val caminhoArquivo = storageDir.path + File.separator + nomeDiretorio+"_" + timeStamp + ".jpg"
        val imageFile = File(caminhoArquivo)

        return imageFile.absolutePath
    }

    /**
     * This folder is <db dir>/<codPessoa>, directly under the database directory and not under the
     * photos folder. The name follows the shape <codPessoa>_<timestamp>_.jpg, with the timestamp
     * pattern obtained through FormataData.
     */
    @Throws(Exception::class)
    fun CriarFileTemporarioStringFoto(codPessoa: Int?, activity: Activity): String? {


        val diretorio = activity.getExternalFilesDir(null)!!.absolutePath + File.separator + activity.resources.getString(R.string.db_name_directory)

        //Cria uma pasta para guardar as imagens tiradas pelo celular
        val storageDir = File(File(diretorio).absolutePath,codPessoa.toString())

        if (storageDir != null) {
            if (!storageDir.exists()) {
                if (!storageDir.mkdirs()) {
                    return null
                }
            }
        }

        //Cria o nome do arquivo com data e hora
        val timeStamp = SimpleDateFormat(FormataData.retornaDataFormat(FormataData.DataFoto), Locale.getDefault()).format(Date())
        val caminhoArquivo = storageDir.path + File.separator + codPessoa + "_" + timeStamp + "_" + ".jpg"
        val imageFile = File(caminhoArquivo)

        return imageFile.absolutePath
    }

    /**
     * context must be an Activity, or the cast throws. The dialog is shown first, and the close
     * icon's listener is attached afterwards with the optional view vB and the dialog.
     */
    fun showImageGallery(context: Context, imagemBitmap: Bitmap, vB:View?){
        val mParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
        val mBuilder = AlertDialog.Builder(context,R.style.MyAlertDialogStyleDialog)

        val inflater = (context as Activity).layoutInflater
        val mView = inflater.inflate(R.layout.layout_dialog_show_image, null)

        val timageProduto = mView.findViewById<TouchImageView>(R.id.timageproduto)
        val imageViewClose = mView.findViewById<ImageView>(R.id.fechar)

        timageProduto.setImageBitmap(imagemBitmap)

        mBuilder.setView(mView)
        val mAlertDialog = mBuilder.create()
        mAlertDialog.show()

        imageViewClose.setOnClickListener(ShowImageGalleryFirstClickListener(vB,mAlertDialog))
    }

    /**
     * Same dialog, but the image is loaded from the URL by CarregaImagemDaUrl.carregaImagen. This
     * overload attaches ShowImageGalleryAltClickListener instead of the listener used by the
     * bitmap version.
     */
    fun showImageGallery(context: Context, url: String, vB:View?){
        val mParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
        val mBuilder = AlertDialog.Builder(context,R.style.MyAlertDialogStyleDialog)

        val inflater = (context as Activity).layoutInflater
        val mView = inflater.inflate(R.layout.layout_dialog_show_image, null)

        val timageProduto = mView.findViewById<TouchImageView>(R.id.timageproduto)
        val imageViewClose = mView.findViewById<ImageView>(R.id.fechar)

        CarregaImagemDaUrl.carregaImagen(context,timageProduto,url)

        mBuilder.setView(mView)
        val mAlertDialog = mBuilder.create()
        mAlertDialog.show()

        imageViewClose.setOnClickListener(ShowImageGalleryAltClickListener(vB,mAlertDialog))
    }

    /**
     * Identical to the URL overload of showImageGallery except that the close icon gets
     * ShowImageGallerySecondClickListener.
     */
    fun showImageGallery_2(context: Context, url: String, vB:View?){
        val mBuilder = AlertDialog.Builder(context,R.style.MyAlertDialogStyleDialog)

        val inflater = (context as Activity).layoutInflater
        val mView = inflater.inflate(R.layout.layout_dialog_show_image, null)

        val timageProduto = mView.findViewById<TouchImageView>(R.id.timageproduto)
        val imageViewClose = mView.findViewById<ImageView>(R.id.fechar)

        CarregaImagemDaUrl.carregaImagen(context,timageProduto,url)

        mBuilder.setView(mView)
        val mAlertDialog = mBuilder.create()
        mAlertDialog.show()

        imageViewClose.setOnClickListener(ShowImageGallerySecondClickListener(vB,mAlertDialog))
    }

    /**
     * SpotCameraConfig is global state, so every launcher rewrites the color, the 1600x900 size,
     * the temp file path and the gallery flag before starting. retorno is both the "tipo" extra
     * and the request code. A null retorno fails at the non-null assertion, and that error, like
     * any other here, is logged rather than thrown.
     */
    fun abrirGaleria(mFrag: Fragment,retorno:Int?){
        try {

            SpotCameraConfig.buttonColor = mFrag.activity!!.resources.getString(R.string.color_projeto)
            SpotCameraConfig.photoSize = "1600x900"
            SpotCameraConfig.tempFilePath = mFrag.activity!!.getExternalFilesDir(null).toString() + "/temp_file.jpeg"
            SpotCameraConfig.withGallery = false

            val intent = Intent(mFrag.context, SpotGallery::class.java).putExtra("tipo", retorno)
            mFrag.startActivityForResult(intent, retorno!!)

        }catch (e:Exception){
            LogTrace.logCatch(mFrag.activity!!,javaClass,e,true)

        }
    }

    /**
     * The Activity counterpart of the Fragment overload. The result arrives in this activity's
     * onActivityResult.
     */
    fun abrirGaleria(activity: Activity,retorno:Int?){
        try {

            SpotCameraConfig.buttonColor = activity.resources.getString(R.string.color_projeto)
            SpotCameraConfig.photoSize = "1600x900"
            SpotCameraConfig.tempFilePath = activity.getExternalFilesDir(null).toString() + "/temp_file.jpeg"
            SpotCameraConfig.withGallery = false

            val intent = Intent(activity, SpotGallery::class.java).putExtra("tipo", retorno)
            activity.startActivityForResult(intent, retorno!!)

        }catch (e:Exception){
            LogTrace.logCatch(activity,javaClass,e,true)

        }
    }

    /**
     * Joins with the separator only between elements, so ["a","b","c"] with "," gives "a,b,c". An
     * empty array gives "" and a single element is returned as it is.
     */
    fun implodeString(array: Array<String>, separador: String): String {
        if(array.isEmpty()){
            return ""
        }

        if(array.size < 2){
            return array[0]
        }

        val buffer = StringBuffer()

        for (i in 0 until array.size){
            if(i != 0){
                buffer.append(separador)
            }
            buffer.append(array[i])
        }
        return buffer.toString()

    }

    /**
     * List version of implodeString with the same results.
     */
    fun implodeString_2(array: List<String>, separador: String): String {
        if(array.isEmpty()){
            return ""
        }

        if(array.size < 2){
            return array[0]
        }

        val buffer = StringBuffer()

        for (i in array.indices){
            if(i != 0){
                buffer.append(separador)
            }
            buffer.append(array[i])
        }
        return buffer.toString()
    }

    /**
     * context must be an Activity. The work runs on the UI thread inside ManipulaLoadingRunnable,
     * which receives opcao, mensagem and valor in that order.
     */
    fun manipulaLoading(context: Context,valor: Int,mensagem:String,opcao:Int){
        (context as Activity).runOnUiThread(ManipulaLoadingRunnable(opcao,mensagem,valor))
    }

    fun mostraImagemDrawable(campoFoto:ImageView,mDraw: Drawable){
        campoFoto.scaleType = ImageView.ScaleType.CENTER_CROP
        campoFoto.setImageDrawable(mDraw)
    }

    /**
     * Resolves a picked URI to a filesystem path, or returns null when no branch matches. A
     * document URI from a non-primary external volume falls through to null. A downloads id that
     * is not numeric throws NumberFormatException, and a URI with no scheme fails the non-null
     * assertion.
     */
    fun retornaPathImage(uri: Uri, context: Context): String?{
        // DocumentProvider
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // "primary:DCIM/x.jpg" splits into "primary" and "DCIM/x.jpg". The second part is
                // joined onto the primary external storage root.
                if ("primary".equals(split[0], ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            } else if (isDownloadsDocument(uri)) {// DownloadsProvider

                val id = DocumentsContract.getDocumentId(uri)
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id)
                )
                return getDataColumn(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) {// MediaProvider
                // A media document id such as "image:42" splits into "image" and "42". The first
                // part picks the Images, Video or Audio table, and the second becomes the _id in
                // the query.
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                var contentUri: Uri? = null
                if ("image" == split[0]) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == split[0]) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == split[0]) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }

                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])

                return getDataColumn(context, contentUri, selection, selectionArgs)
            }
        } else if ("content".equals(uri.scheme!!, ignoreCase = true)) {// MediaStore (and general)

            // URIs from the photos app authority return their last path segment, and other content
            // URIs are resolved through the _data column.
            return if (isGooglePhotosUri(uri)) uri.lastPathSegment else getDataColumn(context, uri, null, null)

        } else if ("file".equals(uri.scheme!!, ignoreCase = true)) {// File
            return uri.path
        }

        return null
    }

    /**
     * Reads only the _data column of the first row. The cursor is closed in finally even when a
     * value is returned from inside the try. It returns null when there is no row, and
     * getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks the column.
     */
    fun getDataColumn(context: Context, uri: Uri?, selection: String?,
                      selectionArgs: Array<String>?): String? {

        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)

        try {
            cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs,
                null)
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(column_index)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * These four checks compare the URI authority exactly, and a null authority gives false.
     */
    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    fun isGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }

    /**
     * Only wraps ScrollVisibilityListener; the caller still has to add it to a RecyclerView.
     */
    fun mScrolled(view:FloatingActionButton,context: Context,ativa_desativa:Boolean): RecyclerView.OnScrollListener {
        return ScrollVisibilityListener(ativa_desativa,view,context)
    }

    /**
     * Returns true when the end date is on or after the start date, so equal dates pass. Parsing
     * is lenient by default, so "32/01" rolls into the next month. Unparseable text throws
     * ParseException.
     */
    fun validaDuasDatas_2(dataInicio:String, dataFim:String): Boolean{


        val dateInicioSdf = SimpleDateFormat("dd/MM/yyyy").parse(dataInicio)
        val dateFimSdf = SimpleDateFormat("dd/MM/yyyy").parse(dataFim)

        return !dateFimSdf.before(dateInicioSdf)

    }

    /**
     * hours actually holds whole days: the millisecond gap between data_1 and today is divided
     * down to days, with truncation toward zero. A date three days ahead gives 3 and passes when
     * dias ≥ 3, and any past date gives a negative value and always passes.
     */
    fun validaDataDias(data_1:String,dias:Int): Boolean{

        val d2 = FormataData.retornaDataFormat(FormataData.DiaMesAno)

        val dateInicioSdf = SimpleDateFormat("dd/MM/yyyy").parse(data_1)
        val dateFimSdf = SimpleDateFormat("dd/MM/yyyy").parse(d2)

        val differenceInTime = dateInicioSdf.time - dateFimSdf.time

        val hours = differenceInTime / 1000 / 60 / 60 / 24

        if(hours <= dias.toLong()){
            return true
        }
        return false
    }

    /**
     * Returns true when any running process has exactly the name written in the code. A null or
     * empty process list yields false.
     */
    fun checkAppIsRunning(context: Context): Boolean{

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val procInfos             = activityManager.runningAppProcesses
        var is_live              = false
        if (procInfos != null && procInfos.isNotEmpty()) {
            for (processInfo in procInfos) {
                if (processInfo.processName == "br.com.jalvetec.havaianas") {
                    is_live = true
                }
            }
        }
        return is_live
    }

    /**
     * Inflates layout_toast, puts the text into its texto view and shows it at the top of the
     * screen for the long duration.
     */
    fun ToastMessage(texto:String,context: Context){
        val toast = Toast(context)
        val clsToastLayout = LayoutInflater.from(context).inflate(R.layout.layout_toast, null)
        val txtTexto = clsToastLayout.findViewById<TextView>(R.id.texto)
        txtTexto.text = texto

        toast.setGravity(Gravity.TOP, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = clsToastLayout
        toast.show()
    }

    /**
     * Copies the picked content into <db
     * dir>/<name_directory_fotos>/<codRoteiro>/<nomefoto>_<codRoteiro>_<timestamp>.jpg and returns
     * the absolute path. uriAtual and nomefoto must be non-null. Both streams are closed in
     * finally, so a read or write error propagates without leaking them.
     */
    @Throws(Exception::class)
    fun retornaCaminhoFotoURINew(uriAtual: Uri?, codRoteiro: Int, nomefoto: String?, context: Context) : String{

        var caminhoFinal = ""

        var assFile: File
        // cria o descritor para o arquivo a ser gravado caso n exista
        // copia o arquivo do content provider para o diretorio criado
        var input: InputStream? = null
        // cria uma saida para gravar o arquivo
        var output: OutputStream? = null

        val directoryPath = context.getExternalFilesDir(null)!!.absolutePath + File.separator + context.resources.getString(R.string.db_name_directory)
        var directory = File(directoryPath)

        if (!directory.isDirectory) {
            directory.mkdirs()
        }
        val directoryPathFoto = directory.absolutePath + File.separator + context.resources.getString(R.string.name_directory_fotos)
        directory = File(directoryPathFoto)

        if (!directory.isDirectory) {
            directory.mkdirs()
        }

        val directoryPaRoteiro = directory.absolutePath + File.separator + codRoteiro
        directory = File(directoryPaRoteiro)

        if(!directory.isDirectory){
            directory.mkdirs()
        }

        //Cria o nome do arquivo com data e hora
        val caminhoArquivo = CriarFileTemporarioStringRoteiro(directory.absolutePath, nomefoto!!,codRoteiro)


        assFile = File(caminhoArquivo)

        val buf = ByteArray(1024)
        var len = 0

        try {
            input = context.contentResolver.openInputStream(uriAtual!!)
            output = FileOutputStream(assFile)
            // The lambda stores the read count in len and returns it. The loop stops on -1 at end
            // of stream, or on 0. A 2500-byte image is read in chunks of 1024, 1024 and 452 bytes.
            while ( { len = input!!.read(buf); len }() > 0) {
                output!!.write(buf, 0, len)
            }

        } finally {
            input?.close()
            output?.close()
        }

        if(assFile.isFile){
            caminhoFinal = assFile.absolutePath
        }

        // The copy only counts once the file really exists. Otherwise the method throws, and the
        // user-facing message travels in the exception.
        if(!File(caminhoFinal).isFile){
            throw Exception("A foto não foi atualizada, por favor tente novamente")
        }
        return caminhoFinal
    }

    /**
     * Same copy as retornaCaminhoFotoURINew, into a folder named after chat. The file name is
     * <chat>_<timestamp>.jpg, so nomefoto has no effect on it.
     */
    @Throws(Exception::class)
    fun retornaCaminhoFotoURINewChat(uriAtual: Uri?,chat: String, nomefoto: String?, context: Context) : String{

        var caminhoFinal = ""

        var assFile: File
        // cria o descritor para o arquivo a ser gravado caso n exista
        // copia o arquivo do content provider para o diretorio criado
        var input: InputStream? = null
        // cria uma saida para gravar o arquivo
        var output: OutputStream? = null

        val directoryPath = context.getExternalFilesDir(null)!!.absolutePath + File.separator + context.resources.getString(R.string.db_name_directory)
        var directory = File(directoryPath)

        if (!directory.isDirectory) {
            directory.mkdirs()
        }
        val directoryPathFoto = directory.absolutePath + File.separator + context.resources.getString(R.string.name_directory_fotos)
        directory = File(directoryPathFoto)

        if (!directory.isDirectory) {
            directory.mkdirs()
        }

        val directoryPaRoteiro = directory.absolutePath + File.separator + chat
        directory = File(directoryPaRoteiro)

        if(!directory.isDirectory){
            directory.mkdirs()
        }

        //Cria o nome do arquivo com data e hora
        val caminhoArquivo = CriarFileTemporarioStringChat(directory.absolutePath,chat)

        assFile = File(caminhoArquivo)

        val buf = ByteArray(1024)
        var len = 0

        try {
            input = context.contentResolver.openInputStream(uriAtual!!)
            output = FileOutputStream(assFile)
            while ( { len = input!!.read(buf); len }() > 0) {
                output!!.write(buf, 0, len)
            }

        } finally {
            input?.close()
            output?.close()
        }

        if(assFile.isFile){
            caminhoFinal = assFile.absolutePath
        }

        if(!File(caminhoFinal).isFile){
            throw Exception("A foto não foi atualizada, por favor tente novamente")
        }
        return caminhoFinal
    }

    /**
     * Same copy again, with the folder and the file prefix both set to codPessoa through
     * CriarFileTemporarioStringChat.
     */
    @Throws(Exception::class)
    fun retornaCaminhoFotoURINewPessoa(uriAtual: Uri?,codPessoa: String, nomefoto: String?, context: Context) : String{

        var caminhoFinal = ""

        var assFile: File
        // cria o descritor para o arquivo a ser gravado caso n exista
        // copia o arquivo do content provider para o diretorio criado
        var input: InputStream? = null
        // cria uma saida para gravar o arquivo
        var output: OutputStream? = null

        val directoryPath = context.getExternalFilesDir(null)!!.absolutePath + File.separator + context.resources.getString(R.string.db_name_directory)
        var directory = File(directoryPath)

        if (!directory.isDirectory) {
            directory.mkdirs()
        }
        val directoryPathFoto = directory.absolutePath + File.separator + context.resources.getString(R.string.name_directory_fotos)
        directory = File(directoryPathFoto)

        if (!directory.isDirectory) {
            directory.mkdirs()
        }

        val directoryPaRoteiro = directory.absolutePath + File.separator + codPessoa
        directory = File(directoryPaRoteiro)

        if(!directory.isDirectory){
            directory.mkdirs()
        }

        //Cria o nome do arquivo com data e hora
        val caminhoArquivo = CriarFileTemporarioStringChat(directory.absolutePath,codPessoa)

        assFile = File(caminhoArquivo)

        val buf = ByteArray(1024)
        var len = 0

        try {
            input = context.contentResolver.openInputStream(uriAtual!!)
            output = FileOutputStream(assFile)
            while ( { len = input!!.read(buf); len }() > 0) {
                output!!.write(buf, 0, len)
            }

        } finally {
            input?.close()
            output?.close()
        }

        if(assFile.isFile){
            caminhoFinal = assFile.absolutePath
        }

        if(!File(caminhoFinal).isFile){
            throw Exception("A foto não foi atualizada, por favor tente novamente")
        }
        return caminhoFinal
    }

    /**
     * Creates each level up to <db dir>/<name_directory_fotos>/<name_directory_chat> and returns
     * that path. The results of mkdirs are not checked, so the returned folder may not exist.
     */
    fun onCaminhoFotoChat(context: Context): String{

        val directoryPath = context.getExternalFilesDir(null)!!.absolutePath + File.separator + context.resources.getString(R.string.db_name_directory)
        var directory = File(directoryPath)

        if (!directory.isDirectory) {
            directory.mkdirs()
        }
        val directoryPathFoto = directory.absolutePath + File.separator + context.resources.getString(R.string.name_directory_fotos)
        directory = File(directoryPathFoto)

        if (!directory.isDirectory) {
            directory.mkdirs()
        }

        val directoryPathChat = directory.absolutePath + File.separator + context.resources.getString(R.string.name_directory_chat)
        directory = File(directoryPathChat)

        if (!directory.isDirectory) {
            directory.mkdirs()
        }

        return  directory.absolutePath
    }

    /**
     * Builds a name only and creates nothing. "antes" with codRoteiro 12 gives
     * <diretorio>/antes_12_<yyyyMMdd_HHmmss>.jpg.
     */
    fun CriarFileTemporarioStringRoteiro(diretorio:String,nomefoto:String, codRoteiro:Int): String{

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()).toString()
        return File(diretorio + File.separator + nomefoto + "_" + codRoteiro + "_" + timeStamp + ".jpg").absolutePath
    }

    /**
     * Gives <diretorio>/<chat>_<yyyyMMdd_HHmmss>.jpg, so two calls in the same second collide.
     */
    fun CriarFileTemporarioStringChat(diretorio:String,chat:String): String{

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()).toString()
        return File(diretorio + File.separator +chat + "_" + timeStamp + ".jpg").absolutePath
    }

    /**
     * Visit order is enforced only when the VALIDA_ORDEM_VISITA configuration row holds exactly
     * "1", and then the answer comes from RoteiroDAOHelper.validaVisita. Any other value passes. A
     * missing row throws at the non-null assertion.
     */
    fun validaOrdem(roteiro:Roteiro,context: Context):Boolean{
        val dbHelper = SqliteDataBaseHelper.openDB(context)
        val configuracao = ConfiguracaoDAOHelper(dbHelper)
                .select("VALIDA_ORDEM_VISITA")

        if(configuracao!!.descricao == "1"){
            return RoteiroDAOHelper(dbHelper).validaVisita(roteiro)
        }else{
            return true
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so the listener attached to the
     * add button is the exit path the code provides. tipo becomes the dialog title, and the list
     * is shown through RecycleDialogProduto.
     */
    fun show_lista_foto_execucao(context: Activity, lista:ArrayList<Produto>, vB:View?, tipo:String){
        val mBuilder = AlertDialog.Builder(context,R.style.MyAlertDialogStyleDialog)

        val inflater = context.layoutInflater
        val mView = inflater.inflate(R.layout.layout_dialog_lista_produto, null)

        val fabAdicionar = mView.findViewById<FloatingActionButton>(R.id.fabAdicionar)
        val recyclerView = mView.findViewById<RecyclerView>(R.id.recycleView)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, LinearLayout.VERTICAL))
        val adapter = RecycleDialogProduto(context, lista,2)
        recyclerView.adapter = adapter

        mBuilder.setView(mView)
        val mAlertDialog = mBuilder.create()
        mAlertDialog.setCancelable(false)
        mAlertDialog.setTitle(tipo)
        mAlertDialog.show()
        fabAdicionar.setOnClickListener(ShowListaFotoExecucaoClickListener(vB,mAlertDialog,context))
    }

    /**
     * Walks the text once. A '#' marks the start of a tag, and a space, a newline or the last
     * character ends it. The span covers [start, i), which excludes the separator: in "oi #promo
     * hoje" the '#' at 3 and the space at 9 make "#promo" clickable. A second '#' before a
     * separator restarts the tag, so "#a#b " links only "#b". A '#' that is the final character
     * gets no span.
     */
    fun setTags(pTextView: TextView, pTagString: String) {
            val string = SpannableString(pTagString)

            var start = -1
            var i = 0
            while (i < pTagString.length) {
                if (pTagString[i] == '#') {
                    start = i
                } else if (pTagString[i] == ' ' || pTagString[i] == '\n' || i == pTagString.length - 1 && start != -1) {
                    if (start != -1) {
                        // At the last character, i moves past it so that substring includes it: "x
                        // #ab" gives substring(2, 5) = "#ab". The following i++ then ends the
                        // loop.
                        if (i == pTagString.length - 1) {
                            i++ // case for if hash is last word and there is no
                            // space after is
                        }

                        val tag = pTagString.substring(start, i)
                        string.setSpan(SetTagsClickableSpan(tag), // This is the clickable Span
                            start,
                            i,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        start = -1
                    }
                }

                i++
            }

            // LinkMovementMethod is what lets the clickable spans receive taps.
            pTextView.setMovementMethod(LinkMovementMethod.getInstance())
            pTextView.setText(string)
        }

    /**
     * An empty or null search shows the text unstyled. Otherwise the search text is quoted, so
     * regex characters match literally, and it is matched case-insensitively. Every match gets
     * three spans: bold colored text, a background color and 1.25× size.
     */
    fun setSearchTextHighlightSimpleSpannable(textView: TextView, fullText: String?, searchText: String?) {
        var mySpannableStringBuilder: SpannableStringBuilder

        if (searchText.isNullOrEmpty()) {
            textView.setText(fullText)
        } else {
            mySpannableStringBuilder = SpannableStringBuilder(fullText)

            val ignoreCasePattern = Pattern.compile(Pattern.quote(searchText), Pattern.CASE_INSENSITIVE)
            val matcher = ignoreCasePattern.matcher(fullText)

            while (matcher.find()) {
                val matchStart = matcher.start()
                val matchEnd = matcher.end()

                //Bold Text
                val color = ColorStateList(arrayOf<IntArray>(intArrayOf()), intArrayOf(-0x5ef6ff))
                val setTheTextAppearanceBold = TextAppearanceSpan(null, Typeface.BOLD, -1, color, null)
                mySpannableStringBuilder.setSpan(setTheTextAppearanceBold, matchStart, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                //Yellow Back Ground Text
                mySpannableStringBuilder.setSpan(BackgroundColorSpan(-0x300b8), matchStart, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                //Size Bigger Text
                mySpannableStringBuilder.setSpan(RelativeSizeSpan(1.25f), matchStart, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            textView.setText(mySpannableStringBuilder, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * Parses the input as UTC with the input pattern and formats it in the device's time zone with
     * the output pattern. With "HH:mm" for both, "10:00" becomes "07:00" on a device at UTC−3. If
     * parsing fails, the original string is returned unchanged.
     */
    fun uTCToLocal(dateFomratIn:String?, dataFormatOut:String?, datesToConvert:String?):String? {

        val utcFormat = SimpleDateFormat(dateFomratIn)
        utcFormat.timeZone = TimeZone.getTimeZone("UTC")

        val defaultFormat = SimpleDateFormat(dataFormatOut)
        defaultFormat.timeZone = TimeZone.getDefault()

        var dataConvertida = datesToConvert
        try {
            val date = utcFormat.parse(datesToConvert)
            dataConvertida = defaultFormat.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return dataConvertida
    }

    /**
     * Recursively adds up the lengths of plain files, and directories themselves add nothing. A
     * path that does not exist counts as 0. A directory whose listing returns null fails the
     * non-null assertion.
     */
    fun getFolderSize(file: File): Long {
        var size: Long = 0
        if (file.isDirectory) {
            for (child in file.listFiles()!!) {
                size += getFolderSize(child)
            }
        } else
            size = file.length()
        return size
    }

    /**
     * Applies the same SpotCameraConfig values as abrirGaleria and then opens SpotCamera. tipo
     * serves as both the "tipo" extra and the request code, and exceptions are logged rather than
     * thrown.
     */
    fun abrirCameraNova(activity: Activity,tipo: Int){
        try {
            SpotCameraConfig.buttonColor = activity.resources.getString(R.string.color_projeto)
            SpotCameraConfig.photoSize = "1600x900"
            SpotCameraConfig.tempFilePath = activity.getExternalFilesDir(null).toString() + "/temp_file.jpeg"
            SpotCameraConfig.withGallery = false

            val intent = Intent(activity, SpotCamera::class.java).putExtra("tipo", tipo)
            activity.startActivityForResult(intent, tipo)

        }catch (e:Exception){
            LogTrace.logCatch(activity,javaClass,e,true)
        }
    }

    /**
     * The parameter is a Fragment even though it is named activity. Reading its resources or its
     * activity needs the fragment to be attached, and any failure is caught and logged.
     */
    fun abrirCameraNova(activity: Fragment,tipo: Int){
        try {
            SpotCameraConfig.buttonColor = activity.resources.getString(R.string.color_projeto)
            SpotCameraConfig.photoSize = "1600x900"
            SpotCameraConfig.tempFilePath = activity.activity!!.getExternalFilesDir(null).toString() + "/temp_file.jpeg"
            SpotCameraConfig.withGallery = false

            val intent = Intent(activity.activity!!, SpotCamera::class.java).putExtra("tipo", tipo)
            activity.startActivityForResult(intent, tipo)

        }catch (e:Exception){
            LogTrace.logCatch(activity.activity!!,javaClass,e,true)
        }
    }

    /**
     * Builds a column list such as "(id INTEGER, nome TEXT)" from {id=INTEGER, nome=TEXT}, in the
     * map's insertion order. It needs at least one entry, because with an empty map there is no
     * trailing ", " to cut and substring throws StringIndexOutOfBoundsException.
     */
    fun columns(data:LinkedHashMap<String,String>): String{
        var columns = "("

        for(coluna in data){
            columns += "${coluna.key} ${coluna.value}, "
        }
        columns = columns.substring(0,(columns.length-2))
        columns += ")"

        return columns
    }

    /**
     * Uses Kotlin reflection, which needs kotlin-reflect at runtime. Every member carrying
     * TablesAnnotations is invoked on objs, and the first null result throws with an
     * HTML-formatted message naming the member and nomeObjeto. When none is null it returns "".
     */
    fun checkVariables(objs:Any,nomeObjeto:String):String{

        for (property in objs::class.members){
            if (property.annotations.any { it is TablesAnnotations}) {
                if(property.call(objs) == null){
                    throw Exception("Ocorreu um problema ao carregar os dados.<br/><br/><small>${property.name} (${nomeObjeto}).</small>")
                }

            }
        }

        return ""
    }

    /**
     * Looks at the first declared Java field with the given name, and first throws
     * NoSuchElementException when none matches. A field whose type name contains "ArrayList" gives
     * false. Any other field with annotations gives true, because retorno stays false. Everything
     * else gives false.
     */
    private fun checkAnnotations(objs:Any,name:String):Boolean{

        val fields = objs.javaClass.declaredFields
        var retorno = false
        fields.first { it.name == name }.let{
            when {
                it.type.name.contains("ArrayList") -> {
                    return false
                }
                it.annotations.isNotEmpty() -> {
                    return !retorno
                }
                else -> {
                    return false
                }
            }

        }
    }

    /**
     * From Android 10 it returns Settings.Secure.ANDROID_ID. Earlier versions read
     * TelephonyManager.deviceId, which needs the READ_PHONE_STATE permission, and fall back to
     * ANDROID_ID when it is null. The SuppressLint silences lint's hardware-identifier warning.
     */
    @SuppressLint("HardwareIds")
    fun getIMEI(context: Context): String {
        val deviceId: String
        deviceId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } else {
            val mTelephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (mTelephony.deviceId != null) {
                mTelephony.deviceId.toString()
            } else {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            }
        }

        return deviceId
    }

}
