/*
 * Builds a white panel from its layout and wires the join and sign-in buttons to a UI model.
 * Construct the view, then call bind with a model before use. Each tap goes through a small
 * listener class straight to the model's matching method.
 */
package app.ui.atoms

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.UiViewProfileAuthenticationBinding
import com.obletix.ciapp.R

/**
 * A view inviting users who haven't authenticated or registered yet to join or sign in.
 */
class ProfileAuthenticationView(context: Context) : ConstraintLayout(context) {

    private val binding: UiViewProfileAuthenticationBinding

    init {
        // Inflating with this view as root attaches the layout's children, which the bind call on
        // the next line needs to find.
        LayoutInflater.from(context).inflate(R.layout.ui_view_profile_authentication, this)
        binding = UiViewProfileAuthenticationBinding.bind(this)
        setBackgroundResource(android.R.color.white)
    }

    /**
     * Calling bind again replaces both click listeners, so only the newest model receives taps.
     */
    fun bind(model: ProfileAuthenticationUIModel) {
        binding.joinButton.setOnClickListener(JoinClickListener(model))
        binding.signInButton.setOnClickListener(SignInClickListener(model))
        binding.topDivider.visibility = if (model.showTopDivider) View.VISIBLE else View.GONE
    }

    private class JoinClickListener(private val model: ProfileAuthenticationUIModel) : View.OnClickListener {
        override fun onClick(view: View) {
            model.joinTapped()
        }
    }

    private class SignInClickListener(private val model: ProfileAuthenticationUIModel) : View.OnClickListener {
        override fun onClick(view: View) {
            model.signInTapped()
        }
    }
}
