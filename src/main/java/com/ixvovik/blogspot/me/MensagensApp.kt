package com.ixvovik.blogspot.me

import android.app.Application
import com.facebook.FacebookSdk
import com.facebook.drawee.backends.pipeline.Fresco

/**
 * Starts Fresco and, as no manifest merge brings Facebook's init provider, the Facebook SDK.
 */
open class MensagensApp : Application() {

    override fun onCreate() {
        super.onCreate()
        iniciaFresco()
        FacebookSdk.sdkInitialize(applicationContext)
    }

    open fun iniciaFresco() {
        Fresco.initialize(this)
    }
}
