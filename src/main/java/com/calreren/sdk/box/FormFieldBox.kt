/*
 * Routes attribute reads and writes for a form field by key. Font, form-text and validator keys go
 * to their own parameter objects, which are built from the box JSON. The edit-text height and
 * focused keys go to attributes held here, and every other key goes to BaseFormFieldBox. The
 * edit-text height is measured on demand from the box's bounds height through the scene's text
 * utilities and stored back, so later reads reuse it. After destruction, writes are ignored and
 * the height reads as 0.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.ConstantParam
import com.calreren.sdk.box.params.FormFieldValidator
import com.calreren.sdk.box.params.JGOFontParams
import com.calreren.sdk.box.params.JGOFormTextParams
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.ParamValueReader
import com.calreren.sdk.util.NumberUtils
import com.calreren.sdk.util.ValueConverter

open class FormFieldBox(parameters: JGOBox.BoxParameters) : BaseFormFieldBox(parameters) {
    private val formTextParams = JGOFormTextParams(this, parameters.json)
    private val fontParams: JGOFontParams = JGOFontParams(this, parameters.json)
    private val inputParams = FormFieldValidator(this, parameters.json)
    /**
     * Starts as false. It is readable through findAttribute and focusedState, but
     * setAttributeValue has no branch for its key, so a write with that key goes to the
     * superclass.
     */
    private val focusedAttribute = JGONodeAttribute.createAttribute(
        this,
        JGONodeAttributeKey.FORMFIELDBOX_FOCUSED,
        false
    )
    private val editTextHeight = JGONodeAttribute.createAttribute(
        this,
        JGONodeAttributeKey.FORMFIELDBOX_EDITTEXT_HEIGHT
    )

    /**
     * The category checks run before the exact-key cases and the first match wins, so a key that
     * falls in a category never reaches the later branches.
     */
    override fun findAttribute(key: JGONodeAttributeKey): ParamValueReader? {
        return when {
            JGONodeAttributeKey.isFontAttribute(key) -> fontParams.getAttribute(key)
            JGONodeAttributeKey.isFormTextAttribute(key) -> formTextParams.getAttribute(key)
            JGONodeAttributeKey.isValidatorAttribute(key) -> inputParams.getAttribute(key)
            // Returns a constant snapshot, so the lookup itself may trigger the measurement in
            // editTextHeightValue.
            key == JGONodeAttributeKey.FORMFIELDBOX_EDITTEXT_HEIGHT -> ConstantParam(editTextHeightValue)
            key == JGONodeAttributeKey.FORMFIELDBOX_FOCUSED -> focusedAttribute
            else -> super.findAttribute(key)
        }
    }

    override fun setAttributeValue(key: JGONodeAttributeKey, v: Any?) {
        if (isDestroyed) {
            return
        }
        when {
            JGONodeAttributeKey.isFontAttribute(key) -> fontParams.setAttribute(key, v)
            JGONodeAttributeKey.isFormTextAttribute(key) -> formTextParams.setAttribute(key, v)
            JGONodeAttributeKey.isValidatorAttribute(key) -> inputParams.setAttribute(key, v)
            key == JGONodeAttributeKey.FORMFIELDBOX_EDITTEXT_HEIGHT -> editTextHeight.assignValue(v)
            else -> super.setAttributeValue(key, v)
        }
    }

    val focusedState get() = focusedAttribute

    val textFontParams get() = fontParams

    val textParams get() = formTextParams

    // Lazily estimates and caches the edit text height from the box's height
    val editTextHeightValue: Int
        get() {
            if (isDestroyed) {
                return 0
            }

            val valueSet = NumberUtils.isValidDimension(
                ValueConverter.asInt(
                    editTextHeight.value
                )
            )

            if (!valueSet) {
                val boundProvider = bounds.height
                val styleProvider = boundProvider.intValue

                if (NumberUtils.isValidDimension(styleProvider)) {
                    val etHeight = scene.sceneLoader.textUtils.measureEditTextHeight(this, styleProvider)
                    // An invalid measurement is not stored, so the next read tries the measurement
                    // again.
                    if (NumberUtils.isValidDimension(etHeight)) {
                        editTextHeight.setValue(etHeight)
                    }
                }
            }
            return ValueConverter.asInt(editTextHeight.value)
        }

    val validator get() = inputParams
}
