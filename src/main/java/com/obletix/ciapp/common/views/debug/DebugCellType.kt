package com.obletix.ciapp.common.views.debug

/**
 * Row kinds for the debug screens, one per cell factory.
 */
enum class DebugCellType {
    BUTTON,
    SWITCH,
    VALUE,
    SEPARATOR,
    CUSTOM_VIEW
}
