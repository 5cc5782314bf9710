package app.ui.text

import android.database.sqlite.SQLiteOpenHelper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Shared helpers that the code calls as ViewUtils.*: JSON through Gson, task waits and list checks.
 */
object ViewUtils {

    private val gson = Gson()

    @JvmStatic
    fun <T> fromJson(json: String?, type: TypeToken<T>): T? =
        if (json.isNullOrEmpty()) null else gson.fromJson<T>(json, type.type)

    @JvmStatic
    fun <T> toJson(value: T?, type: TypeToken<T>): String = gson.toJson(value, type.type)

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun serialize(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> castTo(json: String?, type: TypeToken<T>): T? = fromJson(json, type)

    @JvmStatic
    fun isEmpty(items: Collection<*>?): Boolean = items == null || items.isEmpty()

    @JvmStatic
    fun <T> awaitTask(task: Task<T>): T = Tasks.await(task)

    /** Empties the location SDK's database: every table is dropped and created again. */
    @JvmStatic
    fun clearDatabase(database: SQLiteOpenHelper) = (database as com.ixtaren.internal.data.db.DatabaseProvider).recreateAll()

    @JvmStatic
    fun setText(view: android.widget.TextView, source: com.obletix.ciapp.common.StringSource?) = view.setText(source)

    /** Swaps the image in [imageView] for [drawable] with a fade over [duration] ms. */
    @JvmStatic
    fun animateImageResource(imageView: android.widget.ImageView, drawable: Int?, duration: Long) =
        imageView.animateImageResource(drawable, duration)

    /** Turns the text colour of [view] from its current colour to [toColor] over [duration] ms. */
    @JvmStatic
    fun animateTextColor(view: android.widget.TextView, toColor: Int, duration: Long) {
        android.animation.ValueAnimator.ofArgb(view.currentTextColor, toColor).apply {
            this.duration = duration
            addUpdateListener { view.setTextColor(it.animatedValue as Int) }
        }.start()
    }

    @JvmStatic
    fun resetDatabase(database: SQLiteOpenHelper) = clearDatabase(database)

    /** Shows [text] in a long toast over [controller]'s activity. */
    @JvmStatic
    fun showText(controller: com.bluelinelabs.conductor.Controller, text: com.obletix.ciapp.common.StringSource) =
        controller.activity?.let { android.widget.Toast.makeText(it, text.resolve(it), android.widget.Toast.LENGTH_LONG).show() }
}
