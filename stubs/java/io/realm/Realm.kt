/*
 * Stand-in for Realm (io.realm:realm-android-library), whose native core cannot load on a JVM.
 * Only the members the app calls: configuration, instance, queries, insert/update/delete,
 * transactions and change notification. Objects are kept in memory, one store per configuration
 * name, for the life of the process; a class's field named "id" is its primary key, as in the
 * app's generated proxies.
 */
package io.realm

import android.content.Context
import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

interface RealmModel

enum class Case { SENSITIVE, INSENSITIVE }

class RealmList<E>(vararg items: E) : ArrayList<E>(items.asList())

class DefaultCompactOnLaunchCallback

class RealmConfiguration private constructor(val realmFileName: String, val schemaVersion: Long) {
    class Builder {
        private var name = "default.realm"
        private var schemaVersion = 0L

        fun name(name: String) = apply { this.name = name }
        fun schemaVersion(schemaVersion: Long) = apply { this.schemaVersion = schemaVersion }
        fun deleteRealmIfMigrationNeeded() = this
        fun compactOnLaunch(callback: DefaultCompactOnLaunchCallback) = this
        fun build() = RealmConfiguration(name, schemaVersion)
    }
}

internal class RealmStore {
    val tables = HashMap<Class<*>, MutableList<Any>>()
    val liveResults = CopyOnWriteArrayList<RealmResults<*>>()

    fun table(cls: Class<*>) = tables.getOrPut(cls) { mutableListOf() }
}

class Realm private constructor(internal val store: RealmStore) : Closeable {

    fun <E : RealmModel> where(clazz: Class<E>) = RealmQuery(this, clazz)

    /**
     * Stores [obj] and the objects it links to (fields and RealmList elements). An object whose
     * primary key is already stored is updated in place, so every link to it sees the new values.
     */
    fun insertOrUpdate(obj: RealmModel) {
        fields(obj.javaClass).forEach { field ->
            when (val value = field.get(obj)) {
                is RealmModel -> insertOrUpdate(value)
                is RealmList<*> -> value.filterIsInstance<RealmModel>().forEach(::insertOrUpdate)
            }
        }
        val table = store.table(obj.javaClass)
        val key = primaryKey(obj)
        val stored = if (key == null) null else table.firstOrNull { primaryKey(it) == key }
        if (stored == null) table.add(obj)
        else if (stored !== obj) fields(obj.javaClass).forEach { it.set(stored, it.get(obj)) }
    }

    fun delete(clazz: Class<out RealmModel>) {
        store.tables.remove(clazz)
    }

    fun executeTransaction(transaction: (Realm) -> Unit) {
        synchronized(store) {
            val snapshot = store.tables.mapValues { it.value.toMutableList() }
            try {
                transaction(this)
            } catch (t: Throwable) {
                store.tables.clear()
                store.tables.putAll(snapshot)
                throw t
            }
        }
        store.liveResults.forEach { it.refresh() }
    }

    fun executeTransactionAsync(transaction: (Realm) -> Unit, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        try {
            executeTransaction(transaction)
        } catch (t: Throwable) {
            onError(t)
            return
        }
        onSuccess()
    }

    override fun close() {}

    /** An instance is never closed here (close() keeps its store), so it is always valid. */
    fun checkIfValid() {}

    companion object {
        private val stores = ConcurrentHashMap<String, RealmStore>()

        @JvmStatic
        fun init(context: Context) {}

        @JvmStatic
        fun getInstance(configuration: RealmConfiguration) =
            Realm(stores.getOrPut(configuration.realmFileName) { RealmStore() })

        private fun fields(cls: Class<*>) = generateSequence(cls) { it.superclass }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }
            .onEach { it.isAccessible = true }
            .toList()

        internal fun fieldValue(obj: Any, field: String): Any? =
            (fields(obj.javaClass).firstOrNull { it.name == field }
                ?: throw IllegalArgumentException("Invalid field name: '$field' in ${obj.javaClass.simpleName}")).get(obj)

        private fun primaryKey(obj: Any): Any? = runCatching { fieldValue(obj, "id") }.getOrNull()
    }
}

class RealmQuery<E>(private val realm: Realm, private val clazz: Class<E>) {
    // Conditions in one group are ANDed; or() starts the next group.
    private val groups = mutableListOf(mutableListOf<(Any) -> Boolean>())

    private fun add(field: String, test: (Any?) -> Boolean) = apply {
        groups.last().add { test(Realm.fieldValue(it, field)) }
    }

    fun or() = apply { groups.add(mutableListOf()) }
    fun and() = this

    fun equalTo(field: String, value: Any?) = add(field) { same(it, value) }
    fun equalTo(field: String, value: String?, case: Case) = add(field) { (it as String?).equals(value, case == Case.INSENSITIVE) }
    fun notEqualTo(field: String, value: Any?) = add(field) { !same(it, value) }
    fun notEqualTo(field: String, value: String?, case: Case) = add(field) { !(it as String?).equals(value, case == Case.INSENSITIVE) }
    fun contains(field: String, value: String, case: Case) = add(field) { (it as String?)?.contains(value, case == Case.INSENSITIVE) == true }
    fun beginsWith(field: String, value: String, case: Case) = add(field) { (it as String?)?.startsWith(value, case == Case.INSENSITIVE) == true }

    internal fun matches(obj: Any) = groups.any { group -> group.all { it(obj) } }

    @Suppress("UNCHECKED_CAST")
    internal fun run(): List<E> = synchronized(realm.store) {
        realm.store.tables[clazz].orEmpty().filter { matches(it) } as List<E>
    }

    fun findAll() = RealmResults(realm, this)

    private fun same(a: Any?, b: Any?) =
        if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b
}

class RealmResults<E> internal constructor(private val realm: Realm, private val query: RealmQuery<E>) : AbstractList<E>() {
    private var items = query.run()
    private val listeners = CopyOnWriteArrayList<(RealmResults<E>) -> Unit>()

    override val size get() = items.size
    override fun get(index: Int) = items[index]

    /** Deletes the matching objects; false when none matched. */
    fun deleteAllFromRealm(): Boolean {
        val removed = realm.store.tables.values.map { table -> table.removeAll { obj -> items.any { it === obj } } }
        return removed.any { it }
    }

    /** The listener hears each later change; as with Realm's synchronous results, not the current ones. */
    fun addChangeListener(listener: (RealmResults<E>) -> Unit) {
        listeners.add(listener)
        // by identity: another query's results with the same objects are equal as lists
        if (realm.store.liveResults.none { it === this }) realm.store.liveResults.add(this)
    }

    fun removeChangeListener(listener: (RealmResults<E>) -> Unit) {
        listeners.remove(listener)
        if (listeners.isEmpty()) realm.store.liveResults.removeIf { it === this }
    }

    /** Called after each transaction; objects may have changed in place, so listeners always hear. */
    internal fun refresh() {
        items = query.run()
        listeners.forEach { it(this) }
    }
}
