/*
 * Form field box that adds nothing to FormFieldBox and only passes its parameters on.
 */
package com.calreren.sdk.box

class DefaultBox(parameters: JGOBox.BoxParameters) : FormFieldBox(parameters)
