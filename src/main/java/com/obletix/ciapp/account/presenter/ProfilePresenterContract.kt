package com.obletix.ciapp.account.presenter

import app.account.presenter.contracts.ProfileScreenView
import app.account.presenter.contracts.ProfileStreams
import app.ui.contracts.DeepLinkState

/** The profile screen's actions, under the name its controller uses. */
typealias ProfileDataContract = ProfileScreenView

interface ProfilePresenterContract : DeepLinkState<ProfileScreenView> {

    fun getProfileData(): ProfileScreenView
    fun getProfileHeader(): ProfileStreams

    /**
     * Fixed set of screens; a new constant breaks any when expression that lists every case.
     */
    enum class Screen {
        HOME, ACCOUNT, HELP, ABOUT
    }

}
