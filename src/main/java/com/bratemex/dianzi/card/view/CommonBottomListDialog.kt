/*
 * Builds a bottom sheet list of actions chosen by dialogType and reports the tapped row to the
 * caller's OnClickBottomListener. initView sets the title and rows and wires the close icon. It
 * then sets up the RecyclerView with a vertical divider and a CommonListAdapter over the rows.
 */
package com.bratemex.dianzi.card.view

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.adapter.CommonListAdapter
import com.bratemex.dianzi.card.base.BaseBottomSheetDialog
import com.bratemex.dianzi.card.entity.CommonModel

/**
 * @describe 通用底部列表对话框封装
 */
class CommonBottomListDialog(
    var mContext: Context,
    var dialogType: Int = TYPE_MORE_FUNC,
    var onClickBottomListener: OnClickBottomListener,
) :
    BaseBottomSheetDialog(mContext) {

    companion object {
        const val TYPE_MORE_FUNC = 505//更多功能
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_common_list
    }

    override fun initView() {
        var dataList = mutableListOf<CommonModel>()
        // Only TYPE_MORE_FUNC fills the list. Any other type leaves the rows empty and the title
        // as the layout sets it.
        if (dialogType == TYPE_MORE_FUNC) {
            findViewById<TextView>(R.id.tvTitle).text = "更多操作"
            dataList = listOf(
                CommonModel(1, "编辑"),
                CommonModel(2, "分享"),
                CommonModel(3, "删除", textColor = ContextCompat.getColor(mContext, R.color.color_314))
            ).toMutableList()
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        val adapter = CommonListAdapter(dataList)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            DividerItemDecoration(
                mContext,
                DividerItemDecoration.VERTICAL
            )
        )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Tapping a row does not dismiss the sheet. The listener receives the dialog so it can
        // dismiss it itself, plus the row position and its CommonModel; e.g. position 2 for 删除.
        adapter.setOnItemClickListener { _, _, position ->
            onClickBottomListener.selectItem(
                this,
                position,
                adapter.getItem(position) as CommonModel
            )
        }
    }

    //底部选中监听器
    interface OnClickBottomListener {
        fun selectItem(dialog: CommonBottomListDialog, position: Int, item: CommonModel)
    }
}
