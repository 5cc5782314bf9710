/*
 * Which permission a PermissionRequest screen asks for: notifications or location.
 */
package app.dashboard.events

sealed class PermissionRequestType {
    object Notification : PermissionRequestType()
    object Location : PermissionRequestType()
}
