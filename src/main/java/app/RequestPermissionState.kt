package app

import android.app.Activity
import app.permission.LocationGateway
import app.permission.PermissionState
import io.reactivex.rxjava3.core.Single

/** Asks for one permission and gives the state it ends in. */
fun requestPermissionState(gateway: LocationGateway, permission: String, activity: Activity): Single<PermissionState> =
    gateway.requestPermissions(listOf(permission), activity).map { it.second }.firstOrError()
