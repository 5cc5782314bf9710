/*
 * Binds the shared list deserializer to NestedObj, passing the string "str".
 */
package com.obletix.ciapp.common.debug.model

import com.obletix.ciapp.common.json.jackson.AbstractListDeserializer

class NestedObjBindingListDeserializer : AbstractListDeserializer<AbstractListDeserializerTestModel.NestedObj>(AbstractListDeserializerTestModel.NestedObj::class.java, "str")
