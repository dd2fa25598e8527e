/*
 * Shows the card templates in two tabs and opens the editor for the card the user picks. Two
 * HomeModelFragment pages, created with 0 and 1 and titled free and member, go into a view pager
 * that the sliding tab layout follows. Each page reports a selection back through onCardSelected,
 * which starts MakeActivity with that card.
 */
package com.bratemex.dianzi.card.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Checkable
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.adapter.FragmentAdapter
import com.bratemex.dianzi.card.base.BaseActivity
import com.bratemex.dianzi.card.base.BaseFragment
import com.bratemex.dianzi.card.entity.CardModel
import com.bratemex.dianzi.card.fragment.HomeModelFragment
import com.bratemex.dianzi.card.util.viewtag.getLongTag
import com.bratemex.dianzi.card.util.viewtag.setLongTag
import com.flyco.tablayout.SlidingTabLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.QMUIViewPager

class ModelCenterActivity : BaseActivity(), HomeModelFragment.CardSelectListener {

    companion object ModelCenterLauncher {
        /**
         * Starts this screen with no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, ModelCenterActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCardSelected(model: CardModel) {
        // Both pages call this because init registers the activity as their listener.
        MakeActivity.start(mContext, model)
    }


    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("模版中心")
        val backButton = findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val now = System.currentTimeMillis()
                // 200 毫秒内的重复点击不处理
                if (now - backButton.getLongTag() > 200
                    || backButton is Checkable
                ) {
                    backButton.setLongTag(now)

                    finish()
                }
            }

        })
        val viewPager = findViewById<QMUIViewPager>(R.id.qvp_home)

        // 初始化ViewPager
        val modelsFree: HomeModelFragment = HomeModelFragment.newInstance(mContext, 0)
        modelsFree.setListener(this)
        val modelsMember: HomeModelFragment = HomeModelFragment.newInstance(mContext, 1)
        modelsMember.setListener(this)

        val fragments = ArrayList<BaseFragment>()
        fragments.add(modelsFree)
        fragments.add(modelsMember)

        val titles = ArrayList<String>()
        titles.add("免费")
        titles.add("会员")
        // Fragments and titles are matched by index, so both lists must keep the same order.
        viewPager.adapter = FragmentAdapter(supportFragmentManager, fragments, titles)
        findViewById<SlidingTabLayout>(R.id.stl_home)
            .setViewPager(findViewById<QMUIViewPager>(R.id.qvp_home))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_model_center
    }
}
