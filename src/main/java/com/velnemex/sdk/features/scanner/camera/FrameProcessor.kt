package com.velnemex.sdk.features.scanner.camera

import java.nio.ByteBuffer

/** An interface to process camera frames.  */
interface FrameProcessor {

    /** Processes a frame.  */
    fun process(data: ByteBuffer, frameMetadata: FrameMetadata, graphicOverlay: GraphicOverlay)

    /** Stops the frame processor.  */
    fun stop()
}
