package com.xiaomi.gameboosterglobal.bean

import com.xiaomi.gameboosterglobal.common.annotation.Keep

/**
 * 截屏数据列表
 */
@Keep
data class ScreenshotBean(val imageId: Int = -1, val bucketId: String?, val bucketDisplayName: String?,
                          val name: String?, val timeMillis: Long)
