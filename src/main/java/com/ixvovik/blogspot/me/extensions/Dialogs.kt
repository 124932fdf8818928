/*
 * Opens the rating dialog, which is an activity, from a given context.
 */
package com.ixvovik.blogspot.me.extensions

import android.content.Context
import android.content.Intent
import com.ixvovik.blogspot.me.dialogs.RateDialog

fun showDialogRate(context: Context) {
    context.startActivity(Intent(context, RateDialog::class.java))
}
