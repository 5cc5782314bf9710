/*
 * Carries a survey id and an ordered list of answers across Android Parcel boundaries. Each answer
 * kind writes its own fields in a fixed order, and its companion CREATOR reads them back in that
 * same order. The outer writeToParcel writes the id, then a count, then each answer through
 * writeParcelable. writeParcelable records the concrete class, so createFromParcel can pick the
 * matching nested CREATOR using the class loader. Write order and read order must stay in step,
 * because a change on one side alone shifts every later field.
 */
package com.velnemex.sdk.features.survey.model

import android.os.Parcel
import android.os.Parcelable

data class SurveyResult(
    val surveyId: Long,
    val answers: List<Answer>
) : Parcelable {
    /**
     * Layout is a long surveyId, an int count, then one parcelable entry per answer, so two
     * answers produce a long, the int 2 and two entries.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeLong(surveyId)
            writeInt(answers.size)
            answers.forEach { answer ->
                writeParcelable(answer, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks the creator up by that field name.
     */
    companion object CREATOR : Parcelable.Creator<SurveyResult> {
        override fun createFromParcel(parcel: Parcel): SurveyResult {
            val surveyId: Long
            val answersCount: Int

            with(parcel) {
                surveyId = readLong()
                // This count decides how many parcelable entries follow, and a count of zero
                // yields an empty list.
                answersCount = readInt()
            }

            // Each element is read with this class's loader so the nested Answer subclasses
            // resolve. The !! throws if a null entry was read at that position.
            val answers = mutableListOf<Answer>().apply {
                (0 until answersCount).run { map { add(parcel.readParcelable(SurveyResult::class.java.classLoader)!!) } }
            }

            return SurveyResult(surveyId, answers)
        }

        override fun newArray(size: Int): Array<SurveyResult?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Sealed, so every answer is one of the nested kinds below. Each kind has its own CREATOR
     * because parcelables are written and read per concrete class.
     */
    sealed class Answer: Parcelable {
        abstract val questionId: Long;

        data class Binary(
            override val questionId: Long,
            val answer: Boolean
        ): Answer() {

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                with(parcel) {
                    writeLong(questionId)
                    // The Boolean is stored as an int, 1 for true and 0 for false. Reading treats
                    // any non-zero value as true.
                    writeInt(if (answer) 1 else 0)
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Binary> {
                override fun createFromParcel(parcel: Parcel): Binary {
                    val questionId: Long
                    val answer: Boolean

                    with(parcel) {
                        questionId = readLong()
                        answer =  readInt() != 0
                    }
                    return Binary(questionId = questionId, answer = answer)
                }

                override fun newArray(size: Int): Array<Binary?> {
                    return arrayOfNulls(size)
                }
            }
        }

        data class Rating(val answer: Int): Answer() {
            /**
             * Rating takes no question id, so it always reports -1L, and only the answer int is
             * parceled.
             */
            override val questionId: Long = -1L

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                with(parcel) {
                    writeInt(answer)
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Rating> {
                override fun createFromParcel(parcel: Parcel): Rating {
                    // Reads the single int written by writeToParcel.
                    return Rating(parcel.readInt())
                }

                override fun newArray(size: Int): Array<Rating?> {
                    return arrayOfNulls(size)
                }
            }
        }

        data class Review(val answer: String): Answer() {
            /**
             * As with Rating, the id is fixed at -1L and never written, so a parceled Review
             * carries only its text.
             */
            override val questionId: Long = -1L

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                with(parcel) {
                    writeString(answer)
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Review> {
                override fun createFromParcel(parcel: Parcel): Review {
                    // The !! throws if the parcel holds a null string at this position.
                    return Review(parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<Review?> {
                    return arrayOfNulls(size)
                }
            }
        }

        data class Propositions(
            override val questionId: Long,
            val answers: List<Long>
        ) : Answer() {

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                with(parcel) {
                    writeLong(questionId)
                    // Ids are written as a count followed by that many longs, so [4, 9] gives the
                    // int 2, then the long 4 and the long 9.
                    writeInt(answers.size)
                    answers.forEach { answer ->
                        writeLong(answer)
                    }
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Propositions> {
                override fun createFromParcel(parcel: Parcel): Propositions {
                    val questionId: Long
                    val answersCount: Int

                    with(parcel) {
                        questionId = readLong()
                        answersCount = readInt()
                    }

                    // Reads exactly answersCount longs back in the order they were written.
                    val answers = mutableListOf<Long>().apply {
                        (0 until answersCount).run { map { add(parcel.readLong()) } }
                    }

                    return Propositions(questionId = questionId, answers = answers)
                }

                override fun newArray(size: Int): Array<Propositions?> {
                    return arrayOfNulls(size)
                }
            }
        }

        data class Open(
            override val questionId: Long,
            val answer: String
        ) : Answer() {

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                with(parcel) {
                    writeLong(questionId)
                    writeString(answer)
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Open> {
                override fun createFromParcel(parcel: Parcel): Open {
                    // Kotlin evaluates arguments left to right, so the long is read before the
                    // string, which matches the write order above.
                    return Open(parcel.readLong(), parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<Open?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
