/*
 * Evaluates the built-in functions of the expression language. find maps a called name to an
 * entry, and call runs that entry on a positional argument array. Arguments are loosely typed, and
 * ValueOps and ValueConverter turn them into text, numbers, booleans or dates. itemsOf turns any
 * collection-like value into a sequence, so the collection functions share one path. comparison,
 * valueComparePredicate and fieldPredicate build the tests that CONTAINS, COUNT, ISMEMBEROF and
 * FILTER apply. List results go back as JSON arrays through toJsonArray.
 */
package com.calreren.sdk.parsers

import com.calreren.sdk.util.DateUtil
import com.calreren.sdk.util.ValueConverter
import com.calreren.sdk.valueops.ValueOps
import java.util.Locale
import org.json.simple.JSONObject

/**
 * The functions an expression calls as `this.<name>(...)`, e.g. `^this.concat("Hi ", scene.vars.name)`.
 * Names match case-insensitively. A call with missing arguments throws IllegalArgumentException.
 */
enum class JGOJsFunction {
    /** coerce(value, "number" | "boolean" | "string") */
    COERCE,
    /** contains(collection or text, value[, field]) */
    CONTAINS,
    /** count(collection[, field, op, value]) */
    COUNT,
    /** fetch(array, index) or fetch(object, key) */
    FETCH,
    /** formatDate(date, format[, timeZone]) */
    FORMATDATE,
    /** prettyDate(date, format[, timeZone]): "Today"/"Yesterday" or the formatted date */
    PRETTYDATE,
    /** formatNumber(number[, decimals]) */
    FORMATNUMBER,
    /** versionIsAtLeast(version, minimum), dotted numeric versions */
    VERSIONISATLEAST,
    /** isAfter(date, otherDate) */
    ISAFTER,
    /** isBefore(date, otherDate) */
    ISBEFORE,
    /** isMemberOf(value, collection) */
    ISMEMBEROF,
    /** stringReplace(text, target, replacement) */
    STRINGREPLACE,
    /** concat(value, ...) */
    CONCAT,
    /** filterRead(collection, read): items whose read state is the given one */
    FILTERREAD,
    /** filter(collection, field, op, value); op is a comparison or "startsWith"; field may be null */
    FILTER,
    /** split(text, separator) */
    SPLIT;

    companion object {
        enum class CoerceTarget {
            NUMBER,
            BOOLEAN,
            STRING
        }

        /**
         * A linear, case-insensitive scan over the entries. For example, "formatdate" finds
         * FORMATDATE, and an unknown name gives null.
         */
        @JvmStatic
        fun find(name: String): JGOJsFunction? = values().firstOrNull { it.name.equals(name, ignoreCase = true) }

        /**
         * Each branch reads its own arguments by position. arg throws for a required argument that
         * is missing or null, while getOrNull and textArg leave optional ones null.
         */
        @JvmStatic
        fun call(fn: JGOJsFunction, context: ParseContext, args: Array<Any?>): Any? {
            return when (fn) {
                COERCE -> {
                    // Because arg(args, 1) runs first, args has at least two entries by the time
                    // args[0] is read. The value itself may still be null. The target matches
                    // ignoring case, so "Number" selects NUMBER.
                    val target = CoerceTarget.values().firstOrNull {
                        it.name.equals(ValueOps.toText(arg(args, 1)), ignoreCase = true)
                    } ?: throw IllegalArgumentException("unknown coerce target: ${args.getOrNull(1)}")
                    val value = args[0]
                    when (target) {
                        CoerceTarget.NUMBER -> {
                            val d = ValueOps.toDouble(value)
                            // Whole, finite doubles become a Long: 3.0 gives 3, while 2.5 and NaN
                            // stay doubles.
                            if (!d.isNaN() && !d.isInfinite() && d == Math.floor(d)) d.toLong() else d
                        }
                        CoerceTarget.BOOLEAN -> ValueConverter.asBooleanOrFalse(value)
                        // A null value stays null instead of being turned into text.
                        CoerceTarget.STRING -> if (value == null) null else ValueOps.toText(value)
                    }
                }
                CONTAINS -> {
                    val source = arg(args, 0)
                    val value = arg(args, 1)
                    // A text source is a substring test on the value's text; for example,
                    // contains("hello", "ell") is true.
                    if (source is String) {
                        source.contains(ValueOps.toText(value))
                    } else {
                        val items = itemsOf(source)
                        // Any other source is tested with "==" against value. Argument 3 names the
                        // field to compare, and an empty or absent field compares the items
                        // themselves.
                        items.any(fieldPredicate(items, valueComparePredicate(value, "=="), fieldArg(args, 2)))
                    }
                }
                COUNT -> {
                    val items = itemsOf(args.getOrNull(0))
                    // With fewer than four arguments every item is counted, so count(items,
                    // "status") counts all of them. A null or missing collection counts 0.
                    if (args.size < 4) {
                        items.count()
                    } else {
                        // The field is argument 2, the operator argument 3 and the compared value
                        // argument 4.
                        items.count(fieldPredicate(items, comparison(ValueOps.toText(args[2]), arg(args, 3)), fieldArg(args, 1)))
                    }
                }
                // JSONObject is tested before Map so that JSON keys are looked up by their text.
                // Other maps use the raw argument as the key.
                FETCH -> when (val source = args.getOrNull(0)) {
                    is JSONObject -> source[ValueOps.toText(arg(args, 1))]
                    is Map<*, *> -> source[arg(args, 1)]
                    else -> {
                        val index = ValueOps.toLong(arg(args, 1))
                        // A negative index gives null. So does an index past the end, such as 5 in
                        // a three-item array, because elementAtOrNull returns null there.
                        if (index < 0) null else itemsOf(source).elementAtOrNull(index.toInt())
                    }
                }
                // The format and time zone are optional and reach DateUtil as null when absent.
                FORMATDATE -> DateUtil.format(date(args, 0), textArg(args, 1), textArg(args, 2))
                PRETTYDATE -> DateUtil.formatRelative(date(args, 0), textArg(args, 1), textArg(args, 2))
                FORMATNUMBER -> {
                    val number = ValueOps.toDouble(arg(args, 0))
                    // Decimals default to 0, and negative values clamp to 0. For example,
                    // formatNumber(3.14159, 2) gives "3.14". Locale.US fixes the decimal point as
                    // '.' whatever the device locale.
                    val decimals = if (args.size > 1) ValueOps.toLong(args[1]).toInt().coerceAtLeast(0) else 0
                    String.format(Locale.US, "%.${decimals}f", number)
                }
                VERSIONISATLEAST -> compareVersions(ValueOps.toText(arg(args, 0)), ValueOps.toText(arg(args, 1))) >= 0
                // If either date is missing or cannot be read, the result is false rather than an
                // error.
                ISAFTER -> date(args, 0)?.let { first -> date(args, 1)?.let { first.after(it) } } ?: false
                ISBEFORE -> date(args, 0)?.let { first -> date(args, 1)?.let { first.before(it) } } ?: false
                ISMEMBEROF -> {
                    val value = arg(args, 0)
                    // The argument order is the reverse of CONTAINS: the value comes first and the
                    // collection second, and there is no field argument.
                    itemsOf(args.getOrNull(1)).any(valueComparePredicate(value, "=="))
                }
                STRINGREPLACE -> ValueOps.toText(arg(args, 0))
                    .replace(ValueOps.toText(arg(args, 1)), if (args.size > 2) ValueOps.toText(args[2]) else "")
                // Null arguments add nothing, so concat("Hi ", null, "there") joins only the two
                // texts.
                CONCAT -> args.joinToString("") { if (it == null) "" else ValueOps.toText(it) }
                FILTERREAD -> itemsOf(args.getOrNull(0))
                    .filter(filterReadPredicate(ValueConverter.asBooleanOrFalse(arg(args, 1))))
                    .asIterable().toJsonArray()
                FILTER -> {
                    val items = itemsOf(args.getOrNull(0))
                    // The operator is required. The compared value may be absent, which sends it
                    // to comparison's null test.
                    val predicate = comparison(ValueOps.toText(arg(args, 2)), args.getOrNull(3))
                    items.filter(fieldPredicate(items, predicate, fieldArg(args, 1))).asIterable().toJsonArray()
                }
                SPLIT -> {
                    val text = ValueOps.toText(arg(args, 0))
                    // The separator is literal text, not a pattern. For example, "a,b" with ","
                    // gives ["a", "b"], and empty text gives one empty string.
                    text.split(ValueOps.toText(arg(args, 1))).asIterable().toJsonArray()
                }
            }
        }

        /**
         * Error messages count arguments from 1, so a missing index 1 is reported as "argument 2
         * is missing".
         */
        private fun arg(args: Array<Any?>, index: Int): Any {
            if (index >= args.size) throw IllegalArgumentException("argument ${index + 1} is missing")
            return args[index] ?: throw IllegalArgumentException("argument ${index + 1} is null")
        }

        private fun textArg(args: Array<Any?>, index: Int): String? = args.getOrNull(index)?.let { ValueOps.toText(it) }

        /**
         * An empty field name becomes null, which means the items themselves are compared.
         */
        private fun fieldArg(args: Array<Any?>, index: Int): String? = textArg(args, index)?.takeIf { it.isNotEmpty() }

        private fun date(args: Array<Any?>, index: Int) = ValueOps.toDate(args.getOrNull(index))

        /**
         * "startsWith" tests the text prefix, the equality operators compare values, the others order them
         */
        private fun comparison(op: String, value: Any?): (Any?) -> Boolean {
            // Against a null value, "==" and "===" match null inputs, and every other operator,
            // "<" included, matches non-null inputs. For example, "!=" with null keeps the
            // non-null ones.
            if (value == null) return { (it == null) == (op == "==" || op == "===") }
            return when (op) {
                "startsWith" -> startsWithPredicate(ValueOps.toText(value))
                "==", "!=", "===", "!==" -> valueComparePredicate(value, op)
                "<", ">", "<=", ">=" -> relationalPredicate(value, op)
                else -> throw IllegalArgumentException("unknown operator: $op")
            }
        }

        /**
         * The items of a JSON array (or its text), any other collection or Java array, or a map's values.
         * A single value is a sequence of itself, and null is empty.
         */
        private fun itemsOf(source: Any?): Sequence<Any?> = when (source) {
            null -> emptySequence()
            is String -> JsonParser.parseJsonArray(source)?.asSequence() ?: kotlin.sequences.sequenceOf(source as Any?)
            is Iterable<*> -> source.asSequence()
            is Map<*, *> -> source.values.asSequence()
            else -> if (source.javaClass.isArray) sequence { yieldArrayElements(source) } else kotlin.sequences.sequenceOf(source as Any?)
        }

        /**
         * Missing parts count as 0 and only the leading digits of each part are read. So "1.2"
         * equals "1.2.0", "2.10" is above "2.9", and "1.3-beta" compares as 1.3.
         */
        private fun compareVersions(version: String, minimum: String): Int {
            val a = version.trim().split('.')
            val b = minimum.trim().split('.')
            for (i in 0 until maxOf(a.size, b.size)) {
                val x = a.getOrNull(i)?.takeWhile { it.isDigit() }?.toLongOrNull() ?: 0L
                val y = b.getOrNull(i)?.takeWhile { it.isDigit() }?.toLongOrNull() ?: 0L
                if (x != y) return x.compareTo(y)
            }
            return 0
        }
    }
}
