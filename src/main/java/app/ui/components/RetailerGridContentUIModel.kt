/*
 * Describes one retailer grid tile: its identity, image, loyalty flag, editing flags, and a link
 * state that is linked, unlinked or pending.
 */
package app.ui.components

data class RetailerGridContentUIModel(
  val id: String,
  val name: String,
  val imageURL: String,
  val isLoyaltyCardCompatible: Boolean,
  val userLinkState: UserLinkState,
  val isEditing: Boolean = false,
  val isEditingLoading: Boolean = false
) {

  sealed class UserLinkState {
    class Linked(val identifier: String) : UserLinkState()
    object Unlinked : UserLinkState()
    object Pending : UserLinkState()
  }
}
