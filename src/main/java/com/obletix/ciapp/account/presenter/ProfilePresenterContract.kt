package com.obletix.ciapp.account.presenter

import app.account.presenter.contracts.ProfileScreenView
import app.account.presenter.contracts.ProfileStreams
import app.ui.contracts.DeepLinkState

interface ProfilePresenterContract : DeepLinkState<ProfileScreenView> {

    val profileData: ProfileScreenView
    val profileHeader: ProfileStreams

    /**
     * Fixed set of screens; a new constant breaks any when expression that lists every case.
     */
    enum class Screen {
        HOME, ACCOUNT, HELP, ABOUT
    }

}
