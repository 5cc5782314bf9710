/*
 * Shows a screen where the user enters a verification code, and links a presenter obtained from
 * Koin to the view binding. The constructor that takes a VerifyCodeModel stores it in the extras
 * bundle, and the lazy presenter reads it back as its injection parameter. On attach,
 * subscriptions render the presenter's UI model, progress, errors and navigation results, while
 * button clicks and code edits go to the presenter's editView. onAttached is called only after
 * every subscription is in place. Back navigation and completion reach the caller through listener
 * as ControllerEvent values.
 */
package com.obletix.ciapp.account.view

import android.graphics.Typeface
import android.os.Bundle
import android.text.style.StyleSpan
import android.view.View
import app.account.presenter.contracts.ProfileEditBundle
import app.account.profile.VerifyCodeUIModel
import app.text.links.TextLinkSpan
import app.ui.atoms.TitleHeaderUIModel
import app.ui.binding.AccountVerifyCodeControllerBinding
import app.ui.base.BindingListenerController
import app.ui.text.Value
import app.ui.text.setText
import com.obletix.ciapp.common.hideKeyboard
import com.obletix.ciapp.common.subscribeWithScope
import com.obletix.ciapp.common.showErrorDialog
import autodispose2.autoDispose
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.ui.helpers.ProgressState
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.obletix.ciapp.ui.helpers.updateProgressState
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.functions.Consumer
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.parametersOf

class VerifyCodeController(extras: Bundle) :
   BindingListenerController<AccountVerifyCodeControllerBinding>(extras, inflateFunc = AccountVerifyCodeControllerBinding::inflate) {

   /**
    * Puts the model in the extras bundle under CONST_VERIFY_CODE, where the presenter lookup reads
    * it back.
    */
   constructor(verifyCode: VerifyCodeModel) : this(Bundle().apply { putParcelable(CONST_VERIFY_CODE, verifyCode) })

   companion object {
      const val CONST_VERIFY_CODE = "VerifyCode_verifyCode"
   }

   /**
    * Built on first use, with no locking. It takes the VerifyCodeModel under CONST_VERIFY_CODE as
    * its parameter, so the bundle must hold that key.
    */
   val presenter by lazy(LazyThreadSafetyMode.NONE) {
      KoinContextHandler.get().get<ProfileEditBundle>(
         qualifier = null,
         parameters = { parametersOf(args.getParcelable<VerifyCodeModel>(CONST_VERIFY_CODE)) }
      )
   }

   override fun onAttach(view: View) {
      updateBottomNav()
      toolbar.setNavigationOnClickListener {
         presenter.editView.closeTapped()
      }

      // Each emitted UI model rebuilds the header, texts, footer and button state from scratch.
      presenter.editViewModels.verifyCodeModel.subscribeWithScope(helper) { verifyCode: VerifyCodeUIModel ->
         val header = verifyCode.header
         // Throws if no activity is present when a model arrives.
         val context = this@VerifyCodeController.activity!!
         val subtitleLinkSpannable = TextLinkSpan(
            context = context,
            textColor = Value.ResValue(R.color.color21827A),
            underlined = false,
            onClick = { presenter.editView.resendTapped() }
         )
         val description = AttributedString().apply {
            // The whole subtitle becomes one link that sends the resend tap. A null subtitle
            // throws here.
            append(header.subtitle!!, subtitleLinkSpannable)
         }
         binding.titleHeaderView.bind(
            TitleHeaderUIModel(
               title = header.title,
               subtitle = StringSource.AttributedString(description),
               titleImage = header.titleImage,
               isSquiggleImageVisible = header.isSquiggleImageVisible,
               dotPatternXOffset = header.dotPatternXOffset,
            )
         )

         binding.descriptionTextView.setText(verifyCode.description)
         binding.verificationCodeInputText.bind(verifyCode.verificationCodeTextInput)
         binding.verifyButton.setText(verifyCode.verifyButtonText)
         binding.tryAgainButton.setText(verifyCode.tryAgainButtonText)

         // The bold span covers only the first text, and the newline puts the check-phone text on
         // its own line below it.
         val footerText = AttributedString().apply {
            append(verifyCode.didNotGetCodeText, StyleSpan(Typeface.BOLD))
            append(StringSource.String("\n"))
            append(verifyCode.checkYouPhoneText)
         }
         binding.tryAgainDescriptionTextView.setText(footerText)

         // The presenter's model alone decides whether verify can be tapped; the view adds no
         // check of its own.
         binding.verifyButton.isEnabled = verifyCode.enableButton
      }
      // Progress is applied to the root view, with the verify button passed as the view it
      // affects.
      presenter.editViewModels.progressState
         .subscribeWithScope(helper) { state: ProgressState ->
            binding.root.updateProgressState(binding.verifyButton, state)
         }

      presenter.editViewModels.errorDialog
         .subscribeWithScope(helper) { this.showErrorDialog(it) }

      // The phone number from the presenter is passed on in the Back event. If listener is null,
      // the event is dropped.
      presenter.editViewModels.navigateBack.subscribeWithScope(helper) { phoneNumber ->
         listener?.onResult(ControllerEvent.Back(phoneNumber = phoneNumber))
      }

      presenter.editViewModels.completed.subscribeWithScope(helper) {
         listener?.onResult(ControllerEvent.Completed)
      }

      // Both buttons share ClickHandler and are told apart by index. autoDispose ties each click
      // stream to helper's scope.
      binding.verifyButton.clicks()
         .autoDispose(helper)
         .subscribe(ClickHandler<Unit>(index = 0, controller = this))

      binding.tryAgainButton.clicks()
         .autoDispose(helper)
         .subscribe(ClickHandler<Unit>(index = 1, controller = this))

      // Each edit sends the current text along with the input's validity at that moment.
      binding.verificationCodeInputText.textChanges
         .autoDispose(helper)
         .subscribe { verificationCode ->
            presenter.editView.codeChanged(
               verificationCode,
               binding.verificationCodeInputText.isValid()
            )
         }

      // This runs after all subscriptions, so nothing the presenter emits in response is missed by
      // them.
      presenter.editView.onAttached()
   }


   /**
    * Always consumes back: it only sends the close tap and never pops.
    */
   override fun handleBack(): Boolean {
      presenter.editView.closeTapped()
      return true
   }

   /**
    * Values passed to listener.onResult. Back carries the phone number, and Completed carries
    * nothing.
    */
   sealed class ControllerEvent {
      data class Back(val phoneNumber: String): ControllerEvent()
      object Completed: ControllerEvent()
   }

   // Index 0 handles the verify button, index 1 the try again button.
   class ClickHandler<T : Any>(val index: Int, val controller: VerifyCodeController):
      Consumer<T> {

      /**
       * Both known indexes hide the keyboard before they notify the presenter. Any other index
       * throws.
       */
      override fun accept(t: T) {
         when (index) {
            0 -> controller.run {
               hideKeyboard()
               presenter.editView.verifyTapped()
            }
            1 -> controller.run {
               hideKeyboard()
               presenter.editView.changeNumberTapped()
            }
            else -> throw NullPointerException()
         }
      }

   }
}
