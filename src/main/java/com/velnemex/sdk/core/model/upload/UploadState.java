/*
 * States of a picture upload, pushed through Picture.setState.
 */
package com.velnemex.sdk.core.model.upload;

public enum UploadState {
    DO_NOT_UPLOAD,
    PENDING_UPLOAD,
    UPLOADING,
    UPLOADED,
    ABORTED
}
