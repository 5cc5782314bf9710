// Stand-in for the location SDK's location provider interface.
package f.k.a.tasks

import android.content.Context

interface LocationProvider {
    fun requestLocationUpdates(context: Context, intervalMillis: Long)
    fun removeLocationUpdates(context: Context)
}
