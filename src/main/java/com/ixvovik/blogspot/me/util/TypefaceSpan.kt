/*
 * Sets the asset font on the paint for both measuring and drawing, so line layout and rendering
 * use the same metrics.
 */
package com.ixvovik.blogspot.me.util

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Draws its text in the typeface loaded from assets/fonts/[fontName], loaded once per name.
 */
class TypefaceSpan(context: Context, fontName: String) : MetricAffectingSpan() {

    private val typeface: Typeface = cache.getOrPut(fontName) {
        Typeface.createFromAsset(context.applicationContext.assets, "fonts/$fontName")
    }

    override fun updateMeasureState(p: TextPaint) {
        p.typeface = typeface
    }

    override fun updateDrawState(tp: TextPaint) {
        tp.typeface = typeface
    }

    companion object {
        /**
         * Shared by all spans and keyed by font file name, so each file is read from assets only
         * once per process.
         */
        private val cache = HashMap<String, Typeface>()
    }
}
