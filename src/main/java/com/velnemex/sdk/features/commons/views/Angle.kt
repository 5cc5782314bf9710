/*
 * Angle constants in degrees as Float, for each quarter turn.
 */
package com.velnemex.sdk.features.commons.views

const val DEGREES_0 = 0f
const val DEGREES_90 = 90f
const val DEGREES_180 = 180f
const val DEGREES_270 = 270f
const val DEGREES_360 = 360f
