package com.obletix.ciapp.ui.molecules

/**
 * Maps each kind of text field to the input type flags for an editor; EMAIL and PASSWORD combine
 * the text class with a variation bit.
 */
enum class InputType(val editorInfo: Int) {
    PHONE(android.text.InputType.TYPE_CLASS_PHONE),
    TEXT(android.text.InputType.TYPE_CLASS_TEXT),
    EMAIL(android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
    PASSWORD(android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD),
    NUMBER(android.text.InputType.TYPE_CLASS_NUMBER),
    DATETIME(android.text.InputType.TYPE_CLASS_DATETIME)
}
