/*
 * Enumerates operations; the only constant is secure card registration.
 */
package com.obletix.mobile.manager.cardlinked;

public enum LMCardSpringOperation {
    SECURE_REGISTER_CARD;
}
