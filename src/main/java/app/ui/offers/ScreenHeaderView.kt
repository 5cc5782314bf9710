package app.ui.offers

import android.content.Context
import android.content.res.Resources
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.extensions.setColorFilterRes
import com.obletix.ciapp.R
import com.obletix.ciapp.databinding.UiViewScreenHeaderBinding
import io.reactivex.rxjava3.core.Observable

class ScreenHeaderView(context: Context, ) : ConstraintLayout(context) {
    init {
        // Must run before the binding below is created, because bind looks up child views that
        // exist only once this layout is inflated.
        inflate(context, R.layout.ui_view_screen_header, this)
    }
    private val binding = UiViewScreenHeaderBinding.bind(this)

    private var uiModel: ScreenHeaderUIModel? = null

    var joinTapped: Observable<Unit> = binding.headerAccountView.joinTapped
    var profileTapped: Observable<Unit> = binding.headerAccountView.profileTapped
    var savingsTapped: Observable<Unit> = binding.headerAccountView.savingsTapped
    var helpTapped: Observable<Unit> = binding.screenTitleView.helpTapped

    /**
     * Example: with an offset of 0.25 on a 1080 px wide display, the dots are placed at x = 270.
     */
    fun render(newUIModel: ScreenHeaderUIModel) {
        if (newUIModel == uiModel) return // no update required

        binding.headerAccountView.render(newUIModel.account)
        binding.screenTitleView.render(newUIModel.screenTitle, newUIModel.tabInfo)
        binding.dotsImage.setColorFilterRes(newUIModel.tabInfo.accentColor)
        // Offset is a fraction of the full screen width
        binding.dotsImage.x = Resources.getSystem().displayMetrics.widthPixels * newUIModel.tabInfo.offset
        // Stored only after every child has rendered, so a repeat of the same model is skipped
        // next time.
        uiModel = newUIModel
    }

}
