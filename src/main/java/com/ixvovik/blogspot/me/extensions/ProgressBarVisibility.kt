/*
 * Toggles a possibly null progress bar between visible and gone.
 */
package com.ixvovik.blogspot.me.extensions

import android.view.View
import android.widget.ProgressBar

fun ProgressBar?.showProgressDialog(show: Boolean) {
    this?.visibility = if (show) View.VISIBLE else View.GONE
}
