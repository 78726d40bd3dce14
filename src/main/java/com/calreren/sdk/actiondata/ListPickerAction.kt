/*
 * Shows a list-picker dialog built from an options array and writes the user's choice back into
 * boxes through queued SetLayerPropertyAction items. execute builds parallel label and value lists
 * and looks up the current label to preselect. It then hands the dialog an ItemChoiceListener that
 * holds this action, the options and the context. dispatchSelection and dispatchValue are the
 * public entry points that enqueue the writes.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.loading.DialogRequest
import com.calreren.sdk.parsers.PathResolver
import com.calreren.sdk.util.ValueConverter

class ListPickerAction(private val params: ADParameters) : ActionData(params) {
    class ListOptions(val labels: List<String>, val values: List<String>)

    companion object {
        private val TAG = ListPickerAction::class.java.simpleName
    }

    override fun equals(other: Any?) = other is ListPickerAction && params == other.params && super.equals(other)

    fun getContentId() = params.getStringAt(7)

    override val typeName get() = "LIST_PICKER"

    /**
     * Parameter slots: 0 holds the options, 1 and 2 the box and key read for preselection, 3 and 4
     * the box and key that receive the selection, 5 and 6 the optional value target, and 7 the
     * content id. The lookup and change slots fall back to the action's own box and the key
     * "text".
     */
    private fun lookupBox(): JGOBox = params.getBoxAt(1) ?: params.box
    private fun lookupKey(): String = params.getStringAt(2, "text") ?: "text"

    private fun valueBox(): JGOBox? = params.getBoxAt(5)
    private fun valueKey(): String? = params.getStringAt(6)

    private fun changeBox(): JGOBox = params.getBoxAt(3) ?: params.box
    private fun changeKey(): String = params.getStringAt(4, "text") ?: "text"

    /**
     * Labels and values stay index-aligned. A string gives the same label and value, an empty
     * array gives two empty strings, a one-element array repeats its element, and ["Yes", "y"]
     * gives label Yes with value y. Nulls, arrays longer than two and other items are skipped.
     */
    private fun buildOptions(): ListOptions {
        val labels = params.getArray(0)
        val labelList = ArrayList<String>()
        val valueList = ArrayList<String>()
        if (labels != null) {
            for (i in 0 until labels.size) {
                val item = labels[i]
                if (item != null) {
                    // Allow the label/value to be an array of 2 elements
                    val rawArray = ValueConverter.asJsonArray(item)
                    if (rawArray != null) {
                        when {
                            rawArray.size == 0 -> {
                                labelList.add("")
                                valueList.add("")
                            }
                            rawArray.size == 1 -> {
                                val value = ValueConverter.asString(rawArray[0]) ?: ""
                                labelList.add(value)
                                valueList.add(value)
                            }
                            rawArray.size == 2 -> {
                                val label = ValueConverter.asString(rawArray[0]) ?: ""
                                val value = ValueConverter.asString(rawArray[1]) ?: ""
                                labelList.add(label)
                                valueList.add(value)
                            }
                        }
                    } else if (item is String) {
                        labelList.add(item)
                        valueList.add(item)
                    }
                }
            }
        }
        return ListOptions(labelList, valueList)
    }

    override fun execute(context: ActionContext) {
        val options = buildOptions()
        // With no usable options, no dialog is shown and the action completes right away.
        if (options.labels.size <= 0) {
            context.actionQueue.complete(this)
            return
        }
        val currentSelection = ValueConverter.asString(PathResolver.resolveAttribute(
                lookupBox(),
                lookupKey()))
        // The match is against labels, not values, and takes the first equal label; it is -1 when
        // the attribute is null or not among the labels.
        val selectedIndex = if (currentSelection != null) options.labels.indexOf(currentSelection) else -1

        val listener = ItemChoiceListener(this, options, context)
        // No complete call is made for this action on this path.
        context.dialogs.enqueue(DialogRequest.ListPicker(
                options.labels,
                selectedIndex,
                getContentId(),
                listener))
    }

    fun dispatchSelection(selection: String, context: ActionContext) {
        val changeBox = changeBox()
        val key = changeKey()
        context.actionQueue.enqueue(SetLayerPropertyAction(
                params.box,
                changeBox,
                key,
                selection))
    }

    fun dispatchValue(value: String, context: ActionContext) {
        val valueBox = valueBox()
        val valueKey = valueKey()
        // Nothing is written unless both value slots are set.
        if (valueBox != null && valueKey != null) {
            context.actionQueue.enqueue(SetLayerPropertyAction(params.box, valueBox, valueKey, value))
        }
    }
}
