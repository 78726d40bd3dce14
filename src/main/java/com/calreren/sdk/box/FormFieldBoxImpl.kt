package com.calreren.sdk.box

/**
 * Concrete BaseFormFieldBox with no added behaviour.
 */
class FormFieldBoxImpl(parameters: JGOBox.BoxParameters) : BaseFormFieldBox(parameters) {
}
