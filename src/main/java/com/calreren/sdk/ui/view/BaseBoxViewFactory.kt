/*
 * Shared binding table for form field boxes shown in a FormEditText. Subclasses only supply
 * createView, while rendering and the mapping from attribute keys to view updates are inherited.
 * Related keys are grouped so that one update reads all the params it needs.
 */
package com.calreren.sdk.ui.view

import android.view.ViewGroup
import com.calreren.sdk.box.FormFieldBox
import com.calreren.sdk.box.params.JGONodeAttributeKey.*
import com.calreren.sdk.box.params.JGOTextUtils
import com.calreren.sdk.util.ColorUtils

abstract class BaseBoxViewFactory<BoxT : FormFieldBox> : ViewFactory<BoxT, FormEditText> {
    override fun createBoxView(box: BoxT, parentView: ViewGroup, index: Int): BoxViewBinding<*, *> =
        ViewFactory.ViewRenderer.render(this, box, parentView, index)

    override val bindings: NodeDefinition<BoxT, FormEditText> = createNodeDefinition {
        bindAttributes(
            BOX_FG_COLOR
        ) { view.setTextColor(ColorUtils.getBoxColor(box)) }

        bindAttributes(
            FORMFIELDBOX_CURRENTVALUE
        ) { view.updateText(box.getValue()) }

        // The capitalization, keyboard and password keys all feed one applyInputType call, which
        // takes the whole textParams.
        bindAttributes(
            FORMFIELDBOX_TEXT_CAPITALIZATION,
            FORMFIELDBOX_TEXT_KEYBOARD,
            FORMFIELDBOX_TEXT_ISPASSWORD
        ) { view.applyInputType(box.textParams) }

        bindAttributes(
            FORMFIELDBOX_TEXT_PLACEHOLDER,
            FORMFIELDBOX_TEXT_PLACEHOLDER_COLOR
        ) { view.applyHintStyle(box.textParams) }

        bindAttributes(
            FORMFIELDBOX_VALIDATORS,
            FORMFIELDBOX_VALIDATOR_MAXLENGTH,
            FORMFIELDBOX_VALIDATOR_MINLENGTH,
            FORMFIELDBOX_VALIDATOR_ALLOWEDCHARS,
        ) {
            view.setValidationPatterns(box.validator)
        }


        // Any font key reapplies all four font settings from textFontParams at once.
        bindAttributes(
            FONT_FAMILY,
            FONT_SIZE,
            FONT_STYLE,
            FONT_WEIGHT
        ) {
            JGOTextUtils.applyFont(view, box.textFontParams)
        }
    }
}
