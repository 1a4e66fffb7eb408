/*
 * Builds the tool grid's item views in code and animates the items from position 5 onward in and
 * out by scaling them. getView makes a RelativeLayout with an icon above a one-line label, sized
 * from itemSize, so setItemSize must be called before the first view is built. It then fills the
 * icon, label and colors from each ToolItem. Views at positions 5 and up go into viewCache and are
 * shrunk through a pre-draw action unless scaledUp is set. animateIn and animateOut call
 * animateBetween, which scales the cached views together with any extra animators.
 */
package com.xiaomi.gameboosterglobal.toolbox

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.util.AppUtils
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.ViewUtils

class GameBoxListAdapter(mContext: Context, list: List<ToolItem>) : ArrayAdapter<ToolItem>(mContext, 0, list) {

    private val context = mContext
    /**
     * The cast requires the caller to pass an ArrayList; any other List type makes the constructor
     * throw ClassCastException.
     */
    private val itemList: ArrayList<ToolItem> = list as ArrayList<ToolItem>
    /**
     * Keyed by position minus 5, so the item at position 7 is stored under key 2; animateBetween
     * only acts when this holds exactly five views.
     */
    private val viewCache = SparseArray<View>(5)
    /**
     * Holds the end value of the last animation set up by createScaleAnimators; animateIn and
     * animateOut compare it with 1 and 0 to skip a run that would change nothing.
     */
    private var animationProgress: Float = 0f
    /**
     * Becomes true after an animation toward 1 and false after one toward 0; views bound at
     * position 5 or later are shrunk only while it is false.
     */
    private var scaledUp: Boolean = false
    private var itemSize: Float = 0f
    private var topMargin: Int = 0
    private val bgDrawable: Drawable by lazy {
        context.resources.getDrawable(R.drawable.gamebox_item_bg)
    }
    private val colorStateList: ColorStateList? by lazy {
        parseColorStateList(context, R.xml.gb_tb_text_disabled_selector)
    }
    private val colorStateEnabledList: ColorStateList? by lazy {
        parseColorStateList(context, R.xml.gb_tb_text_enabled_selector)
    }
    private val defaultTextColorInactive: Int by lazy {
        ContextCompat.getColor(context, R.color.gb_tb_text_color_inactive)
    }

    companion object {
        private const val TAG = "GameBoxListAdapter"
    }


    private fun parseColorStateList(context: Context, resId: Int): ColorStateList? {
        var list: ColorStateList? = null
        try {
            // The parser is closed after use, also when parsing fails.
            list = context.resources.getXml(resId).use { ColorStateList.createFromXml(context.resources, it) }
        } catch (e: Exception) {
            GameLog.logError(TAG, e)
        }

        return list
    }

    fun setItemSize(itemSize: Float) {
        this.itemSize = itemSize
        // A negative margin pulls the label up over the bottom of the icon by an eighth of its
        // size, so an itemSize of 80 gives a margin of -10.
        topMargin = -(itemSize / 8).toInt()
    }

    override fun getCount(): Int {
        return itemList.size
    }

    override fun getItem(position: Int): ToolItem {
        return itemList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        val drawerItem = itemList[position]
        val viewHolder: ViewHolder
        var localConvtView = convertView

        if (localConvtView == null) {
            localConvtView = RelativeLayout(context)

            val contentLayout = localConvtView
            val imageLayoutParams = RelativeLayout.LayoutParams(itemSize.toInt(), itemSize.toInt())
            imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            val imageContent = ImageView(context)
            imageContent.id = R.id.icon
            contentLayout.addView(imageContent, imageLayoutParams)
            // The label is 1.25 times as wide as the icon, for example 100 px for an 80 px icon,
            // so a slightly longer name fits before it is ellipsized.
            val textLayoutParams = RelativeLayout.LayoutParams((itemSize * 1.25f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            textLayoutParams.addRule(RelativeLayout.BELOW, imageContent.id)
            textLayoutParams.topMargin = topMargin

            val textContent = TextView(context)
            textContent.maxLines = 1
            textContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.3f)
            textContent.ellipsize = TextUtils.TruncateAt.END
            textContent.gravity = Gravity.CENTER
            contentLayout.addView(textContent, textLayoutParams)

            viewHolder = ViewHolder()
            viewHolder.imageView = imageContent
            viewHolder.textView = textContent
            contentLayout.tag = viewHolder
        } else {
            // Recycled rows reuse the holder stored as the tag when the row was created, so no
            // views are looked up again.
            viewHolder = localConvtView.tag as ViewHolder
        }

        val imageView = viewHolder.imageView!!
        val textView = viewHolder.textView!!
        // Each row gets its own copy, as a drawable keeps the state of the one view it is set on.
        imageView.background = bgDrawable.constantState?.newDrawable() ?: bgDrawable

        // The icon is used as the image resource id unless the item is not active and
        // has a disabledIcon.
        val resId = if (!drawerItem.isActive && null != drawerItem.disabledIcon) {
            drawerItem.disabledIcon!!
        } else {
            drawerItem.icon
        }

        imageView.setImageResource(resId)
        // The image's enabled state follows isChecked, not isActive, so the background's
        // state-dependent look tracks the checked flag.
        imageView.isEnabled = drawerItem.isChecked
        // Label order: appNameRes or textRes string resource, then the app label for packageName,
        // then an empty string.
        val labelRes = drawerItem.appNameRes ?: drawerItem.textRes
        val text = if (null != labelRes) {
            context.resources.getString(labelRes)

        } else {
            null
        } ?: if (null != drawerItem.packageName) {
            AppUtils.getAppLabel(context, drawerItem.packageName!!)
        } else {
            null
        } ?: ""

        textView.text = text

        // Active items use a selector chosen by isChecked; all others get one fixed inactive
        // color.
        if (drawerItem.isActive) {
            textView.setTextColor(if (drawerItem.isChecked) colorStateEnabledList else colorStateList)
        } else {
            textView.setTextColor(defaultTextColorInactive)
        }
        textView.isEnabled = drawerItem.isChecked

        // Rows from position 5 onward pivot at their top centre, so scaling shrinks them toward
        // the top. When scaledUp is false they are animated to 0.2 scale and set to GONE as that
        // animation starts.
        if (position >= 5) {
            val finalView = localConvtView
            ViewUtils.runOnPreDrawOnce(localConvtView, Runnable {
                finalView.pivotX = finalView.width * 0.5f
                finalView.pivotY = 0f
                if (!scaledUp) {
                    finalView.animate().scaleX(0.2f).scaleY(0.2f).withStartAction { finalView.visibility = View.GONE }.start()
                }
            })

            // SparseArray.append replaces the value when the key already exists, so rebinding a
            // position swaps in the current view instead of adding a second entry.
            viewCache.append(position - 5, localConvtView)
        }
        return localConvtView
    }

    fun animateIn(additionalAnimator: Collection<Animator>?) {
        if (animationProgress == 1f) {
            return
        }
        animateBetween(animationProgress, 1f, additionalAnimator)
    }


    fun animateOut(additionalAnimator: Collection<Animator>?) {

        if (animationProgress == 0f) {
            return
        }
        animateBetween(animationProgress, 0f, additionalAnimator)

    }


    fun animateBetween(start: Float, end: Float, additionalAnimator: Collection<Animator>?) {
        // With fewer or more than five cached views nothing is animated, and scaledUp is left
        // unchanged.
        if (viewCache.size() != 5) {
            return
        }
        if (end == 1f) {
            scaledUp = true
        }
        if (end == 0f) {
            scaledUp = false
        }

        val animators = HashSet<Animator>()

        var i = 0
        val len = viewCache.size()
        while (i < len) {
            val view = viewCache.get(i)
            val allViewAnimator = createScaleAnimators(view, start, end)
            animators.addAll(allViewAnimator.toList())
            ++i
        }
        // On each frame, whether the value is above 0.5 is passed to ViewUtils.setVisibility for
        // every cached view. The views therefore switch state halfway through the scale.
        val animator = ValueAnimator.ofFloat(start, end)
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            var j: Int = 0
            val l: Int = viewCache.size()
            while (j < l) {
                val view = viewCache.get(j)
                ViewUtils.setVisibility(value > 0.5f, view)
                j++
            }
        }
        animators.add(animator)
        if (additionalAnimator != null && !additionalAnimator.isEmpty()) {
            animators.addAll(additionalAnimator)
        }
        val animatorSet = AnimatorSet()
        // The duration scales with the distance, so a full change from 0 to 1 takes 500 ms and a
        // change from 0.4 to 1 takes 300 ms.
        animatorSet.duration = (500 * Math.abs(end - start)).toLong()
        animatorSet.playTogether(animators)
        animatorSet.start()
    }


    fun createScaleAnimators(view: View, start: Float, end: Float): Array<out Animator> {
        // animationProgress is set to the target before anything runs. A second animateIn during a
        // running scale-up therefore returns early.
        animationProgress = end
        val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", start, end)
        val scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", start, end)
        scaleXAnimator.interpolator = LinearInterpolator()
        scaleYAnimator.interpolator = LinearInterpolator()
        return arrayOf(scaleXAnimator, scaleYAnimator)

    }


    /**
     * Holds the row's icon and label and is kept as the row's tag, so recycled rows can be rebound
     * without searching the view tree.
     */
    class ViewHolder {
        var imageView: ImageView? = null
        var textView: TextView? = null
    }
}
