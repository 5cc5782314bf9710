package com.obletix.mobile.tracking;

/**
 * Intentionally empty placeholder class.
 */
@SuppressWarnings("all")
public final class Manifest {
}
