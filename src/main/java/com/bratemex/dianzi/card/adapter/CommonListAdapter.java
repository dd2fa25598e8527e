/*
 * Binds each CommonModel to an item_common row: its text, its text color, and an optional icon. A
 * drawable id of -1 marks a row with no icon. That row hides iv_topic instead of keeping an image
 * from a recycled holder.
 */
package com.bratemex.dianzi.card.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bratemex.dianzi.card.R;
import com.bratemex.dianzi.card.entity.CommonModel;

import java.util.List;

public class CommonListAdapter extends BaseQuickAdapter<CommonModel, BaseViewHolder> {
    public CommonListAdapter(@Nullable List<CommonModel> data) {
        super(R.layout.item_common, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CommonModel item) {
        helper.setText(R.id.tv_content, item.getContent());
        // -1 is the no-icon marker. Any other value is used as a drawable resource id.
        if (item.getDrawableId() != -1) {
            helper.setGone(R.id.iv_topic, false);
            helper.setImageResource(R.id.iv_topic, item.getDrawableId());
        } else {
            helper.setGone(R.id.iv_topic, true);
        }
        helper.setTextColor(R.id.tv_content, item.getTextColor());
    }
}
