package com.velnemex.sdk.core.model.receipt;

import f.n.e.y.c;

/**
 * Each constant carries the lowercase string given in its annotation.
 */
public enum CaptureMode
{
    @c("auto")
    AUTO,

    @c("manual")
    MANUAL;

}
