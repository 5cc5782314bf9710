/*
 * Displays each received message string as a short Toast, using the application held by
 * firebaseDataObserver as context.
 */
package app.firebase

import android.widget.Toast
import com.obletix.ciapp.common.firebase.FirebaseDataObserver
import io.reactivex.rxjava3.functions.Consumer

/**
 * Listens for message text and displays a Toast.
 */
class MessageToastObserver(private val firebaseDataObserver: FirebaseDataObserver) : Consumer<String> {
    override fun accept(t: String) {
        with(firebaseDataObserver) {
            Toast.makeText(application, t, Toast.LENGTH_SHORT).show()
        }
    }
}
