/*
 * Describes one profile row button: its texts, title colour, optional icon, trailing icon style,
 * divider flag and tap callback. Equality and hashing cover every field except the callback, so
 * two models that differ only in their lambda compare equal.
 */
package app.ui.atoms

import app.imageloader.ImageSource
import app.ui.text.Value
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource

data class ProfileButtonUIModel(
    val title: StringSource,
    val titleColor: Value = Value.ResValue(R.color.color2F2E2D),
    val titleIcon: ImageSource? = null,
    val subtitle: StringSource? = null,
    val complementaryLabel: StringSource? = null,
    val targetType: TrailingIconStyle = TrailingIconStyle.NoIconStyle,
    val showTopDivider: Boolean = false,
    val buttonTapped: () -> Unit
) {

    // The tap callback is left out of equality.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ProfileButtonUIModel

        if (title != other.title) return false
        if (titleColor != other.titleColor) return false
        if (titleIcon != other.titleIcon) return false
        if (subtitle != other.subtitle) return false
        if (complementaryLabel != other.complementaryLabel) return false
        if (targetType != other.targetType) return false
        if (showTopDivider != other.showTopDivider) return false

        return true
    }

    /**
     * Combines the same seven fields that equals compares in a multiply-by-31 chain, counting
     * nulls as 0, so equal models share a hash code.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + titleColor.hashCode()
        result = 31 * result + (titleIcon?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (complementaryLabel?.hashCode() ?: 0)
        result = 31 * result + targetType.hashCode()
        result = 31 * result + showTopDivider.hashCode()
        return result
    }
}
