/*
 * Outcomes a ScanResult can report: success, wrong mode, or error.
 */
package com.velnemex.sdk.core.model.scan;

public enum ScanResultState {
    SUCCESS, WRONG_MODE, ERROR
}
