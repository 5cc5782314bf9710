package com.obletix.ciapp.common.permission

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.dashboard.events.ActivateOfferEvents
import app.dashboard.events.Event
import app.dashboard.events.EventListener
import app.dashboard.events.PushEvent
import app.requestPermissionState
import app.storage.PreferenceStorage
import app.permission.LocationGateway
import app.permission.PermissionChecker
import app.permission.PermissionState
import app.ui.text.PermissionStateFallback
import app.ui.text.PermissionStateMapper
import app.ui.text.PermissionStateSource
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.logger.QLog
import kotlin.LazyThreadSafetyMode
import kotlin.Pair
import kotlin.jvm.internal.Ref
import org.koin.core.context.KoinContextHandler
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Supplier
import java.util.concurrent.atomic.AtomicInteger

/**
 * Tracks in-flight permission requests by request code and keeps per-permission "requested" and
 * "denied" flags in storage, so that states Android does not report directly can be told apart.
 */
class Permissions(private val application: Application) : PermissionChecker, LocationGateway, EventListener {

  private val storage: PreferenceStorage by lazy(LazyThreadSafetyMode.NONE) {
    KoinContextHandler.get().get<PreferenceStorage>()
  }
  /**
   * Each request takes the next code, starting at 1000, so concurrent requests never share a code
   * and their results can be routed back.
   */
  private val nextRequestCode = AtomicInteger(1000)
  /**
   * Keyed by request code; an entry stays only until the result with that code arrives.
   */
  private val requests: MutableMap<Int, PermissionRequest> by lazy { mutableMapOf<Int, PermissionRequest>() }
  internal val observers: MutableList<PermissionObserver> by lazy { mutableListOf<PermissionObserver>() }
  internal val dispatcher: ActivateOfferEvents by lazy(LazyThreadSafetyMode.NONE) {
    KoinContextHandler.get().get<ActivateOfferEvents>()
  }

  /**
   * Any result other than granted or denied throws. Seeing a grant also clears a stale stored
   * denial.
   */
  override fun isGranted(permission: String): Boolean =
    when (val result = ContextCompat.checkSelfPermission(application, permission)) {
      PackageManager.PERMISSION_GRANTED -> {
        resetDeniedPermissionState(permission)
        true
      }
      PackageManager.PERMISSION_DENIED -> false
      else -> throw AppException.UnknownPermissionResult(result)
    }

  override fun observeState(permission: String, activity: Activity): Observable<PermissionState> =
    Observable.defer(
      Supplier<Observable<PermissionState>> {
        // Shared between the observer source and the mapper
        val ref = Ref.ObjectRef<PermissionObserver?>()
        Observable.create<PermissionState>(PermissionStateSource(this, observers, permission, activity, ref))
          .doFinally(PermissionStateMapper(this, permission, activity, ref))
          .onErrorResumeWith(Observable.fromCallable(PermissionStateFallback(this, permission, activity)))
      })

  override fun requestPermission(permission: String, activity: Activity): Single<PermissionState> =
    requestPermissionState(this, permission, activity)

  override fun requestPermissions(permissions: List<String>,
                                  activity: Activity): Observable<Pair<String, PermissionState>> =
    Observable.defer(
      Supplier<Observable<Pair<String, PermissionState>>> {
        Observable.create(ObservableOnSubscribe<Pair<String, PermissionState>> { emitter ->
          // Build a callback through which we send the results back through the emitter.
          val callback = { permission: String, state: PermissionState ->
            emitter.onNext(permission to state)
          }

          val remaining: MutableList<String> = ArrayList<String>()

          // Granted and permanently denied permissions are reported right away; the rest need a request.
          for (perm in permissions) {
            // Granted and permanently denied are final, so they are emitted now; every other state
            // is asked for again.
            when (val state = checkState(perm, activity)) {
              PermissionState.PermissionGranted      -> callback(perm, state)
              PermissionState.Denied.Permanent -> callback(perm, state)
              else -> remaining += perm
            }
          }

          if (remaining.isNotEmpty()) {
            // We need to request at least one permission.
            val requestCode = this@Permissions.nextRequestCode.getAndIncrement()
            // Stored before the system dialog is shown, so onEvent can find it and hasRequested
            // reports these permissions as Requested meanwhile.
            this@Permissions.requests[requestCode] = PermissionRequest(remaining, callback)

            // Mark all the new requests as "has been requested" before we start requesting.
            for (permission in remaining) {
              // From now on the key exists, so checkState stops returning NotRequested for these
              // permissions.
              this@Permissions.storage.put("Permissions.hasRequested.$permission", true)
            }

            QLog.logDebug(TAG, message = {
              "Requesting permissions: requestCode=" + requestCode + ", " + "permissions=[" + remaining.joinToString() + ']'
            })

            // Registered before requesting so the result event reaches onEvent.
            this@Permissions.dispatcher.register(this@Permissions)

            // Request the missing permissions from the user; the result arrives through onEvent.
            activity.requestPermissions(remaining.toTypedArray(), requestCode)
          }
        }).take(permissions.size.toLong())
      })

  /**
   * Handles permission results. If the request code belongs to one of our requests, its
   * [PermissionRequest.callback] and the matching [observers] are notified; otherwise only
   * the matching [observers] are.
   */
  override fun onEvent(event: Event) {
    if (event is PushEvent.PermissionResult) {
      /* If the request code matches one of our requests */
      val request = requests[event.requestCode]
      if (request != null) {
        // Removed before resolving states; otherwise checkState would still see a pending request
        // and report Requested.
        requests.remove(event.requestCode)

        // An empty permissions or grantResults array reports every permission of the request as
        // Cancelled.
        if (event.permissions.isEmpty() or event.grantResults.isEmpty()) {
          // An empty result means the request was cancelled.
          QLog.logDebug(TAG, message = {
            "Request cancelled: permissions=[" + request.permissions.joinToString() + ']'
          })
          for (permission in request.permissions) {
                  notifyListeners(request.callback,
                      this.observers,
                      permission,
                      PermissionState.Cancelled)
          }
        } else {
          QLog.logDebug(TAG, message = {
            "Notifying listeners/observers of result: permissions=[" + request.permissions.joinToString() + ']'
          })

          // grantResults is indexed in step with event.permissions.
          for ((i, permission) in event.permissions.withIndex()) {
            val grantResult = event.grantResults[i]

            // Denied without a rationale to show means the permission was permanently denied
            setDenied(permission, grantResult == PackageManager.PERMISSION_DENIED && !event.activity.shouldShowRequestPermissionRationale(permission))

            // Resolve the final state to be propagated
            val state = resolveState(permission, grantResult, event.activity)
              // Resolved after the denied flag is written, so a denial with no rationale comes out
              // as Denied.Permanent.
              notifyListeners(request.callback, this.observers, permission, state)
          }
        }
      } else {
        // Results for codes not issued here reach observers only, and leave the stored denied
        // flags unchanged.
        QLog.logDebug(TAG, message = {
          "Notifying observers of result: permissions=[" + event.permissions.joinToString() + ']'
        })

        /* If the request code doesn't match any request, notify the observers. */
        for ((i, permission) in event.permissions.withIndex()) {

          // Find observers for this permission
          observers.filter { it.permission == permission }
            .forEach { observer ->
              // Notify the state to the emitters of the matching observers
              observer.emitter.onNext(resolveState(permission, event.grantResults[i], event.activity))
            }
        }
      }

      // The app learns here that location is granted: the location SDK's observer starts it.
      if (event.permissions.withIndex().any { (i, permission) ->
          permission == Manifest.permission.ACCESS_FINE_LOCATION && event.grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED }) {
        dispatcher.post(PushEvent.Enabled)
      }
    }
  }

  /**
   * The request's callback runs first, then every observer of the same permission gets the same
   * state.
   */
  private fun notifyListeners(callback: (String, PermissionState) -> Unit, observers: List<PermissionObserver>, permission: String, state: PermissionState) {
    callback(permission, state)

    observers.filter { it.permission == permission }
      .forEach { it.emitter.onNext(state) }
  }

  /** Maps a grant result to a permission state. */
  private fun resolveState(permission: String, result: Int, activity: Activity) =
    when (result) {
      PackageManager.PERMISSION_GRANTED -> PermissionState.PermissionGranted
      // Denied is refined through checkState into NotRequested, Rationale, Permanent or Unknown.
      PackageManager.PERMISSION_DENIED -> checkState(permission, activity)
      else -> throw AppException.UnknownPermissionResult(result)
    }

  /** Resolves the current state of [permission] for [activity]. */
  override fun checkState(permission: String, activity: Activity): PermissionState {
    // Branch order matters: a pending request wins, then "never requested", then rationale, then a
    // stored denial.
    return when (val result = ContextCompat.checkSelfPermission(activity, permission)) {
      PackageManager.PERMISSION_GRANTED -> {
        resetDeniedPermissionState(permission)
        PermissionState.PermissionGranted
      }
      PackageManager.PERMISSION_DENIED -> {
        when {
          hasRequested(permission) -> {
            // A request for this permission is still pending
            PermissionState.Requested
          }
          // Only the key's presence counts; it is written solely with true.
          storage.get("Permissions.hasRequested.$permission", Boolean::class.java) == null -> PermissionState.NotRequested
          activity.shouldShowRequestPermissionRationale(permission) -> PermissionState.Denied.Rationale
          // No rationale and a stored denial means the user chose not to be asked again.
          isDenied(permission) -> PermissionState.Denied.Permanent
          else -> PermissionState.Denied.Unknown
        }
      }
      else -> throw AppException.UnknownPermissionResult(result)
    }
  }

  /**
   * Clears a stored denial when the permission is now granted, for example after a change made
   * outside the app.
   */
  private fun resetDeniedPermissionState(permission: String) {
    // if perm is granted and we stated its denied, then reset the status
    if (isDenied(permission)) {
      QLog.logDebug(TAG, message = {
        "Permission updated outside app - clearing state: permission=$permission"
      })
      setDenied(permission, false)
    }
  }

  /**
   * A missing key counts as not denied.
   */
  private fun isDenied(permission: String): Boolean =
    storage.getWithDefault("Permissions.denied.$permission", Boolean::class.java, false)

  private fun setDenied(permission: String, denied: Boolean) {
    storage.put("Permissions.denied.$permission", denied)
  }

  /** Whether a request for [permission] is still pending. */
  override fun hasRequested(permission: String): Boolean = requests.values.any { permission in it.permissions }

  /**
   * Permissions sent in one system request, with the callback that receives each result.
   */
  class PermissionRequest(val permissions: List<String>, val callback: (String, PermissionState) -> Unit)

  /**
   * Stream fed with every state reported for its permission.
   */
  class PermissionObserver(val permission: String, val emitter: ObservableEmitter<PermissionState>)

  private companion object {
    const val TAG = "Permissions"
  }
}
