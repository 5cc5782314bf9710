/*
 * A set of small stateless helpers for building strings, computing protobuf field sizes, wrapping
 * values into RxJava Observables, writing log messages and pushing controllers onto a Router. Many
 * of the builders take a StringBuilder, append to it, and return its whole contents, so any text
 * the caller had already put in the builder shows up in the result. A null String or object is
 * appended as the text "null". Several navigation helpers check one router for null and then push
 * onto a different router argument.
 */
package app.util

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags
import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker

import com.appboy.support.AppboyLogger
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.rebates.view.OfferDetailsController
import com.obletix.ciapp.rebates.view.OffersController
import com.obletix.ciapp.redeem.view.RetailersController
import com.obletix.ciapp.ui.molecules.RemainingStepsReminderView
import com.ixtaren.api.types.events.PilgrimEvent
import com.ixtaren.pilgrim.PilgrimEventManager

import autodispose2.AutoDispose
import autodispose2.ScopeProvider
import app.resource.state.ResourceState
import com.bluelinelabs.conductor.Router
import app.resource.state.Optional
import com.obletix.ciapp.common.pushController

import com.google.android.gms.dynamic.IObjectWrapper
import com.google.firebase.encoders.ValueEncoderContext

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

import kotlin.UninitializedPropertyAccessException
import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream

import org.xmlpull.v1.XmlPullParser

import io.reactivex.rxjava3.core.Observable

object Utils {

    /**
     * Computes (value - origin) * scale + offset; for example value 5, origin 2, scale 3 and
     * offset 1 give 3 * 3 + 1 = 10.
     */
    fun scaleOffset(value: Float, origin: Float, scale: Float, offset: Float): Float =
        value.minus(origin).times(scale).plus(offset)

    /**
     * Int addition wraps around on overflow instead of throwing.
     */
    fun sumInts(a: Int, b: Int, c: Int, d: Int): Int = a + b + c + d

    /** base plus the encoded size of a protobuf int field (its tag and its value as a varint). */
    fun combineInt(value: Int, fieldNumber: Int, base: Int): Int = base + CodedOutputStream.computeInt32Size(fieldNumber, value)

    /**
     * Adds the tag size and the int64 varint size of the value; for example field 1 with value 1
     * adds 1 + 1 = 2 to base, and any negative value takes 10 varint bytes.
     */
    fun combineLong(value: Long, fieldNumber: Int, base: Int): Int =
        base + CodedOutputStream.computeTagSize(fieldNumber) + CodedOutputStream.computeInt64SizeNoTag(value)

    /**
     * The message and cause are only logged; the returned exception carries neither.
     */
    fun newRemoteException(message: String?, cause: Throwable?): RemoteException {
        Log.e("Utils", message, cause)
        return RemoteException()
    }

    /**
     * The parcel is recycled before returning, so callers must not read from it afterwards;
     * asInterface returns null when the read binder is null.
     */
    fun readInterfaceFromParcel(parcel: Parcel): IObjectWrapper? {
        val result = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
        parcel.recycle()
        return result
    }

    // Validates the first realm, then builds the query on the second one.
    fun <E : RealmModel> createQuery(realm: Realm, queryRealm: Realm, clazz: Class<E>): RealmQuery<E> {
        // Throws if the first realm is closed or is used from the wrong thread, and no query is
        // built in that case.
        realm.checkIfValid()
        return RealmQuery(queryRealm, clazz)
    }

    /**
     * Binds the observable to the scope through AutoDispose; the returned proxy has not subscribed
     * yet, and a null result throws IllegalStateException carrying message.
     */
    fun resolveChecked(event: ScopeProvider, observable: Observable<Any>, message: String): Any {
        val result = observable.to(AutoDispose.autoDisposable(event))
        return checkNotNull(result) { message }
    }

    /**
     * The first Int is used only as the builder's starting capacity and never appears in the text:
     * capacity 16, "#" and 3 give "#3". The other concat helpers that start with an Int work the
     * same way.
     */
    fun concatIntStrInt(capacity: Int, separator: String?, suffix: Int): String =
        StringBuilder(capacity).append(separator).append(suffix).toString()

    fun concatIntStrIntStr(a: Int, b: String?, c: Int, d: String?): String =
        StringBuilder(a).append(b).append(c).append(d).toString()

    fun concatIntStrIntStrInt(a: Int, b: String?, c: Int, d: String?, e: Int): String =
        StringBuilder(a).append(b).append(c).append(d).append(e).toString()

    fun concatIntStrStr(a: Int, b: String?, c: String?): String =
        StringBuilder(a).append(b).append(c).toString()

    fun concatIntStrStrStr(a: Int, b: String?, c: String?, d: String?): String =
        StringBuilder(a).append(b).append(c).append(d).toString()

    fun concatIntStrStrStrStr(a: Int, b: String?, c: String?, d: String?, e: String?): String =
        StringBuilder(a).append(b).append(c).append(d).append(e).toString()

    /**
     * Appends the view, its adapter, its layout manager and its context to sink, then returns
     * everything in sink, not only the new label.
     */
    fun appendExceptionLabel(view: RecyclerView, sink: StringBuilder): String =
        " $view, adapter:${view.adapter}, layout:${view.layoutManager}, context:${view.context}".also(sink::append).let { sink.toString() }

    /**
     * Uses the fully qualified class name, unlike appendSimpleName further below.
     */
    fun appendClassName(type: Class<*>, sink: StringBuilder, suffix: String?): String =
        type.name.also(sink::append).also { sink.append(suffix) }.let { sink.toString() }

    /**
     * Writes the simple name twice with middle between the two copies; String with middle "->" and
     * suffix "!" gives "String->String!".
     */
    fun appendClassSimpleNames(type: Class<*>, sink: StringBuilder, middle: String?, suffix: String?): String =
        type.simpleName.also(sink::append).also { sink.append(middle) }.also { sink.append(type.simpleName) }.also { sink.append(suffix) }.let { sink.toString() }

    fun appendObjectClassName(value: Any, sink: StringBuilder, suffix: String?): String =
        value.javaClass.name.also(sink::append).also { sink.append(suffix) }.let { sink.toString() }

    /**
     * A null prefix becomes "null", so null and 5 give "null5"; the other plus-based helpers below
     * follow the same rule.
     */
    fun concatStrInt(prefix: String?, number: Int): String = prefix.plus(number)

    /**
     * end is exclusive, and lowercasing uses the device's default locale.
     */
    fun lowerSubstring(text: String, start: Int, end: Int): String =
        text.substring(start, end).toLowerCase()

    fun concatStrIntStr(prefix: String?, number: Int, suffix: String?): String = prefix.plus(number).plus(suffix)

    fun concatStrIntStrInt(prefix: String?, a: Int, b: String?, c: Int): String = prefix.plus(a).plus(b).plus(c)

    fun concatStrLong(prefix: String?, number: Long): String = prefix.plus(number)

    fun concatStrUri(prefix: String?, uri: Uri?): String = prefix.plus(uri)

    fun concatStrFragmentStr(prefix: String?, fragment: Fragment?, suffix: String?): String =
        prefix.plus(fragment).plus(suffix)

    fun concatStrObject(prefix: String?, value: Any?): String = prefix.plus(value)

    fun concatStrStrStr(prefix: String?, a: String?, b: String?): String = prefix.plus(a).plus(b)

    /**
     * Changes sink in place and returns all of its contents; the append helpers down to
     * appendBoolStr follow the same pattern.
     */
    fun appendIntChar(sink: StringBuilder, number: Int, char: Char): String {
        sink.append(number).append(char)
        return sink.toString()
    }

    fun appendIntStr(sink: StringBuilder, number: Int, suffix: String?): String {
        sink.append(number).append(suffix)
        return sink.toString()
    }

    fun appendLongStr(sink: StringBuilder, number: Long, suffix: String?): String {
        sink.append(number).append(suffix)
        return sink.toString()
    }

    fun appendSourceStr(sink: StringBuilder, resource: StringSource?, str: String?): String {
        sink.append(resource).append(str)
        return sink.toString()
    }

    fun appendObjectStr(sink: StringBuilder, value: Any?, str: String?): String {
        sink.append(value).append(str)
        return sink.toString()
    }

    fun appendStrChar(sink: StringBuilder, str: String?, char: Char): String {
        sink.append(str).append(char)
        return sink.toString()
    }

    fun appendStrStr(sink: StringBuilder, str: String?, suffix: String?): String {
        sink.append(str).append(suffix)
        return sink.toString()
    }

    fun appendListStr(sink: StringBuilder, list: List<*>?, str: String?): String {
        sink.append(list).append(str)
        return sink.toString()
    }

    fun appendBoolStr(sink: StringBuilder, value: Boolean, str: String?): String {
        sink.append(value).append(str)
        return sink.toString()
    }

    /**
     * Appends the name of the parser's current event, which is null and shows as "null" when the
     * event is not a tag.
     */
    fun appendParserName(parser: XmlPullParser, sink: StringBuilder): String =
        parser.name.also(sink::append).let { sink.toString() }

    /**
     * Returns the builder itself, not a String, so callers can keep appending; the other
     * newBuilder helpers do the same.
     */
    fun newBuilderChar(char: Char) = StringBuilder().append(char)

    fun newBuilderStrIntStrIntStr(pre: String?, number1: Int, mid: String?, number2: Int, post: String?) =
        StringBuilder().append(pre).append(number1).append(mid).append(number2).append(post)

    fun newBuilderStrObjStr(pre: String?, obj: KotlinTypeMarker?, post: String?) =
        StringBuilder().append(pre).append(obj).append(post)

    /**
     * Emits exactly one Success wrapping value and then completes.
     */
    fun stateResult(value: String): Observable<Any> =
        Observable.just(ResourceState.Success(value))

    /**
     * Throws IllegalStateException with message if Observable.error returns null.
     */
    fun uninitializedResult(value: String?, message: String): Observable<Any> =
        checkNotNull(Observable.error(UninitializedPropertyAccessException(value))) { message }

    /**
     * Joins the two strings first and hands the target a single value.
     */
    fun submitText(prefix: String?, suffix: String?, target: ValueEncoderContext) {
        target.add(prefix.plus(suffix))
    }

    /**
     * The fragment is appended to the caller's buffer, so the buffer keeps the added text after
     * logging.
     */
    fun logFragment(buffer: StringBuilder, fragment: Fragment?, tag: String?) {
        Log.d(tag, buffer.append(fragment).toString())
    }

    /**
     * Returns nothing, so the result is read from the builder the caller passed in.
     */
    fun appendStrCharStr(builder: StringBuilder, pre: String?, char: Char, post: String?) {
        builder.append(pre).append(char).append(post)
    }

    /**
     * Passes pos to the flag field's get, and a null result throws IllegalStateException carrying
     * message.
     */
    fun checkedBoolean(parser: Flags.BooleanFlagField, pos: Int, message: String): Boolean =
        checkNotNull(parser.get(pos)) { message }

    /**
     * list is only checked for null, and the returned ArrayList starts empty.
     */
    fun checkedNewList(list: List<*>?, message: String): ArrayList<Any?> {
        checkNotNull(list) { message }
        return ArrayList()
    }

    /**
     * The IntRef starts at 0; item is not used.
     */
    fun newIntRef(item: Any?): Ref.IntRef = Ref.IntRef()

    /**
     * Starts from a copy of type1 and merges type2 over it using protobuf merge rules, where set
     * singular fields replace and repeated fields append; buildPartial skips the required-field
     * check.
     */
    fun mergeTypes(type1: ProtoBuf.Type, type2: ProtoBuf.Type): ProtoBuf.Type =
        ProtoBuf.Type.newBuilder(type1).mergeFrom(type2).buildPartial()

    /**
     * Integer division truncates before the offset is added: 7 * 3 / 2 + 1 = 21 / 2 + 1 = 10 + 1 =
     * 11. A divider of 0 throws ArithmeticException.
     */
    fun scaleDivide(value: Int, factor: Int, divider: Int, offset: Int): Int =
        value * factor / divider + offset

    /**
     * A null text turns into "null", which has length 4, so null and 2 give 6.
     */
    fun lengthPlusInt(text: String?, count: Int): Int =
        text.toString().length + count

    /**
     * With RouterTransaction::class.java and the suffix "s can not..." this builds
     * "RouterTransactions can not...", the message RouterTransaction throws from its setters.
     */
    fun appendSimpleName(type: Class<*>, sink: StringBuilder, suffix: String?): String =
        type.simpleName.also(sink::append).also { sink.append(suffix) }.let { sink.toString() }

    fun concatStrStr(a: String?, b: String?) = a.plus(b)

    fun newBuilderIntStrStrStrStr(capacity: Int, a: String?, b: String?, c: String?, d: String?) =
        StringBuilder(capacity).append(a).append(b).append(c).append(d)

    fun newBuilderStr(value: String?): StringBuilder =
        StringBuilder().append(value)

    fun newBuilderStrIntStr(a: String?, v: Int, b: String?): StringBuilder =
        StringBuilder().append(a).append(v).append(b)

    fun newBuilderStrStrStr(a: String?, b: String?, c: String?) =
        StringBuilder().append(a).append(b).append(c)

    /**
     * The element of the new ref starts as null.
     */
    fun newObjectRef(item: Any?) = Ref.ObjectRef<Any>()

    /**
     * router is only checked for null with message; the new RetailersController is pushed onto
     * target.
     */
    fun openRetailers(
        router: Router?,
        message: String,
        target: Router,
        firstFlag: Boolean,
        secondFlag: Boolean,
        value: Int
    ) {
        checkNotNull(router) { message }
        target.pushController(RetailersController())
    }

    /**
     * Appends the fully qualified name and returns nothing, unlike appendClassName.
     */
    fun appendClassNameOnly(type: Class<*>, sink: StringBuilder, suffix: String?) {
        sink.append(type.name).append(suffix)
    }

    /**
     * Emits one Optional holding item, then completes.
     */
    fun successResult(item: Any?): Observable<Any> =
        Observable.just(Optional(item))

    fun newBuilderStrStrPair(prefix: String?, tag: String?): StringBuilder =
        StringBuilder().append(prefix).append(tag)

    /**
     * Joins key and value into a single message, with nulls written as "null", and logs it under
     * tag.
     */
    fun logDebug(key: String?, value: String?, tag: String?) {
        AppboyLogger.d(tag, key.plus(value))
    }

    /**
     * Builds a Bundle with exactly one String entry.
     */
    fun bundleOf(key: String?, value: String?): Bundle =
        Bundle().apply { putString(key, value) }

    fun logWarning(prefix: String?, suffix: String?, tag: String?) {
        AppboyLogger.w(tag, prefix.plus(suffix))
    }

    /**
     * Pulls the exceptions out of e through the companion, sets them on the builder, builds the
     * event and reports it through manager; the builder passed in is changed by this call.
     */
    fun reportException(
        companion: PilgrimEventManager.Companion,
        e: Exception,
        builder: PilgrimEvent.Builder,
        manager: PilgrimEventManager
    ) {
        manager.report(builder.pilgrimExceptions(companion.extractExceptions(e)).build())
    }

    /**
     * router is checked for null with message; the offer string is passed to the new
     * OfferDetailsController pushed onto target.
     */
    fun openOfferDetails(router: Router?, message: String, offer: String, target: Router) {
        checkNotNull(router) { message }
        target.pushController(OfferDetailsController(offer))
    }

    fun openOffers(
        router: Router?,
        message: String,
        target: Router,
        firstFlag: Boolean,
        secondFlag: Boolean,
        value: Int
    ) {
        // Same pattern as openRetailers: router is only checked for null, and target gets the new
        // OffersController.
        checkNotNull(router) { message }
        target.pushController(OffersController())
    }

    fun showToast(view: RemainingStepsReminderView, text: String?, duration: Int) {
        // duration goes straight to Toast, so it is expected to be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG; the toast uses the view's context.
        Toast.makeText(view.context, text, duration).show()
    }
}
