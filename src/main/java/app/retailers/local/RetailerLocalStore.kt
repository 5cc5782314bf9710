package app.retailers.local

import app.resource.state.Optional
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

interface RetailerLocalStore {
    fun saveRetailers(retailers: List<RetailerModel>): Completable
    fun clearRetailers(): Completable

    /**
     * Results come wrapped in Optional, so absence is emitted as a value instead of an error.
     */
    fun getRetailer(id: String): Observable<Optional<RetailerModel>>
    fun getSelectedRetailer(): Observable<Optional<RetailerModel>>
    fun getAllRetailers(): Observable<Optional<List<RetailerModel>>>
    fun searchRetailers(query: String): Observable<Optional<List<RetailerModel>>>


    /**
     * Changes the link state of one stored retailer only.
     */
    fun updateUserLinkState(retailerId: String, state: RetailerModel.UserLinkState): Completable

    fun getLinkedRetailer(id: String): Observable<Optional<RetailerModel>>
}
