/*
 * Marker exception CameraManager emits when a capture is requested while another is not allowed.
 */
package com.velnemex.sdk.core.errors.exceptions;

public class ShmUnsafeTakePictureException extends RuntimeException {
}
