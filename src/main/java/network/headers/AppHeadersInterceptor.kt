/*
 * Adds fixed app identity headers, plus the OS level and device details, to each request through
 * HeaderInterceptor.
 */
package network.headers

import android.os.Build
import okhttp3.Request

class AppHeadersInterceptor : HeaderInterceptor() {

    /**
     * The OS version is the SDK integer, and the device type joins manufacturer and model with a
     * space.
     */
    override fun headers(request: Request): Map<String, String> =
        mapOf(
            "CI-Mobile-AppId" to "com.example.app",
            "CI-Mobile-AppVer" to "6.0.2",
            "CI-Mobile-OSName" to "Android",
            "CI-Mobile-OSVer" to Build.VERSION.SDK_INT.toString(),
            "CI-Mobile-DeviceType" to Build.MANUFACTURER + " " + Build.MODEL
        )

}
