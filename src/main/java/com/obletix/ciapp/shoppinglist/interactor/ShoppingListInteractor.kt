/*
 * Builds the shopping list stream from rebate offers and the user's checks and removals. getItems
 * turns category data into offers through the transformer and shares that stream. States without
 * data become Loading or Error, while data states are combined with the checked-date and
 * removed-id subjects, then filtered and sorted. setItemChecked and removeItem write the new map
 * or list to preference storage and then push it to its subject, which makes the combined stream
 * emit again.
 */
package com.obletix.ciapp.shoppinglist.interactor

import app.account.repository.AccountRepository2
import app.resource.state.Optional
import app.resource.state.ResourceState
import app.storage.PreferenceStorage
import app.result.Resource
import app.rebates.data.RebatesService
import app.shoppinglist.transform.ShoppingListOfferTransformer
import app.shoppinglist.transform.ShoppingListRepository
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.shoppinglist.model.ShoppingListItemModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.subjects.BehaviorSubject
import org.koin.core.context.KoinContextHandler
import java.util.Date

class ShoppingListInteractor : ShoppingListRepository {

  private val rebatesService: RebatesService by lazy(LazyThreadSafetyMode.NONE) {
    KoinContextHandler.get().get<RebatesService>()
  }
  private val accountService: AccountRepository2 by lazy(LazyThreadSafetyMode.NONE) {
    KoinContextHandler.get().get<AccountRepository2>()
  }
  val storage: PreferenceStorage by lazy(LazyThreadSafetyMode.NONE) {
    KoinContextHandler.get().get<PreferenceStorage>()
  }
  /**
   * Reads the stored map of id to epoch millis and turns each value into a Date. A missing or
   * non-map value starts the subject with an empty map.
   */
  val checkedDateSubject by lazy {
    @Suppress("UNCHECKED_CAST")
    val legacyMap = storage.get("MyList.Checked.Item.Dates.List", Map::class.java) as? Map<String, Number>
    val converted = mutableMapOf<String, Date>()
    legacyMap?.entries?.forEach { (k, v) ->
      // Check dates are stored as epoch milliseconds
      converted[k] = Date(v.toLong())
    }
    BehaviorSubject.createDefault(converted)
  }
  /**
   * The ids of the items the user removed from the list, stored as the checked dates are.
   */
  val removedIdsSubject by lazy {
    // A missing stored list starts the subject empty. Each element is cast to String when the
    // subject is first used.
    BehaviorSubject.createDefault(storage.get("MyList.Removed.Item.Ids.List", List::class.java)?.map { it as String } ?: emptyList())
  }

  override fun getItems(): Observable<ResourceState<List<ShoppingListItemModel>>> {
    // share() lets the filters below subscribe to getCategories once, so the transformer runs once
    // for each emission and not once per branch.
    val rawOffersDataStates = rebatesService.getCategories()
      .map(ShoppingListOfferTransformer(this))
      .share()

    val rawActivatedOffersDataStates = rawOffersDataStates
      .filter(OfferStateFilter.withData)

    // combineLatest re-emits the list whenever the checked-date map or the removed ids change, so
    // checking or removing an item re-sorts without refetching offers. The subjects always have a
    // value, so the first offer data emits at once.
    val activatedOffersDataStates = Observables.combineLatest(rawActivatedOffersDataStates, checkedDateSubject, removedIdsSubject)
      .map { (rawDataState, idChecklist, removedIds) ->
        when (rawDataState) {
          is ResourceState.Success -> ResourceState.Success(rawDataState.value.filter { it.id !in removedIds }.toShoppingListItems(idChecklist))
          is ResourceState.Obsolete -> ResourceState.Obsolete(rawDataState.value.filter { it.id !in removedIds }.toShoppingListItems(idChecklist))
          is ResourceState.Loading, is ResourceState.Error -> throw Error("Can't happen because of the filter above")
        }
      }

    // The no-data branch and the data branch are merged, so a Loading or Error that arrives after
    // data reaches the subscriber in order.
    return Observable.merge(
      rawOffersDataStates
        .filter(OfferStateFilter.withoutData)
        .map(OfferStateMapper),
      activatedOffersDataStates
    )
  }

  override fun getUserAccount(): Observable<Optional<UserAccountModel>> = accountService.getUserAccountStream()

  /**
   * Position is the index in expiry order, or for a checked item its rank by checked date.
   * Example: offers A, B, C in expiry order, with checks {C: t2, B: t1} where t1 < t2, give A
   * position 0, B position 0 and C position 1.
   */
  private fun List<OfferModel>.toShoppingListItems(idChecklist: Map<String, Date>): List<ShoppingListItemModel> = sortedBy { it.expiryDate }.mapIndexed { i, offer ->
    // Checked items are ordered by the date they were checked
    val modifiedIndex = idChecklist.toList().sortedBy { it.second }.map { it.first }.indexOf(offer.id)
    val isChecked = modifiedIndex != -1
    ShoppingListItemModel(
      offer.id,
      offer.productName,
      ShoppingListItemModel.Type.Offer(
        offer.id,
        offer.savingsSummary,
        offer.description,
        offer.excludedRetailers,
        offer.includedRetailers,
        offer.expiryDate,
        offer.productImageUrl,
        (offer.type as? OfferModel.OfferType.Continuity)?.progress?.run {
          ShoppingListItemModel.ContinuityProgress(
            type = when (type) {
              OfferModel.ContinuityType.QUANTITY -> ShoppingListItemModel.ContinuityType.QUANTITY
              OfferModel.ContinuityType.DOLLAR -> ShoppingListItemModel.ContinuityType.DOLLAR
            },
            accumulatedBalance = accumulatedBalance,
            pendingBalance = pendingBalance,
            rewardThreshold = rewardThreshold
          )
        }
      ),
      isChecked,
      if (isChecked) modifiedIndex else i
    )
  }

  /**
   * The change happens only when the caller subscribes, because doOnNext runs on emission. Storage
   * is written before onNext, so subscribers reacting to the subject see what is already
   * persisted.
   */
  override fun setItemChecked(id: String, checked: Boolean): Observable<Resource> {
    return if (checked) {
      Observable.just<Resource>(Resource.Success)
        .doOnNext {
          // value!! relies on createDefault, which gives the subject a value from the start.
          val currentMap = checkedDateSubject.value!!.toMutableMap()
          currentMap[id] = Date()
          storage.put("MyList.Checked.Item.Dates.List", currentMap)
          checkedDateSubject.onNext(currentMap)
        }
    } else {
      Observable.just<Resource>(Resource.Success)
        .doOnNext {
          // Unchecking an id that is not in the map still rewrites storage and emits the same
          // contents.
          val currentMap = checkedDateSubject.value!!.toMutableMap()
          currentMap.remove(id)
          storage.put("MyList.Checked.Item.Dates.List", currentMap)
          checkedDateSubject.onNext(currentMap)
        }
    }
  }

  override fun updateQuantity(id: String, quantity: Int): Observable<Resource> {
    return Observable.just<Resource>(Resource.Success)
  }

  override fun removeItem(id: String): Observable<Resource> {
    return Observable.just<Resource>(Resource.Success)
      .doOnNext {
        // The id is appended even if it is already present. Since getItems filters with `in`, a
        // duplicate does not change the list.
        val removedIds = removedIdsSubject.value!! + id
        storage.put("MyList.Removed.Item.Ids.List", removedIds)
        removedIdsSubject.onNext(removedIds)
      }
  }

  /**
   * Mode 0 passes states without data and mode 1 passes Success or Obsolete. The two are
   * opposites, so each state reaches exactly one branch of getItems.
   */
  private class OfferStateFilter(private val mode: Int) : Predicate<ResourceState<*>> {
    companion object {
      val withoutData = OfferStateFilter(0)
      val withData = OfferStateFilter(1)
    }

    override fun test(t: ResourceState<*>) = when (mode) {
      0 -> t !is ResourceState.Success<*> && t !is ResourceState.Obsolete<*>
      1 -> t is ResourceState.Success<*> || t is ResourceState.Obsolete<*>
      else -> throw NullPointerException()
    }
  }

  private object OfferStateMapper : Function<ResourceState<*>, ResourceState<List<ShoppingListItemModel>>> {
    /**
     * Only withoutData states reach this mapper. Loading and Error are rebuilt so their type
     * parameter becomes the item list.
     */
    override fun apply(t: ResourceState<*>): ResourceState<List<ShoppingListItemModel>> {
      return when (t) {
        is ResourceState.Loading<*> -> ResourceState.Loading()
        is ResourceState.Error<*> -> ResourceState.Error(t.throwable)
        is ResourceState.Success<*>, is ResourceState.Obsolete<*> -> throw Error("Can't happen because of the filter above")
      }
    }
  }
}
