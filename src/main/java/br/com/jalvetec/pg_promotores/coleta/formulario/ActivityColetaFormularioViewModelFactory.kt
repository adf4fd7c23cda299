/*
 * Supplies a FormularioViewModel through Koin as a no-argument function. The view model is
 * resolved in the given owner's store, with the optional qualifier and parameter definition passed
 * along unchanged.
 */
package br.com.jalvetec.pg_promotores.coleta.formulario

import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.ViewModel
import br.com.jalvetec.pg_promotores.coleta.formulario.viewmodel.FormularioViewModel
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ActivityColetaFormularioViewModelFactory (
    private val owner : ViewModelStoreOwner,
    private val qualifier: Qualifier? = null,
    private val function: ParametersDefinition? = null
): () -> ViewModel {
    /**
     * Each call asks Koin again, and the owner's store decides whether an existing instance comes
     * back.
     */
    override fun invoke(): ViewModel =
        owner.getViewModel(
            clazz = FormularioViewModel::class,
            qualifier = qualifier,
            parameters = function
        )
}
