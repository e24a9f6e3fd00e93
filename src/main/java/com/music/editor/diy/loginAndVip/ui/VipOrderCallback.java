/*
 * Handles the server reply to an updateVip request. A 200 reply yields the returned user, given
 * the password of the locally stored user. Any other code either schedules another attempt one
 * second later while retries remain, or, once they are spent, takes the locally stored user and
 * marks it as VIP with the selected tier code, this order number and the failure flag. Either user
 * then goes to onVipOpened, which saves it and closes the activity.
 */
package com.music.editor.diy.loginAndVip.ui;

import com.music.editor.diy.ViewIds;
import com.music.editor.diy.loginAndVip.model.ApiModel;
import com.music.editor.diy.loginAndVip.model.User;
import com.music.editor.diy.support.UserManager;
import com.music.editor.diy.support.VipTypeUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class VipOrderCallback<T> implements Consumer<ApiModel> {
    final VipActivity activity;
    final String orderNo;

    VipOrderCallback(VipActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    @Override
    public final void accept(ApiModel apiModel) {
        VipActivity.callDismissLoading(activity);
        Intrinsics.checkNotNullExpressionValue(apiModel, "apiModel");
        User user;
        if (apiModel.getCode() != 200) {
            // retryCount is shared with VipOrderErrorCallback and reset to 3 by startWechatPay, so
            // one order gets at most three delayed retries across both callbacks.
            if (VipActivity.getRetryCount(activity) > 0) {
                VipActivity.setRetryCount(activity, VipActivity.getRetryCount(activity) - 1);
                ((QMUITopBarLayout) activity.findViewCached(ViewIds.topBarId))
                        .postDelayed(new RetryOrderRunnable(this), 1000L);
                return;
            } else {
                VipActivity.callDismissLoading(activity);
                user = UserManager.getInstance().getUser();
                Intrinsics.checkNotNullExpressionValue(user, "user");
                user.setIsVip(1);
                user.setVipType(VipTypeUtil.toVipCode(VipActivity.getCurVipType(activity)));
                user.setOrderNo(orderNo);
                user.setOpenVipFaild(true);
            }

        } else {
            user = apiModel.getObj();
            Intrinsics.checkNotNullExpressionValue(user, "user");
            User curUser = UserManager.getInstance().getUser();
            Intrinsics.checkNotNullExpressionValue(curUser, "UserManager.getInstance().curUser");
            user.setPassword(curUser.getPassword());
        }

        VipActivity.onVipOpened(activity, user);
    }
}
