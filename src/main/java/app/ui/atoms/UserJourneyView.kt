/*
 * Renders a tappable card showing an email and a subtitle. The subtitle is either normal, with
 * small text and no icon, or a warning, with medium text, a different colour and a tinted invalid
 * icon. Taps are exposed as an RxJava Observable that is created inside bind, so bind must run
 * before callers read userJourneyTapped.
 */
package app.ui.atoms

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.imageloader.ImageSource
import app.ui.binding.CardContentBinding
import app.ui.text.applyTextColor
import app.ui.text.applyTint
import app.ui.text.Value
import app.ui.text.setText
import com.obletix.ciapp.R
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.core.Observable

class UserJourneyView(context: Context) : ConstraintLayout(context) {
    private val binding: CardContentBinding
    /**
     * Reading this before the first bind throws UninitializedPropertyAccessException. Each bind
     * replaces it with a new Observable over the root view's clicks.
     */
    lateinit var userJourneyTapped: Observable<Unit>

    init {
        inflate(context, R.layout.ui_view_user_journey, this)
        binding = CardContentBinding.bind(this)
        setBackgroundResource(R.drawable.white_background_ripple_bounded)
    }

    fun bind(model: UserJourneyUIModel) {
        userJourneyTapped = binding.root.clicks()
        binding.titleText.setText(model.email)

        when (model.subtitle) {
            is UserJourneyUIModel.UserJourneySubtitle.NormalSubtitle -> {
                binding.subtitleText.setText(model.subtitle.text)
                // The text appearance is applied before applyTextColor, because an appearance can
                // carry its own colour that would otherwise replace the chosen one.
                binding.subtitleText.setTextAppearance(R.style.TextAppearance_Small)
                binding.subtitleText.applyTextColor(Value.ResValue(R.color.color787573))
                // Hidden for normal subtitles so that a warning icon from an earlier bind does not
                // linger.
                binding.trailingIcon.visibility = GONE
            }

            is UserJourneyUIModel.UserJourneySubtitle.WarningSubtitle -> {
                binding.subtitleText.setText(model.subtitle.text)
                binding.subtitleText.setTextAppearance(R.style.TextAppearance_Small_Medium)
                binding.subtitleText.applyTextColor(Value.ResValue(R.color.colorE00062))
                binding.trailingIcon.visibility = VISIBLE
                binding.trailingIcon.applyTint(Value.ResValue(R.color.colorE00062))
                binding.trailingIcon.loadImageFrom(ImageSource.DrawableSource(R.drawable.ic_validation_invalid))
            }
        }

        // The flag named showTopDivider controls the view named bottomDivider.
        binding.bottomDivider.visibility = if (model.showTopDivider) View.VISIBLE else View.GONE

    }

}
