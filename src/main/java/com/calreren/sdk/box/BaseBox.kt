package com.calreren.sdk.box

/**
 * Adds nothing to JGOBox; used as a common base type for boxes such as PullBox.
 */
abstract class BaseBox(parameters: JGOBox.BoxParameters) : JGOBox(parameters)
