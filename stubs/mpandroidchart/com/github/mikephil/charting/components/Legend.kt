// Stand-in for the chart library's legend (MPAndroidChart, which no registry here serves). Only its
// on/off switch is used.
package com.github.mikephil.charting.components

class Legend : ComponentBase()
