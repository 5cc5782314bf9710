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
    fun setMigratedUserAccount(userAccount: UserAccountModel): Completable

    /**
     * Зберігає ідентифікатор встановлення.
     * @param id ідентифікатор встановлення.
     */
    fun setMigratedInstallationId(id: String): Completable
}
