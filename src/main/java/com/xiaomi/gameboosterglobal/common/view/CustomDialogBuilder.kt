/*
 * Collects dialog texts, button labels and click listeners through chainable setters, then builds
 * and shows an AlertDialog with a custom full-width layout. Setters only store values. show()
 * creates and shows the dialog, then fills the inflated views from the stored fields, so values
 * set after show() do not reach that dialog. Int overloads resolve string resources through the
 * context and delegate to the text versions.
 */
package com.xiaomi.gameboosterglobal.common.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.xiaomi.gameboosterglobal.R

class CustomDialogBuilder(private val mContext:Context) {

    private var title:CharSequence? = null
    private var message:CharSequence? = null
    private var negativeButtonText:CharSequence? = null
    private var positiveButtonText:CharSequence? = null
    private var negativeListener:View.OnClickListener? = null
    private var positiveListener:View.OnClickListener? = null
    /**
     * The container and both button views are assigned only inside show(), and each call
     * overwrites them with the newest dialog's views.
     */
    private var dialogContainer:View? = null
    private var negativeButton:View? = null
    private var positiveButton:View? = null
    private var customView:View? = null
    /**
     * No setter in this class changes cancelable or gravity, so every dialog is cancelable and
     * anchored at the bottom.
     */
    private var cancelable = true
    private var gravity = Gravity.BOTTOM

    fun setTitle(title:CharSequence):CustomDialogBuilder{
        this.title = title
        return this
    }

    fun setTitle(textId:Int):CustomDialogBuilder{
        return setTitle(mContext.getString(textId))
    }

    fun setMessage(message:CharSequence):CustomDialogBuilder{
        this.message = message
        return this
    }

    fun setNegativeButton(negativeButton:String, clickListener:View.OnClickListener):CustomDialogBuilder{
        negativeButtonText = negativeButton
        negativeListener = clickListener
        return this
    }

    fun setNegativeButton(negativeButton:Int, clickListener:View.OnClickListener):CustomDialogBuilder{
        return setNegativeButton(mContext.getString(negativeButton), clickListener)
    }

    fun setPositiveButton(positiveButton:String, clickListener:View.OnClickListener):CustomDialogBuilder{
        positiveButtonText = positiveButton
        positiveListener = clickListener
        return this
    }

    fun setPositiveButton(positiveButton:Int, clickListener:View.OnClickListener):CustomDialogBuilder{
        return setPositiveButton(mContext.getString(positiveButton), clickListener)
    }

    /**
     * Returns null if showing throws or the window has no attributes; otherwise returns the shown
     * dialog.
     */
    fun show(): AlertDialog? {
        val builder = AlertDialog.Builder(mContext)
        builder.setCancelable(cancelable)
        val dialog = builder.create()

        // Any exception from show() is caught and reaches the caller only as a null result.
        try {
            dialog.show()
        } catch (e: Exception) {
            return null
        }

        // Attributes and content view are applied after show(), once the window exists. Width
        // spans the screen, and the empty BitmapDrawable replaces the default window background.
        val params = dialog.window?.attributes;
        if (params != null) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = gravity;
            dialog.window?.attributes = params;
            dialog.window?.setBackgroundDrawable(BitmapDrawable());
            dialog.setContentView(R.layout.custom_dialog_layout)
            this.dialogContainer = dialog.findViewById<View>(R.id.dialogContainer)
            val titleTextView = dialog.findViewById<TextView>(R.id.title)
            val messageTextView = dialog.findViewById<TextView>(R.id.message)
            val customViewLayout = dialog.findViewById<ViewGroup>(R.id.customView)
            val negativeButtonView = dialog.findViewById<TextView>(R.id.negative_button)
            negativeButton = negativeButtonView
            val positiveButtonView = dialog.findViewById<TextView>(R.id.positive_button)
            positiveButton = positiveButtonView

            if (TextUtils.isEmpty(title)){
                titleTextView?.visibility = View.GONE
            }else{
                titleTextView?.text = title
            }
            // A zero highlight colour hides the tap highlight, and LinkMovementMethod makes links
            // in the message clickable.
            messageTextView?.highlightColor = 0
            messageTextView?.movementMethod = LinkMovementMethod.getInstance()
            if(TextUtils.isEmpty(message)){
                messageTextView?.visibility = View.GONE
            }else{
                messageTextView?.text = this.message!!
                // Without a title the message takes the title's text size and full opacity, so it
                // reads as the heading.
                if (title.isNullOrEmpty()) {
                    messageTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen.dialog_title_text_size))
                    messageTextView?.alpha = 1.0f
                }
                // Multi-line messages fall back to the smaller, dimmed message style
                messageTextView?.post {
                    // post defers this until after layout, when lineCount is known; before layout
                    // it would report 0.
                    if (messageTextView.lineCount > 1) {
                        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen.dialog_message_text_size))
                        messageTextView.alpha = 0.6f
                    }
                }
            }
            // An empty or unset label falls back to the cancel string; the stored listener is
            // optional.
            if (TextUtils.isEmpty(negativeButtonText)) {
                negativeButtonView?.setText(R.string.cancel)
            } else {
                negativeButtonView?.setText(negativeButtonText)
            }
            // The dialog is dismissed before the caller's listener runs.
            negativeButtonView?.setOnClickListener{
                dialog.dismiss()
                negativeListener?.onClick(it)
            }
            if (TextUtils.isEmpty(positiveButtonText)) {
                positiveButtonView?.setText(R.string.ok)
            } else {
                positiveButtonView?.setText(positiveButtonText)
            }
            positiveButtonView?.setOnClickListener{
                dialog.dismiss()
                positiveListener?.onClick(it)
            }
            // A present custom view is added to the placeholder container, which is then made
            // visible.
            if (customView != null) {
                customViewLayout?.addView(customView)
                customViewLayout?.visibility = View.VISIBLE
            }
            return dialog
        }
        // Reached when the window attributes are null; the dialog is already showing but is not
        // returned.
        return null
    }
}
