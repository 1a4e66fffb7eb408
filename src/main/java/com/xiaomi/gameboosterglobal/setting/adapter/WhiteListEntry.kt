/*
 * A list entry that is either a section header built from a title or an app row holding an
 * AppInfo, with a checked flag that starts false.
 */
package com.xiaomi.gameboosterglobal.setting.adapter

import com.chad.library.adapter.base.entity.SectionEntity
import com.xiaomi.gameboosterglobal.common.model.AppInfo

class WhiteListEntry : SectionEntity<AppInfo> {

    var checked = false

    constructor(appInfo: AppInfo, checked: Boolean = false)
            : super(appInfo) {
        this.checked = checked
    }

    constructor(title: String)
            : super(true, title)
}
