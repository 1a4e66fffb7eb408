package com.xiaomi.gameboosterglobal.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The spinner shown while a list loads; callers only show and hide it.
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : ProgressBar(context, attrs)
