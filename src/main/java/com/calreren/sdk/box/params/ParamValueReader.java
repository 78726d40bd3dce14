/*
 * Declares one callback that reads a value of any type out of a parse context.
 */
package com.calreren.sdk.box.params;

import com.calreren.sdk.parsers.ParseContext;

public interface ParamValueReader {
    Object read(ParseContext context);
}
