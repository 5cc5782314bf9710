/*
 * UI modes of the multi-scan screen. State.to enables the scanner whenever it enters CRESCENDO.
 */
package com.velnemex.sdk.core.model.scan;

public enum MultiScanUiState {
    INTERSTITIAL, NORMAL, CRESCENDO
}
