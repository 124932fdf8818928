/*
 * Shows the about screen as an Activity whose content is only the dialog_sobre layout.
 */
package com.ixvovik.blogspot.me.dialogs

import android.app.Activity
import android.os.Bundle

import com.ixvovik.blogspot.me.R

class AboutDialog : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sobre)
    }
}
