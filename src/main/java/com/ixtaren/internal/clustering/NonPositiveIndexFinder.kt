package com.ixtaren.internal.clustering

import app.region.RegionModel

// Returns the index of the first positive value, or -1 if there is none.
internal object NonPositiveIndexFinder : (RegionModel.Entry) -> Int {
    /**
     * Zero counts as non-positive and is skipped, so values [0, -2, 3] give index 2.
     */
    override fun invoke(model: RegionModel.Entry): Int {
        var index = 0
        val iterator = model.values.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item > 0) {
                return index
            }

            index++
        }

        return -1
    }
}
