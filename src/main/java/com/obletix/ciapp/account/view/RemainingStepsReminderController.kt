package com.obletix.ciapp.account.view

import android.content.Context
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.account.profile.ProfileHost
import com.bluelinelabs.conductor.Router
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.common.reporting.DataReporterPayPalContext
import com.obletix.ciapp.ui.molecules.RemainingStepsReminderView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * The remaining-steps card the offers, retailers and shopping list show as a list cell. While
 * attached it shows the presenter's reminder (gone when there is none), opens phone verification
 * or the PayPal link from its steps, and has the list lay the cell out again when it changes.
 */
class RemainingStepsReminderController(
    context: Context,
    private val router: Router,
    private val adapter: RecyclerView.Adapter<*>
) : FrameLayout(context) {

    /** The cell's place in the list, set on every bind. */
    var position: Int = RecyclerView.NO_POSITION

    private val presenter: ProfileHost by lazyInject()
    private val reminderView = RemainingStepsReminderView(context)
    private val disposables = CompositeDisposable()

    init {
        addView(reminderView, LayoutParams(MATCH_PARENT, WRAP_CONTENT))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        disposables.add(presenter.dataProvider.data.observeOn(AndroidSchedulers.mainThread()).subscribe { reminder ->
            val model = reminder.value
            visibility = if (model == null) GONE else VISIBLE
            model?.let(reminderView::bindModel)
            // With the model as payload the list keeps this same view, so no second subscription
            // starts.
            if (position != RecyclerView.NO_POSITION && model != null) adapter.notifyItemChanged(position, model)
        })
        disposables.add(presenter.dataProvider.retryEvents.observeOn(AndroidSchedulers.mainThread()).subscribe {
            router.pushController(LinkPayPalController(DataReporterPayPalContext.ACCOUNT))
        })
        disposables.add(presenter.dataProvider.refreshEvents.observeOn(AndroidSchedulers.mainThread()).subscribe {
            router.pushController(AccountVerificationFlowController())
        })
        presenter.refresh()
    }

    override fun onDetachedFromWindow() {
        disposables.clear()
        super.onDetachedFromWindow()
    }
}
