/*
 * Shows the Facebook-sharing tutorial layout as a dialog styled with myStyleDialog, and its close
 * button dismisses it. Callers obtain it through newInstance, which takes no arguments.
 */
package com.ixvovik.blogspot.me.dialogs

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.ixvovik.blogspot.me.R

/**
 * Dialog that tells how to share a message to Facebook.
 */
class FacebookTutorialDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is created, to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.myStyleDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_tutorial_facebook, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fechar = view.findViewById<Button>(R.id.btFecharTutorial)
        // dismiss() removes the fragment as well, so the dialog is not restored later.
        fechar.setOnClickListener { dismiss() }
    }

    companion object {
        fun newInstance(): FacebookTutorialDialog {
            return FacebookTutorialDialog()
        }
    }
}
