package com.obletix.ciapp.common.resource

/**
 * Where a failed load shows its error: in place of the content, or as a banner over content that
 * is already on screen.
 */
enum class ResourceStateErrorType {
    INLINED,
    BANNER
}
