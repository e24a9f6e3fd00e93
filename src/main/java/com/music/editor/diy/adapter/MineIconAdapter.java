/*
 * Binds a list of drawable ids to icon-and-title rows; each icon id serves as both the image and
 * the key that titleOf maps to a fixed label.
 */
package com.music.editor.diy.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.music.editor.diy.R;

import java.util.List;

/**
 * Menu rows of the mine screen: each item is an icon resource, and the row text follows the icon.
 */
public class MineIconAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public MineIconAdapter(List<Integer> icons) {
        super(R.layout.item_mine_icon, icons);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Integer icon) {
        holder.setImageResource(R.id.item_icon, icon)
                .setText(R.id.item_title, titleOf(icon));
    }

    /**
     * An icon missing from this chain gets an empty title, so adding a menu entry needs both the
     * icon in the list and a branch here.
     */
    private static String titleOf(int icon) {
        if (icon == R.mipmap.login_mine_personal) {
            return "个人中心";
        } else if (icon == R.mipmap.icon_set_feedback) {
            return "意见反馈";
        } else if (icon == R.mipmap.icon_set_privacy_policy) {
            return "隐私政策";
        } else if (icon == R.mipmap.icon_set_about_us) {
            return "关于我们";
        } else if (icon == R.mipmap.icon_set_user_agreement) {
            return "用户协议";
        }
        return "";
    }
}
