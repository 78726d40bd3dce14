/*
 * Form field box that adds nothing of its own to FormFieldBox.
 */
package com.calreren.sdk.box

class EditTextBox(parameters: JGOBox.BoxParameters) : FormFieldBox(parameters)
