/*
 * Shows a screen header from an inflated layout and exposes the account and title tap streams for
 * callers to subscribe to. It redraws from a ScreenHeaderUIModel only when the model differs by
 * value from the last one drawn.
 */
package app.ui.offers

import android.content.Context
import android.content.res.Resources
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.ScreenHeaderBinding
import app.ui.text.resolveColor
import com.obletix.ciapp.R
import io.reactivex.rxjava3.core.Observable

class ScreenHeaderView(context: Context, ) : ConstraintLayout(context) {
    init {
        inflate(context, R.layout.ui_view_screen_header, this)
    }
    /**
     * Created after the init block inflates the layout, because initializers and init run in
     * declaration order and bind needs the inflated children.
     */
    private val binding = ScreenHeaderBinding.bind(this)

    private var uiModel: ScreenHeaderUIModel? = null

    var joinTapped: Observable<Unit> = binding.headerAccount.joinTapped
    var profileTapped: Observable<Unit> = binding.headerAccount.profileTapped
    var savingsTapped: Observable<Unit> = binding.headerAccount.savingsTapped
    var helpTapped: Observable<Unit> = binding.screenTitle.helpTapped

    /**
     * Icon x uses the system display width, not this view's width: offset 0.25 on a 1080-pixel
     * screen gives x 270.
     */
    fun render(newUIModel: ScreenHeaderUIModel) {
        if (newUIModel == uiModel) return // no update required

        binding.headerAccount.render(newUIModel.account)
        binding.screenTitle.render(newUIModel.screenTitle, newUIModel.tabInfo)
        binding.icon.setColorFilter(newUIModel.tabInfo.accentColor.resolveColor(context))
        // Offset is a fraction of the full screen width
        binding.icon.x = Resources.getSystem().displayMetrics.widthPixels * newUIModel.tabInfo.offset
        uiModel = newUIModel
    }

}
