/*
 * Checks how toResourceState, inlineState and bannerErrors split one stream of load states. An
 * error before any success is delivered inline; an error after a success goes out only as a
 * banner, and the inline stream stays at its last success.
 */
package com.obletix.ciapp.account

import app.resource.state.ResourceState
import app.resource.state.bannerErrors
import app.resource.state.inlineState
import app.resource.state.toResourceState
import io.reactivex.rxjava3.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Test

/** Where a history screen shows a failed load: in place of the list until data came, then as a banner. */
class LoadErrorPlacementTest {
    @Test
    fun anErrorBeforeDataShowsInlineAndOneAfterDataAsABanner() {
        val states = PublishSubject.create<ResourceState<List<Int>>>()
        // share() lets both subscribers below see each state from one upstream subscription.
        val placed = states.toResourceState().share()
        val inline = placed.inlineState().test()
        val banners = placed.bannerErrors().test()
        val first = Exception("first")
        val second = Exception("second")

        states.onNext(ResourceState.Error(first))
        states.onNext(ResourceState.Success(listOf(1)))
        states.onNext(ResourceState.Error(second))

        assertEquals(listOf(ResourceState.Error<List<Int>>(first), ResourceState.Success(listOf(1))), inline.values())
        assertEquals(listOf(second), banners.values())
    }
}
