/*
 * Binds each CardModel into one item view by setting its front and reverse drawable resources on
 * two image views.
 */
package com.bratemex.dianzi.card.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.entity.CardModel

//卡片翻页
class CardModelAdapter : BaseCheckPositionAdapter<CardModel, BaseViewHolder>(R.layout.item_card_model) {
    override fun convert(holder: BaseViewHolder, item: CardModel) {
        holder.setImageResource(R.id.ivFront, item.front)
        holder.setImageResource(R.id.ivReverse, item.reverse)
    }
}
