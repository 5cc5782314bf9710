package app.resource.state

import com.obletix.ciapp.common.resource.ResourceStateErrorType
import io.reactivex.rxjava3.core.Observable

/**
 * Pairs each state with where its error would show: inline until data has arrived, as a banner
 * once data has been shown.
 */
fun Observable<out ResourceState<*>>.toResourceState(): Observable<Pair<ResourceState<*>, ResourceStateErrorType>> =
    scan(Pair<ResourceState<*>, ResourceStateErrorType?>(ResourceState.Loading<Any>(), ResourceStateErrorType.INLINED), ResourceStatePairCombiner)
        .skip(1)
        .map { Pair(it.first, it.second ?: ResourceStateErrorType.INLINED) }

/** The states the content shows: data, loading and errors that come before any data. */
fun Observable<Pair<ResourceState<*>, ResourceStateErrorType>>.inlineState(): Observable<ResourceState<*>> =
    filter(NonBannerErrorFilter).map(FirstElementMapper)

/** The errors that come after data was shown. */
fun Observable<Pair<ResourceState<*>, ResourceStateErrorType>>.bannerErrors(): Observable<Throwable> =
    filter(ErrorBannerFilter).map(ErrorValueMapper)
