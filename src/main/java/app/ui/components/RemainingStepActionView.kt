package app.ui.components

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.IconLabelBinding
import com.obletix.ciapp.R

class RemainingStepActionView @JvmOverloads constructor(
    context: Context
) : ConstraintLayout(context) {

    val binding: IconLabelBinding

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.ui_view_remaining_step_action, this)

        binding = IconLabelBinding(
            rootView = this,
            leadingIcon = findViewById<ImageView>(R.id.checkbox)
                ?: throw NullPointerException("Missing required view with ID: checkbox"),
            labelText = findViewById<TextView>(R.id.description)
                ?: throw NullPointerException("Missing required view with ID: description")
        )
    }
}
