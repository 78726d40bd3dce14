/*
 * A typed parameter parses its value from a parse context on behalf of an owning node attribute.
 * It also reports an expression type, which falls back to OTHER through Defaults unless an
 * implementation overrides getType.
 */
package com.calreren.sdk.box.params;

import com.calreren.sdk.parsers.ParseContext;

public interface TypedParam {
    Object parse(JGONodeAttribute owner, ParseContext context);
    default JGOExpressionType getType() {
        return Defaults.defaultType(this);
    }

    final class Defaults {
        public static JGOExpressionType defaultType(TypedParam typedParam) {
            return JGOExpressionType.OTHER;
        }
    }
}
