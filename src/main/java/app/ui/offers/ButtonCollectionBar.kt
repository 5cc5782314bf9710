/*
 * Horizontally scrolling bar that inflates one button per model into the container and merges
 * their clicks into a stream of model ids. bindModel returns early when given an equal list.
 * Otherwise it rebuilds every button and replaces buttonTapped, so anyone subscribed before a
 * rebind keeps the old buttons' stream. buttonTapped is lateinit, so reading it before the first
 * bindModel throws.
 */
package app.ui.offers

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.widget.HorizontalScrollView
import app.ui.binding.LinearContainerBinding
import com.obletix.ciapp.R
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.google.android.material.button.MaterialButton
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * Renders a set of collection buttons.
 */
class ButtonCollectionBar(context: Context) :
    HorizontalScrollView(context) {

    private val binding: LinearContainerBinding

    private var buttonModels: List<ButtonCollectionBarUIModel>? = null

    lateinit var buttonTapped: Observable<String>

    init {
        LayoutInflater.from(context).inflate(R.layout.ui_view_button_collection_bar, this)
        binding = LinearContainerBinding.bind(this)
        isHorizontalScrollBarEnabled = false
    }

    fun bindModel(model: List<ButtonCollectionBarUIModel>) {
        // Data class equality means an equal list also returns early, even when it is a new
        // instance.
        if (buttonModels == model) {
            return
        }
        buttonModels = model

        binding.container.removeAllViews()

        val tapObservers = mutableListOf<Observable<String>>()
        model.forEach {

            // attachToRoot is false, so the view comes back unattached and is added to the
            // container below.
            val view = LayoutInflater.from(context)
                .inflate(R.layout.ui_view_button_collection_bar_button, this, false)
                ?: throw NullPointerException("rootView")
            val root = view as MaterialButton

            root.apply {
                text = it.name
                setIconResource(R.drawable.ic_toolbar_close)
                this.loadImageFrom(it.image)
            }

            binding.container.addView(root)

            val observer = root.clicks()
                .map(ButtonTapMapper(it))

            tapObservers.add(observer)
        }

        // Emits the id of whichever button is clicked, taken from the per-button streams built
        // above.
        buttonTapped = Observable.merge(tapObservers)
    }

    public override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)
    }

    public override fun onSaveInstanceState(): Parcelable? {
        return super.onSaveInstanceState()
    }

    /**
     * Maps each click of one button to that button's id.
     */
    private class ButtonTapMapper(val buttonModel: ButtonCollectionBarUIModel) :
        Function<Unit, String> {
        override fun apply(t: Unit): String = buttonModel.id
    }
}
