package com.obletix.ciapp.common.helpers.conductor.autodispose

/**
 * Declared in lifecycle order, each start event mirrored by its end in reverse; reordering changes
 * ordinals.
 */
internal enum class ControllerEvent {

    /**
     * Constant for onCreate
     */
    CREATE,

    /**
     * Constant for onContextAvailable
     */
    CONTEXT_AVAILABLE,

    /**
     * Constant for onCreateView
     */
    CREATE_VIEW,

    /**
     * Constant for onAttach
     */
    ATTACH,

    /**
     * Constant for onDetach
     */
    DETACH,

    /**
     * Constant for onDestroyView
     */
    DESTROY_VIEW,

    /**
     * Constant for onContextUnavailable
     */
    CONTEXT_UNAVAILABLE,

    /**
     * Constant for onDestroy
     */
    DESTROY
}
