/*
 * An editable form field that checks its text against compiled regex patterns and reports focus
 * changes to its bound FormFieldBox. Construction hides the cursor drawable, installs an
 * ErrorIconWatcher that refreshes currentText and the error icon on each edit, and attaches a
 * SoftInputTouchListener. Input type, hint style and patterns are applied from form parameters
 * through separate calls.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.InputType
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.res.ResourcesCompat
import com.calreren.sdk.R
import com.calreren.sdk.box.FormFieldBox
import com.calreren.sdk.box.params.FormFieldValidator
import com.calreren.sdk.box.params.JGOFormTextParams
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.util.ColorUtils
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.StringUtils
import java.util.regex.Pattern

class FormEditText(context: Context) : AppCompatEditText(context) {

    /**
     * Rebuilt by setValidationPatterns. An empty list means any text counts as valid.
     */
    private val validationPatterns = ArrayList<Pattern>()

    /**
     * Set by ErrorIconWatcher through setCurrentText on every text change. updateText does not set
     * it directly.
     */
    private var currentText: String = ""
    private var valid: Boolean = true

    /**
     * The first touch brings up the keyboard; SoftInputTouchListener clears it afterwards.
     */
    var showKeyboardOnTouch: Boolean = true

    init {
        hideCursorDrawable()
        setupErrorIcon()
        isFocusable = true
        isFocusableInTouchMode = true

        setOnTouchListener(SoftInputTouchListener(this))
    }

    private fun setupErrorIcon() = synchronized(this) {
        // The !! throws if the drawable resource cannot be loaded.
        val errorDrawable = ResourcesCompat.getDrawable(
            resources,
            R.drawable.jgo_validator_error,
            context.theme
        )!!

        val bounds = Rect(
            0,
            0,
            errorDrawable.intrinsicWidth,
            errorDrawable.intrinsicHeight
        )
        // The bounds must be set here, because setCompoundDrawables, which setError calls, draws
        // using the drawable's existing bounds.
        errorDrawable.bounds = bounds

        addTextChangedListener(
            ErrorIconWatcher(
                editText = this,
                errorIcon = errorDrawable
            )
        )
    }

    override fun onFocusChanged(
        focused: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)

        // Only a bound FormFieldBox gets its focusedState updated. Other box types, or no binding
        // at all, are ignored.
        BoxViewBinding.boxOf(this)?.let { box ->
            when (box) {
                is FormFieldBox -> box.focusedState.setValue(focused)
            }
        }
    }

    /**
     * The error text is dropped, and only the given icon is shown, on the right side. A null icon
     * removes it.
     */
    override fun setError(error: CharSequence?, icon: Drawable?) {
        // Ignore the OS's (irrelevant) text messaging.
        setCompoundDrawables(null, null, icon, null)
    }

    private fun hideCursorDrawable() {
        try {
            // This uses reflection on a private TextView field. If the field is missing or cannot
            // be accessed, the exception is reported and the default cursor stays.
            val f = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            f.isAccessible = true
            f.set(this, 0) // hide cursor
        } catch (e: Exception) {
            reportError(e)
        }
    }

    fun updateText(s: String?) = synchronized(this) {
        // Skipping setText when the text is unchanged avoids resetting the selection and firing
        // the text watchers again. The !! throws if text is null.
        if (!JsonEquality.equalsCaseSensitive(s, text!!.toString(), caseSensitive = true)) {
            setText(s)
        }
    }

    @Synchronized
    fun applyHintStyle(formTextParams: JGOFormTextParams) {
        // The hint color falls back to the fixed default when the configured value cannot be
        // parsed.
        hint = formTextParams.placeholderText
        setHintTextColor(
            ColorUtils.parseColorOrDefault(
                formTextParams.placeholderColorValue, Color.parseColor("#a9a9a9")
            )
        )
    }

    fun applyInputType(formTextParams: JGOFormTextParams) {
        var inputType = when (formTextParams.getKeyboardType()) {
            JGOFormTextParams.KeyboardType.KEYBOARDTYPE_DEFAULT -> InputType.TYPE_CLASS_TEXT
            JGOFormTextParams.KeyboardType.KEYBOARDTYPE_NUMBER -> InputType.TYPE_CLASS_NUMBER
            JGOFormTextParams.KeyboardType.KEYBOARDTYPE_PHONE -> InputType.TYPE_CLASS_PHONE
            // This is a variation, combined with the text class bits.
            JGOFormTextParams.KeyboardType.KEYBOARDTYPE_EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }

        // CAPITALIZATION_ALL maps to the word-capitalisation flag. Any other capitalisation value
        // adds no flag.
        when (formTextParams.getCapitalization()) {
            JGOFormTextParams.Capitalization.CAPITALIZATION_FIRST -> inputType =
                inputType or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            JGOFormTextParams.Capitalization.CAPITALIZATION_ALL -> inputType =
                inputType or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            else -> {
            }
        }

        if (formTextParams.isPassword) {
            // A number keyboard uses the number password variation. Every other keyboard gets the
            // text password variation ORed onto its class.
            inputType = inputType or when (formTextParams.getKeyboardType()) {
                JGOFormTextParams.KeyboardType.KEYBOARDTYPE_NUMBER -> InputType.TYPE_NUMBER_VARIATION_PASSWORD
                else -> InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }

        // A multi-line field (textarea) keeps the multi-line flag its factory set.
        setInputType(inputType or (getInputType() and InputType.TYPE_TEXT_FLAG_MULTI_LINE))
    }

    @Synchronized
    fun setValidationPatterns(validationParams: FormFieldValidator) {
        // Old patterns are cleared first, so each call replaces the set instead of adding to it.
        validationPatterns.clear()

        val list = validationParams.buildRegexes()
        list.forEach {
            try {
                // Empty strings are skipped; a pattern that fails to
                // compile is reported and skipped, so the remaining patterns still apply.
                if (StringUtils.isNotEmpty(it)) {
                    val newPattern = Pattern.compile(it)
                    validationPatterns.add(newPattern)
                }
            } catch (e: IllegalArgumentException) {
                // Ignore invalid pattern
                reportError(e)
            }
        }
    }

    fun matchesPatterns(): Boolean {
        // Every pattern must match the whole of currentText. For example, a digits-only pattern
        // rejects "12a".
        return if (validationPatterns.size > 0) {
            validationPatterns.all {
                val matcher = it.matcher(currentText)
                matcher.matches()
            }
        } else {
            true
        }
    }

    companion object {
        @JvmStatic
        private val TAG = FormEditText::class.java.simpleName

        @JvmStatic
        fun setCurrentText(editText: FormEditText, value: String) {
            editText.currentText = value
        }
        @JvmStatic
        fun getCurrentText(editText: FormEditText): String {
            return editText.currentText
        }
        @JvmStatic
        fun setValid(editText: FormEditText, value: Boolean) {
            editText.valid = value
        }
        @JvmStatic
        fun getValid(editText: FormEditText): Boolean {
            return editText.valid
        }
    }
}
