/*
 * Shows VIP goods as a single-choice list built on BaseCheckPositionAdapter, with the first item
 * selected from the start. Each row shows optional tag text, a name, a price, and a struck-through
 * original price when there is one. The selected row's container, name, price and price container
 * are marked selected.
 */
package com.bratemex.dianzi.card.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bratemex.dianzi.card.R;
import com.bratemex.dianzi.card.loginAndVip.model.VipGoodsModel;

public class VipConfigAdapter extends BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder> {

    public VipConfigAdapter() {
        super(R.layout.item_vip_goods);
        // Index 0 is preselected, so getSelectedItem returns the first item once data is set.
        selectedPosition = 0;
    }


    @Override
    protected void convert(@NonNull BaseViewHolder helper, VipGoodsModel item) {
        // An empty paperwork string hides iv_config; its text is set either way.
        boolean emptyConfig = TextUtils.isEmpty(item.getPaperWork());
        helper.setVisible(R.id.iv_config, !emptyConfig);
        helper.setText(R.id.iv_config, item.getPaperWork());
        helper.setText(R.id.tv_vip_name, item.getAccName());
        helper.setText(R.id.tv_price, item.getProductPrice());
        if (!TextUtils.isEmpty(item.getProductOriginalPrice())) {
            // The original price gets a ¥ prefix, so 30 becomes ¥30, and the text is then struck
            // through.
            helper.setText(R.id.tv_price_origin, "¥" + item.getProductOriginalPrice());
            TextView textView = helper.getView(R.id.tv_price_origin);
            textView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            helper.setText(R.id.tv_price_origin, "");
        }
        // Selection is matched by the item's index in the data, so the item at index 0 is selected
        // by default.
        boolean selected = selectedPosition == getItemPosition(item);
        helper.getView(R.id.cl_vip).setSelected(selected);
        helper.getView(R.id.tv_price).setSelected(selected);
        helper.getView(R.id.tv_vip_name).setSelected(selected);
        helper.getView(R.id.ll_price_container).setSelected(selected);
    }


}
