package com.calreren.sdk.box

/**
 * Concrete FormFieldBox2 with no added behaviour.
 */
class FormFieldBoxImpl(parameters: JGOBox.BoxParameters) : FormFieldBox2(parameters) {
}
