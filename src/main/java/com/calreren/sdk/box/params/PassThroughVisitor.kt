/*
 * Implements NodeParamFactory by handing back the given expression unchanged and ignoring the
 * node.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGONode

object PassThroughVisitor : NodeParamFactory {
    override fun create(node: JGONode?, expression: BoxParamExpression): BoxParamExpression {
        return expression
    }
}
