package app.client.core.common

import app.resource.state.Optional
import app.resource.state.ResourceState
import com.obletix.ciapp.common.cache.CachePolicy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import org.junit.Assert.assertEquals
import org.junit.Test

/** How a stored Optional and a reload become the ResourceState stream the repositories hand out. */
class CachedResourceTest {

    @Test
    fun aStoredValueShowsAsObsoleteUntilTheReloadIsSaved() {
        val saved = mutableListOf<String>()
        cachedResource(
            CachePolicy.NoCachePolicy,
            load = { Observable.just(Optional("old")) },
            save = { value -> Completable.fromAction { saved += value } },
            reload = { Single.just("new") }
        ).test().assertValues(ResourceState.Obsolete("old"), ResourceState.Success("new")).assertComplete()
        assertEquals(listOf("new"), saved)
    }

    @Test
    fun withNothingStoredAFailedReloadGivesLoadingThenItsError() {
        val failure = IllegalStateException("offline")
        cachedResource<String>(
            CachePolicy.NoCachePolicy,
            load = { Observable.just(Optional(null)) },
            save = { Completable.complete() },
            reload = { Single.error(failure) }
        ).test().assertValues(ResourceState.Loading(), ResourceState.Error(failure)).assertComplete()
    }
}
