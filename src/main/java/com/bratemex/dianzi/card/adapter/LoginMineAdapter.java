/*
 * Renders the rows of a mine menu in which each row's data is its icon drawable id. The icon picks
 * the row's label, and only the ic_mine_kefu row can show a count badge. setBadgeCount stores the
 * count and rebinds just that row, which it finds by looking up that drawable id in the data.
 */
package com.bratemex.dianzi.card.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bratemex.dianzi.card.R;

import java.util.List;

public class LoginMineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    /**
     * Starts at 0, so the badge stays hidden until a positive count is set.
     */
    private int badgeCount = 0;

    public LoginMineAdapter(@Nullable List<Integer> data) {
        super(R.layout.item_mine, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(@NonNull BaseViewHolder helper, Integer drawableId) {
        helper.setImageResource(R.id.iv_icon, drawableId);
        // The placeholder icons carry no words, so each row gets its label here.
        helper.setText(R.id.tv_label, labelOf(drawableId));
        TextView tvBadge = helper.getView(R.id.tv_badge);
        if (drawableId == R.drawable.ic_mine_kefu) {
            if (badgeCount > 0) {
                tvBadge.setVisibility(View.VISIBLE);
                // Counts above 99 are capped on screen: 150 shows as "99+", and 7 shows as "7".
                tvBadge.setText(badgeCount > 99 ? "99+" : "" + badgeCount);
            } else {
                tvBadge.setVisibility(View.GONE);
            }
        } else {
            // Every other row hides the badge explicitly, so a recycled view cannot carry one
            // over.
            tvBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Maps an icon id to its label string. Any icon not listed here gets the personalized-row
     * label.
     */
    private static int labelOf(int drawable) {
        if (drawable == R.drawable.ic_mine_suggest) return R.string.mine_row_user;
        if (drawable == R.drawable.ic_mine_kefu) return R.string.mine_row_kefu;
        if (drawable == R.drawable.ic_mine_about) return R.string.mine_row_about;
        if (drawable == R.drawable.ic_mine_rule) return R.string.mine_row_rule;
        if (drawable == R.drawable.ic_mine_privacy) return R.string.mine_row_privacy;
        return R.string.mine_row_personalized;
    }

    public void setBadgeCount(int count) {
        // An unchanged count skips the rebind.
        if (badgeCount == count) return;
        badgeCount = count;
        // The row is found by its drawable id, so only the badge row is rebound.
        notifyItemChanged(getItemPosition(R.drawable.ic_mine_kefu));
    }
}
