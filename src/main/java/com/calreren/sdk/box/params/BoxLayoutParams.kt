/*
 * Holds the layout attributes of one box (position, size and the inner, outer and extent values
 * derived from them) and turns the box's JSON settings into values or expressions. Keywords such
 * as middle, right, auto, percentages and proportional sizes become expression strings that refer
 * to parent or env, margins, padding and content measurements, chosen by box type. The derived
 * attributes are computed from the stored bounds, padding and margins, and are cleared whenever
 * width, height, left or top change so they are worked out again. Observers are registered so that
 * content-driven sizes update when the box's content measurements change.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.AnnulusBox
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.JGONode
import com.calreren.sdk.parsers.ParseContext
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.NumberUtils.isNotMinValue
import com.calreren.sdk.util.ValueConverter
import kotlin.math.max
import org.json.simple.JSONObject

/**
 * The box passed in supplies the type, parent and visibility that the resolvers read, and it is
 * where the observers are registered.
 */
class BoxLayoutParams(private val box: JGOBox, json: JSONObject?) {
  /**
   * Top and left are either fixed integers or string attributes that a position resolver rewrites
   * into an expression.
   */
  val top: JGONodeAttribute
  val left: JGONodeAttribute
  val width: JGONodeAttribute
  val height: JGONodeAttribute
  /**
   * The inner, outer and extent attributes have no JSON source and are computed from bounds,
   * padding and margins; the clear methods null them after any change to the dimensions they
   * depend on.
   */
  private val innerWidth: JGONodeAttribute
  private val innerHeight: JGONodeAttribute
  private val outerWidth: JGONodeAttribute
  private val outerHeight: JGONodeAttribute
  val extentX: JGONodeAttribute
  val extentY: JGONodeAttribute

  /**
   * Position and size are built before the derived attributes, and the observers are registered
   * last, after every attribute they refer to exists.
   */
  init {
    top = parseTop(box, json)
    left = parseLeft(box, json)
    // A missing width falls back to defaultSize, so text and annulus boxes start as auto and other
    // boxes start at 0.
    width = createAttribute(
      box,
      JsonParser.getValue(json, "width") ?: defaultSize(),
      JGONodeAttributeKey.BOX_BOUNDS_WIDTH,
      AttributeFactory.WidthResolver
    )
    height = createAttribute(
      box,
      JsonParser.getValue(json, "height") ?: defaultSize(),
      JGONodeAttributeKey.BOX_BOUNDS_HEIGHT,
      AttributeFactory.HeightResolver
    )
    innerWidth = JGONodeAttribute.createExpressionAttribute(
      box,
      InnerWidthValue,
      JGONodeAttributeKey.BOX_CONSTRAINTS_INNER_WIDTH
    )
    innerHeight = JGONodeAttribute.createExpressionAttribute(
      box,
      InnerHeightValue,
      JGONodeAttributeKey.BOX_CONSTRAINTS_INNER_HEIGHT
    )
    outerWidth = JGONodeAttribute.createExpressionAttribute(
      box,
      OuterWidthValue,
      JGONodeAttributeKey.BOX_CONSTRAINTS_OUTER_WIDTH
    )
    outerHeight = JGONodeAttribute.createExpressionAttribute(
      box,
      OuterHeightValue,
      JGONodeAttributeKey.BOX_CONSTRAINTS_OUTER_HEIGHT
    )
    extentX = JGONodeAttribute.createExpressionAttribute(
      box,
      ExtentXValue,
      JGONodeAttributeKey.BOX_CONSTRAINTS_EXTENT_X
    )
    extentY = JGONodeAttribute.createExpressionAttribute(
      box,
      ExtentYValue,
      JGONodeAttributeKey.BOX_CONSTRAINTS_EXTENT_Y
    )

    // Width observers are registered before height observers.
    observeWidth()
    observeHeight()
  }

  /**
   * Text-like and annulus boxes size to their content by default and every other type defaults to
   * zero. For an annulus, createAttribute then replaces the value with the outer diameter
   * evaluator.
   */
  private fun defaultSize(): Any {
    return when (box.type) {
      JGOBoxType.ANNULUS,
      JGOBoxType.TEXT,
      JGOBoxType.TEXTAREA,
      JGOBoxType.TEXTFIELD    -> "auto"
      else                    -> 0
    }
  }

  /**
   * A plain value is coerced to an int in place. An expression is evaluated with the empty context
   * and written back only when the result converts to a real int; otherwise top keeps its current
   * state.
   */
  private fun resolveTop() {
    if (top.isExpressionless) {
      top.setValue(ValueConverter.asInt(top.value))
    } else {
      val top = top.read(ParseContext.EMPTY)
      if (top != null) {
        val computed = ValueConverter.asInt(top)
        if (computed.isNotMinValue()) {
          this.top.setValue(computed)
        }
      }
    }
  }

  /**
   * Mirrors resolveTop for the horizontal position.
   */
  private fun resolveLeft() {
    if (left.isExpressionless) {
      left.setValue(ValueConverter.asInt(left.value))
    } else {
      val left = left.read(ParseContext.EMPTY)
      if (left != null) {
        val computed = ValueConverter.asInt(left)
        if (computed.isNotMinValue()) {
          this.left.setValue(computed)
        }
      }
    }
  }

  /**
   * Each auto height observes the attribute its auto expression reads: text height, edit text
   * height, natural height, or the largest child extent for container types. A proportional height
   * is watched only for images, through the natural aspect ratio.
   */
  private fun observeHeight() {
    val boxType = box.type
    if (height.isAuto) {
      when (boxType) {
        JGOBoxType.TEXT      -> {
          // height will depend on the string
          box.addObserverForAttribute(
            JGONodeAttributeKey.TEXTBOX_TEXT_HEIGHT,
            box,
            JGONodeAttributeKey.BOX_BOUNDS_HEIGHT
          )
          // Auto text height is also refreshed when this box's own width changes.
          box.addObserverForAttribute(
            JGONodeAttributeKey.BOX_BOUNDS_WIDTH,
            box,
            JGONodeAttributeKey.BOX_BOUNDS_HEIGHT
          )
        }
        // Form fields have no height comment of their own; their auto height reads editTextHeight,
        // so it is bound to that measurement and, like text, to the box width.
        JGOBoxType.TEXTFIELD, JGOBoxType.TEXTAREA -> {
          box.addObserverForAttribute(
            JGONodeAttributeKey.FORMFIELDBOX_EDITTEXT_HEIGHT,
            box,
            JGONodeAttributeKey.BOX_BOUNDS_HEIGHT
          )
          box.addObserverForAttribute(
            JGONodeAttributeKey.BOX_BOUNDS_WIDTH,
            box,
            JGONodeAttributeKey.BOX_BOUNDS_HEIGHT
          )
        }
        JGOBoxType.IMAGE     -> {
          // height will depend on bitmap
          box.addObserverForAttribute(
            JGONodeAttributeKey.IMAGEBOX_NATURAL_HEIGHT,
            box,
            JGONodeAttributeKey.BOX_BOUNDS_HEIGHT
          )
        }
        else                 -> box.addObserverForAttribute(
          JGONodeAttributeKey.BOX_CONSTRAINTS_MAX_CHILD_EXTENT_Y,
          box,
          JGONodeAttributeKey.BOX_BOUNDS_HEIGHT
        )
      }
    } else if (height.isProportional) {
      if (boxType === JGOBoxType.IMAGE) {
        box.addObserverForAttribute(
          JGONodeAttributeKey.IMAGEBOX_NATURAL_ASPECT_RATIO,
          box,
          JGONodeAttributeKey.BOX_BOUNDS_HEIGHT
        )
      }
    }
  }

  /**
   * Auto width matches WidthResolver: text boxes follow the measured text width, images follow the
   * natural width, and other types, form fields included, follow the largest child extent X.
   */
  private fun observeWidth() {
    val boxType = box.type
    if (width.isAuto) {
      when (boxType) {
        JGOBoxType.TEXT  -> {
          // width will depend on the string
          box.addObserverForAttribute(
            JGONodeAttributeKey.TEXTBOX_TEXT_WIDTH,
            box,
            JGONodeAttributeKey.BOX_BOUNDS_WIDTH
          )
        }
        JGOBoxType.IMAGE -> {
          // width will depend on bitmap
          box.addObserverForAttribute(
            JGONodeAttributeKey.IMAGEBOX_NATURAL_WIDTH,
            box,
            JGONodeAttributeKey.BOX_BOUNDS_WIDTH
          )
        }
        else             -> box.addObserverForAttribute(
          JGONodeAttributeKey.BOX_CONSTRAINTS_MAX_CHILD_EXTENT_X,
          box,
          JGONodeAttributeKey.BOX_BOUNDS_WIDTH
        )
      }
    } else if (width.isProportional) {
      if (boxType === JGOBoxType.IMAGE) {
        box.addObserverForAttribute(
          JGONodeAttributeKey.IMAGEBOX_NATURAL_ASPECT_RATIO,
          box,
          JGONodeAttributeKey.BOX_BOUNDS_WIDTH
        )
      }
    }
  }

  /**
   * Recomputes only the size. Position is left unchanged.
   */
  fun applyDimensions() {
    applyWidth()
    applyHeight()
  }

  /**
   * Left and top are resolved before the size. Width is applied before height so a height
   * expression that reads width, such as the proportional "width/naturalAspectRatio", sees the new
   * width.
   */
  fun resolveDimensions() {
    resolveLeft()
    resolveTop()
    applyWidth()
    applyHeight()
  }

  /**
   * Assigning null clears the cached value so the expression attribute computes it again on the
   * next read.
   */
  fun clearExtentX() {
    extentX.assignValue(null)
  }

  fun clearExtentY() {
    extentY.assignValue(null)
  }

  fun clearInnerHeight() {
    innerHeight.assignValue(null)
  }

  fun clearInnerWidth() {
    innerWidth.assignValue(null)
  }

  fun clearOuterHeight() {
    outerHeight.assignValue(null)
  }

  fun clearOuterWidth() {
    outerWidth.assignValue(null)
  }

  /**
   * Evaluates the width expression and passes the result to setWidth, which stores it and clears
   * the derived horizontal values. A null result leaves the width unchanged.
   */
  fun applyWidth() {
    val height = width.resolveExpression(ParseContext.EMPTY)
    if (height != null) {
      setWidth(ValueConverter.asInt(height))
    }
  }

  /**
   * Only the four bounds can be assigned from outside. Keys for derived values are ignored because
   * their values always come from their expressions.
   */
  fun setAttribute(attrKey: JGONodeAttributeKey, value: Any?) {
    when (attrKey) {
      JGONodeAttributeKey.BOX_BOUNDS_HEIGHT -> height.assignValue(value)
      JGONodeAttributeKey.BOX_BOUNDS_LEFT   -> left.assignValue(value)
      JGONodeAttributeKey.BOX_BOUNDS_TOP    -> top.assignValue(value)
      JGONodeAttributeKey.BOX_BOUNDS_WIDTH  -> width.assignValue(value)
      else                                  -> {}
    }
  }

  /**
   * Every attribute this class holds can be read through its key, wrapped in an IntegerAttrParam.
   * Keys it does not own return null.
   */
  fun getAttribute(attrKey: JGONodeAttributeKey): ParamValueReader? {
    val attribute = when (attrKey) {
      JGONodeAttributeKey.BOX_BOUNDS_TOP                -> top
      JGONodeAttributeKey.BOX_BOUNDS_LEFT               -> left
      JGONodeAttributeKey.BOX_BOUNDS_WIDTH              -> width
      JGONodeAttributeKey.BOX_BOUNDS_HEIGHT             -> height
      JGONodeAttributeKey.BOX_CONSTRAINTS_INNER_WIDTH   -> innerWidth
      JGONodeAttributeKey.BOX_CONSTRAINTS_INNER_HEIGHT  -> innerHeight
      JGONodeAttributeKey.BOX_CONSTRAINTS_OUTER_WIDTH   -> outerWidth
      JGONodeAttributeKey.BOX_CONSTRAINTS_OUTER_HEIGHT  -> outerHeight
      JGONodeAttributeKey.BOX_CONSTRAINTS_EXTENT_X      -> extentX
      JGONodeAttributeKey.BOX_CONSTRAINTS_EXTENT_Y      -> extentY
      else                                              -> null
    }
    return attribute?.let { IntegerAttrParam(it) }
  }

  /**
   * setValueWithoutNotify reports whether the stored value changed. The derived vertical values
   * are cleared before any refresh, so a refresh never reads a stale inner, outer or extent value.
   * Observers are registered again afterwards.
   */
  fun setHeight(value: Int) {
    val height = height.setValueWithoutNotify(value)
    clearInnerHeight()
    clearOuterHeight()
    clearExtentY()
    if (height) {
      this.height.refresh()
    }

    observeHeight()
  }

  /**
   * Works like applyWidth but for the vertical axis.
   */
  fun applyHeight() {
    val height = height.resolveExpression(ParseContext.EMPTY)
    if (height != null) {
      setHeight(ValueConverter.asInt(height))
    }
  }

  /**
   * Horizontal counterpart of setHeight: stores the width, clears inner width, outer width and
   * extent X, refreshes only on a change, then registers the width observers again.
   */
  fun setWidth(value: Int) {
    val width = width.setValueWithoutNotify(value)
    clearInnerWidth()
    clearOuterWidth()
    clearExtentX()
    if (width) {
      this.width.refresh()
    }

    observeWidth()
  }

  /**
   * For an annulus the outer diameter evaluator replaces any JSON value. Otherwise the value is
   * turned into a string expression through the given resolver, and this call may return nothing.
   */
  private fun createAttribute(
    box: JGOBox,
    value: Any?,
    key: JGONodeAttributeKey,
    factory: NodeParamFactory
  ): JGONodeAttribute {
    // annulus overrides all...
    val outerFactory = if (box.type == JGOBoxType.ANNULUS) {
      AnnulusBox.OuterDiameterEvaluator
    } else {
      JGONodeAttribute.createStringExpression(box, value, key, factory)
    }
    // The expression is wrapped in a ConditionalValue so a hidden box reads as 0. When a factory
    // exists, the initial stored value is Integer.MIN_VALUE, the marker that the isNotMinValue
    // checks treat as missing, so nothing reads a value before the expression has been evaluated.
    // Without a factory, the raw value is stored.
    return JGONodeAttribute.createExpressionAttribute(
      box,
      ConditionalValue(outerFactory, value),
      key,
      if (outerFactory != null) {
        Integer.MIN_VALUE
      } else {
        value
      }
    )
  }

  /**
   * Extent X is left plus width plus marginRight, so a change of left makes the cached extent out
   * of date. The same holds for top and extent Y. Width and height changes already clear these
   * values in setWidth and setHeight.
   */
  fun onAttributeChanged(attr: JGONodeAttribute) {
    when (attr.key) {
      JGONodeAttributeKey.BOX_BOUNDS_LEFT -> clearExtentX()
      JGONodeAttributeKey.BOX_BOUNDS_TOP  -> clearExtentY()
      else                                -> {}
    }
  }

  /**
   * Rewrites a top keyword into an expression. A root box measures against env.height and any
   * other box against parent.innerHeight. Empty expressions are returned as they are.
   */
  private object TopPositionResolver : NodeParamFactory {
    override fun create(node: JGONode?, expression: BoxParamExpression): TypedParam {
      val expr = expression.expression
      if (expr.isNullOrEmpty()) return expression
      val box = node as JGOBox
      val isRootBox = box.isRootBox
      val parentBox = box.parentBox
      // a hidden parent gives no reference to position against
      if (parentBox != null && parentBox.isHidden) {
        return AttributeFactory.wrapExpression(expression)
      }

      var expressionStr: String
      if (expression.type === JGOExpressionType.TOP) {
        expressionStr = "marginTop"
      } else if (expression.type === JGOExpressionType.MIDDLE) {
        // Middle centres the outer height in the parent. For a child box this yields
        // "(parent.innerHeight-outerHeight)/2 +marginTop"; with inner height 200, outer height 50
        // and marginTop 4 the box sits at 75+4 = 79.
        expressionStr =
          "(" + (if (isRootBox) "env" else "parent") + "." + (if (isRootBox) "height" else "innerHeight") + "-" + "outerHeight" + ")/2 +" + "marginTop"
      } else if (expression.type === JGOExpressionType.BOTTOM) {
        // Bottom places the box's lower edge, with its bottom margin, against the bottom of the
        // parent's inner area.
        expressionStr =
          (if (isRootBox) "env" else "parent") + "." + (if (isRootBox) "height" else "innerHeight") + "-" + "height" + "-" + "marginBottom"
      } else if (expression.type === JGOExpressionType.PERCENTAGE) {
        // The leading integer becomes a fraction of the reference height; 50 gives 0.5 and
        // "(parent.innerHeight*0.5) + marginTop".
        val params = BoxParamExpression.stripCaret(expression.expression)
        val value = BoxParamExpression.parseLeadingInt(params)
        val multiplier = value / 100f
        expressionStr =
          "(" + (if (isRootBox) "env" else "parent") + "." + (if (isRootBox) "height" else "innerHeight") + "*" + multiplier + ") + " + "marginTop"
      } else {
        // Any other dynamic form is used as written once the caret is removed.
        expressionStr = BoxParamExpression.stripCaret(expr)!!
      }
      return BoxParamExpression(expressionStr, expression.type)
    }
  }

  /**
   * Horizontal counterpart of TopPositionResolver: left, center, right and percentages are
   * measured against env.width for a root box and against parent.innerWidth otherwise.
   */
  private object LeftPositionResolver : NodeParamFactory {
    override fun create(node: JGONode?, expression: BoxParamExpression): TypedParam {
      val expr = expression.expression
      if (expr.isNullOrEmpty()) return expression
      val box = node as JGOBox
      val isRootBox = box.isRootBox
      val parentBox = box.parentBox
      if (parentBox != null && parentBox.isHidden) {
        return AttributeFactory.wrapExpression(expression)
      }

      val expressionStr: String
      if (expression.type === JGOExpressionType.LEFT) {
        expressionStr = "marginLeft"
      } else if (expression.type === JGOExpressionType.CENTER) {
        // Center uses the outer width so margins are included. With parent inner width 300 and
        // outer width 110, the expression gives (300-110)/2 = 95 before marginLeft is added.
        expressionStr =
          "(" + (if (isRootBox) "env" else "parent") + "." + (if (isRootBox) "width" else "innerWidth") + "-" + "outerWidth" + ")/2" + " + " + "marginLeft"
      } else if (expression.type === JGOExpressionType.RIGHT) {
        expressionStr =
          (if (isRootBox) "env" else "parent") + "." + (if (isRootBox) "width" else "innerWidth") + "-" + "width" + "-" + "marginRight"
      } else if (expression.type === JGOExpressionType.PERCENTAGE) {
        val params = BoxParamExpression.stripCaret(expression.expression)
        val value = BoxParamExpression.parseLeadingInt(params)
        val multiplier = value / 100f
        expressionStr =
          "(" + (if (isRootBox) "env" else "parent") + "." + (if (isRootBox) "width" else "innerWidth") + "*" + multiplier + ") + " + "marginLeft"
      } else {
        expressionStr = BoxParamExpression.stripCaret(expr)!!
      }
      return BoxParamExpression(expressionStr, expression.type)
    }
  }

  /**
   * With left 10, width 100 and marginRight 5 the extent X is 115. If any input is missing, the
   * extent is 0 rather than a partial sum.
   */
  object ExtentXValue : TypedParam {
    override fun parse(attr: JGONodeAttribute, context: ParseContext): Any {
      val box = attr.node as JGOBox
      // extent x = bounds x + bounds width + margin right
      val boundsX = ValueConverter.asInt(box.bounds.left.getStoredValueIn(context))
      val boundsWidth = ValueConverter.asInt(box.bounds.width.getStoredValueIn(context))
      val marginRight = ValueConverter.asInt(box.margin.rightAttribute.getStoredValueIn(context))
      val result: Any
      result = if (boundsX.isNotMinValue() && boundsWidth.isNotMinValue() && marginRight.isNotMinValue()) {
        boundsX + boundsWidth + marginRight
      } else {
        0
      }
      return result
    }
  }

  /**
   * Vertical extent: top plus height plus the bottom margin. It drops to 0 whenever any of the
   * three inputs is missing.
   */
  object ExtentYValue : TypedParam {
    override fun parse(attr: JGONodeAttribute, context: ParseContext): Any {
      val box = attr.node as JGOBox
      // extent y = bounds y + bounds height + margin bottom
      val boundsY = ValueConverter.asInt(box.bounds.top.getStoredValueIn(context))
      val boundsHeight = ValueConverter.asInt(box.bounds.height.getStoredValueIn(context))
      val marginBottom = ValueConverter.asInt(box.margin.bottomAttribute.getStoredValueIn(context))
      val result: Any
      result = if (boundsY.isNotMinValue() && boundsHeight.isNotMinValue() && marginBottom.isNotMinValue()) {
        boundsY + boundsHeight + marginBottom
      } else {
        0
      }
      return result
    }
  }

  /**
   * A hidden box has no inner area. The result is clamped at zero, so height 10 with paddings 8
   * and 8 gives 0 rather than -6.
   */
  object InnerHeightValue : TypedParam {
    override fun parse(attr: JGONodeAttribute, context: ParseContext): Any {
      val box = attr.node as JGOBox
      val boxVisible = box.evaluateVisible(context)
      if (!boxVisible) {
        return 0
      }
      val height = ValueConverter.asInt(box.bounds.height.getStoredValueIn(context))
      val paddingTop = ValueConverter.asInt(box.padding.paddingTopAttribute.getStoredValueIn(context))
      val paddingBottom = ValueConverter.asInt(box.padding.paddingBottomAttribute.getStoredValueIn(context))
      return if (height.isNotMinValue() && paddingTop.isNotMinValue() && paddingBottom.isNotMinValue()) max(
        0,
        height - paddingTop - paddingBottom
      ) else 0
    }
  }

  /**
   * Width minus horizontal padding: width 100 with paddings 8 and 12 gives 80. A hidden box or a
   * missing input gives 0.
   */
  object InnerWidthValue : TypedParam {
    override fun parse(attr: JGONodeAttribute, context: ParseContext): Any {
      val box = attr.node as JGOBox
      val boxVisible = box.evaluateVisible(context)
      if (!boxVisible) {
        return 0
      }

      val width = ValueConverter.asInt(box.bounds.width.getStoredValueIn(context))
      val paddingLeft = ValueConverter.asInt(box.padding.paddingLeftAttribute.getStoredValueIn(context))
      val paddingRight = ValueConverter.asInt(box.padding.paddingRightAttribute.getStoredValueIn(context))
      return if (width.isNotMinValue() && paddingLeft.isNotMinValue() && paddingRight.isNotMinValue()) max(
        0,
        width - paddingLeft - paddingRight
      ) else 0
    }
  }

  /**
   * Gates a size expression on visibility. A hidden box always reads 0, and a visible box with no
   * wrapped expression reads the stored default value.
   */
  class ConditionalValue(
    private val wrapped: TypedParam?,
    private val defaultValue: Any?
  ) : TypedParam {
    override fun parse(attr: JGONodeAttribute, context: ParseContext): Any? {
      val box = attr.node as JGOBox
      val visible = box.evaluateVisible(context)
      return if (visible) {
        val w = wrapped ?: return defaultValue
        w.parse(attr, context)
      } else {
        0
      }
    }

    /**
     * The expression type comes from the wrapped parameter when there is one, so isAuto and
     * isProportional checks see the type of the underlying expression.
     */
    override fun getType(): JGOExpressionType {
        return wrapped?.type ?: TypedParam.Defaults.defaultType(this)
      }
  }

  /**
   * Width plus both horizontal margins: 100 + 4 + 6 = 110. The centre and percentage position
   * expressions read this as outerWidth.
   */
  object OuterWidthValue : TypedParam {
    override fun parse(attr: JGONodeAttribute, context: ParseContext): Any {
      val box = attr.node as JGOBox
      val boxVisible = box.evaluateVisible(context)
      if (!boxVisible) {
        return 0
      }
      val width = ValueConverter.asInt(box.bounds.width.getStoredValueIn(context))
      val marginLeft = ValueConverter.asInt(box.margin.leftAttribute.getStoredValueIn(context))
      val marginRight = ValueConverter.asInt(box.margin.rightAttribute.getStoredValueIn(context))
      return if (width.isNotMinValue() && marginLeft.isNotMinValue() && marginRight.isNotMinValue()) width + marginLeft + marginRight else 0
    }
  }

  /**
   * Height plus both vertical margins. It is 0 when the box is hidden or any input is missing.
   */
  object OuterHeightValue : TypedParam {
    override fun parse(attr: JGONodeAttribute, context: ParseContext): Any {
      val box = attr.node as JGOBox
      val boxVisible = box.evaluateVisible(context)
      if (!boxVisible) {
        return 0
      }

      val height = ValueConverter.asInt(box.bounds.height.getStoredValueIn(context))
      val marginTop = ValueConverter.asInt(box.margin.topAttribute.getStoredValueIn(context))
      val marginBottom = ValueConverter.asInt(box.margin.bottomAttribute.getStoredValueIn(context))
      return if (height.isNotMinValue() && marginTop.isNotMinValue() && marginBottom.isNotMinValue()) height + marginTop + marginBottom else 0
    }
  }

  /**
   * Turns JSON position and size values into attributes and holds the size resolvers that the
   * class body uses.
   */
  companion object AttributeFactory {
    /**
     * A missing top becomes the keyword "top", which resolves to "marginTop". A dynamic string, or
     * the keywords top, bottom or middle in any letter case, is kept for TopPositionResolver. Any
     * other value is read as an int, and if it cannot be read as one, it also falls back to the
     * "top" keyword.
     */
    fun parseTop(sourceBox: JGOBox, attributes: JSONObject?): JGONodeAttribute {
      val topObject = JsonParser.getValue(attributes, "top")
      return if (topObject == null) {
        return JGONodeAttribute.createStringAttribute(
          sourceBox, "top",
          JGONodeAttributeKey.BOX_BOUNDS_TOP,
          TopPositionResolver
        )
      } else if ((topObject is String) && (BoxParamExpression.isDynamicValue(
          topObject,
          JGONodeAttributeKey.BOX_BOUNDS_TOP
        )
            || JsonEquality.equalsCaseSensitive(topObject, "top", caseSensitive = false)
            || JsonEquality.equalsCaseSensitive(topObject, "bottom", caseSensitive = false)
            || JsonEquality.equalsCaseSensitive(topObject, "middle", caseSensitive = false))
      ) {
        JGONodeAttribute.createStringAttribute(
          sourceBox,
          topObject,
          JGONodeAttributeKey.BOX_BOUNDS_TOP,
          TopPositionResolver
        )
      } else {
        val top = JsonParser.getInt(attributes, "top")
        if (top.isNotMinValue()) JGONodeAttribute.createAttribute(
          sourceBox,
          JGONodeAttributeKey.BOX_BOUNDS_TOP,
          top
        ) else JGONodeAttribute.createStringAttribute(
          sourceBox, "top",
          JGONodeAttributeKey.BOX_BOUNDS_TOP,
          TopPositionResolver
        )
      }
    }

    /**
     * Same decision order as parseTop, with left, right and center as the keywords and "left" as
     * the fallback.
     */
    private fun parseLeft(sourceBox: JGOBox, attributes: JSONObject?): JGONodeAttribute {
      val leftObject = JsonParser.getValue(attributes, "left")
      return if (leftObject == null) {
        return JGONodeAttribute.createStringAttribute(
          sourceBox, "left",
          JGONodeAttributeKey.BOX_BOUNDS_LEFT,
          LeftPositionResolver
        )
      } else if ((leftObject is String) && (BoxParamExpression.isDynamicValue(
          leftObject,
          JGONodeAttributeKey.BOX_BOUNDS_LEFT
        )
            || JsonEquality.equalsCaseSensitive(leftObject, "left", caseSensitive = false)
            || JsonEquality.equalsCaseSensitive(leftObject, "right", caseSensitive = false)
            || JsonEquality.equalsCaseSensitive(leftObject, "center", caseSensitive = false))
      ) {
        JGONodeAttribute.createStringAttribute(
          sourceBox, leftObject,
          JGONodeAttributeKey.BOX_BOUNDS_LEFT,
          LeftPositionResolver
        )
      } else {
        val left = JsonParser.getInt(attributes, "left")
        if (left.isNotMinValue()) JGONodeAttribute.createAttribute(
          sourceBox,
          JGONodeAttributeKey.BOX_BOUNDS_LEFT,
          left
        ) else JGONodeAttribute.createStringAttribute(
          sourceBox, "left",
          JGONodeAttributeKey.BOX_BOUNDS_LEFT,
          LeftPositionResolver
        )
      }
    }

    /**
     * Used when the parent is hidden. Forms that need a parent size or content measurement resolve
     * through a ZeroParam, and every other type passes through unchanged.
     */
    private fun wrapExpression(expression: BoxParamExpression): TypedParam {
      return when (expression.type) {
        JGOExpressionType.PROPORTIONAL,
        JGOExpressionType.PERCENTAGE,
        JGOExpressionType.AUTO -> ZeroParam(
          expression
        )
        else                   -> expression
      }
    }

    /**
     * Rewrites width keywords into expressions. Auto text width adds the padding and the text
     * width, plus a "(parent.width * 0)" term that contributes nothing to the value but still
     * refers to the parent's width. Other non-image auto widths use the largest child extent.
     */
    private object WidthResolver : NodeParamFactory {
      override fun create(
        node: JGONode?,
        expression: BoxParamExpression
      ): TypedParam {
        val expr = expression.expression
        if (expr.isNullOrEmpty()) return expression
        val box = node as JGOBox
        val isRootBox = box.isRootBox
        val parentBox = box.parentBox
        if (parentBox != null && parentBox.isHidden) {
          return AttributeFactory.wrapExpression(expression)
        }

        val expressionStr: String
        if (expression.type === JGOExpressionType.AUTO) {
          when (box.type) {
            JGOBoxType.IMAGE -> expressionStr = "naturalWidth"
            JGOBoxType.TEXT  -> expressionStr =
              "paddingLeft" + " + " + "paddingRight" + " + " + "textWidth" + " + " + "(parent.width" + " * " + "0" + ")"
            else             -> expressionStr =
              "paddingLeft" + " + " + "paddingRight" + " + " + "maxChildExtentX"
          }
        } else if (expression.type === JGOExpressionType.PROPORTIONAL) {
          // A proportional width scales the height by the natural aspect ratio. observeWidth
          // registers the matching observer for images only.
          expressionStr = "height" + "*" + "naturalAspectRatio"
        } else if (expression.type === JGOExpressionType.PERCENTAGE) {
          val params = BoxParamExpression.stripCaret(expression.expression)
          val value = BoxParamExpression.parseLeadingInt(params)
          // A percentage takes that fraction of the reference width and then subtracts both
          // horizontal margins. For 50 on a child box this yields
          // "(parent.innerWidth*0.5)-marginLeft-marginRight", so the box and its margins together
          // fill half the parent's inner width.
          val multiplier = value / 100f
          expressionStr =
            "(" + (if (isRootBox) "env" else "parent") + "." + (if (isRootBox) "width" else "innerWidth") + "*" + multiplier + ")" + "-" + "marginLeft" + "-" + "marginRight"
        } else {
          expressionStr = BoxParamExpression.stripCaret(expr)!!
        }
        return BoxParamExpression(
          expressionStr,
          expression.type
        )
      }
    }

    /**
     * Height counterpart of WidthResolver. The caret is stripped first, so a form with no special
     * type, and the percentage parse, both use the stripped text.
     */
    private object HeightResolver : NodeParamFactory {
      override fun create(
        node: JGONode?,
        expression: BoxParamExpression
      ): TypedParam {
        val expr = expression.expression
        if (expr.isNullOrEmpty()) return expression
        var expressionStr: String = BoxParamExpression.stripCaret(
          expr
        )!!
        val box = node as JGOBox
        val isRootBox = box.isRootBox
        val parentBox = box.parentBox
        if (parentBox != null && parentBox.isHidden) {
          return AttributeFactory.wrapExpression(expression)
        }

        // Each auto height is padding plus a content measurement: text height, edit text height
        // for form fields, or the largest child extent Y. Images use the natural height alone.
        if (expression.type === JGOExpressionType.AUTO) {
          when (box.type) {
            JGOBoxType.TEXT              -> expressionStr =
              "paddingTop" + "+" + "paddingBottom" + "+" + "textHeight"
            JGOBoxType.TEXTFIELD, JGOBoxType.TEXTAREA -> expressionStr =
              "paddingTop" + "+" + "paddingBottom" + "+" + "editTextHeight"
            JGOBoxType.IMAGE             -> expressionStr = "naturalHeight"
            else                         -> expressionStr =
              "paddingTop" + "+" + "paddingBottom" + "+" + "maxChildExtentY"
          }
        } else if (expression.type === JGOExpressionType.PROPORTIONAL) {
          // Proportional height divides the width by the natural aspect ratio, which is the
          // inverse of the proportional width form.
          expressionStr = "width" + "/" + "naturalAspectRatio"
        } else if (expression.type === JGOExpressionType.PERCENTAGE) {
          // The leading integer is parsed from the already stripped text. 50 becomes 0.5 and
          // yields "(parent.innerHeight*0.5)-marginTop-marginBottom".
          val value = BoxParamExpression.parseLeadingInt(expressionStr)
          val multiplier = value / 100f
          expressionStr =
            "(" + (if (isRootBox) "env" else "parent") + "." + (if (isRootBox) "height" else "innerHeight") + "*" + multiplier + ")" + "-" + "marginTop" + "-" + "marginBottom"
        }
        return BoxParamExpression(
          expressionStr,
          expression.type
        )
      }
    }
  }
}
