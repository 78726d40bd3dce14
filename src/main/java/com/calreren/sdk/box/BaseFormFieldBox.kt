/*
 * Base box for a form field. It reads the form id, field id, default value and rollback value from
 * the box JSON, and keeps a current value that the JSON never supplies. A read of the value falls
 * through current, rollback, then default, each turned into a String by ValueConverter;
 * getStoredValue instead returns only the current attribute's own value. While alive, the field is
 * listed in the scene's form manager for its form id: the init block adds it, and destroy removes
 * it before the base teardown.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGONodeAttributeKey.FORMFIELDBOX_CURRENTVALUE
import com.calreren.sdk.box.params.JGONodeAttributeKey.FORMFIELDBOX_DEFAULTVALUE
import com.calreren.sdk.box.params.JGONodeAttributeKey.FORMFIELDBOX_FORMFIELDID
import com.calreren.sdk.box.params.JGONodeAttributeKey.FORMFIELDBOX_FORMID
import com.calreren.sdk.box.params.JGONodeAttributeKey.FORMFIELDBOX_ROLLBACKVALUE
import com.calreren.sdk.box.params.ParamValueReader
import com.calreren.sdk.parsers.ParseContext
import com.calreren.sdk.ui.view.FormEditText
import com.calreren.sdk.util.ValueConverter

/**
 * Registers with its form manager at construction and unregisters on destroy; both steps need a
 * non-empty form id and field id.
 */
abstract class BaseFormFieldBox(parameters: JGOBox.BoxParameters) : JGOBox(parameters) {
    private val formIdAttribute = JGONodeAttribute.createAttributeFromJson(this, FORMFIELDBOX_FORMID, parameters.json)
    private val formFieldIdAttribute = JGONodeAttribute.createAttributeFromJson(this, FORMFIELDBOX_FORMFIELDID, parameters.json)
    private val defaultValueAttribute = JGONodeAttribute.createAttributeFromJson(this, FORMFIELDBOX_DEFAULTVALUE, parameters.json)
    private val rollbackValueAttribute = JGONodeAttribute.createAttributeFromJson(this, FORMFIELDBOX_ROLLBACKVALUE, parameters.json)
    /**
     * Created without JSON, so this value is set only through setAttributeValue, setCurrentValue
     * or setCurrentValueSilently.
     */
    private val currentValueAttribute = JGONodeAttribute.createAttribute(this, FORMFIELDBOX_CURRENTVALUE)
    /**
     * The five attributes must stay declared above this block, because Kotlin runs property
     * initializers and init blocks in source order; moving init above them would read
     * formIdAttribute before it is set.
     */
    init {
        var formId = ValueConverter.asString(formIdAttribute.value)
        var formFieldId = ValueConverter.asString(formFieldIdAttribute.value)

        // A field missing either id is never added to a form manager, so destroy has nothing to
        // remove for it.
        if (!formId.isNullOrEmpty() && !formFieldId.isNullOrEmpty()) {
            // Creates the form manager for this form id if none exists yet, so the first field of
            // a form sets it up.
            scene.dataStore.getOrCreateForm(formId).addField(this)
        }
    }

    /**
     * The five form keys are stored here through assignValue, and every other key goes to the
     * parent box, so a subclass overriding this must call super to keep them handled.
     */
    override fun setAttributeValue(attrKey: JGONodeAttributeKey, value: Any?) {
        when (attrKey) {
            FORMFIELDBOX_CURRENTVALUE -> currentValueAttribute.assignValue(value)
            FORMFIELDBOX_DEFAULTVALUE -> defaultValueAttribute.assignValue(value)
            FORMFIELDBOX_FORMFIELDID -> formFieldIdAttribute.assignValue(value)
            FORMFIELDBOX_FORMID -> formIdAttribute.assignValue(value)
            FORMFIELDBOX_ROLLBACKVALUE -> rollbackValueAttribute.assignValue(value)
            else -> super.setAttributeValue(attrKey, value)
        }
    }

    /**
     * Resolves with ParseContext.EMPTY, so the attributes are read without any surrounding parse
     * context. Example: current null, rollback null and default "a" gives "a".
     */
    fun getValue(): String? = resolveCurrentValue(ParseContext.EMPTY)

    // Falls back to the rollback value, then to the default value
    fun resolveCurrentValue(context: ParseContext): String? {
        return ValueConverter.asString(currentValueAttribute.read(context))
            ?: resolveRollbackValue(context)
    }

    /**
     * Internal, so only code in the same module can reach the rollback step directly. It gives
     * null only when both rollback and default convert to null.
     */
    internal fun resolveRollbackValue(context: ParseContext): String? =
        ValueConverter.asString(rollbackValueAttribute.read(context)) ?: getDefaultValue(context)

    fun getDefaultValue(context: ParseContext): String? {
        return ValueConverter.asString(defaultValueAttribute.read(context))
    }

    override fun findAttribute(attrKey: JGONodeAttributeKey): ParamValueReader? {
        return when (attrKey) {
            // Reads of the current value go through a FormFieldDataProvider rather than the stored
            // attribute, so readers may not see what setAttributeValue stored.
            FORMFIELDBOX_CURRENTVALUE -> FormFieldDataProvider(this)
            FORMFIELDBOX_DEFAULTVALUE -> defaultValueAttribute
            FORMFIELDBOX_FORMFIELDID -> formFieldIdAttribute
            FORMFIELDBOX_FORMID -> formIdAttribute
            // Reads of the rollback value likewise go through a FormFieldValueProvider, not
            // rollbackValueAttribute directly.
            FORMFIELDBOX_ROLLBACKVALUE -> FormFieldValueProvider(this)
            else -> super.findAttribute(attrKey)
        }
    }

    fun setCurrentValue(value: String?) {
        currentValueAttribute.setValue(value)
    }

    /**
     * Stores the value like setCurrentValue but through setValueWithoutNotify, so it skips the
     * notification that assigning value sends.
     */
    fun setCurrentValueSilently(value: String?) {
        currentValueAttribute.setValueWithoutNotify(value)
    }

    override fun destroy() {
        // Guards against a second destroy removing the field twice or calling super.destroy again.
        if (isDestroyed) return

        // The ids are read again at destroy time, so ids changed through setAttributeValue since
        // construction decide which manager is looked up.
        var formId = ValueConverter.asString(formIdAttribute.value)
        var formFieldId = ValueConverter.asString(formFieldIdAttribute.value)

        if (!formId.isNullOrEmpty() && !formFieldId.isNullOrEmpty()) {
            val formManager = scene.dataStore.getForm(formId)
            // Uses getFormManager rather than getOrCreate so destroy never creates a manager just
            // to remove from it.
            formManager?.removeField(this)
        }

        super.destroy()
    }

    /**
     * Reads the current attribute's stored value directly, so unlike getValue it never falls back
     * to the rollback or default value.
     */
    fun getStoredValue(): String? {
        return ValueConverter.asString(currentValueAttribute.value)
    }

    fun getFormId(): String? {
        return ValueConverter.asString(formIdAttribute.value)
    }

    // Only a visible form text view is checked; anything else counts as valid
    fun isValid(): Boolean {
        // A destroyed field reports false, unlike the hidden or non-text cases which report true.
        if (isDestroyed) return false
        val view = view
        // Example: a hidden FormEditText gives true without checking its patterns, while a visible
        // one gives the result of matchesPatterns().
        return if (view == null || !isVisible || view !is FormEditText) true else view.matchesPatterns()
    }

    fun getFormFieldId(): String? {
        return ValueConverter.asString(formFieldIdAttribute.value)
    }
}
