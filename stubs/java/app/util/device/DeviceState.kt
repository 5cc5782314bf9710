// Stand-in for the location SDK's device state helper: whether the device is online.
package app.util.device

import android.content.Context
import android.net.ConnectivityManager

class DeviceState private constructor() {
    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    companion object {
        private val instance = DeviceState()

        @JvmStatic
        fun get() = instance
    }
}
