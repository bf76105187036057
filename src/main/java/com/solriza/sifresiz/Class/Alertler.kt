/*
 * Shows a dialog with the given title and message and one OK button that only dismisses it.
 */
package com.solriza.sifresiz.Class

import android.app.Activity
import android.support.v7.app.AlertDialog

object Alertler {

    fun createAlertMessage(activity: Activity, message: String, title: String?) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }
}
