package com.obletix.ciapp.common.views

import android.os.Parcelable
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import kotlinx.android.parcel.Parcelize

@Parcelize data class DialogUIModel(
        val title: StringSource? = null,
        val description: StringSource? = null,
        val actions: List<Action> = listOf(Action(title = StringSource.Res(R.string.common_dialogOk_button)))
) : Parcelable {

    @Parcelize
    data class Action(
            val title: StringSource,
            val result: DialogController.Result = DialogController.Result.Dismiss,
            val style: ActionStyle = ActionStyle.REGULAR
    ) : Parcelable

    enum class ActionStyle {
        REGULAR,
        WARNING
    }
}
