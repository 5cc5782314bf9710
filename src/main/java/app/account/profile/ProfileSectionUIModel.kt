package app.account.profile

import app.ui.components.ProfileListHeaderModel
import com.obletix.ciapp.ui.molecules.ListFooterUIModel

internal data class ProfileSectionUIModel(
  val cells: List<ProfileCell>,
  val header: ProfileListHeaderModel? = null,
  val footer: ListFooterUIModel? = null
)
