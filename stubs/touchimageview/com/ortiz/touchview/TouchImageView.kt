// Stand-in for TouchImageView (a zoomable ImageView), which no registry here serves. The app only
// inflates it from layout XML and sets its image, so it is a plain ImageView.
package com.ortiz.touchview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class TouchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr)
