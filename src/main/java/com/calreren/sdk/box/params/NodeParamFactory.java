/*
 * Declares one callback that builds a TypedParam for a node from a box parameter expression.
 */
package com.calreren.sdk.box.params;

import com.calreren.sdk.box.JGONode;

public interface NodeParamFactory {
    TypedParam create(JGONode node, BoxParamExpression expression);
}
