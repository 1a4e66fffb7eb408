package com.xiaomi.gameboosterglobal.common.view.carousel

/**
 * Scale and translation that an ItemTransformer gives one carousel item.
 */
class ItemTransformation(val scaleX: Float, val scaleY: Float, val translationX: Float, val translationY: Float)
