// Stand-in for the location SDK's NextPing (its own class, not in the tree): when the next visit
// request is due, and the region whose exit triggers it.
package com.ixtaren.internal.api.types

import com.ixtaren.api.types.StopRegion

class NextPing(@JvmField val time: Long, @JvmField val trigger: StopRegion)
