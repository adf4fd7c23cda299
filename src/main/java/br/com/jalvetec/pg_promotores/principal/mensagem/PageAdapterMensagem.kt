/*
 * Feeds a fixed list of message fragments to a pager: getItem returns the stored instance at that
 * position, and the count is the list size.
 */
package br.com.jalvetec.pg_promotores.principal.mensagem

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class PageAdapterMensagem(manager: FragmentManager, fragmento: ArrayList<FragmentoMensagem>) :
    FragmentStatePagerAdapter(manager) {
    var lista: ArrayList<FragmentoMensagem>? = fragmento

    override fun getItem(position: Int): Fragment {
        return lista!![position]
    }

    override fun getCount(): Int {
        return lista!!.size
    }

}
