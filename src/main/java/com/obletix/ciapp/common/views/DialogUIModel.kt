/*
 * Carries a dialog's optional title and description and its buttons as a value that can be written
 * to and rebuilt from an Android Parcel. Each Action pairs a label with the
 * DialogController.Result it yields and a style. With no arguments the model has one regular
 * action, labelled by a resource string, that yields Dismiss.
 */
package com.obletix.ciapp.common.views

import android.os.Parcel
import android.os.Parcelable
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource

data class DialogUIModel(
        val title: StringSource? = null,
        val description: StringSource? = null,
        val actions: List<Action> = listOf(Action(title = StringSource.Res(R.string.common_dialogOk_button)))
) : Parcelable {

    data class Action(
            val title: StringSource,
            val result: DialogController.Result = DialogController.Result.Dismiss,
            val style: ActionStyle = ActionStyle.REGULAR
    ) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(title, flags)
            dest.writeParcelable(result, flags)
            // The style is stored by its enum name, and valueOf reads it back, so renaming a
            // constant makes older parcels throw on read.
            dest.writeString(style.name)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Action> {
                override fun createFromParcel(source: Parcel) = Action(
                        source.readParcelable(StringSource::class.java.classLoader)!!,
                        source.readParcelable(DialogController.Result::class.java.classLoader)!!,
                        ActionStyle.valueOf(source.readString()!!)
                )

                override fun newArray(size: Int): Array<Action?> = arrayOfNulls(size)
            }
        }
    }

    enum class ActionStyle {
        REGULAR,
        WARNING
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(title, flags)
        dest.writeParcelable(description, flags)
        // Reads below must follow this same order: title, description, then the list through
        // Action.CREATOR.
        dest.writeTypedList(actions)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DialogUIModel> {
            override fun createFromParcel(source: Parcel) = DialogUIModel(
                    source.readParcelable(StringSource::class.java.classLoader),
                    source.readParcelable(StringSource::class.java.classLoader),
                    source.createTypedArrayList(Action.CREATOR)!!
            )

            override fun newArray(size: Int): Array<DialogUIModel?> = arrayOfNulls(size)
        }
    }
}
