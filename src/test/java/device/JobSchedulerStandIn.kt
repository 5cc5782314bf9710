/*
 * Stand-in for the device's job scheduler (a system service): Robolectric's JobScheduler only keeps the
 * jobs it is given. As a device does, this shadow runs a scheduled job once its delay has passed and its
 * constraints allow (network, charging, idle), on the main looper: it binds the job's service and starts
 * the job through the service's job binder (a JobService's, or a JobIntentService's, which then takes the
 * work enqueued for it); a one-off job is then no longer pending, a periodic one runs again an interval
 * later, and a cancelled or replaced one does not run. The start and the tests of the location SDK's jobs
 * (android-job's and WorkManager's) name it in @Config(shadows) and call deviceProcess().
 */
package device

import android.app.Service
import android.app.job.IJobCallback
import android.app.job.IJobService
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobWorkItem
import android.content.Intent
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import java.lang.reflect.Proxy

/**
 * The app's process, named as a device names it (after the application's package; Robolectric leaves the
 * application's process name empty), so WorkManager, which runs work only in the app's default process, runs it.
 */
fun deviceProcess() {
    val application = RuntimeEnvironment.getApplication()
    application.applicationInfo.processName = application.packageName
}

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class JobSchedulerStandIn : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    /** The work enqueued for each job, handed out as its service asks for it. */
    private val work = HashMap<Int, ArrayDeque<JobWorkItem>>()

    @Implementation
    override fun schedule(job: JobInfo): Int = super.schedule(job).also { runAfter(job, job.minLatencyMillis) }

    @Implementation
    override fun enqueue(job: JobInfo, item: JobWorkItem): Int {
        synchronized(work) { work.getOrPut(job.id) { ArrayDeque() }.add(item) }
        return super.enqueue(job, item)
    }

    private fun runAfter(job: JobInfo, delay: Long) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (getPendingJob(job.id) !== job) return@postDelayed
            // a constraint not met yet: the device looks again a minute later
            if (!allowed(job)) return@postDelayed runAfter(job, 60_000)
            if (!job.isPeriodic) cancel(job.id) else runAfter(job, job.intervalMillis)
            @Suppress("UNCHECKED_CAST")
            val service = Robolectric.buildService(Class.forName(job.service.className) as Class<Service>).create().get()
            val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!.activeNetwork
            IJobService.Stub.asInterface(service.onBind(Intent().setComponent(job.service))).startJob(JobParameters(callback(job.id),
                null, job.id, job.extras, job.transientExtras, job.clipData, job.clipGrantFlags, false, job.isExpedited,
                job.isUserInitiated, null, null, network))
        }, delay)
    }

    /** The scheduler's side of a running job: it hands out the job's enqueued work and takes its acknowledgements. */
    private fun callback(id: Int): IBinder = Binder().apply {
        val scheduler = Proxy.newProxyInstance(IJobCallback::class.java.classLoader, arrayOf(IJobCallback::class.java)) { _, method, _ ->
            when (method.name) {
                "dequeueWork" -> synchronized(work) { work[id]?.removeFirstOrNull() }
                "completeWork" -> true
                "asBinder" -> this
                "toString" -> "job $id"
                "hashCode" -> id
                else -> if (method.returnType == java.lang.Boolean.TYPE) false else null
            }
        }
        attachInterface(scheduler as IJobCallback, "android.app.job.IJobCallback")
    }

    private fun allowed(job: JobInfo): Boolean {
        val context = RuntimeEnvironment.getApplication()
        @Suppress("DEPRECATION")
        val connected = context.getSystemService(ConnectivityManager::class.java)!!.activeNetworkInfo?.isConnected == true
        @Suppress("DEPRECATION")
        return (job.networkType == JobInfo.NETWORK_TYPE_NONE || connected) && !job.isRequireDeviceIdle &&
            (!job.isRequireCharging || context.getSystemService(BatteryManager::class.java)!!.isCharging)
    }
}
