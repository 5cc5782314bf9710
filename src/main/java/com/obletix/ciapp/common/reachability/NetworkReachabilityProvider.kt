/*
 * Implements NetworkChecker through ConnectivityManager, looking only at the active network.
 */
package com.obletix.ciapp.common.reachability

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import com.obletix.ciapp.common.network.NetworkChecker

/**
 * Asks the system whether an active network is connected.
 */
class NetworkReachabilityProvider(private val application: Application) : NetworkChecker {

    /**
     * A null active network counts as not connected; the call needs the network state permission.
     */
    @Suppress("DEPRECATION")
    override fun isConnected(): Boolean =
        (application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnected == true
}
