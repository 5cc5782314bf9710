/*
 * Mutable pair made of the multi-scan UI mode and the scanner state.
 */
package com.velnemex.sdk.core.model.scan;

public class State {

    public MultiScanUiState mUiState;
    public ScannerState mScannerState;

    public State(final MultiScanUiState pUiState, final ScannerState pScannerState) {
        mUiState = pUiState;
        mScannerState = pScannerState;
    }

    public ScannerState getScannerState() {
        return mScannerState;
    }

    public MultiScanUiState getUiState() {
        return mUiState;
    }

    public void setScannerState(final ScannerState pScannerState) {
        mScannerState = pScannerState;
    }

    /**
     * Moving to CRESCENDO also sets the scanner to ENABLED. Every other mode leaves the scanner
     * state as it was, so disabling it needs a separate setScannerState call.
     */
    public void to(MultiScanUiState pMultiScanUiState) {
        if (pMultiScanUiState == MultiScanUiState.CRESCENDO) {
            setScannerState(ScannerState.ENABLED);
        }
        mUiState = pMultiScanUiState;
    }

}
