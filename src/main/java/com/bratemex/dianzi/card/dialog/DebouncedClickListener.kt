/*
 * Ignores repeated taps on a view by comparing against the time of the last accepted tap, which is
 * stored in the view's long tag.
 */
package com.bratemex.dianzi.card.dialog

import android.view.View
import android.widget.Checkable

import com.bratemex.dianzi.card.util.viewtag.getLongTag
import com.bratemex.dianzi.card.util.viewtag.setLongTag

//防双击
class DebouncedClickListener(private val target: View, private val interval: Long,private val event:(Int)->Unit) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // With interval 200 and a last accepted tap at 1000 ms, a tap at 1150 is dropped and one
        // at 1201 fires; Checkable views skip the check.
        if (currentTime - target.getLongTag() > interval || target is Checkable) {
            target.setLongTag(currentTime)
            event(1)
        }
    }

}
