package com.obletix.ciapp.ui.atoms

import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt

/**
 * A continuity offer's progress: [level] in percent, with what is done at the start and what is
 * left at the end.
 */
data class ProgressBarUIModel(
    val level: Int,
    val startLabel: StringSource? = null,
    val endLabel: StringSource? = null
) {
    enum class Type {
        DOLLAR, QUANTITY;

        companion object {
            /** Maps any of the models' continuity types (DOLLAR, QUANTITY) by name. */
            fun from(type: Enum<*>): Type = valueOf(type.name)
        }
    }

    companion object {
        /** Progress toward [rewardValue]; the pending part counts as done. */
        fun create(type: Type, pendingValue: Double, progressValue: Double, rewardValue: Double): ProgressBarUIModel {
            val done = (progressValue + pendingValue).coerceAtMost(rewardValue)
            val left = (rewardValue - done).coerceAtLeast(0.0)
            val level = if (rewardValue > 0) (done / rewardValue * 100).roundToInt().coerceIn(0, 100) else 0
            return when (type) {
                Type.DOLLAR -> {
                    val currency = NumberFormat.getCurrencyInstance(Locale.US)
                    ProgressBarUIModel(
                        level,
                        StringSource.Res(R.string.app_progress_spent, arrayOf(currency.format(done))),
                        StringSource.Res(R.string.app_progress_to_go, arrayOf(currency.format(left)))
                    )
                }
                Type.QUANTITY -> ProgressBarUIModel(
                    level,
                    StringSource.Res(R.string.app_progress_purchased, arrayOf(done.toInt())),
                    StringSource.Res(R.string.app_progress_to_go, arrayOf(left.toInt().toString()))
                )
            }
        }
    }
}
