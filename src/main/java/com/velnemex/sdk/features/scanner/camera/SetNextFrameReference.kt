/*
 * A two-argument function object bound to a FrameProcessingRunnable. invoke forwards the frame
 * bytes and camera to its setNextFrame.
 */
package com.velnemex.sdk.features.scanner.camera

import android.hardware.Camera
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class SetNextFrameReference(receiver: CameraSource.FrameProcessingRunnable) :
    FunctionReference(2, receiver ), Function2<ByteArray, Camera, Any?> {

    override val name: String
        get() = "setNextFrame"

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(CameraSource.FrameProcessingRunnable::class.java)

    override fun getSignature(): String =
        "setNextFrame\$velnemex_sdk_production([BLandroid/hardware/Camera;)V"

    override fun invoke(bytes: ByteArray, camera: Camera) {
        (receiver as CameraSource.FrameProcessingRunnable).setNextFrame(bytes, camera)
    }
}
