/*
 * Pairs a survey hash with an optional account holding id and email.
 */
package app.account.profile

data class SurveyUIModel(
    val surveyHash: String,
    val account: UserAccount?
) {

    data class UserAccount(
        val userId: String,
        val userEmail: String
    )
}
