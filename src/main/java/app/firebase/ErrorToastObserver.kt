/*
 * Shows each received string as a short Toast, using the application taken from
 * firebaseDataObserver as context.
 */
package app.firebase

import android.widget.Toast
import com.obletix.ciapp.common.firebase.FirebaseDataObserver
import io.reactivex.rxjava3.functions.Consumer

/**
 * Displays each received text in a Toast.
 */
class ErrorToastObserver(
    private val firebaseDataObserver: FirebaseDataObserver
) : Consumer<String> {
    override fun accept(t: String) {
        with(firebaseDataObserver) {
            Toast.makeText(application, t, Toast.LENGTH_SHORT).show()
        }
    }
}
