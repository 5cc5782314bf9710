/*
 * Models a piece of UI text to be resolved later: a string resource with format arguments, a
 * plurals resource, a literal string, a concatenation of other sources, or an attributed string.
 * Every variant is Parcelable. Each writeToParcel writes its fields in the exact order that its
 * CREATOR reads them back, so the two must change together.
 */
package com.obletix.ciapp.common

import android.os.Parcel
import android.os.Parcelable

sealed class StringSource : Parcelable {
    /**
     * equals and hashCode are written by hand because an array field would otherwise compare by
     * identity, so contentEquals and contentHashCode compare the arguments element by element.
     */
    class Res(val value: Int, val formatArgs: Array<Any?> = arrayOf()) : StringSource() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Res

            if (value != other.value) return false
            if (!formatArgs.contentEquals(other.formatArgs)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = value
            result = 31 * result + formatArgs.contentHashCode()
            return result
        }

        /**
         * Writes the id, then the argument count, then each argument with writeValue, so Res(5,
         * arrayOf("a", 2)) becomes 5, 2, "a", 2; createFromParcel reads the count to size the
         * array.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(value)
            dest.writeInt(formatArgs.size)
            formatArgs.forEach(dest::writeValue)
        }

        override fun describeContents() = 0

        override fun toString() = "Res(value=$value, formatArgs=${formatArgs.contentToString()})"

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Res> {
                // Arguments come back through readValue, so only types that Parcel.writeValue
                // supports survive the round trip.
                override fun createFromParcel(source: Parcel) = Res(source.readInt(), Array(source.readInt()) { source.readValue(Any::class.java.classLoader) })

                override fun newArray(size: Int): Array<Res?> = arrayOfNulls(size)
            }
        }
    }

    class ResPlurals(val value: Int, val quantity: Int, val formatArgs: Array<Any?>) : StringSource() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as ResPlurals

            if (value != other.value) return false
            if (!formatArgs.contentEquals(other.formatArgs)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = value
            result = 31 * result + formatArgs.contentHashCode()
            return result
        }

        /**
         * Uses the same layout as Res, with the quantity placed between the id and the argument
         * count; the CREATOR reads the three ints in that order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(value)
            dest.writeInt(quantity)
            dest.writeInt(formatArgs.size)
            formatArgs.forEach(dest::writeValue)
        }

        override fun describeContents() = 0

        override fun toString() = "ResPlurals(value=$value, quantity=$quantity, formatArgs=${formatArgs.contentToString()})"

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ResPlurals> {
                override fun createFromParcel(source: Parcel) = ResPlurals(source.readInt(), source.readInt(), Array(source.readInt()) { source.readValue(Any::class.java.classLoader) })

                override fun newArray(size: Int): Array<ResPlurals?> = arrayOfNulls(size)
            }
        }
    }

    data class String(val value: kotlin.String) : StringSource() {
        override fun writeToParcel(dest: Parcel, flags: Int) =
                dest.writeString(value)

        override fun describeContents() = 0

        /**
         * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Parcelable
         * looks up.
         */
        companion object CREATOR : Parcelable.Creator<String> {
            /**
             * The !! is met because value is non-nullable, so writeToParcel never writes a null
             * string.
             */
            override fun createFromParcel(parcel: Parcel) =
                    String(parcel.readString()!!)

            override fun newArray(size: Int): Array<String?> = arrayOfNulls(size)
        }
    }

    data class Concat(val values: List<StringSource>) : StringSource() {
        /**
         * Writes the count and then each element with writeParcelable, which also records the
         * element's class, so nested variants are rebuilt by their own CREATOR.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(values.size)
            values.forEach {
                dest.writeParcelable(it, flags)
            }
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Concat> {
            /**
             * Reads the count once to build the range, then reads that many elements in order.
             */
            override fun createFromParcel(parcel: Parcel) =
                    Concat((0 until parcel.readInt()).map { parcel.readParcelable<StringSource>(Concat::class.java.classLoader)!! })

            override fun newArray(size: Int): Array<Concat?> = arrayOfNulls(size)
        }
    }

    class AttributedString(val value: com.obletix.ciapp.ui.helpers.spannable.AttributedString) : StringSource() {

        /**
         * Delegates to the wrapped value's own parcel format, passing 0 instead of the given
         * flags.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) =
                value.writeToParcel(dest, 0)

        override fun describeContents() =
                0

        override fun equals(other: Any?) =
                this === other || other is AttributedString && value == other.value

        override fun hashCode() = value.hashCode()

        override fun toString() = "AttributedString(value=$value)"

        companion object CREATOR : Parcelable.Creator<AttributedString> {
            override fun createFromParcel(parcel: Parcel) =
                    AttributedString(com.obletix.ciapp.ui.helpers.spannable.AttributedString.CREATOR.createFromParcel(parcel)!!)

            override fun newArray(size: Int): Array<AttributedString?> = arrayOfNulls(size)
        }
    }
}
