package app.migration

import com.obletix.ciapp.account.model.UserAccountModel
import io.reactivex.rxjava3.core.Completable

/**
 * Each save reports its outcome only through the returned Completable, so callers choose how to
 * order or combine them.
 */
interface MigrationRepository
{

    /**
     * Зберігає обліковий запис користувача.
     * @param userAccount обліковий запис користувача.
     */
    fun saveUserAccount(userAccount: UserAccountModel): Completable

    /**
     * Зберігає ідентифікатор встановлення.
     * @param installationId ідентифікатор встановлення.
     */
    fun saveInstallationId(installationId: String): Completable
}
