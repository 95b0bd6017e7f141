// Stand-in for the OTP input com.otpview (not served by any registry here): only the members this
// app calls, written for it.
package com.otpview

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText

/** A numeric input; otp is what was typed. */
class OTPTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditText(context, attrs) {

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
    }

    val otp: String?
        get() = text?.toString()
}
