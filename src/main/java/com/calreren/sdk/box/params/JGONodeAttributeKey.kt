/*
 * Catalog of every attribute key that box, variable, scene and environment code can read or set.
 * Each key is fixed to a JSON name, an expected value type, an optional initial value and a
 * Constraint. The companion turns names into keys through a map built once from values(), and
 * answers group questions (bounds, margins, borders, fonts, validators and so on) with when
 * expressions over fixed key sets. Constraint.apply is the one place where a key changes a value
 * itself, and only UNIT_INTERVAL does so. NONE stands for no attribute: it is left out of the name
 * map and is what fromName gives for anything unknown.
 */
package com.calreren.sdk.box.params

import com.calreren.sdk.box.params.JGONodeAttributeValueType.NA_VT_BOOLEAN
import com.calreren.sdk.box.params.JGONodeAttributeValueType.NA_VT_BOX
import com.calreren.sdk.box.params.JGONodeAttributeValueType.NA_VT_DOUBLE
import com.calreren.sdk.box.params.JGONodeAttributeValueType.NA_VT_INTEGER
import com.calreren.sdk.box.params.JGONodeAttributeValueType.NA_VT_OBJECT
import com.calreren.sdk.box.params.JGONodeAttributeValueType.NA_VT_STRING

/**
 * The known attributes of boxes, variables, scenes and the environment.
 *
 * [jsonName] is the attribute's name in scene JSON and in expression paths (e.g. `parent.innerWidth`,
 * `env.isTablet`). Where two keys share a name (the environment's `width` and a box's `width`),
 * [fromName] gives the one declared first. Names that the code spells out (expressions built in
 * BoxLayoutParams, PathResolver, BoxEnvironment's variables, the scene template's `include`/`imgSrc`,
 * the validators) are used as written; the others follow the key's own name.
 */
enum class JGONodeAttributeKey(
    val jsonName: String,
    val knownValueType: JGONodeAttributeValueType,
    val initialValue: Any? = null,
    val constraint: Constraint = Constraint.NONE
) {
    /**
     * NONE is never entered into byName, and displayName gives its enum name NONE rather than its
     * JSON name.
     */
    NONE("", NA_VT_OBJECT),

    /**
     * The same four names belong to ENV_VARIABLE_TOP, LEFT, WIDTH and HEIGHT, declared later, so
     * byName never holds any of those four environment keys.
     */
    BOX_BOUNDS_TOP("top", NA_VT_INTEGER),
    BOX_BOUNDS_LEFT("left", NA_VT_INTEGER),
    BOX_BOUNDS_WIDTH("width", NA_VT_INTEGER),
    BOX_BOUNDS_HEIGHT("height", NA_VT_INTEGER),

    BOX_CONSTRAINTS_EXTENT_X("extentX", NA_VT_INTEGER),
    BOX_CONSTRAINTS_EXTENT_Y("extentY", NA_VT_INTEGER),
    BOX_CONSTRAINTS_INNER_WIDTH("innerWidth", NA_VT_INTEGER),
    BOX_CONSTRAINTS_INNER_HEIGHT("innerHeight", NA_VT_INTEGER),
    BOX_CONSTRAINTS_OUTER_WIDTH("outerWidth", NA_VT_INTEGER),
    BOX_CONSTRAINTS_OUTER_HEIGHT("outerHeight", NA_VT_INTEGER),
    BOX_CONSTRAINTS_MAX_CHILD_EXTENT_X("maxChildExtentX", NA_VT_INTEGER),
    BOX_CONSTRAINTS_MAX_CHILD_EXTENT_Y("maxChildExtentY", NA_VT_INTEGER),

    /**
     * Initial values match the value type: Int 0 for NA_VT_INTEGER, 0.0 for NA_VT_DOUBLE, and true
     * or false for NA_VT_BOOLEAN. A key given none has initialValue null.
     */
    BOX_MARGINS("margins", NA_VT_INTEGER, 0),
    BOX_MARGIN_TOP("marginTop", NA_VT_INTEGER, 0),
    BOX_MARGIN_LEFT("marginLeft", NA_VT_INTEGER, 0),
    BOX_MARGIN_RIGHT("marginRight", NA_VT_INTEGER, 0),
    BOX_MARGIN_BOTTOM("marginBottom", NA_VT_INTEGER, 0),

    BOX_PADDINGS("paddings", NA_VT_INTEGER, 0),
    BOX_PADDING_TOP("paddingTop", NA_VT_INTEGER, 0),
    BOX_PADDING_LEFT("paddingLeft", NA_VT_INTEGER, 0),
    BOX_PADDING_RIGHT("paddingRight", NA_VT_INTEGER, 0),
    BOX_PADDING_BOTTOM("paddingBottom", NA_VT_INTEGER, 0),

    BOX_BORDERS("borders", NA_VT_INTEGER, 0),
    BOX_BORDER_TOP("borderTop", NA_VT_INTEGER, 0),
    BOX_BORDER_LEFT("borderLeft", NA_VT_INTEGER, 0),
    BOX_BORDER_RIGHT("borderRight", NA_VT_INTEGER, 0),
    BOX_BORDER_BOTTOM("borderBottom", NA_VT_INTEGER, 0),
    BOX_BORDER_COLORS("borderColors", NA_VT_STRING),
    BOX_BORDER_COLOR_TOP("borderColorTop", NA_VT_STRING),
    BOX_BORDER_COLOR_LEFT("borderColorLeft", NA_VT_STRING),
    BOX_BORDER_COLOR_RIGHT("borderColorRight", NA_VT_STRING),
    BOX_BORDER_COLOR_BOTTOM("borderColorBottom", NA_VT_STRING),

    BOX_ROUNDED_CORNERS("roundedCorners", NA_VT_INTEGER, 0),
    BOX_ROUNDED_CORNER_TOPLEFT("roundedCornerTopLeft", NA_VT_INTEGER, 0),
    BOX_ROUNDED_CORNER_TOPRIGHT("roundedCornerTopRight", NA_VT_INTEGER, 0),
    BOX_ROUNDED_CORNER_BOTTOMLEFT("roundedCornerBottomLeft", NA_VT_INTEGER, 0),
    BOX_ROUNDED_CORNER_BOTTOMRIGHT("roundedCornerBottomRight", NA_VT_INTEGER, 0),

    /**
     * The only key whose initial value is true; every other boolean key starts at false.
     */
    BOX_VISIBLE("visible", NA_VT_BOOLEAN, true),
    /**
     * Only this key and the two gradient opacities carry UNIT_INTERVAL; BOX_BLUR and the other
     * doubles are stored as given.
     */
    BOX_OPACITY("opacity", NA_VT_DOUBLE, 1.0, Constraint.UNIT_INTERVAL),
    BOX_BG_COLOR("bgColor", NA_VT_STRING),
    BOX_FG_COLOR("fgColor", NA_VT_STRING),
    BOX_BLUR("blur", NA_VT_DOUBLE, 0.0),
    BOX_SCROLL_X("scrollX", NA_VT_DOUBLE, 0.0),
    BOX_SCROLL_Y("scrollY", NA_VT_DOUBLE, 0.0),
    BOX_IS_ENV("isEnv", NA_VT_BOOLEAN, false),
    BOX_IS_ROOTBOX("isRootBox", NA_VT_BOOLEAN, false),
    BOX_ANIMATE_TO_VALUE("animateToValue", NA_VT_DOUBLE),
    BOX_PRESS_CONFIRMATION("pressConfirmation", NA_VT_BOOLEAN, false),
    BOX_PRESS_CONFIRMATION_MESSAGE("pressConfirmationMessage", NA_VT_STRING),
    BOX_PRESS_CONFIRMATION_NO_LABEL("pressConfirmationNoLabel", NA_VT_STRING),
    BOX_PRESS_CONFIRMATION_YES_LABEL("pressConfirmationYesLabel", NA_VT_STRING),
    BOX_INCLUDE("include", NA_VT_STRING),
    BOX_INCLUDE_CONTENTID("contentId", NA_VT_STRING),
    BOX_INCLUDED_SCENE_INSTANCE("includedSceneInstance", NA_VT_OBJECT),

    USERINTERACTION_PRESSABLE("pressable", NA_VT_BOOLEAN, false),
    USERINTERACTION_SCROLLABLE("scrollable", NA_VT_BOOLEAN, false),
    USERINTERACTION_SCROLL_DIRECTION("scrollDirection", NA_VT_STRING),

    FONT_FAMILY("fontFamily", NA_VT_STRING),
    /**
     * The one integer key with a non-zero initial value.
     */
    FONT_SIZE("fontSize", NA_VT_INTEGER, 12),
    FONT_STYLE("fontStyle", NA_VT_STRING),
    FONT_WEIGHT("fontWeight", NA_VT_STRING),
    FONT_VARIANT("fontVariant", NA_VT_STRING),

    TEXTBOX_TEXT("text", NA_VT_STRING),
    TEXTBOX_TEXT_WIDTH("textWidth", NA_VT_INTEGER),
    TEXTBOX_TEXT_HEIGHT("textHeight", NA_VT_INTEGER),
    TEXTBOX_TEXT_MAXLENGTH("textMaxLength", NA_VT_INTEGER),
    TEXTBOX_TEXT_ALIGN("textAlign", NA_VT_STRING),
    TEXTBOX_TEXT_DECORATION("textDecoration", NA_VT_STRING),
    TEXTBOX_TEXT_INDENT("textIndent", NA_VT_INTEGER, 0),
    TEXTBOX_TEXT_TRANSFORM("textTransform", NA_VT_STRING),
    TEXTBOX_MARKUP_SUPPORT("markupSupport", NA_VT_BOOLEAN, false),
    TEXTBOX_LETTER_SPACING("letterSpacing", NA_VT_DOUBLE),
    TEXTBOX_LINE_HEIGHT("lineHeight", NA_VT_DOUBLE),

    IMAGEBOX_IMAGE_SOURCE("imgSrc", NA_VT_STRING),
    IMAGEBOX_IMAGE_SIZE("imageSize", NA_VT_STRING),
    IMAGEBOX_IMAGE_REPEAT("imageRepeat", NA_VT_STRING),
    IMAGEBOX_IMAGE_POSITION("imagePosition", NA_VT_STRING),
    IMAGEBOX_NATURAL_WIDTH("naturalWidth", NA_VT_INTEGER),
    IMAGEBOX_NATURAL_HEIGHT("naturalHeight", NA_VT_INTEGER),
    IMAGEBOX_NATURAL_ASPECT_RATIO("naturalAspectRatio", NA_VT_DOUBLE),
    IMAGEBOX_ZOOMABLE("zoomable", NA_VT_BOOLEAN, false),

    ANNULUSBOX_ARC("arc", NA_VT_DOUBLE),
    ANNULUSBOX_RADIUS("radius", NA_VT_DOUBLE),
    ANNULUSBOX_THICKNESS("thickness", NA_VT_DOUBLE),
    ANNULUSBOX_START_ANGLE("startAngle", NA_VT_DOUBLE),
    ANNULUSBOX_COLOR("color", NA_VT_STRING),
    ANNULUSBOX_START_CAP_ROUNDING("startCapRounding", NA_VT_BOOLEAN, false),
    ANNULUSBOX_END_CAP_ROUNDING("endCapRounding", NA_VT_BOOLEAN, false),
    ANNULUSBOX_ANIMATE_CHANGES("animateChanges", NA_VT_DOUBLE, 0.0),

    GRADIENTBOX_ANGLE("angle", NA_VT_STRING),
    GRADIENTBOX_START_COLOR("startColor", NA_VT_STRING),
    GRADIENTBOX_START_OPACITY("startOpacity", NA_VT_DOUBLE, 1.0, Constraint.UNIT_INTERVAL),
    GRADIENTBOX_END_COLOR("endColor", NA_VT_STRING),
    GRADIENTBOX_END_OPACITY("endOpacity", NA_VT_DOUBLE, 1.0, Constraint.UNIT_INTERVAL),

    REPLICATORBOX_REPLICATION_DATA("replicationData", NA_VT_OBJECT),
    REPLICATORBOX_REPLICATION_LAYOUT("replicationLayout", NA_VT_STRING),
    REPLICATORBOX_REPLICATION_TEMPLATE("replicationTemplate", NA_VT_BOX),
    REPLICATORBOX_REPLICANT_DATA("replicantData", NA_VT_OBJECT),
    REPLICATORBOX_REPLICANT_INDEX("replicantIndex", NA_VT_INTEGER),
    REPLICATORBOX_PREV_SIBLING("prevSibling", NA_VT_BOX),

    TIMERBOX_DURATION("duration", NA_VT_DOUBLE),
    TIMERBOX_REPEAT("repeat", NA_VT_INTEGER),

    WEBVIEWBOX_INCLUDE_URL("includeUrl", NA_VT_STRING),
    WEBVIEWBOX_POST_DATA("postData", NA_VT_STRING),
    WEBVIEWBOX_REQUEST_METHOD("requestMethod", NA_VT_STRING),

    FLEXBOX_DIRECTION("direction", NA_VT_STRING),
    FLEXBOX_JUSTIFY_CONTENT("justifyContent", NA_VT_STRING),
    FLEXBOX_ALIGN_ITEMS("alignItems", NA_VT_STRING),
    /**
     * Grow and alignSelf are the two keys that isExtensionKey marks; direction, justifyContent and
     * alignItems belong to the container itself.
     */
    FLEXBOX_CHILD_ATTR_GROW("grow", NA_VT_DOUBLE),
    FLEXBOX_CHILD_ATTR_ALIGN_SELF("alignSelf", NA_VT_STRING),

    FORMFIELDBOX_FORMID("formId", NA_VT_STRING),
    FORMFIELDBOX_FORMFIELDID("formFieldId", NA_VT_STRING),
    FORMFIELDBOX_CURRENTVALUE("currentValue", NA_VT_STRING),
    /**
     * Shares the name defaultValue with VARIABLE_DEFAULTVALUE further down. Being declared first,
     * this string-typed key is the one fromName returns, never the NA_VT_OBJECT variable key.
     */
    FORMFIELDBOX_DEFAULTVALUE("defaultValue", NA_VT_STRING),
    FORMFIELDBOX_ROLLBACKVALUE("rollbackValue", NA_VT_STRING),
    FORMFIELDBOX_FOCUSED("focused", NA_VT_BOOLEAN, false),
    FORMFIELDBOX_EDITTEXT_HEIGHT("editTextHeight", NA_VT_INTEGER),
    FORMFIELDBOX_SUBMIT_REQUIREPIN("requirePIN", NA_VT_BOOLEAN, false),
    FORMFIELDBOX_TEXT_PLACEHOLDER("placeholder", NA_VT_STRING),
    FORMFIELDBOX_TEXT_PLACEHOLDER_COLOR("placeholderColor", NA_VT_STRING),
    FORMFIELDBOX_TEXT_KEYBOARD("keyboard", NA_VT_STRING),
    FORMFIELDBOX_TEXT_ISPASSWORD("isPassword", NA_VT_BOOLEAN, false),
    FORMFIELDBOX_TEXT_CAPITALIZATION("capitalization", NA_VT_STRING),
    FORMFIELDBOX_VALIDATORS("validators", NA_VT_STRING),
    FORMFIELDBOX_VALIDATOR_ALLOWEDCHARS("allowedChars", NA_VT_STRING),
    FORMFIELDBOX_VALIDATOR_MINLENGTH("minLength", NA_VT_INTEGER),
    FORMFIELDBOX_VALIDATOR_MAXLENGTH("maxLength", NA_VT_INTEGER),
    FORMFIELDBOX_VALIDATOR_MINVALUE("minValue", NA_VT_DOUBLE),
    FORMFIELDBOX_VALIDATOR_MAXVALUE("maxValue", NA_VT_DOUBLE),

    VARIABLE_DEFAULTVALUE("defaultValue", NA_VT_OBJECT),
    VARIABLE_LASTVALUE("lastValue", NA_VT_OBJECT),
    VARIABLE_TTL("ttl", NA_VT_DOUBLE),
    SCENE_IS_RENDERED("isRendered", NA_VT_BOOLEAN, false),

    ENV_VARIABLE_BUILD_VERSION("buildVersion", NA_VT_STRING),
    ENV_VARIABLE_IS_CALREREN_PLAYER("isCalrerenPlayer", NA_VT_BOOLEAN, false),
    ENV_VARIABLE_PLATFORM("platform", NA_VT_STRING),
    ENV_VARIABLE_PLATFORM_VERSION("platformVersion", NA_VT_STRING),
    /**
     * These names, like location_status and the *_accepted names below, are snake case. fromName
     * is case sensitive and does no conversion, so a lookup must use exactly these spellings.
     */
    ENV_VARIABLE_DEVICE_TOKEN("device_token", NA_VT_STRING),
    ENV_VARIABLE_STATUSBAR_HEIGHT("statusBarHeight", NA_VT_INTEGER),
    ENV_VARIABLE_SCALING_FACTOR("scalingFactor", NA_VT_DOUBLE),
    ENV_VARIABLE_IS_LANDSCAPE("isLandscape", NA_VT_BOOLEAN, false),
    ENV_VARIABLE_IS_TABLET("isTablet", NA_VT_BOOLEAN, false),
    ENV_VARIABLE_IS_WIDEMODE("isWideMode", NA_VT_BOOLEAN, false),
    ENV_VARIABLE_HOME_CONTENTID("homeContentId", NA_VT_STRING),
    ENV_VARIABLE_HOME_SCENEID("homeSceneId", NA_VT_STRING),
    ENV_VARIABLE_ROOT_SCENEID("rootSceneId", NA_VT_STRING),
    ENV_VARIABLE_START_CONTENTID("startContentId", NA_VT_STRING),
    ENV_VARIABLE_START_SCENEID("startSceneId", NA_VT_STRING),
    ENV_VARIABLE_HEIGHT("height", NA_VT_INTEGER),
    ENV_VARIABLE_LEFT("left", NA_VT_INTEGER),
    ENV_VARIABLE_TOP("top", NA_VT_INTEGER),
    ENV_VARIABLE_WIDTH("width", NA_VT_INTEGER),
    ENV_VARIABLE_LOCATION_STATUS("location_status", NA_VT_BOOLEAN, false),
    ENV_VARIABLE_PUSH_SERVICE_ACCEPTED("push_service_accepted", NA_VT_BOOLEAN, false),
    ENV_VARIABLE_LOCATION_SERVICE_ACCEPTED("location_service_accepted", NA_VT_BOOLEAN, false),
    ENV_VARIABLE_CAMERA_SERVICE_ACCEPTED("camera_service_accepted", NA_VT_BOOLEAN, false);

    /**
     * Applied to every value stored in an attribute of the key, before it is compared and stored.
     */
    enum class Constraint {
        /** Values are stored as given */
        NONE {
            override fun apply(value: Any?): Any? = value
        },

        /** Numbers are clamped to 0..1; other values are stored as given */
        UNIT_INTERVAL {
            // Example: 1.5 gives 1.0, -0.2 gives 0.0, and the Int 1 gives the Double 1.0, so any
            // Number comes back as a Double. A non-number such as the string "2" passes through
            // unclamped.
            override fun apply(value: Any?): Any? =
                if (value is Number) value.toDouble().coerceIn(0.0, 1.0) else value
        };

        abstract fun apply(value: Any?): Any?
    }

    companion object {
        /**
         * Built once, when the companion is initialized, by walking values() in declaration order;
         * containsKey skips a later duplicate instead of letting put overwrite the earlier key.
         */
        private val byName: Map<String, JGONodeAttributeKey> = HashMap<String, JGONodeAttributeKey>().apply {
            // The first key declared under a name wins, so box bounds come before the environment's.
            for (key in values()) {
                if (key != NONE && !containsKey(key.jsonName)) put(key.jsonName, key)
            }
        }

        /**
         * Example: BOX_OPACITY gives "opacity", and NONE gives "NONE".
         */
        @JvmStatic
        fun displayName(key: JGONodeAttributeKey): String = if (key == NONE) key.name else key.jsonName

        /**
         * The key with the given JSON name (case sensitive), or [NONE] for null or unknown names
         */
        @JvmStatic
        fun fromName(name: String?): JGONodeAttributeKey = name?.let { byName[it] } ?: NONE

        /**
         * The value type an expression for the key is expected to give
         */
        @JvmStatic
        fun lookup(key: JGONodeAttributeKey): JGONodeAttributeValueType = key.knownValueType

        /**
         * Returns the same knownValueType as lookup, so the two are interchangeable.
         */
        @JvmStatic
        fun valueTypeOf(key: JGONodeAttributeKey): JGONodeAttributeValueType = key.knownValueType

        /**
         * One of the three tests that supportsPercentage combines. Borders and rounded corners are
         * left out of it, so BOX_BORDER_TOP gives false there.
         */
        @JvmStatic
        fun isBounds(key: JGONodeAttributeKey): Boolean = when (key) {
            BOX_BOUNDS_TOP, BOX_BOUNDS_LEFT, BOX_BOUNDS_WIDTH, BOX_BOUNDS_HEIGHT -> true
            else -> false
        }

        /**
         * The shorthand BOX_MARGINS counts along with the four sides; isPadding, isBorder and
         * isRoundedCorner follow the same pattern.
         */
        @JvmStatic
        fun isMargin(key: JGONodeAttributeKey): Boolean = when (key) {
            BOX_MARGINS, BOX_MARGIN_TOP, BOX_MARGIN_LEFT, BOX_MARGIN_RIGHT, BOX_MARGIN_BOTTOM -> true
            else -> false
        }

        @JvmStatic
        fun isPadding(key: JGONodeAttributeKey): Boolean = when (key) {
            BOX_PADDINGS, BOX_PADDING_TOP, BOX_PADDING_LEFT, BOX_PADDING_RIGHT, BOX_PADDING_BOTTOM -> true
            else -> false
        }

        /**
         * Covers the five color keys as well as the five width keys, so a border color counts as a
         * border attribute.
         */
        @JvmStatic
        fun isBorder(key: JGONodeAttributeKey): Boolean = when (key) {
            BOX_BORDERS, BOX_BORDER_TOP, BOX_BORDER_LEFT, BOX_BORDER_RIGHT, BOX_BORDER_BOTTOM,
            BOX_BORDER_COLORS, BOX_BORDER_COLOR_TOP, BOX_BORDER_COLOR_LEFT, BOX_BORDER_COLOR_RIGHT,
            BOX_BORDER_COLOR_BOTTOM -> true
            else -> false
        }

        @JvmStatic
        fun isRoundedCorner(key: JGONodeAttributeKey): Boolean = when (key) {
            BOX_ROUNDED_CORNERS, BOX_ROUNDED_CORNER_TOPLEFT, BOX_ROUNDED_CORNER_TOPRIGHT,
            BOX_ROUNDED_CORNER_BOTTOMLEFT, BOX_ROUNDED_CORNER_BOTTOMRIGHT -> true
            else -> false
        }

        @JvmStatic
        fun isFontAttribute(key: JGONodeAttributeKey): Boolean = when (key) {
            FONT_FAMILY, FONT_SIZE, FONT_STYLE, FONT_WEIGHT, FONT_VARIANT -> true
            else -> false
        }

        /**
         * Only the five FORMFIELDBOX_TEXT_* keys count; FORMFIELDBOX_EDITTEXT_HEIGHT and
         * FORMFIELDBOX_FOCUSED give false.
         */
        @JvmStatic
        fun isFormTextAttribute(key: JGONodeAttributeKey): Boolean = when (key) {
            FORMFIELDBOX_TEXT_PLACEHOLDER, FORMFIELDBOX_TEXT_PLACEHOLDER_COLOR, FORMFIELDBOX_TEXT_KEYBOARD,
            FORMFIELDBOX_TEXT_ISPASSWORD, FORMFIELDBOX_TEXT_CAPITALIZATION -> true
            else -> false
        }

        /**
         * FORMFIELDBOX_VALIDATORS itself is included along with the five rule keys, so both the
         * list string and each single rule give true.
         */
        @JvmStatic
        fun isValidatorAttribute(key: JGONodeAttributeKey): Boolean = when (key) {
            FORMFIELDBOX_VALIDATORS, FORMFIELDBOX_VALIDATOR_ALLOWEDCHARS, FORMFIELDBOX_VALIDATOR_MINLENGTH,
            FORMFIELDBOX_VALIDATOR_MAXLENGTH, FORMFIELDBOX_VALIDATOR_MINVALUE, FORMFIELDBOX_VALIDATOR_MAXVALUE -> true
            else -> false
        }

        /**
         * Keys a box holds for its flex container (FlexBox.FlexChild) rather than for itself
         */
        @JvmStatic
        fun isExtensionKey(key: JGONodeAttributeKey): Boolean = when (key) {
            FLEXBOX_CHILD_ATTR_GROW, FLEXBOX_CHILD_ATTR_ALIGN_SELF -> true
            else -> false
        }

        /**
         * Keys whose changes the annulus hands to the animator
         */
        @JvmStatic
        fun isAnimatable(key: JGONodeAttributeKey): Boolean = when (key) {
            // Only arc and start angle give true; radius, thickness, color and the cap roundings
            // give false.
            ANNULUSBOX_ARC, ANNULUSBOX_START_ANGLE -> true
            else -> false
        }

        /**
         * Keys whose resolvers take a "NN%" value
         */
        @JvmStatic
        fun supportsPercentage(key: JGONodeAttributeKey): Boolean =
            isBounds(key) || isMargin(key) || isPadding(key)

        /**
         * An expression read under NONE belongs to no attribute, so there is nothing to notify
         */
        @JvmStatic
        fun isNonObservable(key: JGONodeAttributeKey): Boolean = key == NONE
    }
}
