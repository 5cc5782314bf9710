/*
 * Shows one profile screen as a RecyclerView list and routes the navigation, flow, web, survey and
 * deep-link events that the screen's presenter emits. The constructor stores the chosen screen in
 * the arguments Bundle, and the lazily injected presenter reads it back. onAttach subscribes to
 * every presenter stream under the helper scope and only then asks the profile data to load. Each
 * section emitted by the presenter is turned into cell models for a shared CellAdapter. Top-level
 * helpers map a ProfileScreen to a controller and decide whether it is pushed or started as a
 * flow.
 */
package com.obletix.ciapp.account.view

import android.os.Build
import android.os.Bundle
import android.view.View
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.ProfileScreen
import com.obletix.ciapp.account.presenter.ProfileDataContract
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import app.account.profile.ProfileCell
import app.account.cells.AuthenticationBinder
import app.account.cells.ButtonBinder
import app.account.cells.ListFooterBinder
import app.account.cells.ProfileCellModel
import app.account.cells.ProfileCellModel.AuthenticationModel
import app.account.cells.ProfileCellModel.ButtonModel
import app.account.cells.ProfileCellModel.ListFooterModel
import app.account.cells.ProfileCellModel.ListHeaderModel
import app.account.cells.ProfileCellModel.ListSeparatorModel
import app.account.cells.ProfileCellModel.SavingsInfoModel
import app.account.cells.ProfileCellModel.UserJourneyModel
import app.account.cells.ProfileHeaderBinder
import app.account.cells.ProfileSeparatorBinder
import app.account.cells.SavingsInfoBinder
import app.account.cells.UserJourneyBinder
import com.obletix.ciapp.common.StringSource
import app.ui.text.Value
import app.ui.base.BindingController
import app.ui.base.CellAdapter
import com.obletix.ciapp.common.browser.showWebBrowser
import app.deeplink.DeepLinkHandler
import app.deeplink.model.Section
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import com.obletix.ciapp.common.handleDeepLink
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.startFlow
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.subscribeWithScope
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.common.reporting.DataReporterPayPalContext
import com.obletix.ciapp.common.showDialog
import com.obletix.ciapp.common.views.DialogUIModel
import app.ui.binding.AccountControllerProfileBinding
import com.obletix.ciapp.debug.views.DebugAccessController
import com.obletix.ciapp.debug.views.HomeDebugController
import app.ui.atoms.ProfileAuthenticationUIModel
import app.ui.atoms.ProfileButtonUIModel
import app.ui.atoms.SavingsInfoUIModel
import app.ui.atoms.TrailingIconStyle
import app.ui.atoms.UserJourneyUIModel
import com.network.http.query.SurveyUrls
import com.survey.sdk.SurveyRequest
import com.survey.sdk.SurveyTask
import org.json.JSONObject
import org.koin.core.parameter.parametersOf

class ProfileController(arguments: Bundle) :
  BindingController<AccountControllerProfileBinding>(arguments, inflateFunc = AccountControllerProfileBinding::inflate),
  DeepLinkHandler<ProfilePresenterContract> {

  /**
   * The screen round-trips through toString() here and Screen.valueOf in the presenter setup, so
   * this depends on toString returning the constant's name, as an enum's toString does unless
   * overridden.
   */
  constructor(screen: ProfilePresenterContract.Screen) : this(Bundle().apply {
    putString(SCREEN_PROFILE, screen.toString())
  })

  /**
   * Resolved on first access, not at construction. For example, Screen.HELP is stored as "HELP"
   * and parsed back with valueOf("HELP"). A missing key fails at the !!, and an unknown name makes
   * valueOf throw.
   */
  private val presenter: ProfilePresenterContract by lazyInject { parametersOf(ProfilePresenterContract.Screen.valueOf(args.getString(SCREEN_PROFILE)!!)) }

  /**
   * One binder instance per cell kind, shared by every list this controller shows. onAttach builds
   * seven kinds of cell model: button, authentication, user journey, savings info, list header,
   * list footer and separator.
   */
  private val cellBinders = listOf(
    ButtonBinder(),
    AuthenticationBinder(),
    UserJourneyBinder(),
    SavingsInfoBinder(),
    ProfileHeaderBinder(),
    ListFooterBinder(),
    ProfileSeparatorBinder()
  )

  /**
   * Lazy, so the presenter is not resolved until the first attach. The same adapter is then reused
   * each time a view is attached.
   */
  private val adapter by lazy { CellAdapter(data, cellBinders, emptyList()) }

  /**
   * All streams and actions below go through this property, which simply exposes the injected
   * presenter.
   */
  override val data: ProfilePresenterContract
    get() = presenter

  override val isBottomNavEnabled = false

  /**
   * Deep links sent to this controller are handed to the shared handleDeepLink extension.
   */
  override fun handle(deepLink: DeepLinkModel) {
    handleDeepLink(deepLink)
  }

  override fun onAttach(view: View) {
    updateBottomNav()
    binding.recyclerView.adapter = adapter

    // Each stream is subscribed under the helper scope on every attach.
    data.getProfileHeader().toolbarModel.subscribeWithScope(helper) {
      toolbar.bind(it)
    }

    // Builds the flat cell list section by section, in this order: the optional header, then the
    // cells, then the optional footer, then a separator. For example, a section with a header, two
    // cells and no footer yields header, cell (with top divider), cell, separator.
    data.getProfileHeader().profileSections.subscribeWithScope(helper) {
      val itemsList = it.flatMap { section ->
        val templateList = ArrayList<ProfileCellModel>()
        val headerItem = section.header?.let { ListHeaderModel(it) }
        // Only the first cell of each section gets showTopDivider = true.
        val cells = section.cells.mapIndexed { index, cell ->
          val firstCellIndex = index == 0
          // There is no else branch, so every ProfileCell subtype must be covered. Adding a
          // subtype requires a new branch here.
          when (cell) {
            is ProfileCell.InfoCell -> ButtonModel(
              ProfileButtonUIModel(
                title = cell.title,
                subtitle = cell.subtitle,
                showTopDivider = firstCellIndex,
                buttonTapped = {}
              )
            )
            is ProfileCell.ButtonCell -> ButtonModel(
              ProfileButtonUIModel(
                title = cell.title,
                titleColor = Value.ResValue(R.color.color2F2E2D),
                titleIcon = cell.titleIcon,
                subtitle = cell.subtitle,
                complementaryLabel = cell.complementaryLabel,
                targetType = TrailingIconStyle.ChevronIconStyle,
                showTopDivider = firstCellIndex,
                buttonTapped = buttonTappedAction(cell, data)
              )
            )
            is ProfileCell.LinkCell -> ButtonModel(
              ProfileButtonUIModel(
                title = cell.title,
                titleColor = Value.ResValue(R.color.color2F2E2D),
                titleIcon = cell.titleIcon,
                subtitle = cell.subtitle,
                targetType = cell.linkStyle.targetType,
                showTopDivider = firstCellIndex,
                buttonTapped = linkTappedAction(cell, data)
              )
            )
            is ProfileCell.FeedbackButtonCell -> ButtonModel(
              ProfileButtonUIModel(
                title = cell.title,
                titleColor = Value.ResValue(R.color.color2F2E2D),
                showTopDivider = firstCellIndex,
                buttonTapped = feedbackTappedAction(cell, data)
              )
            )
            is ProfileCell.LogoutCell -> ButtonModel(
              ProfileButtonUIModel(
                title = cell.title,
                titleColor = Value.ResValue(R.color.colorE00062),
                showTopDivider = firstCellIndex,
                buttonTapped = logoutTappedAction(data.getProfileData())
              )
            )
            is ProfileCell.AuthenticationCell -> AuthenticationModel(
              ProfileAuthenticationUIModel(
                cell.model.joinTapped,
                cell.model.signInTapped,
                firstCellIndex
              )
            )
            is ProfileCell.UserJourneyCell -> UserJourneyModel(
              UserJourneyUIModel(
                cell.userJourney.email,
                cell.userJourney.subtitle,
                firstCellIndex
              )
            )
            is ProfileCell.SavingsInfoCell -> SavingsInfoModel(
              SavingsInfoUIModel(cell.savingsInfo.savings, firstCellIndex)
            )
          }
        }
        val footerItem = section.footer?.let { ListFooterModel(it) }

        templateList.addAll(listOfNotNull(headerItem) + cells + listOfNotNull(footerItem) + ListSeparatorModel)
        templateList
      }

      // One separator is placed above the first section. For example, two sections give separator,
      // section A items, separator, section B items, separator.
      adapter.setCellItems(listOf(ListSeparatorModel) + itemsList)
    }

    data.getProfileHeader().screenNavigation.subscribeWithScope(helper) {
      when (it) {
        // ZIP_CODE and UPDATE_PASSWORD only show an "unavailable" dialog. createScreenController
        // also returns null for both, so they never reach the push path.
        ProfileScreen.ZIP_CODE -> {
          showDialog(this, DialogUIModel(
            StringSource.Res(R.string.accountScreen_updateZipCodeUnavailableTitle_text),
            StringSource.Res(R.string.accountScreen_updateZipCodeUnavailableDescription_text)
          ))
        }
        ProfileScreen.UPDATE_PASSWORD -> {
          showDialog(this, DialogUIModel(
            StringSource.Res(R.string.accountScreen_updatePasswordUnavailableTitle_text),
            StringSource.Res(R.string.accountScreen_updatePasswordUnavailableDescription_text)
          ))
        }
        else -> {
          // A null controller, as for ACTIVATIONS, only logs and pushes nothing.
          createScreenController(this, it)?.also { controller ->
            pushScreenController(this, it, controller)
          } ?: QLog.logDebug("Controller") { "Controller not found for profile screen: screen=$it" }
        }
      }
    }

    // Register and login flows are always pushed as ordinary controllers, not started through
    // startFlow.
    data.getProfileHeader().registerFlow.subscribeWithScope(helper) {
      router.pushController(RegisterFlowController())
    }

    data.getProfileHeader().loginFlow.subscribeWithScope(helper) {
      router.pushController(LoginFlowController())
    }

    data.getProfileHeader().webPage.subscribeWithScope(helper) {
      // activity!! throws if this fires while the controller has no activity.
      router.showWebBrowser(it, activity!!)
    }

    // The survey JSON always carries the OS and the device model. userId and userEmail are added
    // only when the model has an account.
    data.getProfileHeader().surveyModel.subscribeWithScope(helper) {
      JSONObject().apply {
        this.put("userOS", "Android")
        this.put("userDevice", Build.MODEL)

        it.account?.let { account ->
          this.put("userId", account.userId)
          this.put("userEmail", account.userEmail)
        }
      }.let { jsonSurveyData ->
        val surveyRequest = SurveyRequest()
        surveyRequest.activity = activity
        surveyRequest.requestCode = -1
        surveyRequest.data = jsonSurveyData
        surveyRequest.surveyHash = it.surveyHash
        // The survey URL is built from the same hash and JSON set on the request, and then the
        // task is executed with it.
        SurveyTask(surveyRequest).execute(SurveyUrls.build(surveyRequest.surveyHash, surveyRequest.data))
      }
    }

    // Each emission is destructured into the section and its deep-link model.
    data.getProfileHeader().deepLinkSegment.subscribeWithScope(helper) { (segment, model) ->
      when (segment) {
        is Section.RedemptionHistory -> {
          // For redemption history, the shopping history controller is pushed first and then given
          // the deep-link model. The cast requires that controller to implement DeepLinkHandler.
          createScreenController(this, ProfileScreen.SHOPPING_HISTORY)?.also { controller ->
            pushScreenController(this, ProfileScreen.SHOPPING_HISTORY, controller)

            (controller as DeepLinkHandler<*>).handleDeepLink(model)
          } ?: QLog.logDebug("Controller") { "Shopping history controller not found" }
        }
        else -> {
          QLog.logDebug("Controller") { "Unhandled deep link: segment=$segment" }
        }
      }
    }

    // Loading starts only after every stream above has been subscribed.
    data.getProfileData().loadProfile()
  }

  override fun onDestroyView(view: View) {
    // The adapter is detached before the view is released, so the old RecyclerView no longer
    // references the adapter that is kept for the next attach.
    binding.recyclerView.adapter = null

    super.onDestroyView(view)
  }

  override fun onDetach(view: View) {
    data.getProfileData().showError()
  }
}

/**
 * The ACCOUNT, HELP and ABOUT screens open another ProfileController with the matching presenter
 * screen. A null result means there is nothing to push.
 */
private fun createScreenController(controller: ProfileController, screen: ProfileScreen): Controller? {
  return when (screen) {
    ProfileScreen.SHOPPING_HISTORY -> ShoppingHistoryController()
    ProfileScreen.PAYOUT -> PayoutHistoryController()
    ProfileScreen.ACCOUNT -> ProfileController(ProfilePresenterContract.Screen.ACCOUNT)
    ProfileScreen.HELP -> ProfileController(ProfilePresenterContract.Screen.HELP)
    ProfileScreen.ABOUT -> ProfileController(ProfilePresenterContract.Screen.ABOUT)
    ProfileScreen.ACTIVATIONS -> null
    ProfileScreen.ZIP_CODE -> null
    ProfileScreen.UPDATE_PASSWORD -> null
    ProfileScreen.VERIFY_ACCOUNT -> AccountVerificationFlowController()
    ProfileScreen.LINK_PAYPAL -> LinkPayPalController(DataReporterPayPalContext.ACCOUNT)
    ProfileScreen.UNLINK_PAYPAL -> UnlinkPayPalController()
    // Access is checked each time DEBUG is opened. Without access granted, the access controller
    // is shown instead of the debug home.
    ProfileScreen.DEBUG -> if (DebugAccessController.accessGranted) HomeDebugController() else DebugAccessController()
  }
}

private fun pushScreenController(controller: ProfileController, screen: ProfileScreen, target: Controller) {
  // PayPal linking and account verification open as a flow over the screen. Every other screen
  // slides in.
  when (screen) {
    ProfileScreen.LINK_PAYPAL, ProfileScreen.VERIFY_ACCOUNT -> controller.router.startFlow(target)
    else -> controller.router.pushController(target)
  }
}

// Tap actions handed to the profile button cells
private fun buttonTappedAction(cell: ProfileCell.ButtonCell, presenter: ProfilePresenterContract): () -> Unit =
  { presenter.getProfileData().buttonTapped(cell) }

/**
 * Like the button action, this resolves getProfileData() only when the cell is tapped.
 */
private fun linkTappedAction(cell: ProfileCell.LinkCell, presenter: ProfilePresenterContract): () -> Unit =
  { presenter.getProfileData().linkTapped(cell) }

private fun feedbackTappedAction(cell: ProfileCell.FeedbackButtonCell, presenter: ProfilePresenterContract): () -> Unit =
  { presenter.getProfileData().feedbackTapped(cell) }

/**
 * Unlike the other tap actions, this captures the profile data object already resolved while the
 * cell list was being built.
 */
private fun logoutTappedAction(profileData: ProfileDataContract): () -> Unit =
  { profileData.logout() }

/**
 * Bundle key under which the constructor stores the screen name and from which the presenter setup
 * reads it.
 */
const val SCREEN_PROFILE = "ProfileController_screenProfile"
