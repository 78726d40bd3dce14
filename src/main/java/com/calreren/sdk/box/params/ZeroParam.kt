/*
 * A typed param whose parse returns 0 every time, while it reports the type of the wrapped
 * expression.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.parsers.ParseContext

internal class ZeroParam(private val wrapped: BoxParamExpression) : TypedParam {
    override fun parse(attr: JGONodeAttribute, context: ParseContext) = 0
    override fun getType(): JGOExpressionType = wrapped.type
}
