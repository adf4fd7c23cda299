package br.com.jalvetec.pg_promotores.util

import android.app.DatePickerDialog
import android.content.Context
import android.view.View
import android.widget.EditText
import br.com.jalvetec.pg_promotores.regras.model.Formulario
import java.util.Calendar

/**
 * Abre um DatePickerDialog para a pergunta do tipo DATA e escreve a data escolhida, em
 * dd/MM/yyyy, no EditText. The answer itself is read from the EditText when the form is saved.
 */
class DataDialogFormulario(private val editText: EditText, private val context: Context,
                           formulario: Formulario) : View.OnClickListener {

    override fun onClick(v: View?) {
        val hoje = Calendar.getInstance()
        DatePickerDialog(context, { _, ano, mes, dia ->
            // The month from the picker starts at 0.
            editText.setText(String.format("%02d/%02d/%04d", dia, mes + 1, ano))
        }, hoje.get(Calendar.YEAR), hoje.get(Calendar.MONTH), hoje.get(Calendar.DAY_OF_MONTH)).show()
    }
}
