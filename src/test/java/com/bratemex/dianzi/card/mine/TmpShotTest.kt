package com.bratemex.dianzi.card.mine

import android.graphics.Bitmap
import android.graphics.Canvas
import android.app.Activity
import com.bratemex.dianzi.card.activity.MainActivity
import com.bratemex.dianzi.card.loginAndVip.ui.VipCenterActivity
import com.bratemex.dianzi.card.activity.AboutUsActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Config
import standin.BackendServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class TmpShotTest {
    private fun shot(a: Activity, name: String) {
        val v = a.window.decorView
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        File("/tmp/mine/$name.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    @Test fun shots() {
        val server = BackendServer.start(0); server.useAsBackend()
        server.answer("api/queryVipPriceByKey", """{"code":200,"obj":[{"accName":"月卡","productPrice":"9.9","productOriginalPrice":"19.9","paperWork":"热销"},{"accName":"年卡","productPrice":"68"}]}""")
        signIn("u1", "alice", "Alice", "1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<com.qmuiteam.qmui.widget.QMUIViewPager>(com.bratemex.dianzi.card.R.id.pager).currentItem = 1
        waitFor { com.bratemex.dianzi.card.util.VipConfigHolder.vipConfig != null }
        shot(main, "mine")
        val vip = Robolectric.buildActivity(VipCenterActivity::class.java).setup().get()
        waitFor { true }
        shot(vip, "vip")
        shot(Robolectric.buildActivity(AboutUsActivity::class.java).setup().get(), "about")
        server.stop()
    }
}
