/*
 * Keeps offers inside the Realm category records, and the UPC lists of activated offers in a
 * separate table, both through QueryRepository instances resolved from Koin on first use. Reads go
 * through offers, which maps the offers linked under categories to models; activated derives the
 * activated subset, and the UPC queries combine that subset with the stored UPC rows. Writes
 * either rewrite linked offer entities or replace whole tables.
 */
package com.obletix.ciapp.rebates.repository.storage

import app.offers.entity.CategoryEntity
import app.offers.entity.OfferDao
import app.offers.entity.OfferEntity
import app.offers.entity.OfferUpcEntity
import app.resource.state.Optional
import app.resource.state.toOptional
import com.obletix.ciapp.common.database.DatabaseQuery
import com.obletix.ciapp.common.database.cleanSearchString
import com.obletix.ciapp.common.extensions.serializeJson
import com.obletix.ciapp.rebates.model.CategoryModel
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.rebates.model.OfferUpcModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.realm.RealmList
import java.util.Date
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler
import org.koin.core.qualifier.TypeQualifier
import realm.query.QueryRepository

/**
 * Offer modules (categories with their offers) and the UPCs of activated offers, kept in Realm.
 */
class RebatesStorage : OfferDao {

    private val categories: QueryRepository<CategoryEntity> by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<QueryRepository<CategoryEntity>>(TypeQualifier(CategoryEntity::class))
    }
    private val upcs: QueryRepository<OfferUpcEntity> by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<QueryRepository<OfferUpcEntity>>(TypeQualifier(OfferUpcEntity::class))
    }

    /**
     * A missing repository result becomes an empty list, so subscribers receive a list and not an
     * absent value.
     */
    private fun offers(query: (io.realm.Realm) -> io.realm.RealmQuery<OfferEntity>): Observable<List<OfferModel>> =
        categories.observeLinkedItems(query).toOptional().map { it.value.orEmpty() }

    private fun allOffers() = offers(DatabaseQuery.rawQuery { it })

    /**
     * An offer counts as activated when its activationDate is set; distinctBy keeps only the first
     * of an id that appears under several categories.
     */
    private fun activated() = allOffers().map { list -> list.filter { it.activationDate != null }.distinctBy { it.id } }

    /**
     * take(1) turns the live query into one snapshot, so the update runs once and not again on
     * every later change.
     */
    override fun setOfferActivated(id: String, date: Date): Completable =
        categories.observeLinkedItems(DatabaseQuery.equalTo<OfferEntity>("id", id))
            .take(1)
            .flatMapCompletable { found ->
                categories.updateLinkedItems(found.value.orEmpty().map { entity ->
                    entity.apply {
                        activationDate = date.time
                        // The JSON model is rewritten with the same date, so the serialized copy
                        // agrees with the activationDate column.
                        jsonModel = getItem().copy(activationDate = date).serializeJson()
                    }
                })
            }

    override fun getOffer(id: String): Observable<Optional<OfferModel>> =
        offers(DatabaseQuery.equalTo("id", id)).map { Optional(it.firstOrNull()) }

    override fun getOffer(omsCid: Int): Observable<Optional<OfferModel>> =
        offers(DatabaseQuery.equalTo("omsCid", omsCid)).map { Optional(it.firstOrNull()) }

    override fun getActivatedOffers(): Observable<Optional<List<String>>> =
        activated().map { list -> Optional(list.map { it.id }.takeIf { it.isNotEmpty() }) }

    override fun observeActivatedOffers(): Observable<List<OfferModel>> = activated()

    /**
     * Clears activationDate on each activated offer, and only after that succeeds deletes every
     * stored UPC row.
     */
    override fun clearActivatedOffers(): Completable =
        allOffers().take(1).flatMapCompletable { list ->
            categories.updateLinkedItems(list.filter { it.activationDate != null }
                .map { OfferEntity(it.copy(activationDate = null)) })
        }.andThen(upcs.removeAll())

    override fun replaceUpcs(upcs: List<OfferUpcModel>): Completable =
        this.upcs.replaceAll(upcs.map {
            // UPCs are joined with | and also wrapped in it, so ["1","22"] is stored as |1|22| and
            // each code sits between two bars.
            OfferUpcEntity(it.offerId, it.upcType.name, it.upcs.joinToString("|", "|", "|"), it.isUpcBasedOffer, it.upcCountExceededThreshold)
        })

    /** Every activated offer has its UPCs stored and none is past the UPC count threshold. */
    override fun hasCompleteUpcData(): Observable<Boolean> =
        Observable.combineLatest(activated(), upcs.observe().toOptional()) { offers, stored ->
            val byOffer = stored.value.orEmpty().associateBy { it.offerId }
            // An activated offer with no UPC row makes the result false; with no activated offers,
            // all() gives true.
            offers.all { offer -> byOffer[offer.id]?.let { !it.upcCountExceededThreshold } == true }
        }.take(1)

    /**
     * Searching |22| finds |1|22| but not |122|, because the bars fence each code; the list
     * re-emits when either the activated offers or the matching UPC rows change.
     */
    override fun getOffersForUpc(upc: String): Observable<List<OfferModel>> =
        Observable.combineLatest(activated(), upcs.observe(DatabaseQuery.contains("upcs", "|$upc|", caseSensitive = true)).toOptional()) { offers, matches ->
            val ids = matches.value.orEmpty().map { it.offerId }.toSet()
            offers.filter { it.id in ids }
        }

    override fun getOfferModule(id: String): Observable<Optional<CategoryModel>> =
        categories.observe(DatabaseQuery.equalTo("id", id)).toOptional().map { Optional(it.value?.firstOrNull()) }

    override fun getOfferModules(): Observable<Optional<List<CategoryModel>>> = categories.observe().toOptional()

    override fun replaceOfferModules(categories: List<CategoryModel>): Completable =
        this.categories.replaceAll(categories.map { category ->
            CategoryEntity(category.id, category.name, category.imageUrl,
                RealmList(*category.offers.map(::OfferEntity).toTypedArray()))
        })

    /** Offers whose product name or description holds every word of [searchTerm]. */
    override fun searchOffers(searchTerm: String): Observable<List<OfferModel>> {
        // The term and each offer's text are cleaned the same way; a term that cleans to no words
        // leaves words empty, and all() then keeps every offer.
        val words = searchTerm.cleanSearchString().split(" ").filter { it.isNotEmpty() }
        return allOffers().map { list ->
            list.filter { offer ->
                val text = "${offer.productName} ${offer.description}".cleanSearchString()
                words.all { text.contains(it) }
            }.distinctBy { it.id }
        }
    }
}
