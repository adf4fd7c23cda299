/*
 * Builds MPAndroidChart pie charts sized to fill a LinearLayout. Both factory methods apply the
 * same look: percent values, a transparent center hole with a title, no description or legend,
 * black labels and a half-second X animation. graficoPier turns the three effectiveness counts of
 * a Grafico model into three slices, while addData makes one slice per GraficoResumoShare item.
 * Each call returns a new chart that the caller adds to a layout.
 */
package br.com.jalvetec.pg_promotores.grafico

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import br.com.jalvetec.pg_promotores.regras.model.GraficoResumoShare
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry

class Grafico {

    companion object {


        @Throws(Exception::class)
        fun graficoPier(context: Context, dados: br.com.jalvetec.pg_promotores.regras.model.Grafico): PieChart {
            val mChart = PieChart(context)
            val colorClassArray = intArrayOf(Color.rgb(115, 159, 60), Color.rgb(255, 215, 0), Color.rgb(244, 67, 54), Color.rgb(255, 191, 0))
            mChart.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            // With percent values on, each slice shows its share of the total: transmitida 5,
            // iniciada 0 and pendente 15 would read 25%, 0% and 75%.
            mChart.setUsePercentValues(true)
            mChart.description.isEnabled = false
            mChart.setExtraOffsets(5f, 10f, 5f, 5f)

            mChart.setCenterText("Gráfico de Efetividade (%)")
            mChart.setCenterTextColor(Color.BLACK)
            mChart.setCenterTextSize(22f)

            mChart.dragDecelerationFrictionCoef = 8.95f

            mChart.isDrawHoleEnabled = true
            mChart.setHoleColor(Color.TRANSPARENT)

            mChart.setTransparentCircleRadius(61f)

            val yValues = java.util.ArrayList<PieEntry>()

            // A count of zero gets an empty label, so its zero-width slice shows no name; any
            // nonzero count is labelled.
            yValues.add(PieEntry(dados.transmitida!!.toFloat(), if (dados.transmitida == null || dados.transmitida != 0) "Transmitida" else ""))
            yValues.add(PieEntry(dados.iniciada!!.toFloat(), if (dados.iniciada == null || dados.iniciada != 0) "Iniciada" else ""))
            yValues.add(PieEntry(dados.pendente!!.toFloat(), if (dados.pendente == null || dados.pendente != 0) "Pendente" else ""))



            val dataSet = PieDataSet(yValues, "Efetividade")

            dataSet.sliceSpace = 3f
            dataSet.selectionShift = 5f

            val colors = java.util.ArrayList<Int>()

            // The data set picks colors by slice index modulo the list size, so the first slice
            // takes the first color, the second the second, and so on.
            for (i in 0..3)
                colors.add(colorClassArray[i])


            dataSet.setColors(colors)

            val pieData = PieData(dataSet)
            pieData.setValueTextSize(10f)
            pieData.setValueTextColor(Color.BLACK)

            mChart.data = pieData

            mChart.setEntryLabelColor(Color.BLACK)
            mChart.getLegend().setEnabled(false)


            // invalidate makes the view redraw with the new data, and the animation then replays
            // the drawing over 500 ms.
            mChart.invalidate()

            mChart.animateX(500)

            return mChart




        }






        @Throws(Exception::class)
        fun addData(context: Context, lista: ArrayList<GraficoResumoShare>): PieChart {
            val mChart = PieChart(context)
            val colorClassArray = intArrayOf(Color.rgb(115, 159, 60), Color.rgb(255, 215, 0), Color.rgb(244, 67, 54), Color.rgb(255, 191, 0),
                    Color.rgb(255, 128, 0), Color.rgb(64, 0, 255), Color.rgb(191, 0, 255), Color.rgb(255, 0, 64))
            mChart.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            mChart.setUsePercentValues(true)
            mChart.description.isEnabled = false
            mChart.setExtraOffsets(5f, 10f, 5f, 5f)

            mChart.setCenterText("Resumo Share (%)")
            mChart.setCenterTextColor(Color.BLACK)
            mChart.setCenterTextSize(22f)

            mChart.dragDecelerationFrictionCoef = 8.95f

            mChart.isDrawHoleEnabled = true
            mChart.setHoleColor(Color.TRANSPARENT)

            mChart.setTransparentCircleRadius(61f)

            val yValues = java.util.ArrayList<PieEntry>()

            // One slice per list item, in list order, labelled with the indicator's string form;
            // an empty list yields a chart with no slices.
            for (i in lista.indices) {
                yValues.add(PieEntry(lista[i].percentual!!.toFloat(), lista[i].indicador.toString() + ""))
            }


            val dataSet = PieDataSet(yValues, "Share")

            dataSet.sliceSpace = 3f
            dataSet.selectionShift = 5f

            val colors = java.util.ArrayList<Int>()

            // With eight colors picked by index modulo eight, a ninth item reuses the first color
            // and a tenth the second.
            for (i in 0..7)
                colors.add(colorClassArray[i])


            dataSet.setColors(colors)

            val pieData = PieData(dataSet)
            pieData.setValueTextSize(10f)
            pieData.setValueTextColor(Color.BLACK)

            mChart.data = pieData

            mChart.setEntryLabelColor(Color.BLACK)
            mChart.getLegend().setEnabled(false)


            mChart.invalidate()

            mChart.animateX(500)

            return mChart
        }

    }


}
