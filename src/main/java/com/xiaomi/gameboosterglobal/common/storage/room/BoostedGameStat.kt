/*
 * Result holder for BoostedGameDao.getStat: Room fills it from the total, iconTotal and
 * lanIconTotal columns of one aggregate row, and equality, hashing and text cover all three
 * counts.
 */
package com.xiaomi.gameboosterglobal.common.storage.room

class BoostedGameStat(val total: Int, val iconTotal: Int, val lanIconTotal: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is BoostedGameStat && this.total == other.total && this.iconTotal == other.iconTotal && this.lanIconTotal == other.lanIconTotal
    }

    override fun hashCode(): Int {
        var result = total
        result = 31 * result + iconTotal
        result = 31 * result + lanIconTotal
        return result
    }

    override fun toString(): String {
        return "BoostedGameStat(total=$total, iconTotal=$iconTotal, lanIconTotal=$lanIconTotal)"
    }
}
