/*
 * Pairs a welcome screen's view with the presenter whose streams drive it.
 */
package app.welcome.contract

interface WelcomeComponent {
    val view: WelcomeView
    val output: WelcomePresenter2
}
