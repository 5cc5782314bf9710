/*
 * Builds a debug menu of buttons that each install mock retailer, account, location or permission
 * sources and then open a redeem screen in that state. onAttach sets the toolbar title and fills
 * the base controller's items with button and separator cells. The work inside each button runs
 * only when it is tapped. The link-retailer buttons build a RetailerRepository and an
 * AccountServiceImpl directly and open LinkRetailerFlowController. Most store-list buttons go
 * through the companion helper mockDebugState before opening RetailersController, and each tap
 * installs its mocks before pushing its screen.
 */
package com.obletix.ciapp.redeem.debug

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.view.View
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.views.debug.BaseModuleDebugController
import com.obletix.ciapp.redeem.view.LinkRetailerFlowController
import com.obletix.ciapp.redeem.view.RetailersController
import com.obletix.ciapp.retailers.model.RetailerModel
import app.account.service.AccountServiceImpl
import app.fixtures.UserAccountFixtures
import app.loading.TaskRunner
import app.resource.state.Optional
import app.permission.mock.LocationServiceMock
import app.permission.mock.PermissionCheckerMock
import app.permission.mock.PermissionRequesterMock
import app.debug.cells.DebugCell
import app.permission.PermissionState
import com.obletix.ciapp.common.pushController
import app.resource.state.ResourceState
import app.retailers.repository.RetailerRepository
import app.retailers.samples.RetailerSamples
import app.ui.components.ToolbarUIModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

class RedeemDebugController : BaseModuleDebugController() {

    /**
     * Silences lint warnings about discarded return values anywhere in this method.
     */
    @SuppressLint("CheckResult")
    override fun onAttach(view: View) {
        // The base class is attached first, and only then are its toolbar and items used.
        super.onAttach(view)
        toolbar.bind(ToolbarUIModel(StringSource.String("Debug Redeem Module")))

        // The lambdas passed to each ButtonCell are not run here; they run on tap, so the mocks
        // are installed then and not at attach time.
        items = buildList {
            add(DebugCell.ButtonCell("Link Retailer Flow - Logged out & no PayPal (email only)", {
                // One subject feeds both the retailer repository and the account service, so both
                // observe the same user stream. It starts with an empty Optional, the logged-out
                // state, and any value later pushed into it reaches both.
                val user = BehaviorSubject.createDefault(Optional<UserAccountModel>(null))
                mockRedeemInteractor(RetailerRepository(
                    retailerObs = Observable.just(ResourceState.Success(RetailerSamples.LOYALTY_CARD_RETAILER)),
                    linkRetailerObs = TaskRunner.loadTask(),
                    userAccountObs = user
                ))
                // Login, registration and PayPal linking each get their own load task, while the
                // user stream is the subject shared with the repository above.
                mockAccountInteractor(AccountServiceImpl(
                    loginWithEmailObs = TaskRunner.loadTask(),
                    registerWithEmailObs = TaskRunner.loadTask(),
                    linkPayPalObs = TaskRunner.loadTask(),
                    userAccountObs = user
                ))
                // The retailer id passed here is the same in all four link-flow buttons; each
                // button differs only in the mocks it installs.
                pushController(router, LinkRetailerFlowController(retailerId = "1"), null)
            }, null))

            add(DebugCell.ButtonCell("Link Retailer Flow - Logged out & PayPal setup (email only)", {
                val user = BehaviorSubject.createDefault(Optional<UserAccountModel>(null))
                mockRedeemInteractor(RetailerRepository(
                    retailerObs = Observable.just(ResourceState.Success(RetailerSamples.LOYALTY_CARD_RETAILER)),
                    linkRetailerObs = TaskRunner.loadTask(),
                    userAccountObs = user
                ))
                // This differs from the previous button only in leaving out linkPayPalObs.
                mockAccountInteractor(AccountServiceImpl(
                    loginWithEmailObs = TaskRunner.loadTask(),
                    registerWithEmailObs = TaskRunner.loadTask(),
                    userAccountObs = user
                ))
                pushController(router, LinkRetailerFlowController(retailerId = "1"), null)
            }, null))

            // Unlike the logged-out buttons, the user comes from Observable.just, so the account
            // is fixed for the whole flow and cannot change.
            add(DebugCell.ButtonCell("Link Retailer Flow - Logged in & no PayPal", {
                mockRedeemInteractor(RetailerRepository(
                    retailerObs = Observable.just(ResourceState.Success(RetailerSamples.LOYALTY_CARD_RETAILER)),
                    linkRetailerObs = TaskRunner.loadTask(),
                    userAccountObs = Observable.just(Optional(UserAccountFixtures.accountMinimal))
                ))
                // Login and registration are not passed, so AccountServiceImpl falls back to its
                // own constructor defaults for them.
                mockAccountInteractor(AccountServiceImpl(
                    linkPayPalObs = TaskRunner.loadTask(),
                    userAccountObs = Observable.just(Optional(UserAccountFixtures.accountMinimal))
                ))
                pushController(router, LinkRetailerFlowController(retailerId = "1"), null)
            }, null))

            add(DebugCell.ButtonCell("Link Retailer Flow - Logged in & PayPal setup", {
                mockRedeemInteractor(RetailerRepository(
                    retailerObs = Observable.just(ResourceState.Success(RetailerSamples.LOYALTY_CARD_RETAILER)),
                    linkRetailerObs = TaskRunner.loadTask(),
                    userAccountObs = Observable.just(Optional(UserAccountFixtures.primaryAccount))
                ))
                // Only the user stream is supplied; every task observable is left at the
                // constructor defaults.
                mockAccountInteractor(AccountServiceImpl(
                    userAccountObs = Observable.just(Optional(UserAccountFixtures.primaryAccount))
                ))
                pushController(router, LinkRetailerFlowController(retailerId = "1"), null)
            }, null))

            add(DebugCell.SeparatorCell)

            // Arguments are user, location enabled, permission states, US store nearby and
            // unlisted stores available. Here the list holds three retailers, both samples get
            // isNearby = true, and no permission is granted because NotRequested is filtered out.
            add(DebugCell.ButtonCell("Nearby Stores - Using ZipCode", {
                mockDebugState(
                    UserAccountFixtures.primaryAccount,
                    true,
                    mapOf(ACCESS_FINE_LOCATION to PermissionState.NotRequested),
                    true,
                    true
                )
                pushController(router, RetailersController())
            }, null))

            // A granted state puts ACCESS_FINE_LOCATION into the checker's granted list.
            add(DebugCell.ButtonCell("Nearby Stores - Using Location", {
                mockDebugState(
                    UserAccountFixtures.accountNoFields,
                    true,
                    mapOf(ACCESS_FINE_LOCATION to PermissionState.PermissionGranted),
                    true,
                    true
                )
                pushController(router, RetailersController())
            }, null))

            // An empty map leaves no granted permissions and no recorded state for fine location.
            add(DebugCell.ButtonCell("Nearby Stores - No Location/No ZipCode", {
                mockDebugState(
                    UserAccountFixtures.accountNoFields, true, mapOf(), true, true
                )
                pushController(router, RetailersController())
            }, null))

            // The location service is reported disabled even though the permission itself is
            // granted.
            add(DebugCell.ButtonCell("Nearby Stores - Location Disabled", {
                mockDebugState(
                    UserAccountFixtures.accountNoFields, false, mapOf(ACCESS_FINE_LOCATION to PermissionState.PermissionGranted), true, true
                )
                pushController(router, RetailersController())
            }, null))

            // Denied.Permanent is kept in the state map but is filtered out of the granted list.
            add(DebugCell.ButtonCell("Nearby Stores - Location Permanently Denied", {
                mockDebugState(
                    UserAccountFixtures.accountNoFields, true, mapOf(ACCESS_FINE_LOCATION to PermissionState.Denied.Permanent), true, true
                )
                pushController(router, RetailersController())
            }, null))

            add(DebugCell.SeparatorCell)

            // This group passes false for isUsStoreAvailable, so both sample retailers get
            // isNearby = false while the unlisted-stores entry is still appended.
            add(DebugCell.ButtonCell("Empty Nearby Stores - Using ZipCode", {
                mockDebugState(
                    UserAccountFixtures.primaryAccount, false, mapOf(), false, true
                )
                pushController(router, RetailersController())
            }, null))

            add(DebugCell.ButtonCell("Empty Nearby Stores - Using Location", {
                mockDebugState(
                    UserAccountFixtures.accountNoFields, true, mapOf(ACCESS_FINE_LOCATION to PermissionState.PermissionGranted), false, true
                )
                pushController(router, RetailersController())
            }, null))

            add(DebugCell.ButtonCell("Empty Nearby Stores - No Location/No ZipCode", {
                mockDebugState(
                    UserAccountFixtures.accountNoFields, true, mapOf(), false, true
                )
                pushController(router, RetailersController())
            }, null))

            add(DebugCell.ButtonCell("Empty Nearby Stores - Location Disabled", {
                mockDebugState(
                    UserAccountFixtures.accountNoFields, false, mapOf(ACCESS_FINE_LOCATION to PermissionState.PermissionGranted), false, true
                )
                pushController(router, RetailersController())
            }, null))

            add(DebugCell.ButtonCell("Empty Nearby Stores - Location Permanently Denied", {
                mockDebugState(
                    UserAccountFixtures.accountNoFields, true, mapOf(ACCESS_FINE_LOCATION to PermissionState.Denied.Permanent), false, true
                )
                pushController(router, RetailersController())
            }, null))

            add(DebugCell.SeparatorCell)

            // This button builds its own repository instead of calling mockDebugState, because it
            // needs the unlisted-stores sample copied with a Receipt link state. The samples are
            // used as they are, without an isNearby override. It installs no location or
            // permission mocks of its own.
            add(DebugCell.ButtonCell("Unlisted Store - Linked", {
                mockRedeemInteractor(
                    RetailerRepository(
                        Observable.just(ResourceState.Success(listOf(
                            RetailerSamples.RECEIPT_RETAILER,
                            RetailerSamples.LOYALTY_CARD_RETAILER,
                            RetailerSamples.UNLISTED_STORES.copy(
                                userLinkState = RetailerModel.UserLinkState.Receipt
                            )
                        ))),
                        userAccountObs = Observable.just(Optional(UserAccountFixtures.primaryAccount))
                    )
                )
                mockAccountInteractor(AccountServiceImpl(userAccountObs = Observable.just(Optional(UserAccountFixtures.primaryAccount))))
                pushController(router, RetailersController())
            }, null))

            // Passing false as the last argument leaves the unlisted-stores entry out, so the list
            // holds only the two sample retailers, both with isNearby = false.
            add(DebugCell.ButtonCell("Unlisted Store - None (Nearby Using ZipCode)", {
                mockDebugState(
                    UserAccountFixtures.primaryAccount, false, mapOf(), false, false
                )
                pushController(router, RetailersController())
            }, null))

            // This matches the previous button, but location is enabled and granted, and the user
            // has no fields.
            add(DebugCell.ButtonCell("Unlisted Store - None (Nearby Using Location)", {
                mockDebugState(
                    UserAccountFixtures.accountNoFields, true, mapOf(ACCESS_FINE_LOCATION to PermissionState.PermissionGranted), false, false
                )
                pushController(router, RetailersController())
            }, null))
        }
    }

    /**
     * A private extension on the controller, so it can call the base class's mock hooks with the
     * controller as receiver. Only this class's button lambdas can reach it.
     */
    companion object {
        // Mocks the retailer list, the account and the location and permission modules for the redeem screens.
        private fun RedeemDebugController.mockDebugState(
            user: UserAccountModel?,
            isLocationEnabled: Boolean = true,
            permissionStates: Map<String, PermissionState> = mapOf(),
            isUsStoreAvailable: Boolean = true,
            isUnlistedStoresAvailable: Boolean = true,
        ) {
            // The list is mutable so the unlisted entry can be appended. Both samples take
            // isNearby from one flag, so they are always both nearby or both not.
            val list = mutableListOf(
                RetailerSamples.RECEIPT_RETAILER.copy(isNearby = isUsStoreAvailable),
                RetailerSamples.LOYALTY_CARD_RETAILER.copy(isNearby = isUsStoreAvailable)
            )
            if (isUnlistedStoresAvailable) {
                list.add(RetailerSamples.UNLISTED_STORES)
            }
            // The user is wrapped in Optional, so a null user gives the logged-out state. The
            // repository and the account service each get their own constant Observable.just of
            // the same value.
            mockRedeemInteractor(RetailerRepository(
                Observable.just(ResourceState.Success(list)),
                userAccountObs = Observable.just(Optional(user))
            ))

            mockAccountInteractor(AccountServiceImpl(userAccountObs = Observable.just(Optional(user))))

            // The flag passes straight through as the service-enabled state.
            val locationServiceMock = LocationServiceMock(serviceEnabledMock = isLocationEnabled)
            mockLocationProvider(locationServiceMock)

            // The granted list is derived from the map. For example, {ACCESS_FINE_LOCATION:
            // PermissionGranted} gives [ACCESS_FINE_LOCATION], and {ACCESS_FINE_LOCATION:
            // Denied.Permanent} gives []. The full map is also passed, so states that are not
            // granted stay visible to the checker.
            val permissions = PermissionCheckerMock(
                grantedPermissions = permissionStates.filter { it.value == PermissionState.PermissionGranted }.keys.toList(),
                permissionStates = permissionStates
            )

            mockPermissions(permissions)
            // The mock requester reports no pending request, so a permission that is not already
            // granted stays ungranted.
            mockRxPermissions(PermissionRequesterMock(requestPending = false))
        }
    }
}
