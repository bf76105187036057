// Stand-in for the IOSDialog UI library, which no registry serves: a Dialog with a spinner.
package com.gmail.samehadar.iosdialog

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar

class IOSDialog(context: Context) : Dialog(context) {

    private val content = LinearLayout(context)
    private val spinner = ProgressBar(context)

    init {
        content.addView(spinner)
        setContentView(content)
    }

    class Builder(context: Context) {
        private val dialog = IOSDialog(context)

        fun setCancelable(cancelable: Boolean) = apply { dialog.setCancelable(cancelable) }

        fun setSpinnerClockwise(clockwise: Boolean) = apply { dialog.spinner.scaleX = if (clockwise) 1f else -1f }

        fun setMessageContentGravity(gravity: Int) = apply { dialog.content.gravity = gravity }

        fun build() = dialog
    }
}
