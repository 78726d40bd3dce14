/*
 * Evaluates a parsed expression tree node by node into plain Kotlin values, then coerces the
 * result to the attribute type the caller asks for. `evaluate` is the entry point. It calls
 * `visit`, then `convert`, and each `visitX` override returns the value of its node. Identifiers
 * and dotted paths become strings while nested inside a member-dot chain, tracked by the shared
 * `depth` counter. Only at the outermost level are they resolved against `context.topBox()`
 * through `PathResolver`. That string form is also how `Math.*` callees reach `visitFunctionCall`.
 * Failures go through `handleError`, which either throws or reports and yields null, depending on
 * `throwOnError`.
 */
package com.calreren.sdk.valueops

import com.calreren.sdk.box.JGOVariable
import com.calreren.sdk.box.params.JGONodeAttributeValueType
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.parsers.JGOJsFunction
import com.calreren.sdk.parsers.ParseContext
import com.calreren.sdk.parsers.PathResolver
import com.calreren.sdk.util.SdkLog
import org.antlr.v4.runtime.tree.ParseTree
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToLong

/**
 * The `throwOnError` flag decides, for every `handleError` call, whether an error is rethrown to
 * the caller or reported and turned into a null result.
 */
class ExpressionEvaluator(
        private val context: ParseContext,
        private val throwOnError: Boolean
) : GrammarBaseVisitor<Any?>() {

    /**
     * A null tree gives null without conversion. An UnsupportedOperationException from any
     * visitor, such as bit operators or an unknown Math function, is wrapped with the expression
     * text and sent to `handleError`, and `convert` is skipped on that path. Other exception types
     * propagate unchanged.
     */
    fun evaluate(tree: ParseTree?, expectedValueType: JGONodeAttributeValueType): Any? {
        if (tree == null) return null

        try {
            val res = visit(tree)
            return convert(expectedValueType, res)
        } catch (e: UnsupportedOperationException) {
            return handleError(RuntimeException(
                "Couldn't evaluate {{ ${tree.text} }}: ${e.message}", e))
        }
    }

    // Nesting depth of member-dot expressions; paths are only resolved at the outermost level
    private var depth = 0

    /**
     * Arguments are evaluated left to right, each exactly once. Values are tracked as Long until
     * the first Double appears, and from then on everything is compared as double. Example: [3,
     * 2.5, 7] keeps maxLong 3, switches on 2.5 with maxDouble 3.0, then takes 7.0, so the result
     * is Double 7.0. An empty list returns Long.MIN_VALUE. Only Double triggers the switch; Float
     * values take the Long path.
     */
    private fun maxOf(list: List<GrammarParser.SingleExpressionContext>): Number {
        var maxLong = Long.MIN_VALUE
        var maxDouble = Double.NEGATIVE_INFINITY
        var switchToDouble = false
        for (it in list) {
            val value = visit(it)
            if (value is Double || switchToDouble) {
                if (!switchToDouble) {
                    // The running long maximum is carried over only if some long was already seen.
                    // Otherwise maxDouble stays at negative infinity, so the first double always
                    // wins.
                    if (maxLong > Long.MIN_VALUE)  {
                        maxDouble = maxLong.toDouble()
                    }
                    switchToDouble = true
                }
                val doubleValue = ValueOps.toDouble(value)
                if (doubleValue > maxDouble) {
                    maxDouble = doubleValue
                }
            } else {
                val longValue = ValueOps.toLong(value)
                if (longValue > maxLong) {
                    maxLong = longValue
                }
            }
        }
        // Once any Double argument appeared, the result is a Double even when the maximum came
        // from a long argument.
        return if (switchToDouble) maxDouble else maxLong
    }

    /**
     * Mirrors `maxOf` with the opposite comparison. Example: [5, 1.5] switches on 1.5 with
     * minDouble 5.0 and returns Double 1.5. An empty list returns Long.MAX_VALUE.
     */
    private fun minOf(list: List<GrammarParser.SingleExpressionContext>): Number {
        var minLong = Long.MAX_VALUE
        var minDouble = Double.POSITIVE_INFINITY
        var switchToDouble = false
        for (it in list) {
            val value = visit(it)
            if (value is Double || switchToDouble) {
                if (!switchToDouble) {
                    if (minLong < Long.MAX_VALUE)  {
                        minDouble = minLong.toDouble()
                    }
                    switchToDouble = true
                }
                val doubleValue = ValueOps.toDouble(value)
                if (doubleValue < minDouble) {
                    minDouble = doubleValue
                }
            } else {
                val longValue = ValueOps.toLong(value)
                if (longValue < minLong) {
                    minLong = longValue
                }
            }
        }
        return if (switchToDouble) minDouble else minLong
    }

    /**
     * Only the first argument is used, and extra ones are ignored. Kotlin's `roundToLong` rounds
     * ties toward positive infinity, so 2.5 gives 3 and -2.5 gives -2. No arguments or a NaN value
     * yield NaN.
     */
    private fun roundOf(list: List<GrammarParser.SingleExpressionContext>): Number {
        if (list.isEmpty()) {
            return Double.NaN
        }

        val value = ValueOps.toDouble(visit(list[0]))
        return if (value.isNaN()) Double.NaN else value.roundToLong()
    }

    /**
     * Only the first argument is used, and the floor is returned as an Int: -1.5 gives -2 and 2.9
     * gives 2. Kotlin's `toInt` clamps values outside the Int range to its bounds.
     */
    private fun floorOf(list: List<GrammarParser.SingleExpressionContext>): Number {
        if (list.isEmpty()) {
            return Double.NaN
        }

        val value = ValueOps.toDouble(visit(list[0]))
        return if (value.isNaN()) Double.NaN else floor(value).toInt()
    }

    /**
     * Same shape as `floorOf`, rounding up instead: -1.5 gives -1 and 2.1 gives 3.
     */
    private fun ceilOf(list: List<GrammarParser.SingleExpressionContext>): Number {
        if (list.isEmpty()) {
            return Double.NaN
        }

        val value = ValueOps.toDouble(visit(list[0]))
        return if (value.isNaN()) Double.NaN else ceil(value).toInt()
    }

    /**
     * Callers return this method's result directly. With `throwOnError` off, the failing node
     * therefore evaluates to null and evaluation continues with that null.
     */
    private fun handleError(e: RuntimeException): Any? {
        if (throwOnError) {
            throw e
        } else {
            reportError(e)
            return null
        }
    }

    override fun visitParenthesized(ctx: GrammarParser.ParenthesizedContext): Any? =
            visit(ctx.expression())

    /**
     * The callee is evaluated first. For the five Math names, `visitMemberDotExpression` returns
     * the bare path string, so the match is a string comparison. The Math branches read
     * `argumentList()` without a null check, while the generic branch tolerates a missing list and
     * passes an empty array. Generic arguments are evaluated left to right before the call.
     */
    override fun visitFunctionCall(ctx: GrammarParser.FunctionCallContext): Any? {
        val callee = visit(ctx.callee())

        if ("Math.max" == callee) {
            return maxOf(ctx.arguments().argumentList().singleExpression())
        }
        if ("Math.min" == callee) {
            return minOf(ctx.arguments().argumentList().singleExpression())
        }
        if ("Math.round" == callee) {
            return roundOf(ctx.arguments().argumentList().singleExpression())
        }
        if ("Math.floor" == callee) {
            return floorOf(ctx.arguments().argumentList().singleExpression())
        }
        if ("Math.ceil" == callee) {
            return ceilOf(ctx.arguments().argumentList().singleExpression())
        }
        val params = mutableListOf<Any?>()
        ctx.arguments().argumentList()?.singleExpression()?.forEach {
            params.add(visit(it))
        }

        if (callee is JGOJsFunction) {
            return try {
                // An IllegalArgumentException from the function is only logged and yields null,
                // whatever `throwOnError` says. Any other exception goes through `handleError`,
                // wrapped with the function name as its message.
                JGOJsFunction.call(callee, context, params.toTypedArray())
            } catch (e: IllegalArgumentException) {
                SdkLog.error(logTag, "^${callee.name}: ${e.message}")
                null
            } catch (e: Exception) {
                handleError(RuntimeException(callee.name, e))
            }
        }

        // Reached when the callee is neither a Math name nor a JGOJsFunction, including a callee
        // path that resolved to null.
        return handleError(RuntimeException("Unknown function: $callee"))
    }

    /**
     * Elements are evaluated in order, and null elements are kept. On the JVM, `mutableListOf`
     * yields an ArrayList, which is the key type `visitMemberIndexExpression` accepts.
     */
    override fun visitArrayLiteral(ctx: GrammarParser.ArrayLiteralContext): Any {
        val list = mutableListOf<Any?>()
        ctx.elements().forEach { singleExpressionContext ->
            list.add(visit(singleExpressionContext))
        }
        return list
    }

    override fun visitExpressionWrapper(ctx: GrammarParser.ExpressionWrapperContext): Any? {
        return visit(ctx.expression())
    }

    /**
     * Both operands are evaluated before the operator is read from the middle child. Only
     * IllegalArgumentException from ValueOps is routed to `handleError`.
     */
    override fun visitRelationalExpression(ctx: GrammarParser.RelationalExpressionContext): Any? {
        val left = visit(ctx.expression(0))
        val right = visit(ctx.expression(1))

        val op = ctx.getChild(1).text

        return try {
            ValueOps.compareRelational(left, right, op)
        } catch (e: IllegalArgumentException) {
            handleError(e)
        }
    }

    override fun visitEqualityExpression(ctx: GrammarParser.EqualityExpressionContext): Any? {
        val left = visit(ctx.expression(0))
        val right = visit(ctx.expression(1))

        val op = ctx.getChild(1).text

        return try {
            ValueOps.compareValues(left, right, op)
        } catch (e: IllegalArgumentException) {
            handleError(e)
        }
    }

    /**
     * String concatenation applies only to "+": "a" + 1 gives "a1". For "-" with a string operand,
     * the code falls through to numeric conversion. If either side is Float or Double, the sum is
     * computed in double: 1 + 0.5 gives 1.5. Otherwise it is Long arithmetic, where overflow wraps
     * around.
     */
    override fun visitAdditiveExpression(ctx: GrammarParser.AdditiveExpressionContext): Any? {
        val leftVal = visit(ctx.expression(0))
        val rightVal = visit(ctx.expression(1))

        val operationCtx = ctx.getChild(1)

        // Convert objects to string when right or left is string
        val op = operationCtx.text
        if (("+" == op) && (leftVal is String || rightVal is String)) {
            return ValueOps.toText(leftVal) + ValueOps.toText(rightVal)
        }

        if (((leftVal is Float) || (leftVal is Double)) || ((rightVal is Float) || (rightVal is Double))) {
            val a = ValueOps.toDouble(leftVal)
            val b = ValueOps.toDouble(rightVal)
            // Any operator other than "+" or "-" yields NaN in the double branch.
            return when ("+" == op) {
                true -> a + b
                else -> when ("-" == op) {
                    true -> a - b
                    else -> Double.NaN
                }
            }
        }

        // Int.MIN_VALUE marks a value that is not an integer
        val a = ValueOps.toLong(leftVal)
        val b = ValueOps.toLong(rightVal)
        // If either operand converts to the marker, the Int marker itself is returned, not a Long.
        if ((a == Int.MIN_VALUE.toLong()) || (b == Int.MIN_VALUE.toLong())) {
            return Int.MIN_VALUE
        }
        return when ("+" == op) {
            true -> a + b
            else -> when ("-" == op) {
                true -> a - b
                else -> Int.MIN_VALUE
            }
        }
    }

    /**
     * Any String operand returns the Int.MIN_VALUE marker without conversion: "2" * 3 gives
     * Int.MIN_VALUE. Float or Double operands use double arithmetic, where an unknown operator
     * throws directly. In the integer branch, an unknown operator goes through `handleError`
     * instead.
     */
    override fun visitMultiplicativeExpression(ctx: GrammarParser.MultiplicativeExpressionContext): Any? {
        val leftVal = visit(ctx.expression(0))
        val rightVal = visit(ctx.expression(1))

        val operationCtx = ctx.getChild(1)

        val op = operationCtx.text

        if ((leftVal is String) || (rightVal is String)) {
            return Int.MIN_VALUE
        }

        if (((leftVal is Float) || (leftVal is Double)) || ((rightVal is Float) || (rightVal is Double))) {
            val a = ValueOps.toDouble(leftVal)
            val b = ValueOps.toDouble(rightVal)
            return when ("*" == op) {
                true -> a * b
                else -> when ("/" == op) {
                    // Double division follows IEEE rules: 1.0 / 0 gives Infinity and 0.0 / 0 gives
                    // NaN.
                    true -> a / b
                    else -> when ("%" == op) {
                        true -> a % b
                        else -> throw UnsupportedOperationException("Unknown multiplicative op: '$op'")
                    }
                }
            }
        }

        val a = ValueOps.toLong(leftVal)
        val b = ValueOps.toLong(rightVal)
        if ((a == Int.MIN_VALUE.toLong()) || (b == Int.MIN_VALUE.toLong())) {
            return Int.MIN_VALUE
        }
        return when ("*" == op) {
            true -> a * b
            else -> when ("/" == op) {
                // Both sides become doubles, so division always yields a Double: 7 / 2 gives 3.5
                // and 6 / 3 gives 2.0.
                true -> a.toDouble() / b.toDouble()
                else -> when ("%" == op) {
                    // The zero check avoids Long's ArithmeticException. A nonzero remainder takes
                    // the dividend's sign: -7 % 3 gives -1.
                    true -> if (b == 0L) Double.NaN else a % b
                    else -> handleError(UnsupportedOperationException("Unknown multiplicative op: '$op'"))
                }
            }
        }
    }

    override fun visitUnaryWrapper(ctx: GrammarParser.UnaryWrapperContext): Any? {
        return visit(ctx.expression())
    }

    /**
     * Long, Int and Double are negated and keep their type. A Boolean becomes an Int: true gives
     * -1 and false gives 0. Anything else, such as a String or null, goes to `handleError`. When
     * `handleError` does not throw, the result is NaN, not null. When it does throw, the
     * IllegalArgumentException is not caught by `evaluate` and reaches the caller unwrapped.
     */
    override fun visitUnaryMinusExpression(ctx: GrammarParser.UnaryMinusExpressionContext): Any? {
        val operand = visit(ctx.expression())
        return when {
            operand is Long -> -operand
            operand is Int -> -operand
            operand is Double -> -operand
            operand is Boolean -> if (operand) -1 else 0
            else -> {
                handleError(IllegalArgumentException("Cannot negate value: $operand"))
                Double.NaN
            }
        }
    }

    /**
     * Only the branch chosen by the condition's truthiness is visited, so side effects or errors
     * in the other branch never occur.
     */
    override fun visitTernaryExpression(ctx: GrammarParser.TernaryExpressionContext): Any? {
        return visit(ctx.expression(if (ValueOps.isTruthy(visit(ctx.expression(0)))) 1 else 2))
    }

    /**
     * Kotlin's `||` short-circuits, so the right side is not visited when the left is truthy. The
     * result is always a Boolean, never an operand value.
     */
    override fun visitLogicalOrExpression(ctx: GrammarParser.LogicalOrExpressionContext): Any? {
        return ValueOps.isTruthy(visit(ctx.expression(0))) ||
            ValueOps.isTruthy(visit(ctx.expression(1)))
    }

    override fun visitLogicalAndExpression(ctx: GrammarParser.LogicalAndExpressionContext): Any? {
        // Both operands are always evaluated
        val left = ValueOps.isTruthy(visit(ctx.expression(0)))
        // As with `||`, the result is a Boolean, not either operand.
        val right = ValueOps.isTruthy(visit(ctx.expression(1)))
        return left && right
    }

    override fun visitLogicalNotExpression(ctx: GrammarParser.LogicalNotExpressionContext): Any? {
        return !ValueOps.isTruthy(visit(ctx.expression()))
    }

    /**
     * Each literal kind is tried in order, and the first present alternative decides the value.
     * Unknown boolean text, a null literal, or no matching alternative all give null.
     */
    override fun visitLiteral(ctx: GrammarParser.LiteralContext): Any? {
        val value = ctx.value()

        value.numericLiteral()?.let {
            return visit(it)
        }
        value.stringLiteral()?.let {
            val text = it.text
            // Drops the first and last characters, the quotes. Escape sequences inside are kept
            // exactly as written.
            return text.substring(1, text.length - 1)
        }
        value.booleanLiteral()?.let {
            return when (it.text) {
                "true" -> true
                "false" -> false
                else -> null
            }
        }
        value.nullLiteral()?.let {
            return null
        }
        return null
    }

    companion object {
        /**
         * Used as the log tag when a JS function rejects its arguments in `visitFunctionCall`.
         */
        private val logTag = ExpressionEvaluator::class.java.simpleName

        /**
         * Applied to every successful `evaluate` result, and callable on its own. Types not listed
         * pass through unchanged.
         */
        fun convert(expectedValueType: JGONodeAttributeValueType, o: Any?): Any? {
            when (expectedValueType) {
                JGONodeAttributeValueType.NA_VT_BOOLEAN -> return ValueOps.isTruthy(o)
                JGONodeAttributeValueType.NA_VT_DATE -> return ValueOps.toDate(o)
                JGONodeAttributeValueType.NA_VT_DOUBLE -> return ValueOps.toDouble(o)
                JGONodeAttributeValueType.NA_VT_INTEGER -> {
                    // For the integer type, a Double passes through unchanged, so 3.5 stays 3.5
                    // rather than being truncated.
                    if (o is Double) {
                        return o
                    }
                    val longValue = ValueOps.toLong(o)
                    // Both bounds are strict, so exactly Int.MIN_VALUE stays a Long. The Int
                    // marker from arithmetic therefore comes out as Long -2147483648.
                    if (longValue < Int.MAX_VALUE && longValue > Int.MIN_VALUE) {
                        return longValue.toInt()
                    }
                    return longValue
                }
                JGONodeAttributeValueType.NA_VT_STRING -> {
                    val str = when {
                        o == null -> null
                        else -> ValueOps.toText(o)
                    }
                    if (str != null) {
                        return str
                    }
                    // For the string type, null becomes an empty string instead of null.
                    return ""
                }
                JGONodeAttributeValueType.NA_VT_OBJECT -> {
                    return when {
                        // For the object type, null is turned into false. A Long is narrowed to
                        // Int under the same strict bounds as the integer case.
                        o == null -> false
                        o is Long -> when {
                            (o < Int.MAX_VALUE) && (o > Int.MIN_VALUE) -> o.toInt()
                            else -> o
                        }
                        else -> o
                    }
                }
                else -> return o
            }
        }
    }

    /**
     * `depth` is raised while the target is visited, so nested identifiers and dots return raw
     * names. The try/finally restores `depth` even when a nested visit throws. Example for a.b.c:
     * the target a.b is visited at depth 1, and its target a at depth 2 returns "a". That yields
     * "a.b", and the outer call builds "a.b.c" at depth 0 and resolves it. The leading "" + turns
     * a null target into the text "null".
     */
    override fun visitMemberDotExpression(ctx: GrammarParser.MemberDotExpressionContext): Any? {
        depth++
        val path = try {
            "" + visit(ctx.target()) + "." + ctx.identifier().name().text
        } finally {
            depth--
        }
        if (depth == 0) {
            if ("Math.max" == path) {
                return path
            }
            if ("Math.min" == path) {
                return path
            }
            if ("Math.round" == path) {
                return path
            }
            if ("Math.floor" == path) {
                return path
            }
            if ("Math.ceil" == path) {
                return path
            }
            // Any other Math member, such as Math.abs, throws, and `evaluate` reports it with the
            // expression text.
            if (path.startsWith("Math.")) {
                throw UnsupportedOperationException(path)
            }
            if (path.startsWith("this.")) {
                // The "this." prefix is stripped to look up a JS function. If none exists, the
                // full path, still including "this.", is resolved as a box path.
                val f = JGOJsFunction.find(path.substring(5))
                if (f != null) {
                    return f
                }
            }
            return PathResolver.resolveBox(context.topBox(), path, context)
        }
        return path
    }

    /**
     * A bare name at the outermost level, like x, is resolved against the top box. Inside a dot
     * chain, the name itself is returned so the caller can build the dotted path.
     */
    override fun visitIdentifier(ctx: GrammarParser.IdentifierContext): Any? {
        val name = ctx.name().text
        return if (depth == 0) {
            PathResolver.resolveBox(context.topBox(), name, context)
        } else {
            name
        }
    }

    /**
     * The target is visited at the current depth, so at the outermost level it is already
     * resolved. A null key makes `!!` throw NullPointerException, which `evaluate` does not catch.
     * The key must be a one-element ArrayList, and its element is used as the map key under normal
     * equality. A Long 1 from a numeric literal therefore does not match an Int key 1. A
     * JGOVariable result is unwrapped to its last value.
     */
    override fun visitMemberIndexExpression(ctx: GrammarParser.MemberIndexExpressionContext): Any? {
        val map = visit(ctx.target())
        val params = visit(ctx.key())!!

        if (map !is Map<*, *>) {
            throw UnsupportedOperationException(
                    "visitMemberIndexExpression unexpected map class: ${map?.javaClass}")
        }
        if (params !is ArrayList<*>) {
            throw UnsupportedOperationException(
                    "visitMemberIndexExpression unexpected prop class: ${params::class.java}")
        }
        if (params.size != 1) {
            throw UnsupportedOperationException(
                    "visitMemberIndexExpression unexpected params length != 1: ${params.size}")
        }
        val result = map[params[0]]
        return if (result is JGOVariable) result.lastValue else result
    }

    /**
     * Decimal text is tried as Long first and falls back to Double on a parse failure: "42" gives
     * 42L and "4.2" gives 4.2. Hex drops its two-character prefix and parses base 16, so "0x1F"
     * gives 31. Octal parses the whole token text in base 8. With none present, the result is
     * null.
     */
    override fun visitNumericLiteral(ctx: GrammarParser.NumericLiteralContext): Any? {
        return ctx.decimal()?.let {
            try {
                it.text.toLong()
            } catch (e: NumberFormatException) {
                it.text.toDouble()
            }
        } ?: ctx.hex()?.let {
            it.text.substring(2).toLong(16)
        } ?: ctx.octal()?.let {
            it.text.toLong(8)
        }
    }

    /**
     * All bitwise operators throw UnsupportedOperationException, which `evaluate` turns into a
     * RuntimeException carrying the expression text. `visitBitAndExpressionAlt` reuses the BitAnd
     * message.
     */
    override fun visitBitNotExpression(ctx: GrammarParser.BitNotExpressionContext): Any? {
        throw UnsupportedOperationException("visitBitNotExpression")
    }

    override fun visitBitAndExpression(ctx: GrammarParser.BitAndExpressionContext): Any? {
        throw UnsupportedOperationException("visitBitAndExpression")
    }

    override fun visitBitAndExpressionAlt(ctx: GrammarParser.BitAndExpressionAltContext): Any? {
        throw UnsupportedOperationException("visitBitAndExpression")
    }

    override fun visitBitXOrExpression(ctx: GrammarParser.BitXOrExpressionContext): Any? {
        throw UnsupportedOperationException("visitBitXOrExpression")
    }

    override fun visitBitShiftExpression(ctx: GrammarParser.BitShiftExpressionContext): Any? {
        throw UnsupportedOperationException("visitBitShiftExpression")
    }
}
