/*
 * Shows a non-cancelable privacy notice dialog whose message holds two tappable links, one to the
 * localized privacy policy and one to the user agreement, and reports the choice through
 * PrivacyCallback. Agreeing stores consent in CommonPrefs before calling onAgree, and declining
 * calls onDecline. At construction the helper registers itself as a lifecycle observer of the
 * hosting activity. When that activity is destroyed, it dismisses any dialog it has shown.
 */
package com.xiaomi.gameboosterglobal.home.control

import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.storage.prefs.CommonPrefs
import com.xiaomi.gameboosterglobal.common.view.CustomDialogBuilder
import com.xiaomi.gameboosterglobal.util.AppUtils

class PrivacyHelper(
    private val activityForDialog: AppCompatActivity,
    private val response: PrivacyCallback
) : LifecycleObserver {
    /**
     * The application context supplies strings and colors and opens URLs; the activity itself is
     * only needed to build the dialog.
     */
    private val appContext = activityForDialog.applicationContext
    /**
     * Keeps the last shown dialog so onDestroy can dismiss it; it stays null until
     * showPrivacyDialog runs.
     */
    private var dialog: Dialog? = null

    init {
        activityForDialog.lifecycle.addObserver(this)
    }

    interface PrivacyCallback {
        fun onAgree()
        fun onDecline()
    }

    fun showPrivacyDialog() {
        val privacyClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openPrivacyPolicy()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(appContext, R.color.gbg_golden)
                ds.isUnderlineText = true
            }
        }
        val serviceClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openUserAgreement()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(appContext, R.color.gbg_golden)
                ds.isUnderlineText = true
            }
        }
        val policyStr = appContext.getString(R.string.user_notice_privacy_policy)
        val agreementStr = appContext.getString(R.string.user_notice_term_of_service)
        val fullText = appContext.getString(R.string.user_notice_content, policyStr, agreementStr)
        val msg = SpannableString(fullText)
        // Each link is located by the first occurrence of its string in the formatted message, so
        // the localized template must contain both strings exactly; for example, a policy string
        // of length 14 found at index 30 gets a span from 30 to 44.
        var start = fullText.indexOf(policyStr)
        msg.setSpan(privacyClick, start, start + policyStr.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        start = fullText.indexOf(agreementStr)
        msg.setSpan(serviceClick, start, start + agreementStr.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        val builder = CustomDialogBuilder(activityForDialog)
        builder.setMessage(msg).setTitle(R.string.user_notice_title)
            .setNegativeButton(R.string.cancel) {
                response.onDecline()
            }
            .setPositiveButton(R.string.agree) {
                // Consent is stored before the callback, so the callback's handler can already
                // read it.
                CommonPrefs.markPrivacyAgreementAgreed()
                response.onAgree()
            }
        dialog = builder.show()
        dialog?.setCancelable(false)
        dialog?.setOnCancelListener {
            response.onDecline()
        }
    }

    private fun openPrivacyPolicy() {
        AppUtils.openLocalizedUrl(appContext, R.string.xiaomi_privacy_policy_url)
    }

    private fun openUserAgreement() {
        AppUtils.openLocalizedUrl(appContext, R.string.xiaomi_user_agreement_url)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        dialog?.dismiss()
    }
}
