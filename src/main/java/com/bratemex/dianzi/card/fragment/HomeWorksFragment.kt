package com.bratemex.dianzi.card.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.base.BaseFragment
import com.bratemex.dianzi.card.entity.RefreshWorkEvent
import com.bratemex.dianzi.card.entity.WorkModel
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal
import java.io.File

class HomeWorksFragment : BaseFragment() {
    private var listener: WorkSelectListener? = null
    private lateinit var adapter: WorksAdapter
    override fun getLayoutId(): Int = R.layout.fragment_home_works

    fun setListener(listener: WorkSelectListener): HomeWorksFragment {
        this.listener = listener
        return this
    }

    interface WorkSelectListener {
        fun onWorkSelected(model: WorkModel)
    }

    private fun createEmptyView(): View = ImageView(mContext).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dp2px(mContext, 270))
        setImageResource(R.drawable.shouerwucun)
        scaleType = ImageView.ScaleType.CENTER_INSIDE
    }

    private fun onItemClicked(position: Int) {
        listener?.onWorkSelected(adapter.getItem(position)!!)
    }

    // Drops saved works whose front or reverse image no longer exists on disk.
    private fun loadWorks() {
        val works = LitePal.findAll(WorkModel::class.java)
        val iterator: MutableIterator<WorkModel> = works.iterator()
        while (iterator.hasNext()) {
            val work = iterator.next()
            if (!File(work.frontPath).exists() || !File(work.reversePath).exists()) {
                iterator.remove()
                LitePal.delete(WorkModel::class.java, work.id.toLong())
            }
        }
        adapter.setList(works)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doRefreshWorkEvent(event: RefreshWorkEvent) {
        loadWorks()
    }

    override fun onFirstVisible() { registerEventBus() }

    override fun initView() {
        adapter = WorksAdapter().apply {
            setOnItemClickListener { _, _, position -> onItemClicked(position) }
            setEmptyView(createEmptyView())
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_home).apply {
            layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
            adapter = this@HomeWorksFragment.adapter
        }
        loadWorks()
    }

    private class WorksAdapter : BaseQuickAdapter<WorkModel, BaseViewHolder>(R.layout.work_works_item_layout) {
        override fun convert(holder: BaseViewHolder, work: WorkModel) {
            Glide.with(context).load(work.frontPath).into(holder.getView<ImageView>(R.id.iv_front))
            Glide.with(context).load(work.reversePath).into(holder.getView<ImageView>(R.id.iv_reverse))
        }
    }
}
