// Stand-in for com.eyalbira.loadingdots.LoadingDots, which no registry here serves: a view that shows
// three dots. The app only inflates it and sets its visibility.
package com.eyalbira.loadingdots

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView

class LoadingDots(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        text = "\u25CF \u25CF \u25CF"
        setTextColor(Color.WHITE)
    }
}
