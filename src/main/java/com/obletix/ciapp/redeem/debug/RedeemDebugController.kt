package com.obletix.ciapp.redeem.debug

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.view.View
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.views.debug.BaseModuleDebugController
import com.obletix.ciapp.redeem.view.LinkRetailerFlowController
import com.obletix.ciapp.redeem.view.pushRedeemController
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
import app.client.core.common.resource.Resource
import app.retailers.repository.RetailerRepository
import app.retailers.samples.RetailerSamples
import app.ui.components.ToolbarUIModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import org.koin.core.context.loadKoinModules

class RedeemDebugController : BaseModuleDebugController() {

    @SuppressLint("CheckResult")
    override fun onAttach(view: View) {
        super.onAttach(view)
        toolbar.setModel(ToolbarUIModel(StringSource.String("Debug Redeem Module")))

        items = buildList {
            add(DebugCell.Button("Link Retailer Flow - Logged out & no PayPal (email only)", {
                // The same subject is handed to both the repository and the account service, so
                // both see one logged-out user that starts as an empty Optional.
                val user = BehaviorSubject.createDefault(Optional<UserAccountModel>(null))
                mockAccountInteractor(RetailerRepository(
                    retailerById = Observable.just(Resource.Success(RetailerSamples.SECOND_RETAILER)),
                    linkRetailerResult = TaskRunner.loadTask(),
                    user = user
                ))
                // refreshUser and verifyUser read user.value when the load task emits, not when
                // this is built, so they return whatever the shared subject holds at that moment.
                mockAccountInteractor(AccountServiceImpl(
                    refreshUser = TaskRunner.loadTask().map { user.value },
                    verifyUser = TaskRunner.loadTask().map { user.value },
                    isEmailVerified = TaskRunner.loadTask(),
                    verifiedAccounts = user
                ))
                pushController(router, LinkRetailerFlowController(retailerId = "1"), null)
            }, null))

            add(DebugCell.Button("Link Retailer Flow - Logged out & PayPal setup (email only)", {
                val user = BehaviorSubject.createDefault(Optional<UserAccountModel>(null))
                mockAccountInteractor(RetailerRepository(
                    retailerById = Observable.just(Resource.Success(RetailerSamples.SECOND_RETAILER)),
                    linkRetailerResult = TaskRunner.loadTask(),
                    user = user
                ))
                // This differs from the previous button only in leaving out isEmailVerified.
                mockAccountInteractor(AccountServiceImpl(
                    refreshUser = TaskRunner.loadTask().map { user.value },
                    verifyUser = TaskRunner.loadTask().map { user.value },
                    verifiedAccounts = user
                ))
                pushController(router, LinkRetailerFlowController(retailerId = "1"), null)
            }, null))

            add(DebugCell.Button("Link Retailer Flow - Logged in & no PayPal", {
                // Observable.just gives a fixed logged-in user that never changes, unlike the
                // subject used in the logged-out cases.
                mockAccountInteractor(RetailerRepository(
                    retailerById = Observable.just(Resource.Success(RetailerSamples.SECOND_RETAILER)),
                    linkRetailerResult = TaskRunner.loadTask(),
                    user = Observable.just(Optional(UserAccountFixtures.verifiedUser))
                ))
                mockAccountInteractor(AccountServiceImpl(
                    isEmailVerified = TaskRunner.loadTask(),
                    verifiedAccounts = Observable.just(Optional(UserAccountFixtures.verifiedUser))
                ))
                pushController(router, LinkRetailerFlowController(retailerId = "1"), null)
            }, null))

            add(DebugCell.Button("Link Retailer Flow - Logged in & PayPal setup", {
                mockAccountInteractor(RetailerRepository(
                    retailerById = Observable.just(Resource.Success(RetailerSamples.SECOND_RETAILER)),
                    linkRetailerResult = TaskRunner.loadTask(),
                    user = Observable.just(Optional(UserAccountFixtures.primaryAccount))
                ))
                mockAccountInteractor(AccountServiceImpl(
                    verifiedAccounts = Observable.just(Optional(UserAccountFixtures.primaryAccount))
                ))
                pushController(router, LinkRetailerFlowController(retailerId = "1"), null)
            }, null))

            add(DebugCell.Separator)

            // Arguments are positional, in this order: user, isLocationEnabled, permissionStates,
            // isUsStoreAvailable, isUnlistedStoresAvailable.
            add(DebugCell.Button("Nearby Stores - Using ZipCode", {
                mockDebugState(
                    UserAccountFixtures.primaryAccount,
                    true,
                    mapOf(ACCESS_FINE_LOCATION to PermissionState.NotGranted.NotRequested),
                    true,
                    true
                )
                pushRedeemController(router)
            }, null))

            add(DebugCell.Button("Nearby Stores - Using Location", {
                mockDebugState(
                    UserAccountFixtures.accountNoFields,
                    true,
                    mapOf(ACCESS_FINE_LOCATION to PermissionState.Granted),
                    true,
                    true
                )
                pushRedeemController(router)
            }, null))

            add(DebugCell.Button("Nearby Stores - No Location/No ZipCode", {
                // An empty map means no permission is required and none is granted.
                mockDebugState(
                    UserAccountFixtures.accountNoFields, true, mapOf(), true, true
                )
                pushRedeemController(router)
            }, null))

            add(DebugCell.Button("Nearby Stores - Location Disabled", {
                mockDebugState(
                    UserAccountFixtures.accountNoFields, false, mapOf(ACCESS_FINE_LOCATION to PermissionState.Granted), true, true
                )
                pushRedeemController(router)
            }, null))

            add(DebugCell.Button("Nearby Stores - Location Permanently Denied", {
                mockDebugState(
                    UserAccountFixtures.accountNoFields, true, mapOf(ACCESS_FINE_LOCATION to PermissionState.NotGranted.PermanentlyDenied), true, true
                )
                pushRedeemController(router)
            }, null))

            add(DebugCell.Separator)

            add(DebugCell.Button("Empty Nearby Stores - Using ZipCode", {
                // Passing false for isUsStoreAvailable copies both sample retailers with
                // isAvailable = false. The unlisted stores entry is still added.
                mockDebugState(
                    UserAccountFixtures.primaryAccount, false, mapOf(), false, true
                )
                pushRedeemController(router)
            }, null))

            add(DebugCell.Button("Empty Nearby Stores - Using Location", {
                mockDebugState(
                    UserAccountFixtures.accountNoFields, true, mapOf(ACCESS_FINE_LOCATION to PermissionState.Granted), false, true
                )
                pushRedeemController(router)
            }, null))

            add(DebugCell.Button("Empty Nearby Stores - No Location/No ZipCode", {
                mockDebugState(
                    UserAccountFixtures.accountNoFields, true, mapOf(), false, true
                )
                pushRedeemController(router)
            }, null))

            add(DebugCell.Button("Empty Nearby Stores - Location Disabled", {
                mockDebugState(
                    UserAccountFixtures.accountNoFields, false, mapOf(ACCESS_FINE_LOCATION to PermissionState.Granted), false, true
                )
                pushRedeemController(router)
            }, null))

            add(DebugCell.Button("Empty Nearby Stores - Location Permanently Denied", {
                mockDebugState(
                    UserAccountFixtures.accountNoFields, true, mapOf(ACCESS_FINE_LOCATION to PermissionState.NotGranted.PermanentlyDenied), false, true
                )
                pushRedeemController(router)
            }, null))

            add(DebugCell.Separator)

            add(DebugCell.Button("Unlisted Store - Linked", {
                // The first positional argument is the retailer list. The unlisted stores sample
                // is copied with the Receipt link state, so it shows as linked.
                mockAccountInteractor(
                    RetailerRepository(
                        Observable.just(Resource.Success(listOf(
                            RetailerSamples.FIRST_RETAILER,
                            RetailerSamples.SECOND_RETAILER,
                            RetailerSamples.UNLISTED_STORES.copy(
                                userLinkState = RetailerModel.UserLinkState.Receipt
                            )
                        ))),
                        user = Observable.just(Optional(UserAccountFixtures.primaryAccount))
                    )
                )
                mockAccountInteractor(AccountServiceImpl(verifiedAccounts = Observable.just(Optional(UserAccountFixtures.primaryAccount))))
                pushRedeemController(router)
            }, null))

            add(DebugCell.Button("Unlisted Store - None (Nearby Using ZipCode)", {
                // Passing false as the last argument leaves the unlisted stores entry out of the
                // retailer list.
                mockDebugState(
                    UserAccountFixtures.primaryAccount, false, mapOf(), false, false
                )
                pushRedeemController(router)
            }, null))

            add(DebugCell.Button("Unlisted Store - None (Nearby Using Location)", {
                mockDebugState(
                    UserAccountFixtures.accountNoFields, true, mapOf(ACCESS_FINE_LOCATION to PermissionState.Granted), false, false
                )
                pushRedeemController(router)
            }, null))
        }
    }

    companion object {
        // Mocks the retailer list, the account and the location and permission modules for the redeem screens.
        private fun RedeemDebugController.mockDebugState(
            user: UserAccountModel?,
            isLocationEnabled: Boolean = true,
            permissionStates: Map<String, PermissionState> = mapOf(),
            isUsStoreAvailable: Boolean = true,
            isUnlistedStoresAvailable: Boolean = true,
        ) {
            // With the defaults the list has three entries. With isUnlistedStoresAvailable = false
            // it has only the first and second retailer.
            val list = mutableListOf(
                RetailerSamples.FIRST_RETAILER.copy(isAvailable = isUsStoreAvailable),
                RetailerSamples.SECOND_RETAILER.copy(isAvailable = isUsStoreAvailable)
            )
            if (isUnlistedStoresAvailable) {
                list.add(RetailerSamples.UNLISTED_STORES)
            }
            // A null user becomes an empty Optional, which is the logged-out case.
            mockAccountInteractor(RetailerRepository(
                Observable.just(Resource.Success(list)),
                user = Observable.just(Optional(user))
            ))

            mockAccountInteractor(AccountServiceImpl(verifiedAccounts = Observable.just(Optional(user))))

            val locationServiceMock = LocationServiceMock(isLocationEnabled = isLocationEnabled)
            // Each mock module is stored in its property and loaded into Koin before the redeem
            // screen is pushed, so dependencies resolved afterwards get the mocks.
            locationProvider = mockLocationProvider(locationServiceMock).also {
                loadKoinModules(it)
            }

            // Only entries equal to Granted count as granted, but every key is still required. For
            // example, {ACCESS_FINE_LOCATION to NotRequested} gives an empty granted list while
            // the permission stays required.
            val permissions = PermissionCheckerMock(
                permissions = permissionStates.filter { it.value == PermissionState.Granted }.keys.toList(),
                requiredPermissions = permissionStates
            )

            permissionsModule = mockPermissions(permissions).also {
                loadKoinModules(it)
            }
            // The mock requester never grants a request, so a permission that is not already
            // granted stays ungranted.
            rxPermissionsModule = mockRxPermissions(PermissionRequesterMock(grantRequests = false)).also {
                loadKoinModules(it)
            }
        }
    }
}
