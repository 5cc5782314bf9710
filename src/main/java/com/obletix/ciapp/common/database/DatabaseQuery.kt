/*
 * Builds deferred Realm queries. Each factory in the companion returns a function that, given an
 * open Realm, starts a query on the reified model class T and adds one condition per supplied
 * value. The single-field "any" variants put or() between conditions. The All variants and
 * notEqualTo add conditions back to back, so Realm joins them with its default AND. Nothing
 * touches the database until the returned function is invoked with a Realm, so one builder can be
 * applied to different Realm instances.
 */
package com.obletix.ciapp.common.database

import io.realm.Case
import io.realm.RealmModel
import io.realm.RealmQuery
import realm.query.addEqualTo
import realm.query.addNotEqualTo
import io.realm.Realm

class DatabaseQuery {

    /**
     * Members are called through the class name, for example DatabaseQuery.equalTo<Model>("name",
     * "x"). Because they are inline with reified T, the model class is fixed at the call site and
     * captured by the returned lambda.
     */
    companion object {
        enum class LogicalOperation {
            OR,
            AND
        }

        /**
         * realmQuery is noinline because it is stored in the returned closure rather than invoked
         * during the inline call. It receives the bare where() query for T and may add any
         * conditions before returning it.
         */
        inline fun <reified T : RealmModel> rawQuery(noinline realmQuery: (RealmQuery<T>) -> RealmQuery<T>): (Realm) -> RealmQuery<T> =
            { realm -> realmQuery(realm.where(T::class.java)) }

        // Matches when the field equals any of the given values.
        inline fun <reified T : RealmModel> equalTo(field: String, vararg values: Any): (Realm) -> RealmQuery<T> = { realm ->
            val query = realm.where(T::class.java)
            val condition: (String, Any) -> RealmQuery<T> = query::addEqualTo
            values.forEachIndexed { index, value ->
                if (index > 0) query.or()
                // or() applies to the condition that follows it, so skipping it at index 0 turns
                // values a, b, c into field == a OR field == b OR field == c. With no values, no
                // condition is added and the query matches every T.
                condition(field, value)
            }
            query
        }

        /**
         * caseSensitive follows the vararg, so Kotlin requires callers to pass it by name. Naming
         * it is also what selects this overload over the Any version.
         */
        inline fun <reified T : RealmModel> equalTo(field: String, vararg values: String, caseSensitive: Boolean): (Realm) -> RealmQuery<T> = { realm ->
            val query = realm.where(T::class.java)
            val condition: (String, String, Case) -> RealmQuery<T> = query::addEqualTo
            val case = if (caseSensitive) Case.SENSITIVE else Case.INSENSITIVE
            values.forEachIndexed { index, value ->
                if (index > 0) query.or()
                // The value returned by condition is discarded. The conditions build up on query
                // itself, which is the object the lambda returns.
                condition(field, value, case)
            }
            query
        }

        // Every field/value pair has to match.
        inline fun <reified T : RealmModel> equalToAll(vararg values: Pair<String, Any>): (Realm) -> RealmQuery<T> = { realm ->
            val query = realm.where(T::class.java)
            val condition: (String, Any) -> RealmQuery<T> = query::addEqualTo
            values.forEach { value ->
                condition(value.first, value.second)
            }
            query
        }

        /**
         * Each pair is (field, value). With no or() between them, ("a", "x") and ("b", "y") give a
         * == x AND b == y, and both comparisons use the same case mode.
         */
        inline fun <reified T : RealmModel> equalToAll(vararg values: Pair<String, String>, caseSensitive: Boolean): (Realm) -> RealmQuery<T> = { realm ->
            val query = realm.where(T::class.java)
            val condition: (String, String, Case) -> RealmQuery<T> = query::addEqualTo
            val case = if (caseSensitive) Case.SENSITIVE else Case.INSENSITIVE
            values.forEach { value ->
                condition(value.first, value.second, case)
            }
            query
        }

        // Excludes every one of the given values.
        inline fun <reified T : RealmModel> notEqualTo(field: String, vararg values: Any): (Realm) -> RealmQuery<T> = { realm ->
            val query = realm.where(T::class.java)
            val condition: (String, Any) -> RealmQuery<T> = query::addNotEqualTo
            values.forEach { value ->
                condition(field, value)
            }
            query
        }

        /**
         * Unlike equalTo, no or() is inserted, so values 1 and 2 give field != 1 AND field != 2.
         */
        inline fun <reified T : RealmModel> notEqualTo(field: String, vararg values: Any, caseSensitive: Boolean): (Realm) -> RealmQuery<T> = { realm ->
            val query = realm.where(T::class.java)
            val condition: (String, Any, Case) -> RealmQuery<T> = query::addNotEqualTo
            val case = if (caseSensitive) Case.SENSITIVE else Case.INSENSITIVE
            values.forEach { value ->
                condition(field, value, case)
            }
            query
        }

        /**
         * Each pair excludes its own value from its own field, and all of these exclusions must
         * hold together.
         */
        inline fun <reified T : RealmModel> notEqualToAll(vararg values: Pair<String, Any>): (Realm) -> RealmQuery<T> = { realm ->
            val query = realm.where(T::class.java)
            val condition: (String, Any) -> RealmQuery<T> = query::addNotEqualTo
            values.forEach { value ->
                condition(value.first, value.second)
            }
            query
        }

        inline fun <reified T : RealmModel> notEqualToAll(vararg values: Pair<String, String>, caseSensitive: Boolean): (Realm) -> RealmQuery<T> = { realm ->
            val query = realm.where(T::class.java)
            val condition: (String, String, Case) -> RealmQuery<T> = query::addNotEqualTo
            val case = if (caseSensitive) Case.SENSITIVE else Case.INSENSITIVE
            values.forEach { value ->
                condition(value.first, value.second, case)
            }
            query
        }

        // Matches when the field contains any of the given values.
        inline fun <reified T : RealmModel> contains(field: String, vararg values: String, caseSensitive: Boolean): (Realm) -> RealmQuery<T> = { realm ->
            val query = realm.where(T::class.java)
            val condition: (String, String, Case) -> RealmQuery<T> = query::contains
            val case = if (caseSensitive) Case.SENSITIVE else Case.INSENSITIVE
            values.forEachIndexed { index, value ->
                if (index > 0) query.or()
                // or() is placed the same way as in equalTo, so values "ab" and "cd" match a field
                // containing either substring.
                condition(field, value, case)
            }
            query
        }

        /**
         * No or() is inserted, so each field must contain its paired substring for a row to match.
         */
        inline fun <reified T : RealmModel> containsAll(vararg values: Pair<String, String>, caseSensitive: Boolean): (Realm) -> RealmQuery<T> = { realm ->
            val query = realm.where(T::class.java)
            val condition: (String, String, Case) -> RealmQuery<T> = query::contains
            val case = if (caseSensitive) Case.SENSITIVE else Case.INSENSITIVE
            values.forEach { value ->
                condition(value.first, value.second, case)
            }
            query
        }

        // Matches when the field begins with any of the given values.
        inline fun <reified T : RealmModel> beginsWith(field: String, vararg values: String, caseSensitive: Boolean): (Realm) -> RealmQuery<T> = { realm ->
            val query = realm.where(T::class.java)
            val condition: (String, String, Case) -> RealmQuery<T> = query::beginsWith
            val case = if (caseSensitive) Case.SENSITIVE else Case.INSENSITIVE
            values.forEachIndexed { index, value ->
                if (index > 0) query.or()
                // With caseSensitive false, Case.INSENSITIVE is passed, so the value "Ab" matches
                // a field holding "abc".
                condition(field, value, case)
            }
            query
        }

        /**
         * Prefix checks on several fields are joined by the default AND. An empty argument list
         * adds no condition, so every T matches.
         */
        inline fun <reified T : RealmModel> beginsWithAll(vararg values: Pair<String, String>, caseSensitive: Boolean): (Realm) -> RealmQuery<T> = { realm ->
            val query = realm.where(T::class.java)
            val condition: (String, String, Case) -> RealmQuery<T> = query::beginsWith
            val case = if (caseSensitive) Case.SENSITIVE else Case.INSENSITIVE
            values.forEach { value ->
                condition(value.first, value.second, case)
            }
            query
        }
    }

}
