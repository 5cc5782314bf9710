/*
 * Maps each DataReporterLoginRegisterType to its sign-up string; casing differs between email, FB
 * and Apple and is kept exactly.
 */
package com.obletix.ciapp.common.firebase

import com.obletix.ciapp.common.reporting.DataReporterLoginRegisterType

enum class SignUpTypeValues(
        val value: String
) {
    EMAIL(value = "email"),
    FACEBOOK(value = "FB"),
    APPLE(value = "Apple");
    companion object {
        /**
         * The exhaustive when means a new account type will not compile until it is mapped here.
         */
        fun fromAccountType(accountType: DataReporterLoginRegisterType) = when (accountType) {
            DataReporterLoginRegisterType.EMAIL -> EMAIL
            DataReporterLoginRegisterType.FACEBOOK -> FACEBOOK
            DataReporterLoginRegisterType.APPLE -> APPLE
        }
    }
}
