package com.obletix.ciapp.common.debug.model

import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * The shape of assets/abstractListDeserializerTest.json, which DeserializationTestDebugController
 * reads: two levels of lists whose failing elements AbstractListDeserializer skips.
 */
data class AbstractListDeserializerTestModel(
    @JsonDeserialize(using = ElementBindingListDeserializer::class) val elements: List<Element>?
) {
    data class Element(val id: String, val requiredObj: RequiredObj)

    data class RequiredObj(
        @JsonDeserialize(using = NestedObjBindingListDeserializer::class) val nestedList: List<NestedObj>?
    )

    data class NestedObj(val str: String, val int: Int)
}
