/*
 * Converts models to and from JSON through one ObjectMapper shared by all instances, built lazily
 * with the app's expiration serializer and deserializer plus the Kotlin module. keyOf writes a
 * value as a JSON string, read parses a string into a class, and toMap reuses read to get a
 * generic map. Read failures are logged, reported as DeserializationError events and rethrown.
 * wrapError turns Jackson mapping exceptions into DeserializationError values naming the model and
 * the failing property path built by buildPropertyPath.
 */
package com.obletix.ciapp.common.json.jackson

import data.store.ValueStore
import app.dashboard.events.ActivateOfferEvents
import com.obletix.ciapp.account.model.M2TokenModel
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.reporting.ErrorEvent
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.exc.InvalidFormatException
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.MissingKotlinParameterException
import org.koin.core.context.KoinContextHandler
import java.io.IOException
import kotlin.LazyThreadSafetyMode

/*
 * JacksonJsonConverter converts between JSON and models using Jackson
 */
class JacksonJsonConverter : ValueStore {

    /**
     * Resolved from Koin only when a read first fails, so constructing the converter does not
     * touch the container.
     */
    private val errorReporter: ActivateOfferEvents by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<ActivateOfferEvents>()
    }

    override fun <T> keyOf(obj: T): String {
        return try {
            objectMapper.writeValueAsString(obj)
        } catch (jsonException: JsonProcessingException) {
            QLog.logError("Utils", jsonException) { "Serialization failed" }
            throw AppException.SerializationError(obj, jsonException)
        }
    }

    override fun <T> read(json: String, modelClass: Class<T>): T? {
        if (json.isEmpty()) {
            return null
        }

        return try {
            objectMapper.readValue(json, modelClass)
        } catch (e: IOException) {
            QLog.logError("Utils", e) { "Deserialization failed" }
            val error = AppException.DeserializationError(
                AppException.DeserializationError.Error.General(e)
            )
            errorReporter.report(ErrorEvent.DeserializationError(error))
            throw error
        }
    }

    override fun toMap(json: String): Map<String, Any?>? {
        val model: Any? = read(json, Map::class.java)
        return model as? Map<String, Any?>
    }

    override fun <T> wrapError(modelClass: Class<T>, throwable: Throwable, propertyNamePrefix: String): Throwable {
        // MissingKotlinParameterException and InvalidFormatException are both subtypes of
        // JsonMappingException, so they must be matched before it; any other throwable is returned
        // unchanged.
        val wrappedError = when (throwable) {
            is MissingKotlinParameterException -> {
                val modelName = modelClass.simpleName
                val propertyName = buildPropertyPath(throwable, propertyNamePrefix)
                AppException.DeserializationError(
                    AppException.DeserializationError.Error.MissingValue(modelName, propertyName, null)
                )
            }
            is InvalidFormatException -> {
                val modelName = modelClass.simpleName
                val propertyName = buildPropertyPath(throwable, propertyNamePrefix)
                AppException.DeserializationError(
                    AppException.DeserializationError.Error.InvalidValue(modelName, propertyName, throwable.value, null, "InvalidFormatException")
                )
            }
            is JsonMappingException -> {
                val modelName = modelClass.simpleName
                val propertyName = buildPropertyPath(throwable, propertyNamePrefix)
                AppException.DeserializationError(
                    AppException.DeserializationError.Error.InvalidValue(modelName, propertyName, throwable.originalMessage, null, "JsonMappingException")
                )
            }
            else -> throwable
        }
        return wrappedError
    }

    /**
     * Appends the exception's path references to the prefix, joined by dots, using the field name
     * or, when there is none, as for array entries, the reference's description. With prefix
     * "offers[2]." and fields price then amount, the result is "offers[2].price.amount".
     */
    fun buildPropertyPath(e: JsonMappingException, prefix: String) =
        StringBuilder(prefix).apply {
            val pathReference = e.path
            append(pathReference.joinToString(".") { path ->
                path.fieldName ?: path.description ?: "null"
            })
        }.toString()

    companion object {

        // The module in which all app specific Jackson extensions should be added to
        private val couponsAppModule: SimpleModule by lazy {
            SimpleModule().apply {
                addSerializer(M2TokenExpirationSerializer())
                addDeserializer(M2TokenModel.Expiration::class.java, M2TokenExpirationDeserializer())
            }
        }

        val objectMapper: ObjectMapper by lazy {
            ObjectMapper().apply {
                configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS, true)

                // We want to explicitly ignore unknown properties
                configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

                // A JSON null for a primitive property fails instead of becoming 0 or false.
                configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, true)

                // Unknown enum names map to the enum's value marked as Jackson's default instead
                // of to null.
                configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, false)
                configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, true)

                registerModule(couponsAppModule)
                registerModule(KotlinModule())
            }
        }
    }
}
