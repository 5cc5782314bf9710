package app.welcome.contract

interface WelcomeComponent {
    val view: WelcomeView
    val presenter: WelcomePresenter2
}
