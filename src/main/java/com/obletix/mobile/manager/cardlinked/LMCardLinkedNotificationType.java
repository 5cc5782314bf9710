/*
 * Defines four card-linked notification types as plain enum constants, with UNKNOWN and BOTH as
 * separate values.
 */
package com.obletix.mobile.manager.cardlinked;

public enum LMCardLinkedNotificationType {
    UNKNOWN,
    EMAIL,
    SMS,
    BOTH
}
