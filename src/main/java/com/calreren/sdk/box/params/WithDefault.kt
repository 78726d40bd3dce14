/*
 * Wraps any reader in a DefaultValueParam, so NaN results become the given Double.
 */
package com.calreren.sdk.box.params

internal fun ParamValueReader.withDefault(defaultValue: Double): ParamValueReader = DefaultValueParam(this, defaultValue)
