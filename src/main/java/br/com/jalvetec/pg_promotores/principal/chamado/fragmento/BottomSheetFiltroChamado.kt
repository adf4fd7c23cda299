/*
 * Shows a bottom sheet with three linked spinners (status, department and ticket type), fills them
 * from the local SQLite database, and passes the chosen codes to the hosting activity. Setup runs
 * once the activity exists: the buttons are wired, the three lists are filled and adapters are
 * attached. Picking a status reloads the department list, and picking a department reloads the
 * type list, each time moving the dependent spinner back to its first entry. Filter validates all
 * three spinners and sends their codes through CallBack_Projeto, while reset sends zeros; both
 * then close the sheet. The host activity must implement CallBack_Projeto, or the cast fails.
 */
package br.com.jalvetec.pg_promotores.principal.chamado.fragmento

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import br.com.jalvetec.pg_promotores.R
import br.com.jalvetec.pg_promotores.adapters.AdapterDepartamento
import br.com.jalvetec.pg_promotores.adapters.AdapterStatusChamado
import br.com.jalvetec.pg_promotores.regras.controller.CallBack_Projeto
import br.com.jalvetec.pg_promotores.regras.model.AtendimentoChamado
import br.com.jalvetec.pg_promotores.regras.model.Departamento
import br.com.jalvetec.pg_promotores.util.LogTrace
import br.com.jalvetec.pg_promotores.util.Util
import br.com.jalvetec.pg_promotores.util.sqlite.SqliteDataBaseHelper
import br.com.jalvetec.pg_promotores.util.sqlite.dao.AtendimentoDAOHelper
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BottomSheetFiltroChamado : BottomSheetDialogFragment(), AdapterView.OnItemSelectedListener {

    /**
     * Backs the status spinner and is filled only once, in setupSpinners.
     */
    private val listaStatus = ArrayList<AtendimentoChamado>()
    /**
     * Shared by every department adapter; onItemSelected clears and refills this same instance
     * before attaching a new adapter to it.
     */
    private val listaDepartamento = ArrayList<Departamento>()
    private val listaTipoChamado = ArrayList<Departamento>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_chamado_filtro, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            // Called here because every setup step uses requireView(), which needs the inflated
            // view; any failure is logged instead of being rethrown.
            setupControles()
        } catch (_err: Exception) {
            LogTrace.logCatch(requireContext(), requireContext().javaClass, _err, true)
        }
    }

    private fun setupControles() {
        setupButtons()
        setupSpinners()
    }

    private fun setupButtons() {
        requireView().findViewById<Button>(R.id.btn_filtrar).setOnClickListener {
            filtrar()
        }

        requireView().findViewById<Button>(R.id.btn_resetar).setOnClickListener {
            resetar()
        }

        requireView().findViewById<Button>(R.id.btn_cancelar).setOnClickListener {
            dismiss()
        }
    }

    private fun setupSpinners() {

        // Listeners are set before the adapters, so the selection that Android reports after an
        // adapter is attached also reaches onItemSelected.
        requireView().findViewById<Spinner>(R.id.spn_status).onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spn_departamento).onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spn_tipo_chamado).onItemSelectedListener = this

        SqliteDataBaseHelper.openDB(requireContext()).use { db ->
            listaStatus.addAll(AtendimentoDAOHelper(db).selectStatusChamado())
            // These first loads pass -1 and 0, the same values that onItemSelected treats as no
            // selection, but there the placeholder queries are used instead.
            listaDepartamento.addAll(AtendimentoDAOHelper(db).selectDepartamento(-1))
            listaTipoChamado.addAll(AtendimentoDAOHelper(db).selectTipoAtendimentoFiltro(0))
        }

        requireView().findViewById<Spinner>(R.id.spn_status).adapter = AdapterStatusChamado(requireContext(), listaStatus)
        requireView().findViewById<Spinner>(R.id.spn_departamento).adapter = AdapterDepartamento(requireContext(), listaDepartamento)
        requireView().findViewById<Spinner>(R.id.spn_tipo_chamado).adapter = AdapterDepartamento(requireContext(), listaTipoChamado)

    }

    private fun filtrar() {
        if (!Util.validaSpinnerAtendimentoStatus(requireView().findViewById(R.id.spn_status), requireContext())) {
            return
        }

        if (!Util.validaSpinnerDepartamento(requireView().findViewById(R.id.spn_departamento), requireContext())) {
            return
        }

        if (!Util.validaSpinnerDepartamento(requireView().findViewById(R.id.spn_tipo_chamado), requireContext())) {
            return
        }

        // The casts and !! depend on the three checks above having passed.
        val codStatus = (requireView().findViewById<Spinner>(R.id.spn_status).selectedItem as AtendimentoChamado).flStatus!!
        val codDepartamento = (requireView().findViewById<Spinner>(R.id.spn_departamento).selectedItem as Departamento).codDepartamento!!
        val codTipoChamado = (requireView().findViewById<Spinner>(R.id.spn_tipo_chamado).selectedItem as Departamento).codTipoAtendimento!!

        (requireActivity() as CallBack_Projeto).onRetorno(codDepartamento, codTipoChamado, codStatus)

        dismiss()
    }

    /**
     * Sends zero for department, type and status with no validation, then closes the sheet.
     */
    private fun resetar() {
        (requireActivity() as CallBack_Projeto).onRetorno(0, 0, 0)

        dismiss()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The spinner that fired is found by comparing view instances; selections on the type
        // spinner match neither branch and do nothing.
        if (parent == requireView().findViewById<Spinner>(R.id.spn_status)) {
            val fl_status = (requireView().findViewById<Spinner>(R.id.spn_status).selectedItem as AtendimentoChamado).flStatus!!

            // Cleared first so departments from the previous status do not stay in the shared
            // list.
            listaDepartamento.clear()

            // Sem status escolhido, a lista fica apenas com a opção "selecione"
            if (fl_status > -1) {
                SqliteDataBaseHelper.openDB(requireContext()).use { db ->
                    listaDepartamento.addAll(AtendimentoDAOHelper(db).selectDepartamento(fl_status))
                }
            } else {
                SqliteDataBaseHelper.openDB(requireContext()).use { db ->
                    listaDepartamento.add(AtendimentoDAOHelper(db).selecioneDepartamento())
                }
            }

            requireView().findViewById<Spinner>(R.id.spn_departamento).adapter = AdapterDepartamento(requireContext(), listaDepartamento)
            // The new adapter plus the move to position 0 lead Android to report a department
            // selection, which runs the branch below. For example, a status whose flStatus is 2
            // loads its departments, and the first one's types follow.
            requireView().findViewById<Spinner>(R.id.spn_departamento).setSelection(0)

        } else if (parent == requireView().findViewById<Spinner>(R.id.spn_departamento)) {
            val codDepartamento = (requireView().findViewById<Spinner>(R.id.spn_departamento).selectedItem as Departamento).codDepartamento!!

            listaTipoChamado.clear()

            // Only positive department codes query ticket types; 0 or below leaves just the
            // placeholder entry.
            if (codDepartamento > 0) {
                SqliteDataBaseHelper.openDB(requireContext()).use { db ->
                    listaTipoChamado.addAll(AtendimentoDAOHelper(db).selectTipoAtendimentoFiltro(codDepartamento))
                }
            } else {
                SqliteDataBaseHelper.openDB(requireContext()).use { db ->
                    listaTipoChamado.add(AtendimentoDAOHelper(db).selecioneTipoAtendimento())
                }
            }

            requireView().findViewById<Spinner>(R.id.spn_tipo_chamado).adapter = AdapterDepartamento(requireContext(), listaTipoChamado)
            // Resets the type spinner to its first entry, so a type from an earlier department is
            // never left selected.
            requireView().findViewById<Spinner>(R.id.spn_tipo_chamado).setSelection(0)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("Not yet implemented")
    }
}
