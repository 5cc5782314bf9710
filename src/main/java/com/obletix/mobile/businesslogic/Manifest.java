/*
 * Declares an empty final class that holds no members.
 */
package com.obletix.mobile.businesslogic;

public final class Manifest {
}
