// Stand-in for the chart library's pie data (MPAndroidChart, which no registry here serves): the
// data set plus the text settings of the slice values.
package com.github.mikephil.charting.data

class PieData(val dataSet: PieDataSet) {

    internal var valueTextSize = 0f
    internal var valueTextColor = 0

    fun setValueTextSize(size: Float) {
        valueTextSize = size
    }

    fun setValueTextColor(color: Int) {
        valueTextColor = color
    }
}
