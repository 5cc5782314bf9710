/*
 * Models a survey and its typed questions as Android Parcelable values that can be written to and
 * rebuilt from a Parcel. SurveyData writes its id, its title and a question count, then each
 * question through writeParcelable, which records the concrete class so that subclass's CREATOR is
 * picked when reading back. Each Question subtype writes its own fields in a fixed order, and its
 * CREATOR reads them in that same order, so any change on one side must be matched on the other.
 * Question also derives an analytics page and a tracking type string from its subtype.
 * Propositions stores its choice list inline, prefixed by a count.
 */
package com.velnemex.sdk.features.survey.model

import android.os.Parcel
import android.os.Parcelable
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage

data class SurveyData(
    val id: Long,
    val title: String,
    val questions: List<Question>,
) : Parcelable {

    /**
     * Because the class is sealed, the when in isAutoValidated covers every subtype with no else
     * branch, so adding a subtype makes that when fail to compile until the new case is handled.
     */
    sealed class Question : Parcelable {
        abstract val id: Long

        abstract val title: String

        abstract val subtitle: String?

        abstract val analyticPage: ShmAnalyticPage

        abstract val typeForEventTracking: String

        /**
         * Returns true for Binary, and for Propositions only when multiple choice is off; for
         * example, a Propositions with isMultipleChoiceAllowed = false gives true, and with true
         * gives false.
         */
        fun isAutoValidated(): Boolean {
            return when (this) {
                is Binary -> true
                is Open, is Rating, is Review -> false
                is Propositions -> !isMultipleChoiceAllowed
            }
        }

        data class Open(override val id: Long, override val title: String, override val subtitle: String? = null) : Question() {
            override val analyticPage = ShmAnalyticPage.SURVEY_OPEN_ENDED
            override val typeForEventTracking = "openEnded"

            override fun describeContents(): Int = 0
            /**
             * The layout is id as long, title, then subtitle, which may be null; createFromParcel
             * below reads the fields in exactly this order.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeLong(id)
                dest.writeString(title)
                dest.writeString(subtitle)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Open> =
                    object : Parcelable.Creator<Open> {
                        // The title is read with !!, so a null string at that position, for
                        // example from a misaligned parcel, throws instead of producing a Question
                        // with a null title.
                        override fun createFromParcel(parcel: Parcel): Open =
                            Open(
                                parcel.readLong(),
                                parcel.readString()!!,
                                parcel.readString(),
                            )

                        override fun newArray(size: Int): Array<Open?> = arrayOfNulls(size)
                    }
            }
        }

        /**
         * Binary has the same parcel layout as Open; the two are told apart only by the class name
         * that writeParcelable records in SurveyData.
         */
        data class Binary(override val id: Long, override val title: String, override val subtitle: String? = null) : Question() {
            override val analyticPage = ShmAnalyticPage.SURVEY_BINARY
            override val typeForEventTracking = "binary"

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeLong(id)
                dest.writeString(title)
                dest.writeString(subtitle)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Binary> =
                    object : Parcelable.Creator<Binary> {
                        override fun createFromParcel(parcel: Parcel): Binary =
                            Binary(
                                parcel.readLong(),
                                parcel.readString()!!,
                                parcel.readString(),
                            )

                        override fun newArray(size: Int): Array<Binary?> = arrayOfNulls(size)
                    }
            }
        }

        data class Propositions
            constructor(
                override val id: Long,
                override val title: String,
                override val subtitle: String? = null,
                val isMultipleChoiceAllowed: Boolean,
                val propositions: List<Proposition>,
            ) : Question() {
                // Derived from isMultipleChoiceAllowed when the object is built and never written
                // to the parcel; the constructor call in CREATOR recomputes it.
                override val analyticPage =
                    if (isMultipleChoiceAllowed) {
                        ShmAnalyticPage.SURVEY_MULTIPLE_CHOICE
                    } else {
                        ShmAnalyticPage.SURVEY_SINGLE_CHOICE
                    }
                override val typeForEventTracking =
                    if (isMultipleChoiceAllowed) {
                        "multipleChoice"
                    } else {
                        "singleChoice"
                    }

                override fun describeContents(): Int = 0
                override fun writeToParcel(dest: Parcel, flags: Int) {
                    dest.writeLong(id)
                    dest.writeString(title)
                    dest.writeString(subtitle)
                    // The Boolean is stored as an int, 1 or 0, and read back as true for any
                    // nonzero value.
                    dest.writeInt(if (isMultipleChoiceAllowed) 1 else 0)
                    // The size prefix tells the reader how many Proposition records follow, since
                    // they are written back to back with no terminator.
                    dest.writeInt(propositions.size)
                    // Each Proposition is written directly, without a class name, so the reader
                    // must call Proposition.CREATOR itself rather than readParcelable.
                    propositions.forEach { it.writeToParcel(dest, 0) }
                }

                companion object {
                    @JvmField
                    val CREATOR: Parcelable.Creator<Propositions> =
                        object : Parcelable.Creator<Propositions> {
                            override fun createFromParcel(parcel: Parcel): Propositions {
                                val id = parcel.readLong()
                                val title = parcel.readString()!!
                                val subtitle = parcel.readString()
                                val allowMultiple = parcel.readInt() != 0
                                val count = parcel.readInt()
                                val propositions =
                                    buildList {
                                        // A count of 0 skips the loop and yields an empty list;
                                        // each pass consumes one id and text pair from the parcel.
                                        for (i in 0 until count) {
                                            add(Proposition.CREATOR.createFromParcel(parcel))
                                        }
                                    }
                                return Propositions(id, title, subtitle, allowMultiple, propositions)
                            }

                            override fun newArray(size: Int): Array<Propositions?> = arrayOfNulls(size)
                        }
                }

                // A single choice in a Propositions question; its id and text are written and read
                // in that order.
                data class Proposition(val id: Long, val text: String) : Parcelable {
                    override fun describeContents(): Int = 0
                    override fun writeToParcel(dest: Parcel, flags: Int) {
                        dest.writeLong(id)
                        dest.writeString(text)
                    }

                    companion object {
                        @JvmField
                        val CREATOR: Parcelable.Creator<Proposition> =
                            object : Parcelable.Creator<Proposition> {
                                override fun createFromParcel(parcel: Parcel): Proposition =
                                    Proposition(
                                        id = parcel.readLong(),
                                        text = parcel.readString()!!,
                                    )

                                override fun newArray(size: Int): Array<Proposition?> = arrayOfNulls(size)
                            }
                    }
                }
            }

        data class Review constructor(
            override val title: String,
            override val subtitle: String? = null,
        ) : Question() {
            /**
             * Every Review has id -1, which is set here and never parcelled; data class equality
             * and hashing use only title and subtitle.
             */
            override val id = -1L
            override val analyticPage = ShmAnalyticPage.SURVEY_REVIEW
            override val typeForEventTracking = "review"

            override fun describeContents(): Int = 0
            /**
             * Only title and subtitle are written, matching the two reads in createFromParcel
             * below.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(title)
                dest.writeString(subtitle)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Review> =
                    object : Parcelable.Creator<Review> {
                        override fun createFromParcel(parcel: Parcel): Review =
                            Review(
                                parcel.readString()!!,
                                parcel.readString(),
                            )

                        override fun newArray(size: Int): Array<Review?> = arrayOfNulls(size)
                    }
            }
        }

        data class Rating constructor(
            override val title: String,
            override val subtitle: String? = null,
        ) : Question() {
            /**
             * Like Review, every Rating has the fixed id -1 outside the constructor, so it is not
             * parcelled and plays no part in equality.
             */
            override val id = -1L
            override val analyticPage = ShmAnalyticPage.SURVEY_RATING
            override val typeForEventTracking = "rating"

            override fun describeContents(): Int = 0
            /**
             * The layout is identical to Review's; the subtype is known only from the class name
             * stored by SurveyData.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(title)
                dest.writeString(subtitle)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Rating> =
                    object : Parcelable.Creator<Rating> {
                        override fun createFromParcel(parcel: Parcel): Rating =
                            Rating(
                                parcel.readString()!!,
                                parcel.readString(),
                            )

                        override fun newArray(size: Int): Array<Rating?> = arrayOfNulls(size)
                    }
            }
        }
    }

    override fun describeContents(): Int = 0
    /**
     * The id, title and question count come first, and createFromParcel reads them back in the
     * same order before the questions.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(title)
        dest.writeInt(questions.size)
        // The outer flags are passed on to each question; writeParcelable stores the class name
        // ahead of each question's fields.
        questions.forEach { dest.writeParcelable(it, flags) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SurveyData> =
            object : Parcelable.Creator<SurveyData> {
                override fun createFromParcel(parcel: Parcel): SurveyData {
                    val id = parcel.readLong()
                    val title = parcel.readString()!!
                    // This count drives the loop below; for example, a survey written with 3
                    // questions reads exactly 3 parcelables, keeping the list order.
                    val count = parcel.readInt()
                    val questions =
                        buildList {
                            for (i in 0 until count) {
                                // SurveyData's class loader is used to find the nested Question
                                // subclasses named in the parcel; a null entry throws because of
                                // the !!.
                                add(parcel.readParcelable<Question>(SurveyData::class.java.classLoader)!!)
                            }
                        }
                    return SurveyData(id, title, questions)
                }

                override fun newArray(size: Int): Array<SurveyData?> = arrayOfNulls(size)
            }
    }
}
