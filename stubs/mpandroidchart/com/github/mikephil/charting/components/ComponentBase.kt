// Stand-in for the chart library's component base (MPAndroidChart, which no registry here serves):
// a part of the chart that can be switched off, as isEnabled or setEnabled(...).
package com.github.mikephil.charting.components

open class ComponentBase {

    @set:JvmName("changeEnabled")
    var isEnabled: Boolean = true

    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }
}
