/*
 * Builds MPAndroidChart pie charts from model data, as a donut with a transparent hole, a centred
 * title and slice values shown as percentages, with no legend or description. One overload plots
 * the four status totals of a Grafico. The other plots one slice per GraficoResumoShare. Each call
 * creates a new PieChart, keeps it in mChart and returns it ready to be added to a LinearLayout.
 * The caller must add the returned view, because the chart is not attached anywhere here.
 */
package br.com.jalvetec.pg_promotores.grafico

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import br.com.jalvetec.pg_promotores.regras.model.Grafico
import br.com.jalvetec.pg_promotores.regras.model.GraficoResumoShare
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry

class GraficoPier(private val context: Context) {

    /**
     * Holds only the chart from the latest addData call, since each call replaces it with a new
     * instance.
     */
    private var mChart: PieChart? = null

    fun addData(dados: Grafico): PieChart {
        mChart = PieChart(context)

        val colors = intArrayOf(
            Color.rgb(115, 159, 60),
            Color.rgb(0, 67, 124),
            Color.rgb(255, 215, 0),
            Color.rgb(244, 67, 54),
            Color.rgb(255, 191, 0)
        )

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        mChart!!.layoutParams = params

        // Slice values are shown as a share of the sum of all entries, so raw totals of 30 and 10
        // appear as 75% and 25%.
        mChart!!.setUsePercentValues(true)

        mChart!!.description.isEnabled = false

        mChart!!.setExtraOffsets(5f, 10f, 5f, 5f)

        mChart!!.centerText = "Gráfico de Efetividade (%)"
        mChart!!.setCenterTextColor(Color.BLACK)
        mChart!!.setCenterTextSize(22f)

        mChart!!.dragDecelerationFrictionCoef = 8.95f

        // The hole is filled with a transparent colour so the centre text is drawn over the
        // parent's background.
        mChart!!.isDrawHoleEnabled = true
        mChart!!.setHoleColor(Color.TRANSPARENT)

        mChart!!.setTransparentCircleRadius(61f)

        // A slice with value 0 gets no label
        val entries = ArrayList<PieEntry>()
        // Each status field is unwrapped with !!, so a null value throws. The label test truncates
        // the value first, so a value of 0.4 also gets an empty label while its slice is still
        // drawn.
        entries.add(PieEntry(dados.transmitida!!.toFloat(), if (dados.transmitida != null && dados.transmitida!!.toInt() == 0) "" else "Transmitida"))
        entries.add(PieEntry(dados.justificada!!.toFloat(), if (dados.justificada != null && dados.justificada!!.toInt() == 0) "" else "Justificada"))
        entries.add(PieEntry(dados.iniciada!!.toFloat(), if (dados.iniciada != null && dados.iniciada!!.toInt() == 0) "" else "Iniciada"))
        entries.add(PieEntry(dados.pendente!!.toFloat(), if (dados.pendente != null && dados.pendente!!.toInt() == 0) "" else "Pendente"))

        val dataSet = PieDataSet(entries, "Efetividade")

        dataSet.sliceSpace = 3f
        dataSet.selectionShift = 5f

        // MPAndroidChart picks a slice colour by entry index modulo the list size, so the four
        // entries take the first four colours in order.
        val list1 = ArrayList<Int>()

        for (i in 0..4)
            list1.add(colors[i])

        dataSet.colors = list1

        val data = PieData(dataSet)
        data.setValueTextSize(10f)
        data.setValueTextColor(Color.BLACK)

        mChart!!.data = data

        mChart!!.setEntryLabelColor(Color.BLACK)

        val legend = mChart!!.legend
        legend.isEnabled = false

        // The chart is invalidated so it draws with the new data, then the slices are animated
        // horizontally over 500 ms.
        mChart!!.invalidate()
        mChart!!.animateX(500)

        return mChart!!
    }

    /**
     * Gives each share its own slice, in list order, and sizes the slice by its percentual.
     */
    fun addData(mGrafico: ArrayList<GraficoResumoShare>): PieChart {
        mChart = PieChart(context)

        val colors = intArrayOf(
            Color.rgb(115, 159, 60), Color.rgb(0, 67, 124), Color.rgb(255, 215, 0), Color.rgb(244, 67, 54),
            Color.rgb(255, 191, 0), Color.rgb(255, 128, 0), Color.rgb(64, 0, 255),
            Color.rgb(191, 0, 255), Color.rgb(255, 0, 64)
        )

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        mChart!!.layoutParams = params

        mChart!!.setUsePercentValues(true)

        mChart!!.description.isEnabled = false

        mChart!!.setExtraOffsets(5f, 10f, 5f, 5f)

        mChart!!.centerText = "Resumo Share (%)"
        mChart!!.setCenterTextColor(Color.BLACK)
        mChart!!.setCenterTextSize(22f)

        mChart!!.dragDecelerationFrictionCoef = 8.95f

        mChart!!.isDrawHoleEnabled = true
        mChart!!.setHoleColor(Color.TRANSPARENT)

        mChart!!.setTransparentCircleRadius(61f)

        val entries = ArrayList<PieEntry>()

        for (share in mGrafico)
            // A null percentual throws here. A null indicador is rendered by the string template
            // as the text "null".
            entries.add(PieEntry(share.percentual!!.toFloat(), "${share.indicador}"))

        val dataSet = PieDataSet(entries, "Share")

        dataSet.sliceSpace = 3f
        dataSet.selectionShift = 5f

        val list1 = ArrayList<Int>()

        // There are nine colours, so with more than nine shares the colours repeat; the tenth
        // slice takes the first colour again.
        for (i in 0..8)
            list1.add(colors[i])

        dataSet.colors = list1

        val data = PieData(dataSet)
        data.setValueTextSize(10f)
        data.setValueTextColor(Color.BLACK)

        mChart!!.data = data

        mChart!!.setEntryLabelColor(Color.BLACK)

        val legend = mChart!!.legend
        legend.isEnabled = false

        mChart!!.invalidate()
        mChart!!.animateX(500)

        return mChart!!
    }
}
