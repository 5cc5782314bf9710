/*
 * Builds a debug screen with a single button that reads the JSON asset
 * abstractListDeserializerTest.json and deserializes it through the ValueStore into
 * AbstractListDeserializerTestModel. It logs each element, then checks the result against a fixed
 * expected shape. A match shows a green toast, and a mismatch shows a failure message.
 */
package com.obletix.ciapp.common.debug.model

import android.graphics.Color
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.debug.cells.DebugCell
import app.ui.components.ToolbarUIModel
import app.ui.text.ViewUtils
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.views.debug.BaseModuleDebugController
import data.store.ValueStore
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

class DeserializationTestDebugController : BaseModuleDebugController() {
    // Resolved lazily from the global Koin context
    val deserializer: ValueStore by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<ValueStore>() }

    /**
     * The toolbar and the item list are set on every attach, so the button list is rebuilt each
     * time.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)

        toolbar.bind(ToolbarUIModel(title = StringSource.String("Deserialization Tests")))

        items = (listOf(
                DebugCell.ButtonCell("Deserialization - List with Nested Lists", { _ ->
                    val inputStream = context!!.assets.open("abstractListDeserializerTest.json")
                    val json = inputStream.use { it.bufferedReader().readText() }
                    val deserializedJson = deserializer.read(json, AbstractListDeserializerTestModel::class.java)


                    // The elvis branch runs only when the model or its elements is null, because
                    // forEachIndexed itself returns Unit; it then logs the whole model.
                    deserializedJson?.elements?.forEachIndexed { i, element ->
                        QLog.logDebug("SERIALIZATION-TEST") { "element[$i]=$element" }
                    } ?: QLog.logDebug("SERIALIZATION-TEST") { "model=$deserializedJson" }

                    // A pass needs exactly three elements: the first has an empty nested list, the
                    // second has two nested entries with int 1 then 3, and the third has no nested
                    // list. A null model or null elements gives false, and the && short-circuit
                    // makes the !! calls run only after the size of 2 is confirmed.
                    val pass = deserializedJson?.elements?.let {
                        it.size == 3 &&

                                (it[0].requiredObj.nestedList?.size == 0) &&

                                (it[1].requiredObj.nestedList?.size == 2) &&
                                (it[1].requiredObj.nestedList!![0].int == 1) &&
                                (it[1].requiredObj.nestedList!![1].int == 3) &&
                                (it[2].requiredObj.nestedList == null)
                    } ?: false
                    if (pass) {
                        QLog.logDebug("SERIALIZATION-TEST") { "PASS" }
                        val toast = Toast.makeText(context!!, "Success", Toast.LENGTH_LONG)
                        toast.view.background.setTint(Color.rgb(75, 139, 59))
                        val textView = toast.view.findViewById<TextView>(android.R.id.message)
                        textView.setTextColor(Color.WHITE)
                        toast.show()
                    } else {
                        QLog.logInfo("SERIALIZATION-TEST") { "FAIL" }
                        ViewUtils.showText(this, StringSource.String("Failed - see Logcat for details"))
                    }
                }, null)
        ))
    }
}
