/*
 * Binds the shared list deserializer to Element, passing the string "id".
 */
package com.obletix.ciapp.common.debug.model

import com.obletix.ciapp.common.json.jackson.AbstractListDeserializer

class ElementBindingListDeserializer : AbstractListDeserializer<AbstractListDeserializerTestModel.Element>(AbstractListDeserializerTestModel.Element::class.java, "id")
