/*
 * Models a survey as an id, a title and a list of questions, where each question is one of three
 * sealed variants (multiple choice with propositions, binary or open), each exposing a TYPE string
 * constant.
 */
package com.velnemex.sdk.features.survey.model

data class Survey(
    val id: Long,
    val title: String,
    val questions: List<Question>
) {
    /**
     * Being sealed, a when over Question can cover all three subclasses without an else branch.
     */
    sealed class Question {
        abstract val id: Long
        abstract val text: String

        data class MultipleChoice(
            override val id: Long,
            override val text: String,
            val allowMultiple: Boolean,
            val propositions: List<Proposition>
        ) : Question() {
            companion object {
                /**
                 * The TYPE strings differ per variant, so each maps to exactly one subclass.
                 */
                const val TYPE = "multiple_choice"
            }

            data class Proposition(
                val id: Long,
                val text: String
            )
        }

        data class Binary(
            override val id: Long,
            override val text: String
        ) : Question() {
            companion object {
                const val TYPE = "binary"
            }
        }

        data class Open(
            override val id: Long,
            override val text: String
        ) : Question() {
            companion object {
                const val TYPE = "open"
            }
        }
    }
}
