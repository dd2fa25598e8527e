/*
 * Shows VIP goods as a single-choice list: the row at selectedPosition gets the selected icon and
 * a brown day label, and the others get the unselected icon and grey text. Each row also shows the
 * goods name and price, plus an optional animated promo label.
 */
package com.bratemex.dianzi.card.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.loginAndVip.model.VipGoodsModel

class VipRetentionVipAdapter : BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder>(R.layout.item_vip_continue_vip) {

    init {
        // Starts with the first row selected, so the list has a highlighted choice before any tap.
        selectedPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: VipGoodsModel) {
        // Selection is judged by position, so rows must be rebound after selectedPosition changes for
        // the highlight to move.
        if (getItemPosition(item) == selectedPosition) {
            holder.setImageResource(R.id.img, R.drawable.select_yes)
            holder.setTextColor(R.id.tvDay, Color.parseColor("#FFB77C2F"))
        } else {
            holder.setImageResource(R.id.img, R.drawable.select_no)
            holder.setTextColor(R.id.tvDay, Color.parseColor("#505050"))
        }
        holder.setText(R.id.tvDay, item.accName)
        holder.setText(R.id.tvPrice, item.zPrice)
        val tvJianZhiDay = holder.getView<TextView>(R.id.tvJianZhiDay)
        // A null or empty zPaperWork hides the label with GONE so it takes no space; otherwise the
        // text is shown and the animation is loaded and started again on every bind.
        if (!TextUtils.isEmpty(item.zPaperWork)) {
            tvJianZhiDay.visibility = View.VISIBLE
            tvJianZhiDay.text = item.zPaperWork
            val anim = AnimationUtils.loadAnimation(
                context,
                R.anim.anim_small
            )
            tvJianZhiDay.animation = anim
            tvJianZhiDay.animation.start()
        } else {
            tvJianZhiDay.visibility = View.GONE
        }
    }
}
