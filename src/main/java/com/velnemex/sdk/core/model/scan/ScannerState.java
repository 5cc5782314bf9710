/*
 * Two-valued scanner switch held by State. State.to forces ENABLED when it enters CRESCENDO.
 */
package com.velnemex.sdk.core.model.scan;

public enum ScannerState {
    ENABLED, DISABLED
}
