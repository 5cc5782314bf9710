package app.permission

/**
 * What is known about one runtime permission.
 */
sealed class PermissionState {
    object PermissionGranted : PermissionState()
    /** A request for it is pending. */
    object Requested : PermissionState()
    object NotRequested : PermissionState()
    /** The system dialog was dismissed without an answer. */
    object Cancelled : PermissionState()

    sealed class Denied : PermissionState() {
        /** The app should explain why it asks. */
        object Rationale : Denied()
        /** The user chose not to be asked again. */
        object Permanent : Denied()
        object Unknown : Denied()
    }
}
