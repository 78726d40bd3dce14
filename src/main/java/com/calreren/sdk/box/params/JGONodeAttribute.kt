package com.calreren.sdk.box.params

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGONode
import com.calreren.sdk.box.JGOVariable
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.parsers.ParseContext
import com.calreren.sdk.util.ValueConverter
import org.json.simple.JSONObject

/**
 * An attribute of a [JGONode], identified by a [JGONodeAttributeKey].
 *
 * An attribute either holds its own value or evaluates an optional expression ([TypedParam]) on demand. Values are
 * constrained by the key, compared and coerced by the [valueType], and the owning node is notified when they change.
 *
 * @property key the key within the owning node for this attribute
 * @property valueType the known value type for this attribute
 * @property node the owning node
 * @property expression an optional expression represented as a [TypedParam]
 */
class JGONodeAttribute private constructor(
    val key: JGONodeAttributeKey,
    val valueType: JGONodeAttributeValueType,
    val node: JGONode?,
    val expression: TypedParam?,
    private var current: Any? = null
) : ParamValueReader {
    /**
     * How resolveValue treats an expression: EVAL always re-evaluates, USE_EXISTING_VALUE_ONLY
     * never does, and the two IF_AVAILABLE modes evaluate only while no value is stored. The
     * unconverted mode also skips coercion to the value type.
     */
    internal enum class GetValueType {
        EVAL,
        USE_EXISTING_VALUE_ONLY,
        USE_VALUE_IF_AVAILABLE,
        USE_UNCONVERTED_VALUE_IF_AVAILABLE
    }

    private fun notifyObservers() {
        // Returns without notifying while suppressNotifications is set or the node is destroyed.
        // The later null and destroyed checks repeat this so that the smart cast on node holds.
        if (node?.isDestroyed ?: false || suppressNotifications) return
        node ?: return
        if (node.isDestroyed) return

        // A box hears about the change before the node's attribute observers run, and its parent
        // hears about the extent change only after them.
        if (node.nodeType == JGONode.NodeType.BOX) (node as JGOBox).onAttributeChanged(this)
        node.notifyObserversForAttribute(key)

        if (node.nodeType == JGONode.NodeType.BOX) (node as JGOBox).parentBox?.onExtentChanged(this)
    }

    fun setValue(newValue: Any?) {
        applyValue(newValue, true)
    }
    val intValue: Int get() = ValueConverter.asInt(value)
    val expressionText: String? get() = (expression as? BoxParamExpression)?.expression
    val expressionType: JGOExpressionType? get() = expression?.type
    val storedValue: Any? get() = resolveValue(GetValueType.USE_EXISTING_VALUE_ONLY, ParseContext.EMPTY)
    val value: Any? get() = resolveValue(GetValueType.USE_VALUE_IF_AVAILABLE, ParseContext.EMPTY)
    val isExpressionless: Boolean get() = expression == null
    val isAuto: Boolean get() = expressionType == JGOExpressionType.AUTO
    val isBottom: Boolean get() = expressionType == JGOExpressionType.BOTTOM
    val isCenter: Boolean get() = expressionType == JGOExpressionType.CENTER
    val isLeft: Boolean get() = expressionType == JGOExpressionType.LEFT
    val isMiddle: Boolean get() = expressionType == JGOExpressionType.MIDDLE
    val isPercentage: Boolean get() = expressionType == JGOExpressionType.PERCENTAGE
    val isProportional: Boolean get() = expressionType == JGOExpressionType.PROPORTIONAL
    val isRight: Boolean get() = expressionType == JGOExpressionType.RIGHT
    val isTop: Boolean get() = expressionType == JGOExpressionType.TOP

    /**
     * True once a value is stored, whether set or evaluated
     */
    val isResolved: Boolean get() = current != null

    override fun toString(): String = when (node) {
        is JGOBox -> "${node.toString()}(${JGONodeAttributeKey.displayName(key)})"
        is JGOVariable -> "${node.name}(${JGONodeAttributeKey.displayName(key)})"
        null -> "<null>(${JGONodeAttributeKey.displayName(key)})"
        else -> "${node.javaClass.name}(${JGONodeAttributeKey.displayName(key)})"
    }

    fun refresh() {
        notifyObservers()
    }

    /**
     * Create a duplicate with the same key, value type, node, expression and value
     */
    fun copy(): JGONodeAttribute = JGONodeAttribute(key, valueType, node, expression, current)
    fun setValueWithoutNotify(value: Any?): Boolean = applyValue(value, false)

    /**
     * Assign [newValue] to this attribute. An owning box may handle the value itself (a null value on a box falls
     * back to the evaluated expression); otherwise the value is coerced and stored through [setValue]
     */
    fun assignValue(newValue: Any?) {
        // An expressionless attribute given null keeps its stored value and only notifies
        // observers again.
        if (this.isExpressionless && newValue == null) {
            refresh()
            return
        }

        val v = if (node?.nodeType == JGONode.NodeType.BOX) {
            val b = node as JGOBox
            // On a box, null falls back to the evaluated expression. If the box takes the value
            // through applyLayoutValue, nothing is stored here and no notification is sent.
            val v = newValue ?: resolveExpression(ParseContext.EMPTY)
            if (b.applyLayoutValue(key, v)) {
                return
            } else {
                v
            }
        } else {
            newValue
        }

        // The coerced value still goes through the key constraint in applyValue, so the stored
        // value can differ from v.
        setValue(valueType.coerce(v))
    }

    fun evaluate(context: ParseContext) = resolveAndObserve(context, GetValueType.EVAL)

    fun resolveExpression(context: ParseContext): Any? {
        // The assert only runs with JVM assertions enabled. Otherwise a non-box node with an
        // expression fails on the cast below.
        assert(node is JGOBox)

        val expr = expression ?: return null
        val box = node as JGOBox // attributes w/ expressions can only be owned by boxes, so we can just cast here
        // A null attribute context makes the expression resolve to null rather than throw.
        val ctx = context.push(box, key) ?: return null

        return expr.parse(this, ctx)
    }

    /**
     * Two nulls count as the same value, and null never equals a non-null value. The value type's
     * comparison only ever sees two non-null values.
     */
    private fun isSameValue(newValue: Any?): Boolean {
        val existingValue = current
        return when {
            existingValue == null -> newValue == null
            newValue == null -> false
            else -> valueType.isEqual(existingValue, newValue)
        }
    }

    /**
     * Returns true only when the constrained value differs from the stored one. An unchanged value
     * sends no notification even when notify is true.
     */
    fun applyValue(value: Any?, notify: Boolean): Boolean {
        val constrained = key.constraint.apply(value)
        if (isSameValue(constrained)) return false

        this.current = constrained
        if (notify) notifyObservers()

        return true
    }

    /**
     * Get the value for this attribute inside [context], without coercing it to the [valueType]
     *
     * @param context context for evaluation. Observation is only registered if the context is observing
     */
    fun getUnconvertedValue(context: ParseContext) =
        resolveAndObserve(context, GetValueType.USE_UNCONVERTED_VALUE_IF_AVAILABLE)

    /**
     * Get the stored value for this attribute, coerced to the [valueType], without evaluating the expression
     */
    fun getStoredValueIn(context: ParseContext) =
        resolveAndObserve(context, GetValueType.USE_EXISTING_VALUE_ONLY)

    /**
     * Get the value of this attribute, inside [context]. The expression is evaluated if no value is stored yet
     */
    override fun read(context: ParseContext) =
        resolveAndObserve(context, GetValueType.USE_VALUE_IF_AVAILABLE)

    /**
     * Only box-owned attributes with an expression are ever evaluated. Any other attribute always
     * returns its stored value.
     */
    private fun needsEvaluation(type: GetValueType): Boolean = when {
        isExpressionless -> false
        node?.nodeType != JGONode.NodeType.BOX -> false
        else -> when (type) {
            GetValueType.EVAL -> true
            GetValueType.USE_EXISTING_VALUE_ONLY -> false
            GetValueType.USE_VALUE_IF_AVAILABLE, GetValueType.USE_UNCONVERTED_VALUE_IF_AVAILABLE -> current == null
            else -> throw IllegalArgumentException(type.name)
        }
    }
    /**
     * Evaluating overwrites the stored value without notifying observers. A later applyValue of
     * the same value is then treated as unchanged.
     */
    private fun resolveValue(type: GetValueType, ctx: ParseContext): Any? {
        if (needsEvaluation(type)) {
            // Update the attribute with parsed value
            current = key.constraint.apply(resolveExpression(ctx))
        }

        // A null value is returned as is and never passed to coerce.
        return if (current == null || type == GetValueType.USE_UNCONVERTED_VALUE_IF_AVAILABLE) {
            current
        } else {
            valueType.coerce(current)
        }
    }

    private fun resolveAndObserve(ctx: ParseContext, type: GetValueType): Any? {
        val retval = resolveValue(type, ctx)

        // Register the context's observer for changes of this attribute on the owning node
        if (ctx.isNotEmpty) {
            // The NONE key is never registered as observable, so reads under it still return a
            // value but set up no observer.
            key.takeIf { it != JGONodeAttributeKey.NONE }?.let { coreAttributeKey ->
                node?.addObserverForAttribute(coreAttributeKey, ctx.topBox(), ctx.topAttributeKey())
            }
        }

        return retval
    }

    companion object {
        private val TAG = JGONodeAttribute::class.java.simpleName

        /**
         * Suppress [notifyObservers] while set
         */
        @JvmField
        internal var suppressNotifications = false

        /**
         * A null raw value takes the default, converted to the type. A date uses the default
         * whenever the raw value can't be converted to a date. Box and object defaults are used
         * uncoerced.
         */
        fun coerceValue(valueType: JGONodeAttributeValueType, rawValue: Any?, defaultValue: Any?): Any? {
            var value = rawValue
            when(valueType) {
                JGONodeAttributeValueType.NA_VT_BOOLEAN -> value = value ?: ValueConverter.asBooleanOrFalse(defaultValue)
                JGONodeAttributeValueType.NA_VT_DOUBLE -> value = value ?: ValueConverter.asDouble(defaultValue)
                JGONodeAttributeValueType.NA_VT_INTEGER -> value = value ?: ValueConverter.asInt(defaultValue)
                JGONodeAttributeValueType.NA_VT_STRING -> value = value ?: ValueConverter.asString(defaultValue)
                JGONodeAttributeValueType.NA_VT_DATE -> {
                    value = ValueConverter.asDate(value) ?: ValueConverter.asDate(defaultValue)
                }
                JGONodeAttributeValueType.NA_VT_BOX,
                JGONodeAttributeValueType.NA_VT_OBJECT -> {
                    if (value == null) {
                        value = defaultValue
                    }
                }
            }
            return value
        }

        fun createAttribute(
            box: JGOBox?,
            key: JGONodeAttributeKey,
            rawValue: Any? = key.initialValue
        ) = createAttribute(box, key.knownValueType, rawValue, key)

        fun createAttribute(
            node: JGONode?,
            valueType: JGONodeAttributeValueType,
            rawValue: Any?,
            observableKey: JGONodeAttributeKey
        ): JGONodeAttribute = JGONodeAttribute(
            key = observableKey,
            valueType = valueType,
            node = node,
            expression = null,
            current = rawValue
        )

        fun createAttributeFromJson(
            box: JGOBox,
            key: JGONodeAttributeKey,
            source: JSONObject?,
            expressionTransformer: NodeParamFactory = PassThroughVisitor
        ): JGONodeAttribute = createAttribute(
            box,
            key.knownValueType,
            JsonParser.getValue(source, key.jsonName),
            key.initialValue,
            key,
            expressionTransformer
        )

        fun createAttribute(
            node: JGONode?,
            valueType: JGONodeAttributeValueType,
            rawValue: Any?,
            defaultValue: Any?,
            observableKey: JGONodeAttributeKey,
            expressionTransformer: NodeParamFactory = PassThroughVisitor
        ): JGONodeAttribute {
            // A string that isIsDynamicValue accepts for the key becomes an expression with no
            // stored value. Anything else is coerced against the default and stored, with no
            // expression.
            return createStringExpression(
                node,
                rawValue,
                observableKey,
                expressionTransformer
            )?.let { stringExpression ->
                JGONodeAttribute(
                    key = observableKey,
                    valueType = valueType,
                    node = node,
                    expression = stringExpression
                )
            } ?: createAttribute(node, valueType, coerceValue(valueType, rawValue, defaultValue), observableKey)
        }

        fun createStringExpression(
            node: JGONode?,
            init: Any?,
            observableKey: JGONodeAttributeKey,
            expressionTransformer: NodeParamFactory
        ): TypedParam? {
            // Non-string values never become expressions.
            if (init is String && BoxParamExpression.isDynamicValue(init, observableKey))
                return expressionTransformer.create(node, BoxParamExpression(init, JGOExpressionType.parse(init, observableKey)))
            return null
        }

        /**
         * The expression is always built here, even when init isn't dynamic or is null.
         */
        fun createStringAttribute(
            node: JGONode?,
            valueType: JGONodeAttributeValueType,
            init: String?,
            observableKey: JGONodeAttributeKey,
            expressionTransformer: NodeParamFactory = PassThroughVisitor
        ): JGONodeAttribute = JGONodeAttribute(
            key = observableKey,
            valueType = valueType,
            node = node,
            expression = expressionTransformer.create(node, BoxParamExpression(init, JGOExpressionType.parse(init, observableKey))),
            current = null
        )

        fun createStringAttribute(
            node: JGONode?,
            init: String?,
            observableKey: JGONodeAttributeKey,
            expressionTransformer: NodeParamFactory
        ): JGONodeAttribute = JGONodeAttribute(
            key = observableKey,
            valueType = observableKey.knownValueType,
            node = node,
            expression = expressionTransformer.create(node, BoxParamExpression(init, JGOExpressionType.parse(init, observableKey))),
            current = null
        )

        fun createExpressionAttribute(
            node: JGONode?,
            expression: TypedParam,
            observableKey: JGONodeAttributeKey,
            init: Any? = null
        ): JGONodeAttribute = JGONodeAttribute(
            key = observableKey,
            valueType = observableKey.knownValueType,
            node = node,
            expression = expression,
            current = init
        )
    }
}
