/*
 * Fills a vertical three-label layout from an OfferDescriptionUIModel: the second label gets the
 * description, the third the expiration, and the first the availability description only when one
 * exists. An expiring-soon offer gets a leading icon and colorEF0000 for its expiration; otherwise
 * color787573 and no icon. Each bind rewrites every label and resets visibility, so a reused view
 * keeps nothing from an earlier model.
 */
package app.ui.atoms

import android.content.Context
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.text.links.WeakImageSpan
import app.ui.binding.TripleLabelBinding
import app.ui.text.setText
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.ui.helpers.spannable.AttributedString

class OfferDescriptionView(context: Context) : LinearLayout(context) {

    private val binding: TripleLabelBinding =
        TripleLabelBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = VERTICAL
    }

    fun bind(model: OfferDescriptionUIModel) {
        binding.secondLabel.setText(model.description)

        val expiration = AttributedString()
        if (model.isExpiringSoon) {
            // The icon is sized to the expiration text's line height minus 16 px
            val drawable = context.getDrawable(R.drawable.ic_expiring_soon)!!.apply {
                // Width and height are both lineHeight minus 16, so the icon is square; a 56 px
                // line gives 40 by 40 bounds.
                val lineHeight = (binding.thirdLabel.lineHeight - 16)
                setBounds(
                    0,
                    0,
                    lineHeight,
                    binding.thirdLabel.lineHeight - 16
                )
            }

            // Appended first so the icon sits before the expiration text.
            expiration.appendImage(WeakImageSpan(drawable), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            expiration.append(StringSource.String(""))
            expiration.append(
                model.expiration,
                ForegroundColorSpan(context.getColor(R.color.colorEF0000))
            )
        } else {
            expiration.append(
                model.expiration,
                ForegroundColorSpan(context.getColor(R.color.color787573))
            )
        }
        binding.thirdLabel.setText(expiration)

        // Copied to a local so the null check smart-casts it for setText.
        val availabilityDescription = model.availabilityDescription
        if (availabilityDescription != null) {
            binding.firstLabel.visibility = View.VISIBLE
            binding.firstLabel.setText(availabilityDescription)
        } else {
            binding.firstLabel.visibility = View.GONE
        }
    }
}
