/*
 * Which history a ShoppingHistoryDetail screen shows: loyalty trip, receipt trip or receipt.
 */
package app.dashboard.events

sealed class ShoppingHistoryKind {
    object LoyaltyTrip : ShoppingHistoryKind()
    object ReceiptTrip : ShoppingHistoryKind()
    object Receipt : ShoppingHistoryKind()
}
