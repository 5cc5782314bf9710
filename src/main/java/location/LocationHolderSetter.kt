package location

import android.location.Location
import app.ui.text.extract
import io.reactivex.rxjava3.functions.Consumer
import kotlin.jvm.internal.Ref

/**
 * Stores the location of a [LocationResult] in the provided [holder].
 */
class LocationHolderSetter<T : Any>(
    val holder: Ref.ObjectRef<Location?>
) : Consumer<LocationResult> {

    /**
     * Overwrites the holder, possibly with null; the distance filter reads it as the previous
     * location.
     */
    override fun accept(location: LocationResult) {
        holder.element = location.extract()
    }
}
