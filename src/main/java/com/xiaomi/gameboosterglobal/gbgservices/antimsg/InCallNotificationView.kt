package com.xiaomi.gameboosterglobal.gbgservices.antimsg

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xiaomi.gameboosterglobal.R

class InCallNotificationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private var callerNameView: TextView? = null
    private var endCallIcon: ImageView? = null
    private var answerIcon: ImageView? = null
    private var service: AntiMsgAccessibilityService? = null

    init {
        clipChildren = false
        clipToPadding = false
    }

    fun setCallerName(name: String?, number: String?) {
        // Does nothing before inflation; the number is ignored and a null name shows empty text.
        if (callerNameView != null) {
            callerNameView!!.text = name ?: ""
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // These views exist only after inflation; the casts throw if an id is missing or names a
        // view of another type.
        callerNameView = findViewById<View>(R.id.caller_name) as TextView
        endCallIcon = findViewById<View>(R.id.end_call_icon) as ImageView
        answerIcon = findViewById<View>(R.id.answer_icon) as ImageView
        endCallIcon?.setOnClickListener {
            service?.endCall(true)
        }
        answerIcon?.setOnClickListener {
            service?.answerCall()
            service?.dismiss()
        }
        // A tap elsewhere on the view also dismisses it, while the end icon only ends the call and
        // the answer icon answers it and dismisses the view; all do nothing until setService is
        // called.
        setOnClickListener {
            service?.endCall(true)
            service?.dismiss()
        }
    }

    fun setService(service: AntiMsgAccessibilityService) {
        this.service = service
    }
}
