package com.bratemex.dianzi.card.util.viewtag

import android.view.View

// Both functions share the tag key 1766613352; a missing or non-Long tag reads as 0.
fun <T : View> T.getLongTag(): Long = (getTag(1766613352) as? Long ?: 0L)

/**
 * The value is stored as a Long, which getLongTag can read back.
 */
fun <T : View> T.setLongTag(value: Long) {
    setTag(1766613352, value)
}
