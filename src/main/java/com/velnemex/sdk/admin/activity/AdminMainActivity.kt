/*
 * Admin test screen that fills the list from AdminActivity with an SDK version entry and with
 * buttons that run SDK features on hard-coded data. Two buttons build sample proof-capture steps
 * or offers and show them through AdditionalStepsAlert or OfferChoiceAlert. Two call the survey
 * manager with a fixed id, and one starts SurveyActivity with a survey built in place and waits
 * for its result through RxActivityResult. The two alert chains and the two survey-manager calls
 * are held in mCompositeDisposable and observe on the main thread before they show fragments,
 * toasts or dialogs.
 */
package com.velnemex.sdk.admin.activity

import android.app.Activity
import android.content.Intent
import android.widget.Toast

import com.velnemex.sdk.R
import com.velnemex.sdk.VelnemexSdk
import com.velnemex.sdk.admin.AdminItem
import com.velnemex.sdk.core.model.sharedentities.ShmInterstitial
import com.velnemex.sdk.core.model.sharedentities.ShmOffer
import com.velnemex.sdk.core.model.sharedentities.offer.ShmAdditionalStep
import com.velnemex.sdk.core.model.sharedentities.offer.ShmCameraFacing
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProductSelectionConfiguration
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProductSelectionMethod
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProofCaptureConfiguration
import com.velnemex.sdk.core.model.sharedentities.offer.ShmSubmissionOverlay
import com.velnemex.sdk.core.model.sharedentities.offer.ShmSubmissionSettings
import com.velnemex.sdk.core.managers.ApplicationManager
import com.velnemex.sdk.features.scanner.AdditionalStepsAlert
import com.velnemex.sdk.features.scanner.fragment.OfferChoiceAlert
import com.velnemex.sdk.features.survey.activity.SurveyActivity
import com.velnemex.sdk.features.survey.model.SurveyData
import com.velnemex.sdk.features.survey.model.SurveyResult
import com.velnemex.sdk.helpers.DialogHelper

import rx_activity_result2.RxActivityResult

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Overrides only adminItemList, so layout, adapter and binder wiring all come from AdminActivity.
 */
class AdminMainActivity : AdminActivity() {
    companion object {
        /**
         * Explicit intent for this screen with no extras; starting it is left to the caller.
         */
        fun newIntent(activity: Activity): Intent = Intent(
            activity, AdminMainActivity::class.java
        )
    }

    /**
     * Shows AdditionalStepsAlert for four sample proof-capture steps and reports the outcome in a
     * toast; it is bound as a button action in adminItemList.
     */
    private fun showAddProofAlert() {
        val additionalSteps = mutableListOf<ShmAdditionalStep>()
        // 0..3 is inclusive, so four steps are built with purpose values purpose0 through
        // purpose3. Every step shares id 1, the front camera, no overlay, a single picture, and is
        // not skippable.
        for (i in 0..3) {
            // += appends to the mutable list, which is only handed to newInstance once the loop
            // has finished.
            additionalSteps += ShmAdditionalStep.ProofCapture(
                title = "coucou",
                configuration = ShmProofCaptureConfiguration(
                    id = 1,
                    overlay = ShmSubmissionOverlay.NONE,
                    purpose = "purpose$i",
                    groupKey = null,
                    skippable = false,
                    cameraFacing = ShmCameraFacing.FRONT,
                    interstitial = ShmInterstitial().apply {
                        // The interstitial content and button label embed i, so each step's
                        // interstitial differs; for example, the fourth step gets the buttonLabel
                        // "button : 3".
                        content = "Découpez le code-barres de l'emballage et photographiez le $i"
                        buttonLabel = "button : $i"
                    },
                    allowMultiplePictures = false,
                )
            )
        }

        // The stream from newInstance is subscribed on the io scheduler. observeOn then moves
        // flatMap to the main thread, where showAlertForResult works with supportFragmentManager,
        // and the value that call emits is what the subscriber receives.
        mCompositeDisposable.add(
            AdditionalStepsAlert
                .newInstance("offer title", additionalSteps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { idButtonTouched -> idButtonTouched.showAlertForResult(supportFragmentManager) }
                .subscribe({
                    // The emitted value is ignored: any success shows the same fixed toast.
                    Toast.makeText(this, "success", Toast.LENGTH_SHORT).show()
                }, {
                    // A failure in building or showing the alert ends the chain here; the stack
                    // trace is printed and the throwable's toString is toasted.
                    it.printStackTrace()
                    Toast.makeText(this, it.toString(), Toast.LENGTH_SHORT).show()
                })
        )
    }

    /**
     * Shows OfferChoiceAlert over three sample offers and toasts the title of the value the alert
     * emits.
     */
    private fun showOfferChoicesAlert() {
        val proofCapture = mutableListOf<ShmOffer>()

        // 1..3 yields offers 1, 2 and 3. Each carries a single proof-capture step built like those
        // in showAddProofAlert, with its purpose and text taking i.
        for (i in 1..3) {
            val revShmAdditionalStep: ShmAdditionalStep = ShmAdditionalStep.ProofCapture(
                title = "coucou",
                configuration = ShmProofCaptureConfiguration(
                    id = 1,
                    overlay = ShmSubmissionOverlay.NONE,
                    purpose = "purpose$i",
                    groupKey = null,
                    skippable = false,
                    cameraFacing = ShmCameraFacing.FRONT,
                    interstitial = ShmInterstitial().apply {
                        content = "Découpez le code-barres de l'emballage et photographiez le $i"
                        buttonLabel = "button : $i"
                    },
                    allowMultiplePictures = false
                )
            )
            // ShmOffer receives i as its constructor argument. The title and rebate summary also
            // embed i, so the second offer's title ends in " 2".
            proofCapture += ShmOffer(i).apply {
                title = "Les yaourts au lait de chèvre $i"
                rebateSummary = "de -30% à -50% sur 2 à 5 articles $i"
                // All three offers share the same image address.
                imageUrl =
                    "https://images.example/public/offer_presentations/product/2695-1472132672.jpg?1472132672"
                // Each offer is eligible for multi-submit and uses the LIST selection method with
                // the positional values 2, 3 and 1, an empty list and false. Its only additional
                // step is the one built above in this iteration.
                submissionSettings = ShmSubmissionSettings(
                    isEligibleToMultiSubmit = true,
                    productSelectionConfiguration = ShmProductSelectionConfiguration(
                        ShmProductSelectionMethod.LIST,
                        2,
                        3,
                        1,
                        emptyList(),
                        false
                    ),
                    additionalSteps = listOf(revShmAdditionalStep)
                )
            }
        }

        // Same threading as showAddProofAlert: the chain is subscribed on io and observed on the
        // main thread before showAlertForResult uses supportFragmentManager.
        mCompositeDisposable.add(
            OfferChoiceAlert
                .newInstance(
                    proofCapture,
                    "Alert title"
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { idButtonTouched -> idButtonTouched.showAlertForResult(supportFragmentManager) }
                .subscribe({
                    // it is the value emitted by showAlertForResult, and its title property
                    // becomes the toast text; errors are handled as in showAddProofAlert.
                    Toast.makeText(this, it.title, Toast.LENGTH_SHORT).show()
                }, {
                    it.printStackTrace()
                    Toast.makeText(this, it.toString(), Toast.LENGTH_SHORT).show()
                })
        )
    }

    /**
     * Custom getter, so the list and every item in it are built anew on each read; AdminActivity
     * reads it once during onCreateSafe.
     */
    override val adminItemList: List<AdminItem>
        get() {
            // The version is read when the getter runs, so the entry shows the value at screen
            // creation and does not update afterwards.
            val shmVersion = VelnemexSdk.getInstance().version
            val shmSdkItems =
                listOf(AdminItem.Header("Velnemex SDK"), AdminItem.Value("SDK version", shmVersion))
            // Each button's action is a method reference to one of the private methods above, run
            // on this activity instance.
            val alertItems = listOf(
                AdminItem.Header("Pop-up alert"),
                AdminItem.Button("Show offer choices alert", ::showOfferChoicesAlert),
                AdminItem.Button("Show add proofs alert", ::showAddProofAlert),
            )
            // Survey section with a header and three buttons. The first two fetch a survey by id
            // from the survey manager. The third starts SurveyActivity with SurveyData id 1
            // holding six questions: a review, a rating, an open question (id 0), a binary one (id
            // 1), a multiple-choice propositions question (id 2, nine options with ids 0 to 8) and
            // a single-choice one (id 3, six options with ids 0 to 5). The review and rating
            // questions are given no id.
            val surveyItems = listOf(AdminItem.Header("Survey"),
                                     AdminItem.Button(
                                         "Test WS for offer id = 14264",
                                         action = {
                                             mCompositeDisposable.add(
                                             ApplicationManager.getInstance().surveyManager
                                                 .getSurvey(14264)
                                                 .subscribeOn(Schedulers.io())
                                                 .observeOn(AndroidSchedulers.mainThread())
                                                 .subscribe(
                                                     {
                                                         // On success the fetched survey's toString is shown
                                                         // in a common alert; the alert is subscribed with no
                                                         // handlers, so its outcome is not used.
                                                         DialogHelper.showCommonAlert(
                                                             this, it.toString()
                                                         ).subscribe()
                                                     },
                                                     {
                                                         // For id 14264 a failure is only printed to the log
                                                         // output and is not shown on screen.
                                                         it.printStackTrace()
                                                     }
                                                 ))
                                         },
                                     ),
                                     AdminItem.Button("Test WS for offer id unknown",
                                                      action = {
                                                          mCompositeDisposable.add(
                                                          ApplicationManager.getInstance()
                                                              .surveyManager
                                                              .getSurvey(-1)
                                                              .subscribeOn(Schedulers.io())
                                                              .observeOn(AndroidSchedulers.mainThread())
                                                              .subscribe(
                                                                  {
                                                                      // Same success path as the 14264 button, applied to
                                                                      // the survey fetched with id -1.
                                                                      DialogHelper.showCommonAlert(
                                                                          this, it.toString()
                                                                      ).subscribe()
                                                                  },
                                                                  {
                                                                      it.printStackTrace()
                                                                      // Unlike the 14264 button, a failure here is also
                                                                      // shown in an alert, using the throwable's message,
                                                                      // which is nullable.
                                                                      DialogHelper.showCommonAlert(
                                                                          this, it.message
                                                                      ).subscribe()
                                                                  }
                                                              ))
                                                      }),
                                     AdminItem.Button("Survey of test",
                                                      action = {
                                                          // Starts the survey screen and shows its activity result
                                                          val surveyRequester = RxActivityResult.Builder(this)
                                                          val config = SurveyActivity.Config(
                                                              R.string.shm_proof_capture_state_box_dont_move_label,
                                                              mapOf("TAB_NAME_KEY" to "AdminTab",
                                                                    "SURVEY_TYPE_KEY" to "adminSurvey"),
                                                          )

                                                          surveyRequester.startIntent(
                                                              SurveyActivity.newIntent(
                                                                  this,
                                                                  SurveyData(
                                                                      1,
                                                                      "Answer to the survey or you will die by spoon",
                                                                      listOf(
                                                                          SurveyData.Question.Review(
                                                                              title = "Qu'avez-vous pensé de ce produit ?",
                                                                              subtitle = "Réponse facultative, votre avis pourra être partagé avec la communauté Velnemex",
                                                                          ),
                                                                          SurveyData.Question.Rating(
                                                                              title = "Qu'avez-vous pensé de ce produit ?",
                                                                          ),
                                                                          SurveyData.Question.Open(
                                                                              id = 0,
                                                                              title = "Qu'avez-vous pensé de ce produit ?",
                                                                              subtitle = "Réponse obligatoire",
                                                                          ),
                                                                          SurveyData.Question.Binary(
                                                                              id = 1,
                                                                              title = "C'est une bonne situation scribe ?",
                                                                          ),
                                                                          SurveyData.Question.Propositions(
                                                                              id = 2,
                                                                              title = "Quels sont vos couleurs préférés",
                                                                              isMultipleChoiceAllowed = true,
                                                                              propositions = listOf(
                                                                                  SurveyData.Question.Propositions.Proposition(
                                                                                      id = 0,
                                                                                      text = "Bleu"
                                                                                  ),
                                                                                  SurveyData.Question.Propositions.Proposition(
                                                                                      id = 1,
                                                                                      text = "Rouge"
                                                                                  ),
                                                                                  SurveyData.Question.Propositions.Proposition(
                                                                                      id = 2,
                                                                                      text = "Rose"
                                                                                  ),
                                                                                  SurveyData.Question.Propositions.Proposition(
                                                                                      id = 3,
                                                                                      text = "Rose Velnemex"
                                                                                  ),
                                                                                  SurveyData.Question.Propositions.Proposition(
                                                                                      id = 4,
                                                                                      text = "Vert Kaki"
                                                                                  ),
                                                                                  SurveyData.Question.Propositions.Proposition(
                                                                                      id = 5,
                                                                                      text = "Orange"
                                                                                  ),
                                                                                  SurveyData.Question.Propositions.Proposition(
                                                                                      id = 6,
                                                                                      text = "Bleu marine"
                                                                                  ),
                                                                                  SurveyData.Question.Propositions.Proposition(
                                                                                      id = 7,
                                                                                      text = "Turquoise"
                                                                                  ),
                                                                                  SurveyData.Question.Propositions.Proposition(
                                                                                      id = 8,
                                                                                      text = "J'aime pas les couleurs"
                                                                                  ),
                                                                              ),
                                                                          ),
                                                                          SurveyData.Question.Propositions(
                                                                              id = 3,
                                                                              title = "La meilleure crêpe c'est ?",
                                                                              isMultipleChoiceAllowed = false,
                                                                              propositions = listOf(
                                                                                  SurveyData.Question.Propositions.Proposition(
                                                                                      id = 0,
                                                                                      text = "Sucre"
                                                                                  ),
                                                                                  SurveyData.Question.Propositions.Proposition(
                                                                                      id = 1,
                                                                                      text = "Nutella"
                                                                                  ),
                                                                                  SurveyData.Question.Propositions.Proposition(
                                                                                      id = 2,
                                                                                      text = "Confiture 🍯"
                                                                                  ),
                                                                                  SurveyData.Question.Propositions.Proposition(
                                                                                      id = 3,
                                                                                      text = "Sirop d'érable extra pur du Canada, fabriqué par des caribous"
                                                                                  ),
                                                                                  SurveyData.Question.Propositions.Proposition(
                                                                                      id = 4,
                                                                                      text = "Nature"
                                                                                  ),
                                                                                  SurveyData.Question.Propositions.Proposition(
                                                                                      id = 5,
                                                                                      text = "Crème de marron"
                                                                                  ),
                                                                              ),
                                                                          )
                                                                      )
                                                                  ),
                                                                  config = config
                                                              )
                                                          ).subscribe {
                                                              // Only RESULT_OK reads the SurveyResult extra; every
                                                              // other result code shows "Cancelled". When the
                                                              // extra is absent, getParcelableExtra gives null and
                                                              // Kotlin's toString on it yields the text "null".
                                                              val message = if (it.resultCode() == Activity.RESULT_OK) it.data().getParcelableExtra<SurveyResult>(
                                                                  "RESULT_DATA_ANSWER"
                                                              ).toString() else "Cancelled"
                                                              // The result or cancel message is shown in a common
                                                              // alert whose outcome is not observed; this
                                                              // subscription is not added to mCompositeDisposable.
                                                              DialogHelper.showCommonAlert(
                                                                  this, message
                                                              ).subscribe()
                                                          }
                                                      }),


                                     )

            // Concatenation keeps group order: 2 SDK items, 3 alert items and 4 survey items give
            // 9 entries, each group led by its header.
            return (shmSdkItems + alertItems + surveyItems).toList()
        }
}
