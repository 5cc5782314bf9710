/*
 * Declares the on-device retailer store. Lookups and search emit Optional values over Observable,
 * so a missing record arrives as an empty value rather than an error. Saves and link-state changes
 * return Completables.
 */
package app.retailers.local

import app.resource.state.Optional
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

interface RetailerLocalStore {
    fun searchRetailers(searchTerm: String): Observable<Optional<List<RetailerModel>>>
    fun getRetailerById(retailerId: String): Observable<Optional<RetailerModel>>
    fun getAllRetailers(): Observable<Optional<List<RetailerModel>>>
    fun getUnlistedStore(): Observable<Optional<RetailerModel>>
    fun getRetailerByAlias(alias: String): Observable<Optional<RetailerModel>>
    fun saveRetailers(retailers: List<RetailerModel>): Completable
    fun clearUserLinkStates(): Completable
    fun updateUserLinkState(retailerId: String, userLinkState: RetailerModel.UserLinkState): Completable
}
