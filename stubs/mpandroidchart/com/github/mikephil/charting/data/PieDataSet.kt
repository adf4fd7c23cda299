// Stand-in for the chart library's pie data set (MPAndroidChart, which no registry here serves):
// the slices, in order, and the colours they take by index (wrapping round). The pie chart stand-in
// draws the slices without gaps or selection, so sliceSpace and selectionShift change nothing.
package com.github.mikephil.charting.data

class PieDataSet(val entries: List<PieEntry>, label: String?) {

    var sliceSpace: Float = 0f
    var selectionShift: Float = 0f

    @set:JvmName("changeColors")
    var colors: List<Int> = emptyList()

    fun setColors(colors: List<Int>) {
        this.colors = ArrayList(colors)
    }

    fun getColor(index: Int): Int = if (colors.isEmpty()) 0 else colors[index % colors.size]
}
