/*
 * Registers the account feature's bindings with Koin, mapping each contract type to the concrete
 * class that satisfies it. Callers resolve these by type; factory bindings build a new object on
 * every request, while single bindings build one on first request and reuse it afterwards.
 * Bindings whose lambdas destructure a value need the caller to pass it through parametersOf, in
 * matching position and type. The two transaction stores share one generic type and are told apart
 * only by their qualifiers.
 */
package com.obletix.ciapp.account.dependency

import app.account.presenter.contracts.HomeBundle
import app.account.presenter.contracts.ProfileBundle
import app.account.presenter.contracts.ProfileEditBundle
import app.account.presenter.contracts.ProfileScreenBundle
import app.account.presenter.contracts.RegisterBundle
import app.account.presenter.contracts.SettingsBundle
import app.account.presenter.contracts.ShoppingBundle
import app.account.presenter.contracts.ShoppingBundle2
import app.account.presenter.contracts.DialogBundle
import app.account.presenter.contracts.TransactionBundle
import app.account.presenter.contracts.UserAuthenticatedBinding
import app.account.presenter.contracts.UserAuthenticatedPresenter
import app.account.presenter.contracts.VerifyCodeBundle
import app.account.profile.ProfileHost
import app.account.repository.AccountRepository2
import app.account.repository2.AccountRepositoryContract
import account.network.api.AccountApi
import account.storage.entry.AccountStorage2
import account.storage.entry.PayoutTransactionEntry
import account.storage.entry.ShoppingTransactionEntry
import realm.query.QueryRepository
import com.obletix.ciapp.account.interactor.AccountInteractor
import com.obletix.ciapp.account.presenter.ForgotPasswordPresenter
import com.obletix.ciapp.account.presenter.LinkPayPalPresenter
import com.obletix.ciapp.account.presenter.LoginPresenter
import com.obletix.ciapp.account.presenter.PayoutHistoryPresenter
import com.obletix.ciapp.account.presenter.PermissionPresenter
import com.obletix.ciapp.account.presenter.ProfilePresenter
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import com.obletix.ciapp.account.presenter.RegisterPresenter
import com.obletix.ciapp.account.presenter.RequestCodePresenter
import com.obletix.ciapp.account.presenter.ShoppingHistoryDetailPresenter
import com.obletix.ciapp.account.presenter.ShoppingHistoryPresenter
import com.obletix.ciapp.account.presenter.UnlinkPayPalPresenter
import com.obletix.ciapp.account.presenter.VerifyCodePresenter
import com.obletix.ciapp.account.repository.AccountRepository
import com.obletix.ciapp.account.repository.network.retrofit.AccountNetwork
import com.obletix.ciapp.account.repository.storage.AccountStorage
import com.obletix.ciapp.account.view.RemainingStepsReminderPresenter
import com.obletix.ciapp.account.view.VerifyCodeModel
import com.obletix.ciapp.common.database.RealmRxDatabaseStorage
import com.obletix.ciapp.common.reporting.DataReporterPayPalContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * This module has to be loaded into the Koin context before any of these types are requested, or
 * their lookups fail.
 */
internal val accountInjectionModule = module {

    // With factory scope, each request for AccountApi gets a new AccountNetwork, so no instance is
    // shared between callers.
    factory<AccountApi> {
        AccountNetwork()
    }

    factory<AccountRepositoryContract> {
        AccountRepository()
    }

    // With single scope there is one AccountInteractor per Koin context, so every holder of
    // AccountRepository2 sees the same object and whatever state it keeps.
    single<AccountRepository2> {
        AccountInteractor()
    }

    factory<HomeBundle> {
        LoginPresenter()
    }

    factory<ProfileBundle> {
        ForgotPasswordPresenter()
    }

    factory<SettingsBundle> {
        RegisterPresenter()
    }

    factory<ShoppingBundle2> {
        PermissionPresenter()
    }

    factory<RegisterBundle> {
        UserAuthenticatedPresenter()
    }

    // The Screen comes from the caller, as in get<ProfilePresenterContract> { parametersOf(screen)
    // }, and resolving without it throws.
    factory<ProfilePresenterContract> { (screen: ProfilePresenterContract.Screen) ->
        ProfilePresenter(screen)
    }

    factory<ProfileScreenBundle> { (context: DataReporterPayPalContext) ->
        LinkPayPalPresenter(context)
    }

    factory<UserAuthenticatedBinding> {
        UnlinkPayPalPresenter()
    }

    factory<VerifyCodeBundle> {
        PayoutHistoryPresenter()
    }

    factory<TransactionBundle> {
        ShoppingHistoryPresenter()
    }

    // Each detail presenter is built for the one transaction id supplied, so screens for two
    // different transactions get separate presenters.
    factory<DialogBundle> { (transactionId: String) ->
        ShoppingHistoryDetailPresenter(transactionId)
    }

    factory<ShoppingBundle> { (url: String) ->
        RequestCodePresenter(url)
    }

    factory<ProfileEditBundle> { (model: VerifyCodeModel) ->
        VerifyCodePresenter(model)
    }

    factory<ProfileHost> {
        RemainingStepsReminderPresenter()
    }

    single<AccountStorage2> {
        AccountStorage()
    }

    // Both transaction stores are QueryRepository, and Koin sees only the erased class, so the
    // type-named qualifier is what callers must pass to get the payout store.
    single<QueryRepository<PayoutTransactionEntry>>(named<PayoutTransactionEntry>()) {
        RealmRxDatabaseStorage(
            "profile.realm",
            1L,
            PayoutTransactionEntry::class.java
        )
    }

    // This store takes the same file name and numeric argument as the payout store and differs
    // only in entry class and qualifier, so an unqualified request for QueryRepository matches
    // neither.
    single<QueryRepository<ShoppingTransactionEntry>>(named<ShoppingTransactionEntry>()) {
        RealmRxDatabaseStorage(
            "profile.realm",
            1L,
            ShoppingTransactionEntry::class.java
        )
    }
}
