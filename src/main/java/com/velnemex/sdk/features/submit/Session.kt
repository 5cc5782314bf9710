/*
 * Keeps one in-progress submission together with a per-offer survey cache, and uses its
 * UploadStackManager to look up pictures by id. When a coupon is added, any of its additional
 * pictures that carry a group key move into the submission's group picture list. containGroupKey
 * later scans that list to tell whether a proof-capture step is already done. getPostSubmission
 * converts the gathered data with the same manager. The primary constructor leaves the lateinit
 * submission unset, so it must be assigned before any other member runs.
 */
package com.velnemex.sdk.features.submit

import com.velnemex.sdk.core.managers.UploadStackManager
import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier
import com.velnemex.sdk.core.model.sharedentities.offer.ShmAdditionalStep
import com.velnemex.sdk.core.model.submission.Coupon
import com.velnemex.sdk.core.model.submission.PostSubmission
import com.velnemex.sdk.core.model.submission.Submission
import com.velnemex.sdk.features.survey.model.Survey

internal class Session(val uploadStackManager: UploadStackManager) {
    /**
     * Starts a new session around a Submission built from the given coupons, chain and continuity
     * references.
     */
    constructor(coupons: List<Coupon>, chain: String?, continuityRefs: MutableList<String>?) : this(UploadStackManager()) {
        this.submission = Submission(coupons, chain, continuityRefs)
    }

    /**
     * Resubmission entry: records the id and starts an empty submission with no coupons, a null
     * chain and null references.
     */
    constructor(submissionId: Int) : this(UploadStackManager()) {
        this.inputResubmissionId = submissionId
        this.submission = Submission(mutableListOf(), null, null)
    }

    lateinit var submission: Submission
    private var cachedSurveys = mutableMapOf<Int,Survey>()

    var inputResubmissionId: Int? = null

    /**
     * Each id in the coupon's additional picture list is looked up, and those whose picture has a
     * non-null groupKey move to the submission. For ids [1, 2, 3] with only 2 grouped, the coupon
     * keeps [1, 3] and groupPicturesIds gains 2. A coupon with a null list is added unchanged.
     */
    fun addCoupon(coupon: Coupon) {
        val additionalPicturesToRemove = mutableListOf<Long>()

        coupon.additionalpicturesIds?.let {
            it.forEach { picId ->
                val picture = uploadStackManager.getPicture(picId)
                picture.groupKey?.let {
                    additionalPicturesToRemove.add(picId)
                }
            }

            // Ids are removed only after the loop, so the list is not changed while it is being
            // iterated.
            submission.groupPicturesIds.addAll(additionalPicturesToRemove)
            coupon.additionalpicturesIds!!.removeAll(additionalPicturesToRemove)
        }

        submission.coupons.add(coupon)
    }

    fun addSurveyToCache(offerId: Int, survey: Survey) {
        cachedSurveys[offerId] = survey
    }

    /**
     * Only a proof-capture step with a group key can count as done; survey and unknown steps
     * always report false.
     */
    fun alreadyDidAdditionalStep(additionalStep: ShmAdditionalStep): Boolean {
        return when(additionalStep) {
            is ShmAdditionalStep.ProofCapture -> {
                additionalStep.configuration.groupKey?.let {
                    containGroupKey(it)
                } ?: false
            }
            is ShmAdditionalStep.Survey -> false
            is ShmAdditionalStep.Unknown -> false
        }
    }

    /**
     * Calls getPicture once per group picture id and returns on the first match.
     */
    fun containGroupKey(groupKey: String): Boolean {
        submission.groupPicturesIds.forEach { groupPictureId ->
            val picture = uploadStackManager.getPicture(groupPictureId)
            if (groupKey == picture.groupKey) {
                return true
            }
        }
        return false
    }

    fun getSurveyFromCache(offerId: Int): Survey? {
        return if (cachedSurveys.containsKey(offerId)) cachedSurveys[offerId] else null
    }

    fun getPostSubmission(): PostSubmission {
        return submission.toPostSubmission(uploadStackManager)
    }

    /**
     * Adds up the product counts of coupons for this offer, so two matching coupons with 2 and 3
     * products give 5; a null identifier matches only coupons whose offer id is null.
     */
    fun itemsPending(offerIdentifier: ShmIdentifier?): Int {
        var count = 0

        submission.coupons.forEach {
            if (it.offer.id == offerIdentifier) {
                count += it.products.size
            }
        }

        return count
    }

    /**
     * Removes just the first coupon for the offer and returns false when none matches.
     */
    fun removeCouponWithOfferIdentifier(offerId: ShmIdentifier): Boolean {
        val coupons = submission.coupons

        coupons.find { it.offer.id == offerId }?.run {
            return coupons.remove(this)
        }
        return false
    }
}
