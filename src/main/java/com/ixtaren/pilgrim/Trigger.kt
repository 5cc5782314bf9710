/*
 * Decides whether a venue seen at some confidence satisfies a rule keyed on a place type and an
 * id. matches passes only when both the confidence check and the venue check pass. Builder refuses
 * to build CATEGORY, PLACE or CHAIN triggers without an id, while the constructor accepts any
 * arguments.
 */
package com.ixtaren.pilgrim

import android.text.TextUtils
import com.ixtaren.api.types.Venue

class Trigger @JvmOverloads constructor(type: TriggerPlaceType, id: String?, minConfidence: Confidence = Confidence.NONE) {

    var type: TriggerPlaceType = type

    var id: String? = id

    val minConfidence: Confidence = minConfidence

    fun matches(venue: Venue?, confidence: Confidence): Boolean {
        return matchesTrigger(confidence) && matchesTrigger(venue)
    }

    fun matchesTrigger(confidence: Confidence): Boolean {
        // Compares declaration positions, so a confidence passes when its constant is declared at
        // or after minConfidence's.
        return confidence.ordinal >= minConfidence.ordinal
    }

    // A category trigger also matches the categories of the venue's parents in its hierarchy
    fun matchesTrigger(venue: Venue?): Boolean {
        return when (type) {
            TriggerPlaceType.ALL -> true
            // A null venue never matches; otherwise the venue's own categories are checked first,
            // then each parent's, with ids compared ignoring case.
            TriggerPlaceType.CATEGORY -> if (venue == null) false else venue.categories.any { it.id.equals(this.id, ignoreCase = true) } || venue.hierarchy.any { it.categories.any { it.id.equals(this.id!!, ignoreCase = true) } }
            // Unlike the category and place checks, chain ids are compared case-sensitively.
            TriggerPlaceType.CHAIN -> if (id == null) false else venue?.venueChains?.any { it.id == this.id }. orFalse()
            // A null venue, or a venue without an id, does not match.
            TriggerPlaceType.PLACE -> if (venue?.id != null) venue.id.equals(this.id!!, ignoreCase = true) else false
        }
    }

    class Builder {

        /**
         * Being lateinit, reading it in build throws unless a type came from the second
         * constructor or type().
         */
        lateinit var type: TriggerPlaceType
        var id: String? = null
        var minConfidence: Confidence = Confidence.NONE

        constructor()

        constructor(type: TriggerPlaceType) {
            this.type = type
        }

        fun build(): Trigger {
            when (type) {
                // TextUtils.isEmpty rejects both a null and a zero-length id, so ALL is the only
                // type that builds without one.
                TriggerPlaceType.CATEGORY, TriggerPlaceType.PLACE, TriggerPlaceType.CHAIN -> if (TextUtils.isEmpty(id)) throw IllegalArgumentException("For category or place types, you need to pass an ID")
                else -> {}
            }
            return Trigger(type, id, minConfidence)
        }

        fun id(id: String): Builder {
            this.id = id
            return this
        }

        fun minConfidence(minConfidence: Confidence): Builder {
            this.minConfidence = minConfidence
            return this
        }

        fun type(type: TriggerPlaceType): Builder {
            this.type = type
            return this
        }
    }
}
