/*
 * Drives the link-PayPal form. The view pushes each field's (text, isValid) pair into size-1
 * replay subjects, and their combined validity is mapped to the screen model. A link tap takes the
 * latest three values and calls the account repository's profile update. That one shared result
 * stream feeds the progress, error and dismiss outputs. A create-account tap opens a PayPal web
 * page, while three other view calls end in the continue stream.
 */
package com.obletix.ciapp.account.presenter

import app.account.presenter.contracts.LoginViewActions
import app.account.presenter.contracts.ProfileEditStreams
import app.account.presenter.contracts.ProfileScreenBundle
import app.account.profile.LinkPayPalControllerUIModel
import app.account.repository.AccountRepository2
import app.resource.Quad
import app.dashboard.events.AppNavigator
import app.inappbrowser.BrowserConfig
import app.resource.ErrorDialogUIModel
import app.rx.bridge.Relay
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.common.reporting.DataReporterPayPalContext
import com.obletix.ciapp.ui.helpers.ProgressState
import com.obletix.ciapp.ui.helpers.progressState
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function4
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.ReplaySubject
import java.util.concurrent.TimeUnit

class LinkPayPalPresenter(showFrom: DataReporterPayPalContext) : BasePresenter(),
  ProfileScreenBundle,
  LoginViewActions,
  ProfileEditStreams {

  private val accountRepository: AccountRepository2 by lazyInject()

  override val navigator: AppNavigator = AppNavigator.LinkPayPal
  /**
   * Fed by showRegistration and read only by the web page stream.
   */
  private val createAccountTapped = Relay<Unit>()

  /**
   * Publish subjects keep no history, so a call made before the matching stream is subscribed is
   * lost; show-progress is the link tap trigger, and the other three all lead to continueStream.
   */
  private val showProgressSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()
  private val hideProgressSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()
  private val clearFormSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()
  private val submitLoginSubject: PublishSubject<Unit> = PublishSubject.create<Unit>()


  /**
   * Size-1 replay keeps only the latest (value, isValid) pair, so a later subscriber such as the
   * withLatestFrom in init gets the current field value at once.
   */
  private val firstNameChanged: ReplaySubject<Pair<String, Boolean>> =
    ReplaySubject.createWithSize<Pair<String, Boolean>>(1)
  private val lastNameChanged: ReplaySubject<Pair<String, Boolean>> =
    ReplaySubject.createWithSize<Pair<String, Boolean>>(1)
  private val emailChanged: ReplaySubject<Pair<String, Boolean>> =
    ReplaySubject.createWithSize<Pair<String, Boolean>>(1)

  /**
   * The presenter serves as its own view actions and view models, so both getters return this.
   */
  private val loginActions: LoginViewActions = this
  override val screenView: LoginViewActions get() = loginActions

  private val profileEditStreams: ProfileEditStreams = this
  override val screenViewModels: ProfileEditStreams get() = profileEditStreams


  override fun contentStream(): Flowable<LinkPayPalControllerUIModel> = fieldResults
  /**
   * combineLatest waits until each of the three fields has emitted once, then emits on every
   * change; for example valid first and last names with an invalid email give false. DROP discards
   * models the subscriber has not requested.
   */
  private val fieldResults = Observable.combineLatest(
    this@LinkPayPalPresenter.firstNameChanged,
    this@LinkPayPalPresenter.lastNameChanged,
    this@LinkPayPalPresenter.emailChanged,
    FormValidityCombiner<Pair<String, Boolean>, Pair<String, Boolean>, Pair<String, Boolean>, Boolean>()
  ).map(UiModelMapper).toFlowable(BackpressureStrategy.DROP)

  override fun progressStream(): Flowable<ProgressState> = progressResults
  private val progressResults: Flowable<ProgressState>

  override fun errorStream(): Flowable<ErrorDialogUIModel> = userStateResults
  private val userStateResults: Flowable<ErrorDialogUIModel>

  override fun webPageStream(): Flowable<BrowserConfig> = userResults
  private val userResults: Flowable<BrowserConfig>


  /** Linked. */
  override fun dismissStream(): Flowable<Unit> = saveResults
  private val saveResults: Flowable<Unit>

  /** Later, close or back. */
  override fun continueStream(): Flowable<Unit> = cancelResults
  private val cancelResults: Flowable<Unit>


  override fun showRegistration() = createAccountTapped.accept(Unit)

  override fun start() = refresh()

  /**
   * Feeds the last-name stream, the second input of both the validity combiner and the link
   * submission.
   */
  override fun showValidation(value: String, isValid: Boolean) {
    lastNameChanged.onNext(value to isValid)
  }

  override fun setPassword(value: String, isValid: Boolean) {
    firstNameChanged.onNext(value to isValid)
  }

  override fun setEmail(value: String, isValid: Boolean) {
    emailChanged.onNext(value to isValid)
  }

  /**
   * Counts as the link tap that starts a profile update.
   */
  override fun showProgress() = showProgressSubject.onNext(Unit)

  /**
   * This and the next two calls all end in continueStream.
   */
  override fun hideProgress() = hideProgressSubject.onNext(Unit)

  override fun clearForm() = clearFormSubject.onNext(Unit)

  override fun submitLogin() = submitLoginSubject.onNext(Unit)

  init {
    // Moves to the io scheduler before posting the tap event, so the event and the repository
    // call's subscription run off the caller's thread.
    val linkPayPalTapped = showProgressSubject
      .observeOn(Schedulers.io())
      .doOnNext(NavigationConsumer(2, this@LinkPayPalPresenter, showFrom))

    // Each tap submits the latest first name, last name and email values.
    val fOutput =
      linkPayPalTapped.withLatestFrom(firstNameChanged, lastNameChanged, emailChanged,
        Function4 { tap: Unit, first: Pair<String, Boolean>, last: Pair<String, Boolean>, email: Pair<String, Boolean> -> Quad(tap, first, last, email) })
        .flatMap { (_, firstName, lastName, email) ->
          accountRepository.updateProfile(firstName.first, lastName.first, email.first)
        }
        .share()

    // share() above gives these three streams one upstream, so each tap triggers one update call
    // rather than one per subscriber.
    progressResults = fOutput.progressState()
    userStateResults = fOutput.errors().map(ErrorDialogMapper).toFlowable(BackpressureStrategy.DROP)
    userResults = createAccountTapped.toObservable().map { BrowserConfig.PayPal as BrowserConfig }.toFlowable(BackpressureStrategy.DROP)
    // The completed event is posted as the success arrives, while the dismiss signal follows one
    // second later.
    saveResults = fOutput.successes().doOnNext(NavigationConsumer(0, this@LinkPayPalPresenter, showFrom)).delay(1, TimeUnit.SECONDS).toFlowable(BackpressureStrategy.DROP)
    // Each of these three calls posts the later event before continuing.
    cancelResults =
      Observable.merge(hideProgressSubject, submitLoginSubject, clearFormSubject)
        .doOnNext(NavigationConsumer(1, this@LinkPayPalPresenter, showFrom))
        .toFlowable(BackpressureStrategy.DROP)
  }
}
