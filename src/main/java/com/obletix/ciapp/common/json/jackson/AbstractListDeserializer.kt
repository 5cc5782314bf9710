/*
 * Deserializes a JSON array of objects into a list of elementClass values one element at a time,
 * so an element that fails to deserialize is skipped instead of failing the whole list. After a
 * failure, the parser is walked forward to that element's closing brace, capturing the element's
 * uniqueKeyField value on the way. Deserialization errors are logged and reported before the loop
 * moves on to the next element.
 */
package com.obletix.ciapp.common.json.jackson

import app.dashboard.events.ActivateOfferEvents
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.extensions.wrapThrowable
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.reporting.ErrorEvent
import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.type.TypeFactory
import org.koin.core.context.KoinContextHandler

abstract class AbstractListDeserializer<T>(
    val elementClass: Class<T>,
    val uniqueKeyField: String? = null
) : StdDeserializer<List<T>>(List::class.java) {

    val javaType: JavaType = TypeFactory.defaultInstance().constructType(elementClass)

    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): List<T> {
        if (p == null) {
            return emptyList()
        }

        val list = ArrayList<T>()

        if (!p.isExpectedStartArrayToken) {
            throw JsonParseException(p, "Start array token expected", p.currentLocation)
        }

        p.nextToken()

        val listDeserializer = ctxt?.findRootValueDeserializer(javaType)

        // Counts every element visited, whether it failed or not, so it is the array index used in
        // error paths; for the third element it is 2 and the path ends in "[2].".
        var lastKnownIndex = 0
        // Only object elements are read; the loop ends at the first token that does not start an
        // object, normally the closing bracket, and returns what was collected so far.
        while (p.isExpectedStartObjectToken) {
            // In order to recover from serialization errors and ignore the failing entry, we must
            // record the token index that we are about to deserialize.
            val tokenIndex = p.parsingContext.pathAsPointer().toString()

            try {
                list.add(listDeserializer?.deserialize(p, ctxt) as T)
            } catch (e: Throwable) {
                val path = p.parsingContext.parent.pathAsPointer()
                val errorPath = "$path[$lastKnownIndex]."
                val wrappedError = wrapThrowable(elementClass, e, errorPath)

                // We must now seek to the location where the error occurred,
                // so that we can continue parsing the rest of the items.
                // Seek over the item for which deserialization failed.
                var elementId: String? = null
                // Skips tokens until an END_OBJECT whose context pointer matches the one recorded
                // for this element, so closing braces of nested objects do not end the skip; if
                // the parser already stands on that brace, the loop exits at once.
                while (true) {
                    if (p.currentToken() == JsonToken.END_OBJECT && p.parsingContext.pathAsPointer().toString() == tokenIndex) {
                        break
                    }
                    p.nextToken()
                    if (p.currentToken() == JsonToken.FIELD_NAME && p.currentName() == uniqueKeyField) {
                        p.nextToken()
                        elementId = p.text
                    }
                }

                // Throwables that do not wrap into a DeserializationError are dropped along with
                // the element without being logged or reported.
                if (wrappedError is AppException.DeserializationError) {
                    val logMessage: () -> String = {
                        when (elementId) {
                            null -> "Failed to deserialize list element: error=$wrappedError"
                            else -> "Failed to deserialize list element: elementId=$elementId, error=$wrappedError"
                        }
                    }
                    QLog.logError("Serialization", message = logMessage)

                    val errorReporter = KoinContextHandler.get().get<ActivateOfferEvents>()
                    errorReporter.report(ErrorEvent.DeserializationError(wrappedError))
                }
            }

            // Read past the end element
            p.nextToken()
            lastKnownIndex += 1
        }

        return list
    }
}
