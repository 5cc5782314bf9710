/*
 * One profile list section: its ordered cells plus an optional header and footer, both defaulting
 * to null.
 */
package app.account.profile

import app.ui.components.ProfileListHeaderUIModel
import com.obletix.ciapp.ui.molecules.ListFooterUIModel

data class ProfileSectionUIModel(
  val cells: List<ProfileCell>,
  val header: ProfileListHeaderUIModel? = null,
  val footer: ListFooterUIModel? = null
)
