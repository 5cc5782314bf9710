package com.obletix.ciapp.account.presenter

import app.account.presenter.contracts.LoginViewActions
import app.account.presenter.contracts.ProfileEditStreams
import app.account.presenter.contracts.ProfileScreenBundle
import app.account.profile.LinkPayPalControllerUIModel
import app.account.repository.AccountRepository
import app.combineLatest
import app.dashboard.events.AppNavigator
import app.getVal
import app.inappbrowser.BrowserConfig
import app.resource.ErrorDialogUiModel
import app.rx.bridge.Relay
import app.userStateOf
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.common.reporting.DataReporterPayPalContext
import com.obletix.ciapp.ui.helpers.ProgressState
import com.obletix.ciapp.ui.helpers.progressState
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.ReplaySubject
import java.util.concurrent.TimeUnit
import org.koin.core.inject

class LinkPayPalPresenter(showFrom: DataReporterPayPalContext) : BasePresenter(),
  ProfileScreenBundle,
  LoginViewActions,
  ProfileEditStreams {

  private val accountRepository: AccountRepository by inject()

  override val navigator: AppNavigator = AppNavigator.Default
  private val createAccountTapped = Relay<Unit>()

  private val showProgressSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()
  private val hideProgressSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()
  private val clearFormSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()
  private val submitLoginSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()


  /**
   * Size-1 replay keeps only the latest (value, isValid) pair, so a later subscriber such as the
   * combineLatest in init gets the current field value at once.
   */
  private val firstNameChanged: ReplaySubject<Pair<String, Boolean>> =
    ReplaySubject.create<Pair<String, Boolean>>(1)
  private val lastNameChanged: ReplaySubject<Pair<String, Boolean>> =
    ReplaySubject.create<Pair<String, Boolean>>(1)
  private val emailChanged: ReplaySubject<Pair<String, Boolean>> =
    ReplaySubject.create<Pair<String, Boolean>>(1)

  /**
   * screenView and screenViewModels both hand out this presenter itself, seen through one
   * interface each.
   */
  private val loginActions: LoginViewActions = this
  override val screenView get() = loginActions

  private val profileEditStreams: ProfileEditStreams = this
  override val screenViewModels get() = profileEditStreams


  override val fieldStream: Flowable<LinkPayPalControllerUIModel>
    get() = fieldResults
  /**
   * Property initializers run top to bottom, so this must stay below the three subjects it reads.
   * Nothing is emitted until every field has reported once; after that each change re-emits, and
   * DROP discards models the UI cannot keep up with.
   */
  private val fieldResults = Observable.combineLatest(
    this@LinkPayPalPresenter.firstNameChanged,
    this@LinkPayPalPresenter.lastNameChanged,
    this@LinkPayPalPresenter.emailChanged,
    FormValidityCombiner<Pair<String, Boolean>, Pair<String, Boolean>, Pair<String, Boolean>, Boolean>()
  ).map(UiModelMapper).toFlowable(BackpressureStrategy.DROP)

  override val progressStream: Flowable<ProgressState>
    get() = progressResults
  private val progressResults: Flowable<ProgressState>

  override val userStateStream: Flowable<ErrorDialogUiModel>
    get() = userStateResults
  private val userStateResults: Flowable<ErrorDialogUiModel>

  override val userStream: Flowable<BrowserConfig>
    get() = userResults
  private val userResults: Flowable<BrowserConfig>


  override val saveStream: Flowable<Unit>
    get() = saveResults
  private val saveResults: Flowable<Unit>

  override val cancelStream: Flowable<Unit>
    get() = cancelResults
  private val cancelResults: Flowable<Unit>


  override fun showRegistration() = createAccountTapped.post(Unit)

  override fun showValidation(value: String, isValid: Boolean) {
    lastNameChanged.onNext(value to isValid)
  }

  override fun setPassword(value: String, isValid: Boolean) {
    firstNameChanged.onNext(value to isValid)
  }

  override fun setEmail(value: String, isValid: Boolean) {
    emailChanged.onNext(value to isValid)
  }

  override fun showProgress() = showProgressSubject.onNext(Unit)

  override fun hideProgress() = hideProgressSubject.onNext(Unit)

  override fun clearForm() = clearFormSubject.onNext(Unit)

  override fun submitLogin() = submitLoginSubject.onNext(Unit)

  init {
    // A showProgress call counts as the link tap. The tapped event is posted on the io scheduler
    // before the request is made.
    val linkPayPalTapped = showProgressSubject
      .observeOn(Schedulers.io())
      .doOnNext(NavigationConsumer(2, this@LinkPayPalPresenter, showFrom))

    // Each tap submits the latest first name, last name and email values.
    val fOutput =
      combineLatest(linkPayPalTapped, firstNameChanged, lastNameChanged, emailChanged)
        .flatMap { (_, firstName, lastName, email) ->
          accountRepository.verifyPhoneCode(firstName.first, lastName.first, email.first)
        }
        .share()

    // fOutput is shared, so progress, errors and the save result all come from one repository call
    // per emission rather than one call per subscriber.
    progressResults = fOutput.progressState()
    userStateResults = userStateOf(fOutput).map(ErrorDialogMapper)
    // The cast widens the element type so the stream is typed as BrowserConfig.
    userResults = createAccountTapped.map { BrowserConfig.PayPal as BrowserConfig }.toFlowable(BackpressureStrategy.DROP)
    // The completed event is posted when the result arrives, one second before saveStream emits.
    saveResults = fOutput.getVal<Unit>().doOnNext(NavigationConsumer(0, this@LinkPayPalPresenter, showFrom)).delay(1, TimeUnit.SECONDS)
    // hideProgress, submitLogin and clearForm all end the same way: each posts the later event and
    // emits on cancelStream.
    cancelResults =
      Observable.merge(hideProgressSubject, submitLoginSubject, clearFormSubject)
        .doOnNext(NavigationConsumer(1, this@LinkPayPalPresenter, showFrom))
        .toFlowable(BackpressureStrategy.DROP)
  }
}
