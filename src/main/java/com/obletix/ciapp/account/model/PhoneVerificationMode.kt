/*
 * Lists the two ways a phone number can be verified.
 */
package com.obletix.ciapp.account.model

enum class PhoneVerificationMode {
  TEXT_MESSAGE,
  VOICE_CALL
}
