/*
 * Describes how a TextBox is shown in a StyledTextView by linking groups of node attribute keys to
 * the view updates each group needs. The handler table is built once and returned by bindings, and
 * createView makes a new view for it. Several font-related groups call applyLineSpacing again
 * after their own change. TEXTBOX_MARKUP_SUPPORT is listed under two bindings, the text binding
 * and the decoration binding.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import com.calreren.sdk.box.TextBox
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGOTextUtils
import com.calreren.sdk.util.ColorUtils

internal object TextBoxViewFactory : ViewFactory<TextBox, StyledTextView> {
    private val attributeHandlers =
        createNodeDefinition<TextBox, StyledTextView> {
            bindAttributes(JGONodeAttributeKey.BOX_FG_COLOR) {
                view.setTextColor(ColorUtils.getBoxColor(box))
            }
            bindAttributes(
                JGONodeAttributeKey.FONT_FAMILY,
                JGONodeAttributeKey.FONT_SIZE,
                JGONodeAttributeKey.FONT_STYLE,
                JGONodeAttributeKey.FONT_WEIGHT,
            ) {
                // Line spacing is reapplied right after the font, in the same step, so spacing is
                // set again whenever font family, size, style or weight changes.
                JGOTextUtils.applyFont(view, box.textFontParams)
                JGOTextUtils.applyLineSpacing(view, box)
            }
            bindAttributes(JGONodeAttributeKey.FONT_VARIANT) {
                // A font variant change is also followed by applyLineSpacing, in the same way as
                // the other font attributes.
                view.applyFontVariant(box)
                JGOTextUtils.applyLineSpacing(view, box)
            }
            bindAttributes(
                JGONodeAttributeKey.TEXTBOX_TEXT,
                JGONodeAttributeKey.TEXTBOX_MARKUP_SUPPORT,
                JGONodeAttributeKey.TEXTBOX_TEXT_MAXLENGTH,
                JGONodeAttributeKey.TEXTBOX_TEXT_TRANSFORM,
            ) {
                // Text, markup support, maximum length and text transform all go through the same
                // applyTextBox call, so a change to any one of them reapplies all four.
                view.applyTextBox(box)
            }
            bindAttributes(JGONodeAttributeKey.TEXTBOX_LETTER_SPACING) {
                JGOTextUtils.applyLetterSpacing(view, box)
            }
            bindAttributes(JGONodeAttributeKey.TEXTBOX_LINE_HEIGHT) {
                JGOTextUtils.applyLineSpacing(view, box)
            }
            bindAttributes(JGONodeAttributeKey.TEXTBOX_TEXT_ALIGN) {
                view.applyTextAlign(box)
            }
            bindAttributes(
                JGONodeAttributeKey.TEXTBOX_TEXT_DECORATION,
                JGONodeAttributeKey.TEXTBOX_MARKUP_SUPPORT,
            ) {
                view.applyTextDecoration(box)
            }
        }

    /**
     * Returns the same table each time, so callers share the handlers built when the object was
     * set up.
     */
    override val bindings: NodeDefinition<TextBox, StyledTextView>
        get() = attributeHandlers

    override fun createView(context: Context): StyledTextView = StyledTextView(context)
}
