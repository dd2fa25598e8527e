/*
 * Builds a bottom sheet with a vertical, divider-separated list of CommonModel entries chosen by a
 * type code, and passes taps to the caller's listener along with the dialog, the row position and
 * the entry. The close icon dismisses the sheet, but tapping a row does not, so the listener
 * decides whether to close it.
 */
package com.bratemex.dianzi.card.dialog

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

class CommonBottomListDialog(
    private val mContext:Context,
    private val type:Int,
    private val onClickBottomListener: OnBottomItemClickListener
):BaseBottomSheetDialog(mContext)  {
    override fun getLayoutId(): Int = R.layout.dialog_common_list

    override fun initView() {
        var list = mutableListOf<CommonModel>()
        // Only type 505 fills the list, with ids 1 to 3 for edit, share and delete, and delete
        // drawn in red; any other type leaves the list empty and keeps the layout's own title.
        if (type==505){
            findViewById<TextView>(R.id.tvTitle).text = "更多操作"
            list = mutableListOf(CommonModel(1,"编辑"), CommonModel(2,"分享"), CommonModel(3,"删除", textColor = ContextCompat.getColor(mContext, R.color.rgb_f2322f)))
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }
        val commonListAdapter = CommonListAdapter(list)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = commonListAdapter
        // The dialog itself is handed over so the listener can dismiss it after acting on the
        // chosen entry.
        commonListAdapter.setOnItemClickListener { _, _, position ->
            onClickBottomListener.onItemClick(this, position, commonListAdapter.getItem(position) as CommonModel)
        }
    }



    interface OnBottomItemClickListener{
        fun onItemClick(dialog: CommonBottomListDialog, position: Int, model: CommonModel)
    }

}
