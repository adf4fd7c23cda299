// Stand-in for the chart library's pie data (MPAndroidChart, which no registry here serves): the
// data set; the pie chart stand-in draws no slice values, so their text settings change nothing.
package com.github.mikephil.charting.data

class PieData(val dataSet: PieDataSet) {

    fun setValueTextSize(size: Float) {}

    fun setValueTextColor(color: Int) {}
}
