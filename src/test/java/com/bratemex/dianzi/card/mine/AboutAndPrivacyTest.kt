/*
 * Checks the About page and the agreement page. About always shows the version text, and shows the
 * customer-service row and its description only while ServiceConfig.isServiceEnabled is true.
 * PrivacyActivity picks its title and body from its integer "type" extra.
 */
package com.bratemex.dianzi.card.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.activity.AboutUsActivity
import com.bratemex.dianzi.card.activity.PrivacyActivity
import com.bratemex.dianzi.card.common.ServiceConfig
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AboutAndPrivacyTest {

    @Test
    fun aboutShowsVersionAndServiceRowsOnlyWhenEnabled() {
        try {
            // A new activity is set up for each flag value, and the finally block restores true
            // for tests that run afterwards.
            for (enabled in listOf(true, false)) {
                ServiceConfig.isServiceEnabled = enabled
                val about = Robolectric.setupActivity(AboutUsActivity::class.java)
                assertEquals("V2.2.7", about.findViewById<TextView>(R.id.tv_app_version).text.toString())
                val qq = about.findViewById<TextView>(R.id.tv_customer_service)
                assertEquals(if (enabled) View.VISIBLE else View.GONE, qq.visibility)
                // The description row always follows the visibility of the QQ row.
                assertEquals(qq.visibility, about.findViewById<View>(R.id.tv_service_des).visibility)
                if (enabled) assertEquals("客服QQ: " + ServiceConfig.customerServiceQq, qq.text.toString())
            }
        } finally {
            ServiceConfig.isServiceEnabled = true
        }
    }

    @Test
    fun privacyPageShowsTheDocumentOfItsType() {
        // Types 0, 1 and 2 each map to their own top-bar title, and the body text is collected for
        // each.
        val texts = listOf(0 to "用户协议", 1 to "隐私政策", 2 to "购买协议").map { (type, title) ->
            val intent = Intent(RuntimeEnvironment.getApplication(), PrivacyActivity::class.java).putExtra("type", type)
            val page = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
            assertEquals(title, page.findViewById<QMUITopBarLayout>(R.id.topBar).titleView!!.text.toString())
            page.findViewById<TextView>(R.id.tv_content).text.toString()
        }
        assertTrue(texts.all { it.isNotEmpty() })
        // Three distinct sets of text show that each type loads its own document.
        assertEquals(3, texts.toSet().size)
    }
}
