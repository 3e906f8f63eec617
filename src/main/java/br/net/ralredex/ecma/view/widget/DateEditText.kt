/*
 * A Material text field for dd/MM/yyyy dates that masks typed digits, flags bad day, month and
 * year parts as they are typed, and converts its text to and from Date values. Once listen()
 * attaches dateTextWatcher, onTextChanged clears the error and runs the Maskara mask. Then
 * afterTextChanged writes the masked result back into the Editable and calls validateDate. Errors
 * go through the private setError, which targets the enclosing TextInputLayout when there is one.
 * parserDateFormat is shared by parsing, formatting and validation, and initDateEditText, called
 * by every constructor, makes it strict and GMT.
 */
package br.net.ralredex.ecma.view.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity

import br.net.ralredex.ecma.view.R
import br.net.ralredex.ecma.view.widget.editMask.Action
import br.net.ralredex.ecma.view.widget.editMask.Mask
import br.net.ralredex.ecma.view.widget.editMask.MaskResult
import br.net.ralredex.ecma.view.widget.editMask.MaskStyle
import br.net.ralredex.ecma.view.widget.editMask.Maskara
import br.net.ralredex.ecma.view.widget.editMask.apply

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateEditText : TextInputEditText {

    var helperTextEnabled = false
    private var valueWithError: String? = null
    var helperTextHighlightedColor = Color.BLUE

    /**
     * Public and mutable; only the instance present at construction is made non-lenient and GMT,
     * so one assigned later keeps its own settings.
     */
    var parserDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR"))


    /*                    Initialization                   */
    private val dateTextWatcher: TextWatcher = object : TextWatcher {
        
        // Ten blank positions with slashes at indexes 2 and 5, empty places shown as spaces.
        val maskara = Maskara(Mask("  /  /    ", ' ', MaskStyle.NORMAL))
        var result: MaskResult?  = null
        // Set while afterTextChanged rewrites the Editable, so those edits do not re-enter the
        // watcher and get masked again.
        var selfChange = false

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (selfChange || s.isEmpty()){
                return
            }
            // The casts select the private two-argument setError; passing nulls clears any earlier
            // error before the new input is checked.
            setError(null as String?, null as String?)
            // Characters removed with none added count as a delete, so the mask can tell removal
            // from typing.
            val action = if (before > 0 && count == 0) Action.DELETE else Action.INSERT
            
            // apply the mask manually
            result = maskara.apply(s, action)
        }

        override fun afterTextChanged(s: Editable) {
            if (selfChange || s.isEmpty()){
                return
            }
            selfChange = true
            // Place the cursor in the correct position
            result?.apply(s)
            
            // Validation sees the text after the mask has been written back.
            result?.apply {
                validateDate(this,s)
            }
            selfChange = false
        }

    }

    constructor(
        context: Context
    ) : super(context) {
        initDateEditText()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        initDateEditText(attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        initDateEditText(attrs)
    }

    /**
     * Zero or negative values are ignored and the current text is left as it is.
     */
    fun setText(date: Long) {
        if (date > 0){
            setText(Date(date))
        }
    }

    fun setText(date: Date){
        val dateFormat:String = parserDateFormat.format(date)
        setText(dateFormat as CharSequence)
    }

    private fun initDateEditText(
        attrs: AttributeSet? = null
    ) {
        gravity = Gravity.LEFT
        
        // Tapping moves the cursor to the end, where the next digit belongs.
        setOnClickListener {
            setSelection(text?.length ?: 0)
        }

        // Numeric keyboard only; the slashes come from the mask.
        inputType = InputType.TYPE_CLASS_NUMBER

        // Strict parsing rejects dates such as 31/02/2020 instead of rolling them into March.
        parserDateFormat.isLenient = false
        parserDateFormat.timeZone = TimeZone.getTimeZone("GMT")

        // Without XML attributes the default helper settings are kept.
        if (attrs === null) return

        val typed = context.obtainStyledAttributes(
            attrs,
            R.styleable.DateEditText,
            0, 0
         )

        helperTextEnabled =
            typed.getBoolean(R.styleable.DateEditText_helperTextEnabled, false)
        helperTextHighlightedColor =
            typed.getColor(R.styleable.DateEditText_helperTextHighlightedColor, Color.BLUE)

        typed.recycle()
    }

    /**
     * Must be called for masking and validation to happen, since no constructor attaches the
     * watcher.
     */
    fun listen(){
        addTextChangedListener(dateTextWatcher)
    }

    /**
     * Checks are keyed by result.selection. At 1 the first day digit must be at most 3, at 3 the
     * day must be 1 to 31, at 4 the first month digit at most 1, at 6 the month at most 12, at 7
     * the first year digit 1 or 2, and at 8 the century 19 or 20. For example, typing 3 then 5
     * reaches selection 3 with day 35 and shows invalid_day. Returns value unchanged.
     */
    private fun validateDate(result: MaskResult, value: CharSequence): CharSequence {
        try {
            if (result.selection == 1){
                val v = value.subSequence(0,1).toString().toInt()
                if (v > 3){
                    setError(context.getString(R.string.invalid_day),v.toString())
                }
            } else if (result.selection == 3 ){
                val v = value.subSequence(0,2).toString().toInt()
                if (v > 31 || v == 0){
                    setError(context.getString(R.string.invalid_day),value.subSequence(0,2).toString())
                }
            } else if (result.selection == 4){
                val v = value.subSequence(3,4).toString().toInt()
                if (v > 1){
                    setError(context.getString(R.string.invalid_month),v.toString())
                }
            } else if (result.selection == 6){
                val v = value.subSequence(3,5).toString().toInt()
                if (v > 12 ){
                    setError(context.getString(R.string.invalid_month),v.toString())
                }
            } else if (result.selection == 7){
                val v = value.subSequence(6,7).toString().toInt()
                if (v != 1 && v != 2){
                    setError(context.getString(R.string.invalid_year),v.toString())
                }
            } else if (result.selection == 8){
                val v = value.subSequence(6,8).toString().toInt()
                if (v != 19 && v != 20 ){
                    setError(context.getString(R.string.invalid_year),v.toString())
                }
            }

            // Once ten characters are present, the whole text must parse under the strict format.
            if (result.selection == 10 || value.length == 10){
                try {
                    val date: Date? = parserDateFormat.parse(value.toString())
                    if (date == null) {
                        setError(context.getString(R.string.invalid_date),value.toString())
                    }
                }catch (exc: ParseException){
                    setError(context.getString(R.string.invalid_date),value.toString())
                }
            }

        }catch (exc: Exception){
            setError(context.getString(R.string.invalid_date),value.toString())
        }

        return value
    }

    private fun setError(
        errorMessage: String?,
        value: String?
    ) {
        valueWithError = value

        // The grandparent is checked for a TextInputLayout; if it is not one, the error is set on
        // the field itself.
        val inputLayout = parent.parent
        if(inputLayout is TextInputLayout){
            inputLayout.helperText = null
            inputLayout.error = errorMessage
            // Clearing also turns the layout's error state off.
            if (errorMessage == null){
                inputLayout.isErrorEnabled = false
            }
        } else {
            error = errorMessage
        }
    }


    /*                    Date                  */
    fun getDateTime(): Long {
        if (!isDateTime()) {
            setError("Data incorreta, informar data no formato dd/MM/yyyy")
            throw IllegalArgumentException("Data incorreta")
        }
        val date: Date = parserDateFormat.parse(text.toString())
        // 43,200,000 ms is 12 hours, so the result falls at midday GMT of the parsed day rather
        // than at midnight.
        return date.time + 43200000

    }

    /**
     * Parses and reformats, giving the text back in dd/MM/yyyy form, such as 05/03/2021. When the
     * text is not a valid date it shows an error and throws IllegalArgumentException.
     */
    @Throws(ParseException::class)
    fun getDateTimeFormat(): String {
        if (!isDateTime()) {
            setError("Data incorreta, informar data no formato dd/MM/yyyy")
            throw IllegalArgumentException("Data incorreta")
        }
        val date: Date = parserDateFormat.parse(text.toString())
        return parserDateFormat.format(date)

    }

    /**
     * True only for exactly ten characters that parse under the strict format; a parse failure
     * yields false.
     */
    fun isDateTime(): Boolean {
        var ret = false
        try {
            // Detecta se possui a quantidade esperada de caracteres
            if (text != null && text!!.length == 10) {
                parserDateFormat.parse(text.toString())
                ret = true
            }
        } catch (exc: ParseException) {
        }
        return ret
    }
}
