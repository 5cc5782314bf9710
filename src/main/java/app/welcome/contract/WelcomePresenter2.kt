package app.welcome.contract

import app.welcome.model.WelcomeUIModel
import com.obletix.ciapp.ui.helpers.ProgressState
import y.b.j0.b.g

interface WelcomePresenter2 {
    fun observeWelcomeModel(): g<WelcomeUIModel>
    fun observeNextTapped(): g<Unit>
    fun observeProgressState(): g<ProgressState>
}
