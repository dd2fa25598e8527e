/*
 * Robolectric check of the main screen. It confirms that the application class is App, that two
 * tabs hold the home and mine fragments, that the pager ignores swipes, and that the add button
 * opens MakeActivity with a blank card.
 */
package com.bratemex.dianzi.card

import android.os.Looper
import android.view.MotionEvent
import com.bratemex.dianzi.card.activity.MainActivity
import com.bratemex.dianzi.card.activity.MakeActivity
import com.bratemex.dianzi.card.entity.CardModel
import com.bratemex.dianzi.card.fragment.HomeFragment
import com.bratemex.dianzi.card.fragment.LoginMineFragment
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsBothTabsWithoutSwipeAndAddOpensABlankCard() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs tasks posted during setup, such as fragment transactions, before the views are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, activity.findViewById<QMUITabSegment>(R.id.tabs).tabCount)
        val pager = activity.findViewById<QMUIViewPager>(R.id.pager)
        val fragments = activity.supportFragmentManager.fragments
        assertTrue(fragments.any { it is HomeFragment } && fragments.any { it is LoginMineFragment })
        // A plain down event at (10, 10), which the pager must neither intercept nor handle if
        // swiping is off.
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        assertFalse(pager.onInterceptTouchEvent(down))
        assertFalse(pager.onTouchEvent(down))

        activity.findViewById<android.view.View>(R.id.qib_add).performClick()
        // The click only records the intent and nothing is launched, so the intent is read from
        // the shadow.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MakeActivity::class.java.name, started.component!!.className)
        val card = started.getSerializableExtra("CardModel") as CardModel
        // A blank card has id 0 and no front foreground image yet.
        assertEquals(0L, card.workCardId)
        assertEquals("", card.foregroundFront)
    }
}
