/*
 * Builds a debug screen that lists configuration keys by walking the sealed subclasses of a key
 * class. Each sealed subclass becomes a button that opens a new instance of this controller for
 * that subclass, so the key tree is browsed one level per screen. Each leaf object shows its
 * current value as read through ConfigReader. Boolean values appear as switches that write back
 * through ConfigWriter, and other values appear as read-only text.
 */
package com.obletix.ciapp.debug.views

import android.view.View
import android.widget.Toast
import com.obletix.ciapp.common.StringSource
import app.config.keys.ConfigKey
import com.obletix.ciapp.common.extensions.lazyInject
import app.config.keys.ConfigReader
import app.config.keys.ConfigWriter
import app.debug.cells.DebugCell
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.common.views.debug.BaseDebugController
import app.ui.components.ToolbarUIModel
import kotlin.reflect.KClass

/**
 * Defaults to the root ConfigKey class; nested screens pass the sealed subclass they were opened
 * for.
 */
class AppConfigDebugController(
    private val inputClass: KClass<*> = ConfigKey::class
) : BaseDebugController() {

    /**
     * Resolved on first access through the configuration getter, which unwraps the lazy value each
     * time.
     */
    private val configStoreLazy = lazyInject<ConfigReader>()

    private val configuration: ConfigReader
        get() = configStoreLazy.value

    private val configEditorLazy = lazyInject<ConfigWriter>()

    /**
     * The cell list is rebuilt on every attach, so values written elsewhere show up when the
     * screen is attached again. For the root class the title reads "Debug AppConfig - ConfigKey".
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        // setup toolbar
        toolbar.bind(ToolbarUIModel(
            title = StringSource.String("Debug AppConfig - " + inputClass.simpleName)
        ))

        // Only the screen for the root class gets the reset button, so it appears once, at the top
        // of the hierarchy.
        val clearCell = if (inputClass == ConfigKey::class) {
            listOf(
                DebugCell.ButtonCell(
                    title = "Reset all overridden values",
                    onClick = {
                        configEditorLazy.value.clear()
                        Toast.makeText(context!!, "AppConfig overridden values cleared", Toast.LENGTH_SHORT).show()
                    },
                    iconDrawable = createIconDrawable('\uf1f8')
                )
            )
        } else {
            emptyList()
        }

        // setup data
        val sealedSubclasses = inputClass.sealedSubclasses
        // Cells follow the order returned by sealedSubclasses.
        val items = sealedSubclasses.map { sealedClass ->
            if (sealedClass.isSealed) {
                // A sealed subclass is an inner node of the tree, so tapping it pushes a screen
                // listing that subclass's own subclasses.
                DebugCell.ButtonCell(
                    title = sealedClass.simpleName!!,
                    onClick = {
                        router.pushController(AppConfigDebugController(sealedClass))
                    }
                )
            } else {
                // objectInstance of a non-sealed subclass is its object declaration
                val currentConfig = sealedClass.objectInstance as ConfigKey
                // The ArrayList checks below read the key again, while the scalar branch uses this
                // value.
                val value = configuration.read<Any?>(currentConfig)

                // Any ArrayList result is caught by the first list branch and shown through
                // toString; for example, a list holding 1 and 2 shows "[1, 2]". The cast there
                // does not check element types at runtime.
                @Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST")
                val cell = when (configuration.read<Any?>(currentConfig)) {
                    is ArrayList<*> -> DebugCell.ValueCell(
                        title = sealedClass.simpleName!!,
                        value = (configuration.read<Any?>(currentConfig) as ArrayList<Int>).toString()
                    )
                    else -> when (configuration.read<Any?>(currentConfig)) {
                        is ArrayList<*> -> DebugCell.ValueCell(
                            title = sealedClass.simpleName!!,
                            value = (configuration.read<Any?>(currentConfig) as ArrayList<Boolean>).toString()
                        )
                        else -> when (configuration.read<Any?>(currentConfig)) {
                            is ArrayList<*> -> DebugCell.ValueCell(
                                title = sealedClass.simpleName!!,
                                value = (configuration.read<Any?>(currentConfig) as ArrayList<Double>).toString()
                            )
                            else -> when (configuration.read<Any?>(currentConfig)) {
                                is ArrayList<*> -> DebugCell.ValueCell(
                                    title = sealedClass.simpleName!!,
                                    value = (configuration.read<Any?>(currentConfig) as ArrayList<String>).toString()
                                )
                                else -> {
                                    // A Boolean value becomes a switch whose change writes
                                    // isChecked back under the same key. Double, Int and any other
                                    // value, including null, are shown through toString, so null
                                    // appears as "null".
                                    when (value) {
                                        is Double -> DebugCell.ValueCell(
                                            title = sealedClass.simpleName!!,
                                            value = value.toString()
                                        )

                                        is Int -> DebugCell.ValueCell(
                                            title = sealedClass.simpleName!!,
                                            value = value.toString()
                                        )

                                        is Boolean -> DebugCell.SwitchCell(
                                            title = sealedClass.simpleName!!,
                                            checked = value,
                                            onChanged = { _, isChecked ->
                                                configEditorLazy.value.write(currentConfig, isChecked)
                                            }
                                        )
                                        else -> DebugCell.ValueCell(
                                            title = sealedClass.simpleName!!,
                                            value = value.toString()
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                cell
            }
        }
        // The reset button, when present, comes before the key cells.
        this.items = clearCell + items
    }

}
