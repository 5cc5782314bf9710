/*
 * Supplies the device advertising id as a Single of Optional, which is empty when ad tracking is
 * limited or the lookup fails.
 */
package com.obletix.ciapp.common.ads

import android.content.Context

import app.resource.state.Optional
import app.auth.login.SignInResultSource
import app.dashboard.events.ActivateOfferEvents

import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.reporting.ErrorEvent
import com.google.android.gms.ads.identifier.AdvertisingIdClient

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.LazyThreadSafetyMode

import org.koin.core.context.KoinContextHandler

class AdvertisingClient(private val context: Context) : SignInResultSource {
  /**
   * Resolved from Koin only on first use, which happens at the first failed lookup.
   */
  private val errorReporter: ActivateOfferEvents by lazy(LazyThreadSafetyMode.NONE) {
    KoinContextHandler.get().get<ActivateOfferEvents>()
  }

  /**
   * Because of Single.defer, each subscription performs a fresh lookup, and subscribeOn(io) keeps
   * the blocking getAdvertisingIdInfo call off the subscribing thread.
   */
  override val signInResult: Single<Optional<String>> get() =
      Single.defer<Optional<String>> {
        Single.create<Optional<String>> { emitter ->
              try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)

                when {
                  adInfo.isLimitAdTrackingEnabled -> emitter.onSuccess(Optional(null))
                  adInfo.isLimitAdTrackingEnabled.not() -> emitter.onSuccess(Optional(adInfo.id))
                }
              } catch (e: Throwable) {
                // The failure is logged and reported, then turned into an empty Optional, so
                // subscribers get a success instead of an error.
                QLog.logError("Utils", e) { "Error retrieving advertising id" }
                errorReporter.track(ErrorEvent.GoogleAdClientError(e))
                emitter.onSuccess(Optional(null))
              }
            }
            .subscribeOn(Schedulers.io())
      }
}
