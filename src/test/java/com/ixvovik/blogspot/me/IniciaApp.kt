package com.ixvovik.blogspot.me

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (see README): opens the manifest's LAUNCHER activity on the JVM host, prints
 * the texts the main screen shows and writes a picture of it to target/tela-principal.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IniciaApp {

    @Test
    fun inicia() {
        val context = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val nome = context.packageManager.queryIntentActivities(launcher, 0)[0].activityInfo.name
        val activity = Robolectric.buildActivity(Class.forName(nome).asSubclass(android.app.Activity::class.java)).setup().get()
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        val tela = activity.window.decorView
        imprimeTextos(tela)
        // Fresco fades new images in by the clock, which only moves when the looper is told to.
        tela.draw(Canvas(Bitmap.createBitmap(tela.width, tela.height, Bitmap.Config.ARGB_8888)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val bitmap = Bitmap.createBitmap(tela.width, tela.height, Bitmap.Config.ARGB_8888)
        tela.draw(Canvas(bitmap))
        val arquivo = File("target/tela-principal.png")
        arquivo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Tela salva em " + arquivo.absolutePath)
    }

    private fun imprimeTextos(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) imprimeTextos(view.getChildAt(i))
    }
}
