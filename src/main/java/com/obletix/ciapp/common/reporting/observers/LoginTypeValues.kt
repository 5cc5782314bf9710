/*
 * Maps the reporting layer's login/register type and the account model's authentication type onto
 * the same three string values sent to analytics. Both converters are exhaustive when expressions,
 * so adding a case to either source enum means adding a matching entry here.
 */
package com.obletix.ciapp.common.reporting.observers

import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.reporting.DataReporterLoginRegisterType

enum class LoginTypeValues(val value: String) {
    EMAIL("email"),
    FACEBOOK("FB"),
    APPLE("Apple");
    companion object {
        fun fromRegisterType(accountType: DataReporterLoginRegisterType): LoginTypeValues {
            return when (accountType) {
                DataReporterLoginRegisterType.EMAIL -> EMAIL
                DataReporterLoginRegisterType.FACEBOOK -> FACEBOOK
                DataReporterLoginRegisterType.APPLE -> APPLE
            }
        }

        fun fromAuthenticationType(type: UserAccountModel.AuthenticationType) = when (type) {
            UserAccountModel.AuthenticationType.EMAIL -> EMAIL
            UserAccountModel.AuthenticationType.FACEBOOK -> FACEBOOK
            UserAccountModel.AuthenticationType.APPLE -> APPLE
        }
    }
}
