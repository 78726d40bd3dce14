/*
 * Measures text offscreen to size form fields and text boxes in dp, and turns style strings and
 * box parameters into TextView settings. The three measure methods fill an Android view with text
 * and apply the font (and, for text boxes, letter and line spacing) through the companion helpers.
 * Each one measures with a width bound and an unbounded height, then converts pixels to dp.
 * Form-field height uses one EditText that is shared across calls and guarded by a lock, so
 * initEditText must run first; text-box measurements build a fresh TextView on each call. Every
 * measure method returns Int.MIN_VALUE while AppDelegate reports no activity.
 */
package com.calreren.sdk.box.params

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.calreren.sdk.box.FormFieldBox
import com.calreren.sdk.box.TextBox
import com.calreren.sdk.infra.AppContext
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.Dimens
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.parsers.ParseContext
import com.calreren.sdk.util.NumberUtils.isNotNaN

class JGOTextUtils(private val appDelegate: AppDelegate) {
    /**
     * Shared measuring view for measureEditTextHeight; it stays null until initEditText runs, and
     * the !! reads there throw until then.
     */
    private var editText: EditText? = null

    /**
     * @return the height in dp, or Int.MIN_VALUE if there is no activity
     */
    fun measureEditTextHeight(tfBox: FormFieldBox, maxWidth: Int): Int {
        if(!appDelegate.hasActivity()) return Int.MIN_VALUE
        // Locks on the shared EditText so concurrent callers cannot interleave setText, font and
        // measure calls on it.
        val localRef = editText!!
        synchronized(localRef) {
            // Measures a fixed sample string rather than field content, so the result depends only
            // on the field's font and maxWidth, not on any entered text.
            editText!!.setText(MAX_HEIGHT_STRING)
            applyFont(editText!!, tfBox.textFontParams)

            // AT_MOST lets the view wrap at maxWidth (converted to px), while UNSPECIFIED lets the
            // height grow to fit.
            val w = MeasureSpec.makeMeasureSpec(Dimens.dpToPx(maxWidth), MeasureSpec.AT_MOST)
            val h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            editText!!.measure(w, h)

            val height = editText!!.measuredHeight
            // Scales by lineHeightScale before converting: a 40 px measurement becomes 42 px,
            // which is then converted to dp.
            return Dimens.pxToDp(height * lineHeightScale)
        }
    }

    /**
     * @return the height in dp, or Int.MIN_VALUE if there is no activity
     */
    fun measureTextBoxHeight(textBox: TextBox, widthDp: Int, context: ParseContext): Int {
        if(!appDelegate.hasActivity()) return Int.MIN_VALUE
        // A destroyed box, or a width of zero or less, yields 0 rather than a measurement.
        if(textBox.isDestroyed) return 0
        if(widthDp <= 0) return 0
        // A new TextView on each call keeps this method independent of the shared EditText and its
        // lock.
        val ref = TextView(appDelegate.activity)
        applyFont(ref, textBox.textFontParams, context)

        // Markup text goes in as spans, and the font size is set again after setText, with
        // fontParams.version as the unit argument.
        if(textBox.isMarkupSupported(context)) {
            val text = textBox.getSpannedText(context) ?: ""
            ref.setText(text)
            val bounds = textBox.textFontParams
            ref.setTextSize(bounds.version, bounds.getFontSize(context).toFloat())
        } else {
            val text = textBox.getTransformedText(context) ?: ""
            ref.text = text
        }
        // Line spacing reads the paint's font metrics, so it must follow applyFont, which sets the
        // typeface and size.
        applyLineSpacing(ref, textBox, context)
        applyLetterSpacing(ref, textBox, context)

        val widthSpec = MeasureSpec.makeMeasureSpec(Dimens.dpToPx(widthDp), MeasureSpec.AT_MOST)
        val heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

        ref.measure(widthSpec, heightSpec)
        val height = ref.measuredHeight.toFloat()

        // Unlike the other two measurements, this height is not scaled by lineHeightScale.
        return Dimens.pxToDp(height)
    }

    /**
     * @return the scaled width in dp, or Int.MIN_VALUE if there is no activity
     */
    fun measureTextBoxWidth(textBox: TextBox, heightDp: Int, context: ParseContext): Int {
        if(!appDelegate.hasActivity()) return Int.MIN_VALUE
        if(textBox.isDestroyed) return 0
        val ref = TextView(appDelegate.activity)
        // Unlimited lines, so wrapped text is never cut off while measuring.
        ref.maxLines = Int.MAX_VALUE

        if(textBox.isMarkupSupported(context)) {
            val text = textBox.getSpannedText(context) ?: ""
            ref.setText(text)
            val bounds = textBox.textFontParams
            ref.setTextSize(bounds.version, bounds.getFontSize(context).toFloat())
        } else {
            val text = textBox.getTransformedText(context) ?: ""
            ref.text = text
        }
        // Font, letter spacing and line spacing apply to markup text too, as in the shown view.
        applyLetterSpacing(ref, textBox, context)
        applyFont(ref, textBox.textFontParams, context)
        applyLineSpacing(ref, textBox, context)

        // Here the heightDp argument bounds the measured width, as an AT_MOST limit in px.
        val widthSpec = MeasureSpec.makeMeasureSpec(Dimens.dpToPx(heightDp), MeasureSpec.AT_MOST)
        val heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

        ref.measure(widthSpec, heightSpec)
        val width = ref.measuredWidth.toFloat()

        // Scaled by lineHeightScale like the EditText height: 100 px becomes 105 px before
        // conversion.
        return Dimens.pxToDp(width * lineHeightScale)
    }

    /**
     * Must run before measureEditTextHeight; calling it again replaces the shared EditText that
     * later measurements lock on.
     */
    fun initEditText(ctx: Context) {
        editText = EditText(ctx)

        // WRAP_CONTENT in both directions so the EditText sizes itself to its text when measured.
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        editText!!.layoutParams = lp
    }

    /**
     * Values produced by parseTextTransform; anything unrecognised maps to NONE.
     */
    enum class TextTransform {
        NONE,
        CAPITALIZE,
        UPPERCASE,
        LOWERCASE
    }

    enum class TextAlign {
        LEFT,
        RIGHT,
        CENTER
    }

    enum class TextDecoration {
        NONE,
        UNDERLINE,
        OVERLINE,
        LINE_THROUGH
    }

    companion object {
        private val TAG = JGOTextUtils::class.java.simpleName
        private const val MAX_HEIGHT_STRING = "ABCDEFWGgpjZ"

        // scale applied to the measured size before converting it to dp
        private var lineHeightScale = 1.05f

        /**
         * Resolves the shared instance from ServiceContainer on every access.
         */
        val instance: JGOTextUtils
            get() = ServiceContainer.container.textUtils

        /**
         * Matches exact, case-sensitive keywords; null, empty or unknown input gives NONE.
         */
        fun parseTextDecoration(str: String?): TextDecoration {
            if (str == null || str.isEmpty()) {
                return TextDecoration.NONE
            } else if (str == "underline") {
                return TextDecoration.UNDERLINE
            } else if (str == "overline") {
                return TextDecoration.OVERLINE
            } else if (str == "line-through") {
                return TextDecoration.LINE_THROUGH
            }
            return TextDecoration.NONE
        }

        /**
         * Same matching as parseTextDecoration: case-sensitive, with NONE for null, empty or
         * unknown input.
         */
        fun parseTextTransform(str: String?): TextTransform {
            if (str == null || str.isEmpty()) {
                return TextTransform.NONE
            } else if (str == "capitalize") {
                return TextTransform.CAPITALIZE
            } else if (str == "uppercase") {
                return TextTransform.UPPERCASE
            } else if (str == "lowercase") {
                return TextTransform.LOWERCASE
            }
            return TextTransform.NONE
        }

        /**
         * LEFT is the result for null, empty, "left" and any unknown value.
         */
        fun parseTextAlign(str: String?): TextAlign {
            if (str == null || str.isEmpty()) {
                return TextAlign.LEFT
            } else if (str == "right") {
                return TextAlign.RIGHT
            } else if (str == "center") {
                return TextAlign.CENTER
            }
            return TextAlign.LEFT
        }

        fun applyLetterSpacing(textView: TextView, textBox: TextBox, context: ParseContext = ParseContext.EMPTY) {
            if (textBox.isDestroyed) return
            // TextView letterSpacing exists from API 21, so older devices keep their default
            // spacing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val letterSpacing = textBox.getLetterSpacing(context)
                // A NaN value leaves the view untouched; otherwise the value is divided by 100, so
                // 5 becomes 0.05 em.
                if (letterSpacing.isNotNaN()) {
                    textView.letterSpacing = (letterSpacing / 100).toFloat()
                }
            }
        }

        /**
         * set the lineSpacing for the TextView based on the line height of the textBox
         */
        fun applyLineSpacing(textView: TextView, textBox: TextBox, context: ParseContext = ParseContext.EMPTY) {
            if (textBox.isDestroyed) return
            // Recommended line distance in px for the font already on the view, so applyFont must
            // run first for a correct result.
            val fontHeight = textView.paint.getFontMetricsInt(null)

            val lineHeight = textBox.getLineHeight(context)
            val lineHeightSafe = Math.max(1.0, lineHeight)
            // This local is the line height that gives zero extra spacing, and it shadows the
            // companion's 1.05 lineHeightScale.
            val lineHeightScale = 120.0

            // Extra px per line = fontHeight × (lineHeight / 120) − fontHeight, with lineHeight
            // floored at 1. With fontHeight 20, lineHeight 150 gives 5, 120 gives 0 and 60 gives
            // −10.
            val lineSpacing = (fontHeight * (lineHeightSafe / lineHeightScale) - fontHeight).toFloat()

            textView.setLineSpacing(lineSpacing, 1f)
            // With 5 px extra, transparent drawables sit above and below the text with padding 2
            // (5/2 truncated). Zero spacing clears any drawables and padding left by an earlier
            // call.
            if (lineSpacing != 0.0f) {
                // transparent top and bottom drawables carry half of the extra spacing as padding
                textView.setCompoundDrawables(null, ColorDrawable(0), null, ColorDrawable(0))
                textView.compoundDrawablePadding = (lineSpacing / 2.0).toInt()
            } else {
                textView.setCompoundDrawables(null, null, null, null)
                textView.compoundDrawablePadding = 0
            }
        }

        fun applyFont(textView: TextView, fontParams: JGOFontParams, context: ParseContext = ParseContext.EMPTY) {
            // Reads the static AppDelegate.instance rather than a constructor value; without an
            // activity, the view is left unchanged, including its size.
            if (!AppDelegate.instance.hasActivity()) return
            val family = fontParams.getFontFamily(context)
            val bold = fontParams.isBold(context)
            val italic = fontParams.isItalic(context)

            var tf: Typeface? = null
            if (family != null && !family.isEmpty()) {
                // For a family Demo, bold plus italic gives fonts/Demo-BoldItalic, bold alone
                // gives fonts/Demo-Bold, and neither gives fonts/Demo.
                val suffix = (if (bold || italic) "-" else "") + (if (bold) "Bold" else "") + if (italic) "Italic" else ""
                val fontName = "fonts/$family$suffix"
                // fall back to a .ttf asset when no .otf asset can be loaded
                tf = try {
                    Typeface.createFromAsset(AppContext.application.assets, "$fontName.otf")
                } catch (e: Exception) {
                    try {
                        Typeface.createFromAsset(AppContext.application.assets, "$fontName.ttf")
                    } catch (e2: Exception) {
                        null
                    }
                }
            }

            // When no asset loads, the default typeface gets the matching bold and italic style
            // instead.
            if (tf != null) {
                textView.typeface = tf
            } else {
                val style = if (bold && italic)
                    Typeface.BOLD_ITALIC
                else if (bold)
                    Typeface.BOLD
                else if (italic) Typeface.ITALIC else Typeface.NORMAL
                textView.setTypeface(null, style)
            }

            // The size is applied whenever the activity check passes, whether or not an asset
            // loaded, with fontParams.version as the unit argument.
            textView.setTextSize(fontParams.version, fontParams.getFontSize(context).toFloat())
        }
    }
}
