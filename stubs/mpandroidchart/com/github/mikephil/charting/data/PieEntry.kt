// Stand-in for the chart library's pie entry (MPAndroidChart, which no registry here serves): one
// slice's value and label.
package com.github.mikephil.charting.data

class PieEntry(val value: Float, val label: String?)
