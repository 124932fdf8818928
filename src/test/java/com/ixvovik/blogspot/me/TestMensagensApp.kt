package com.ixvovik.blogspot.me

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.facebook.soloader.SoLoader

/**
 * The JVM host's application (Robolectric picks Test<App> from the test class path): Fresco's
 * native loader and native memory chunks are not there on the JVM.
 */
class TestMensagensApp : MensagensApp() {
    override fun iniciaFresco() {
        SoLoader.setInTestMode()
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build())
    }
}
