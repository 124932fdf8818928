/*
 * Shows styled Toasty messages centred vertically on screen. Success messages stay briefly; errors
 * and warnings use the long duration.
 */
package com.ixvovik.blogspot.me.extensions

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import es.dmoral.toasty.Toasty

fun toastSuccess(context: Context, mensagem: String) {
    // run exposes the built Toast, so gravity is set before show. The final true turns on the
    // icon.
    Toasty.success(context, mensagem, Toast.LENGTH_SHORT, true).run {
        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        show()
    }
}


fun toastError(context: Context, mensagem: String) {
    Toasty.error(context, mensagem, Toast.LENGTH_LONG, true).run {
        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        show()
    }
}

fun toastWarning(context: Context, mensagem: String) {
    Toasty.warning(context, mensagem, Toast.LENGTH_LONG, true).run {
        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        show()
    }
}
