/*
 * Inflates the account header and shows the join button, the profile button or the savings group
 * according to the model's signed-in state. Taps on each of these views are exposed as an
 * Observable.
 */
package com.obletix.ciapp.ui.molecules

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.ui.binding.HeaderAccountBinding
import app.ui.components.HeaderAccountUIModel
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.core.Observable

class HeaderAccountView: ConstraintLayout {

    /**
     * Inflating with this view as parent attaches the layout's views directly to it.
     */
    private val binding: HeaderAccountBinding = HeaderAccountBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Built once from the bound views; each subscriber receives a Unit per tap.
     */
    var joinTapped: Observable<Unit> = binding.joinButton.clicks()
    var profileTapped: Observable<Unit> = binding.profileButton.clicks()
    var savingsTapped: Observable<Unit> = binding.savingsGroup.clicks()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** Signed out: the join button; signed in: the profile button and, when there are any, the savings. */
    fun render(model: HeaderAccountUIModel) {
        val state = model.state
        binding.joinButton.isVisible = state is HeaderAccountUIModel.HeaderAccountState.LoggedOutState
        binding.profileButton.isVisible = state is HeaderAccountUIModel.HeaderAccountState.LoggedIn
        // Null both when signed out and when a signed-in state carries no savings.
        val savings = (state as? HeaderAccountUIModel.HeaderAccountState.LoggedIn)?.savings
        binding.savingsGroup.isVisible = savings != null
        // Assigned even when the group is hidden, so a null clears any earlier amount.
        binding.savingsAmount.text = savings
    }
}
