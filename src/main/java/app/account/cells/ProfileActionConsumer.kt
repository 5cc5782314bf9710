package app.account.cells

import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import io.reactivex.rxjava3.functions.Consumer

/**
 * Forwards a tap on the user journey cell to the profile presenter.
 */
class ProfileActionConsumer(private val presenter: ProfilePresenterContract) : Consumer<Unit> {
    /**
     * The Unit argument carries nothing. Each emission opens the account screen.
     */
    override fun accept(unit: Unit) {
        presenter.getProfileData().showEditDialog()
    }
}
