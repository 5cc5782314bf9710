package com.velnemex.sdk.features.scanner.camera

/** Size and rotation of one camera frame. */
class FrameMetadata(val width: Int, val height: Int, val rotation: Int)
