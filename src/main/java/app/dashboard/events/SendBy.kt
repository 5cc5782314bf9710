package app.dashboard.events

/** How a verification code is sent. */
enum class SendBy { Sms, Call }
