/*
 * Shows each WorkCardModel as a single image, loading its foregroundFront with Glide into the
 * row's bgImage view, so the value can be any source Glide accepts.
 */
package com.bratemex.dianzi.card.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.entity.WorkCardModel

class WordListAdapter :BaseQuickAdapter<WorkCardModel, BaseViewHolder>(R.layout.item_word){
    override fun convert(holder: BaseViewHolder, item: WorkCardModel) {
        Glide.with(context).load(item.foregroundFront).into(holder.getView<ImageView>(R.id.bgImage))
    }
}
