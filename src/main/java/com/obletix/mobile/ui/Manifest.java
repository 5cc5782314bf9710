/*
 * Declares an empty final class holding no fields or methods.
 */
package com.obletix.mobile.ui;

@SuppressWarnings("unused")
public final class Manifest {
}
