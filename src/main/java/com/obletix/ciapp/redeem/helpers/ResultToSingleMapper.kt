/*
 * Turns a ResourceState of offers into a stream for flatMap. Loading emits nothing, so downstream
 * waits for the next state. Success and Obsolete emit their list, and Error fails with its
 * throwable.
 */
package com.obletix.ciapp.redeem.helpers

import app.resource.state.ResourceState
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

internal object ResultToSingleMapper : Function<ResourceState<List<OfferModel>>, Observable<List<OfferModel>>> {
    override fun apply(result: ResourceState<List<OfferModel>>): Observable<List<OfferModel>> = when (result) {
        is ResourceState.Loading -> Observable.empty()
        is ResourceState.Success -> Observable.just(result.value)
        is ResourceState.Obsolete -> Observable.just(result.value)
        is ResourceState.Error -> Observable.error(result.throwable)
    }
}
