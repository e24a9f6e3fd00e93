/*
 * Screen for buying a VIP tier: it loads three tier prices from the server, lets the user pick a
 * tile, and pays through WeChat Pay for the chosen tier. The selected tier lives in curVipType and
 * the loaded goods in vipList, and both feed the price labels, the pay button text and the amount
 * charged. After a zero payment code, updateVip reports the order to the server. VipOrderCallback,
 * VipOrderErrorCallback and the retry runnables loop back into updateVip through the static
 * accessors until it succeeds or retryCount runs out, and both endings go through onVipSuccess.
 */
package com.music.editor.diy.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.music.editor.diy.App;
import com.music.editor.diy.R;
import com.music.editor.diy.ViewIds;
import com.music.editor.diy.activity.PrivacyActivity;
import com.music.editor.diy.ads.AdConfig;
import com.music.editor.diy.base.BaseActivity;
import com.music.editor.diy.loginAndVip.model.ApiModel;
import com.music.editor.diy.loginAndVip.model.User;
import com.music.editor.diy.loginAndVip.model.VipConfigModel;
import com.music.editor.diy.loginAndVip.model.VipGoodsModel;
import com.music.editor.diy.loginAndVip.wechatpay.WechatModel;
import com.music.editor.diy.loginAndVip.wechatpay.WechatPayTools;
import com.music.editor.diy.support.UserManager;
import com.music.editor.diy.support.VipTypeUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * @Description: VIP会员
 */
public final class VipActivity extends BaseActivity {

    /**
     * Goods returned by loadVipPrices, in server order; findVipPrice and refreshPriceViews scan it
     * by product name, so their results depend on those names matching the tier strings used in
     * this class.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList<>();
    // 获取订单默认重试次数为: 3
    private int retryCount = 3;
    /**
     * Selected tier name, one of the three tier strings; it is null until initView sets it, and
     * every read here throws UninitializedPropertyAccessException while it is null.
     */
    private String curVipType;
    /**
     * Lazily created map from view id to the view found for it, used only by findViewCached.
     */
    private HashMap viewCache;

    /**
     * The callback and runnable classes in this package reach the activity's private state only
     * through these static methods; this one throws the uninitialized-property exception rather
     * than return null.
     */
    public static final String getCurVipType(VipActivity activity) {
        String curVipType = activity.curVipType;
        if (curVipType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curVipType");
            // The call above always throws, so this statement never runs; it only marks that the
            // branch cannot fall through.
            throw null;
        }
        return curVipType;
    }

    /**
     * Read and written by both order callbacks to count down the remaining activation retries
     * before each delayed retry.
     */
    public static final int getRetryCount(VipActivity activity) {
        return activity.retryCount;
    }

    public static final ArrayList getVipList(VipActivity activity) {
        return activity.vipList;
    }

    /**
     * Entry point for the retry action of showRetryDialog.
     */
    public static final void reloadVipPrices(VipActivity activity) {
        activity.loadVipPrices();
    }

    public static final void callDismissLoading(VipActivity activity) {
        activity.dismissLoadingDialog();
    }

    /**
     * Used by PayResultRunnable after a zero payment code and by both retry runnables, always with
     * the same order number for one payment.
     */
    public static final void callUpdateVip(VipActivity activity, String orderNo) {
        activity.updateVip(orderNo);
    }

    public static final void setRetryCount(VipActivity activity, int retryCount) {
        activity.retryCount = retryCount;
    }

    public static final void showTip(VipActivity activity, View view, String message) {
        activity.showFailTip(view, message);
    }

    public static final void callShowRetryDialog(VipActivity activity) {
        activity.showRetryDialog();
    }

    /**
     * Final step of both the success path and the exhausted-retry path of the order callbacks.
     */
    public static final void onVipOpened(VipActivity activity, User user) {
        activity.onVipSuccess(user);
    }

    public static final void fillVipPrices(VipActivity activity) {
        activity.refreshPriceViews();
    }

    /**
     * Builds an order number from the current time in milliseconds, a four-digit random number and
     * the channel string; Math.random() in [0,1) yields 1000 to 9999, e.g. 0.5 gives (4.5 + 1) *
     * 1000 = 5500, so the result looks like <millis>_5500_<channel>.
     */
    private final String generateOrderNo() {
        int rand = (int) ((Math.random() * 9 + 1) * 1000);
        return System.currentTimeMillis() + "_" + rand + "_"
                + getString(R.string.channel);
    }

    /**
     * Reads the package name through the package manager of the App instance; any exception is
     * printed and null is returned, and that null is passed on into the payment model.
     */
    private final String getAppPackageName() {
        try {
            PackageInfo packageInfo = App.getInstance()
                    .getPackageManager().getPackageInfo(
                            App.getInstance().getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the price string of the first goods entry whose product name equals the selected
     * tier, or null when none matches; on an empty list it returns null without ever reading
     * curVipType.
     */
    private final String findVipPrice() {

        for (int i = 0, size = vipList.size(); i < size; i++) {
            VipGoodsModel item = vipList.get(i);
            Intrinsics.checkNotNullExpressionValue(item, "vipList[i]");
            if (curVipType == null) {
                Intrinsics.throwUninitializedPropertyAccessException("curVipType");
                throw null;
            }
            // Intrinsics.areEqual is null-safe equality, so an entry with a null product name
            // never matches the non-null tier.
            if (Intrinsics.areEqual(curVipType, item.getProductName())) {
                return item.getProductPrice();
            }

        }


        return null;
    }

    /**
     * Fetches the tier goods and fills the labels only when the list then holds exactly three
     * entries; an empty or differently sized result of a 200 reply, and any request error, opens
     * the retry dialog instead. RxLife.toMain delivers the reply on the main thread bound to this
     * activity.
     */
    private final void loadVipPrices() {
        showLoadingTip("请稍后...");
        RxHttpFormParam api = RxHttp.postForm("api/queryVipPriceByKey");
        api.add("key", "YOUR_WECHAT_APP_ID");

        api.asClass(VipConfigModel.class).to(RxLife.toMain(this))
                .subscribe(new io.reactivex.rxjava3.functions.Consumer<VipConfigModel>() {
                    @Override
                    public final void accept(VipConfigModel model) {
                        Intrinsics.checkNotNullExpressionValue(model, "apiModel");
                        if (model.getCode() == 200) {
                            Collection tmpList = model.getObj();
                            Intrinsics.checkNotNullExpressionValue(tmpList, "tmpList");
                            if (!tmpList.isEmpty()) {
                                // addAll appends to whatever vipList already holds, and the size
                                // check below counts the whole list.
                                getVipList(VipActivity.this).addAll(tmpList);
                                // 永久、年度、月度三档都返回时才显示
                                if (getVipList(VipActivity.this).size() == 3) {
                                    fillVipPrices(VipActivity.this);
                                } else {
                                    callShowRetryDialog(VipActivity.this);
                                }
                            } else {
                                callShowRetryDialog(VipActivity.this);
                            }
                            // The loading tip is closed only after the prices or the retry dialog
                            // are shown, on both branches of a 200 reply.
                            callDismissLoading(VipActivity.this);
                        }
                    }
                }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        callDismissLoading(VipActivity.this);
                        callShowRetryDialog(VipActivity.this);
                    }
                });
    }

    /**
     * Reports a paid order to the server with the stored user's name and password, the code that
     * VipTypeUtil.toVipCode gives for the selected tier, and the order number. Both subscribers
     * keep that order number, so any retry they post resends the same order.
     */
    private final void updateVip(final String orderNo) {
        RxHttpFormParam api = RxHttp.postForm("api/updateVip");
        api.add("appid", "YOUR_APP_ID");
        User user = UserManager.getInstance().getUser();
        Intrinsics.checkNotNullExpressionValue(user, "UserManager.getInstance().curUser");
        api.add("username", user.getUsername());
        user = UserManager.getInstance().getUser();
        Intrinsics.checkNotNullExpressionValue(user, "UserManager.getInstance().curUser");
        api.add("psw", user.getPassword());
        if (curVipType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curVipType");
            throw null;
        }
        // curVipType is read afresh on every call, so a retry sends whatever tier is selected at
        // that moment.
        api.add("vipType", VipTypeUtil.toVipCode(curVipType));
        api.add("orderNo", orderNo);
        api.asClass(ApiModel.class).to(RxLife.toMain(VipActivity.this))
                .subscribe(new VipOrderCallback(this, orderNo),
                        new VipOrderErrorCallback(this, orderNo));
    }

    /**
     * Non-cancelable dialog, so the user must either leave the screen or retry; the retry action
     * reruns loadVipPrices, which shows the loading tip again.
     */
    private final void showRetryDialog() {
        com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder builder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(this);
        builder.setTitle("提示");
        builder.setMessage("会员数据加载失败");
        builder.setCancelable(false);
        builder.addAction("退出", new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int index) {
                dialog.dismiss();
                VipActivity.this.finish();
            }
        });
        builder.addAction(0, "重试", 0, new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int index) {
                dialog.dismiss();
                VipActivity.reloadVipPrices(VipActivity.this);
            }
        });
        builder.create(R.style.QMUI_Dialog).show();
    }

    /**
     * Starts a WeChat Pay order for the selected tier; price is handed to the payment model as a
     * decimal string, e.g. 9800 becomes "9800". The product description is the selected tile's
     * name text, a hyphen and the app name, such as 年度会员-<app name>.
     */
    private final void startWechatPay(int price) {
        final String orderNo = generateOrderNo();

        if (TextUtils.isEmpty(orderNo)) {
            this.finish();
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }

        WechatModel wechatModel = null;
        if (curVipType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curVipType");
            throw null;
        }
        // Each case reads the name TextView of its own tile (永久会员 uses name1, 年度会员 name2, 月度会员
        // name3), which refreshPriceViews filled from the server's product names.
        switch (curVipType) {
            case "年度会员": {
                String formatPrice = String.valueOf(price);
                StringBuilder append = new StringBuilder().append("").append(((TextView) findViewCached(ViewIds.name2)).getText()).append('-');
                String appName = getString(R.string.app_name);
                String productName = append.append(appName).toString();
                String packageName = this.getAppPackageName();
                wechatModel = new WechatModel(orderNo, formatPrice, productName, packageName,
                        "https://www.baidu.com/");
                break;
            }
            case "永久会员": {
                String formatPrice = String.valueOf(price);
                StringBuilder append = new StringBuilder().append("").append(((TextView) findViewCached(ViewIds.name1)).getText()).append('-');
                String appName = getString(R.string.app_name);
                String productName = append.append(appName).toString();
                String packageName = this.getAppPackageName();
                wechatModel = new WechatModel(orderNo, formatPrice, productName, packageName,
                        "https://www.baidu.com/");
                break;
            }
            case "月度会员": {
                String formatPrice = String.valueOf(price);
                StringBuilder append = new StringBuilder().append("").append(((TextView) findViewCached(ViewIds.name3)).getText()).append('-');
                String appName = getString(R.string.app_name);
                String productName = append.append(appName).toString();
                String packageName = this.getAppPackageName();
                wechatModel = new WechatModel(orderNo, formatPrice, productName, packageName,
                        "https://www.baidu.com/");
                break;
            }
        }

        // A tier string outside the three cases leaves the model null, so the screen closes with a
        // toast instead of paying.
        if (wechatModel == null) {
            this.finish();
            Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoadingTip("正在支付，请稍后...");
        // Each new payment gets the full three activation retries, however many an earlier order
        // used up; with 3, a failing activation runs four times in all (first call plus three
        // retries) before the fallback.
        retryCount = 3;

        // The callback keeps this order number, so the activation after payment sends the order
        // number generated just above.
        WechatPayTools.wechatPayUnifyOrder(this, "YOUR_WECHAT_APP_ID",
                "YOUR_WECHAT_MCH_ID", "YOUR_WECHAT_API_KEY", wechatModel,
                new WechatPayCallback(this, orderNo));
    }

    /**
     * Saves the given user through UserManager, switches ads off through the static
     * AdConfig.adsEnabled flag, reports result code -1 (Activity.RESULT_OK) to the caller and
     * closes the screen.
     */
    private final void onVipSuccess(User user) {
        Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show();
        UserManager.getInstance().saveUser(user);
        AdConfig.adsEnabled = false;
        this.setResult(-1);
        finish();
    }

    // 填充会员价格到界面
    @SuppressLint({"SetTextI18n"})
    private final void refreshPriceViews() {
        // Entries with a null product name or a name outside the three tiers are skipped, and a
        // tier missing from the list keeps its earlier labels.
        for (int i = 0, size = vipList.size(); i < size; i++) {
            VipGoodsModel item = vipList.get(i);
            Intrinsics.checkNotNullExpressionValue(item, "vipList[i]");
            String productName = item.getProductName();
            if (productName == null) {
                continue;
            }
            switch (productName) {
                case "年度会员": {
                    TextView name2 = (TextView) findViewCached(ViewIds.name2);
                    Intrinsics.checkNotNullExpressionValue(name2, "name2");
                    name2.setText(item.getProductName());
                    TextView price2 = (TextView) findViewCached(ViewIds.price2);
                    Intrinsics.checkNotNullExpressionValue(price2, "price2");
                    // Prices are shown with a ¥ prefix, e.g. a product price of 98 shows as ¥98.
                    price2.setText("¥" + item.getProductPrice());
                    TextView originalPrice2 = (TextView) findViewCached(ViewIds.originalPrice2);
                    Intrinsics.checkNotNullExpressionValue(originalPrice2, "originalPrice2");
                    originalPrice2.setText("¥" + item.getProductOriginalPrice());
                    break;
                }
                case "永久会员": {
                    TextView name1 = (TextView) findViewCached(ViewIds.name1);
                    Intrinsics.checkNotNullExpressionValue(name1, "name1");
                    name1.setText(item.getProductName());
                    TextView price1 = (TextView) findViewCached(ViewIds.price1);
                    Intrinsics.checkNotNullExpressionValue(price1, "price1");
                    price1.setText("¥" + item.getProductPrice());
                    TextView originalPrice1 = (TextView) findViewCached(ViewIds.originalPrice1);
                    Intrinsics.checkNotNullExpressionValue(originalPrice1, "originalPrice1");
                    originalPrice1.setText("¥" + item.getProductOriginalPrice());
                    break;
                }
                case "月度会员": {
                    TextView name3 = (TextView) findViewCached(ViewIds.name3);
                    Intrinsics.checkNotNullExpressionValue(name3, "name3");
                    name3.setText(item.getProductName());
                    TextView price3 = (TextView) findViewCached(ViewIds.price3);
                    Intrinsics.checkNotNullExpressionValue(price3, "price3");
                    price3.setText("¥" + item.getProductPrice());
                    TextView originalPrice3 = (TextView) findViewCached(ViewIds.originalPrice3);
                    Intrinsics.checkNotNullExpressionValue(originalPrice3, "originalPrice3");
                    originalPrice3.setText("¥" + item.getProductOriginalPrice());
                    break;
                }
            }
        }

        // Runs after the loop so the pay button copies the price text just set; e.g. with 永久会员
        // selected and price1 showing ¥98, the button reads ¥98  开通VIP.
        if (curVipType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curVipType");
            throw null;
        }
        switch (curVipType) {
            case "年度会员": {
                TextView openVip = (TextView) findViewCached(ViewIds.openVip);
                Intrinsics.checkNotNullExpressionValue(openVip, "openVip");
                StringBuilder append = new StringBuilder();
                TextView price2 = (TextView) findViewCached(ViewIds.price2);
                Intrinsics.checkNotNullExpressionValue(price2, "price2");
                openVip.setText(append.append(price2.getText()).append("  开通VIP").toString());
                break;
            }
            case "永久会员": {
                TextView openVip = (TextView) findViewCached(ViewIds.openVip);
                Intrinsics.checkNotNullExpressionValue(openVip, "openVip");
                StringBuilder append = new StringBuilder();
                TextView price1 = (TextView) findViewCached(ViewIds.price1);
                Intrinsics.checkNotNullExpressionValue(price1, "price1");
                openVip.setText(append.append(price1.getText()).append("  开通VIP").toString());
                break;
            }
            case "月度会员": {
                TextView openVip = (TextView) findViewCached(ViewIds.openVip);
                Intrinsics.checkNotNullExpressionValue(openVip, "openVip");
                StringBuilder append = new StringBuilder();
                TextView price3 = (TextView) findViewCached(ViewIds.price3);
                Intrinsics.checkNotNullExpressionValue(price3, "price3");
                openVip.setText(append.append(price3.getText()).append("  开通VIP").toString());
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    /**
     * Hides the top bar background, wires its back button to finish, selects the 永久会员 tile by
     * default, strikes through the three original-price labels and then starts loading prices.
     */
    @SuppressLint({"SetTextI18n"})
    @Override
    protected void initView() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBarId)).setBackgroundAlpha(0);
        ((QMUITopBarLayout) findViewCached(ViewIds.topBarId)).addLeftImageButton(R.mipmap.login_back1,
                R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                VipActivity.this.finish();
            }
        });

        // Must come before loadVipPrices, because refreshPriceViews and findVipPrice throw while
        // curVipType is null.
        curVipType = "永久会员";
        LinearLayout vipLayout1 = (LinearLayout) findViewCached(ViewIds.vipLayout1);
        Intrinsics.checkNotNullExpressionValue(vipLayout1, "vipLayout1");
        vipLayout1.setSelected(true);
        // 原价加删除线
        TextView originalPrice1 = (TextView) findViewCached(ViewIds.originalPrice1);
        Intrinsics.checkNotNullExpressionValue(originalPrice1, "originalPrice1");
        TextView originalPrice12 = (TextView) findViewCached(ViewIds.originalPrice1);
        Intrinsics.checkNotNullExpressionValue(originalPrice12, "originalPrice1");
        // OR-ing into the current paint flags adds the new flag without clearing flags already
        // set.
        originalPrice1.setPaintFlags(originalPrice12.getPaintFlags() | 16);
        TextView originalPrice2 = (TextView) findViewCached(ViewIds.originalPrice2);
        Intrinsics.checkNotNullExpressionValue(originalPrice2, "originalPrice2");
        TextView originalPrice22 = (TextView) findViewCached(ViewIds.originalPrice2);
        Intrinsics.checkNotNullExpressionValue(originalPrice22, "originalPrice2");
        originalPrice2.setPaintFlags(originalPrice22.getPaintFlags() | 16);
        TextView originalPrice3 = (TextView) findViewCached(ViewIds.originalPrice3);
        Intrinsics.checkNotNullExpressionValue(originalPrice3, "originalPrice3");
        TextView originalPrice32 = (TextView) findViewCached(ViewIds.originalPrice3);
        Intrinsics.checkNotNullExpressionValue(originalPrice32, "originalPrice3");
        originalPrice3.setPaintFlags(originalPrice32.getPaintFlags() | 16);

        // Called last so the default selection and label styling exist before the reply fills the
        // labels.
        loadVipPrices();
    }


    /**
     * Looks a view up once and reuses it; a null from findViewById is stored too, but since the
     * map then returns null, the lookup simply repeats on the next call.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Click handler for the three tier tiles, the pay button and the privacy link, told apart by
     * comparing the clicked view with the cached views. A tile click sets curVipType, copies that
     * tile's price text into the pay button and marks only that tile selected.
     */
    @SuppressLint("SetTextI18n")
    public final void viewClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        if (Intrinsics.areEqual(view, (LinearLayout) findViewCached(ViewIds.vipLayout1))) {
            curVipType = "永久会员";
            TextView openVip = (TextView) findViewCached(ViewIds.openVip);
            Intrinsics.checkNotNullExpressionValue(openVip, "openVip");
            StringBuilder append = new StringBuilder();
            TextView price1 = (TextView) findViewCached(ViewIds.price1);
            Intrinsics.checkNotNullExpressionValue(price1, "price1");
            openVip.setText(append.append(price1.getText()).append("  开通VIP").toString());
            LinearLayout vipLayout1 = (LinearLayout) findViewCached(ViewIds.vipLayout1);
            Intrinsics.checkNotNullExpressionValue(vipLayout1, "vipLayout1");
            vipLayout1.setSelected(true);
            LinearLayout vipLayout2 = (LinearLayout) findViewCached(ViewIds.vipLayout2);
            Intrinsics.checkNotNullExpressionValue(vipLayout2, "vipLayout2");
            vipLayout2.setSelected(false);
            LinearLayout vipLayout3 = (LinearLayout) findViewCached(ViewIds.vipLayout3);
            Intrinsics.checkNotNullExpressionValue(vipLayout3, "vipLayout3");
            // The background swaps that follow use the check1 and normal1 images for vipLayout1
            // and the check and normal images for the other two tiles.
            vipLayout3.setSelected(false);
            ((LinearLayout) findViewCached(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_check1);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (Intrinsics.areEqual(view, (LinearLayout) findViewCached(ViewIds.vipLayout2))) {
            curVipType = "年度会员";
            TextView openVip = (TextView) findViewCached(ViewIds.openVip);
            Intrinsics.checkNotNullExpressionValue(openVip, "openVip");
            StringBuilder append = new StringBuilder();
            TextView price2 = (TextView) findViewCached(ViewIds.price2);
            Intrinsics.checkNotNullExpressionValue(price2, "price2");
            openVip.setText(append.append(price2.getText()).append("  开通VIP").toString());
            LinearLayout vipLayout1 = (LinearLayout) findViewCached(ViewIds.vipLayout1);
            Intrinsics.checkNotNullExpressionValue(vipLayout1, "vipLayout1");
            vipLayout1.setSelected(false);
            LinearLayout vipLayout2 = (LinearLayout) findViewCached(ViewIds.vipLayout2);
            Intrinsics.checkNotNullExpressionValue(vipLayout2, "vipLayout2");
            vipLayout2.setSelected(true);
            LinearLayout vipLayout3 = (LinearLayout) findViewCached(ViewIds.vipLayout3);
            Intrinsics.checkNotNullExpressionValue(vipLayout3, "vipLayout3");
            vipLayout3.setSelected(false);
            ((LinearLayout) findViewCached(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_check);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (Intrinsics.areEqual(view, (LinearLayout) findViewCached(ViewIds.vipLayout3))) {
            curVipType = "月度会员";
            TextView openVip = (TextView) findViewCached(ViewIds.openVip);
            Intrinsics.checkNotNullExpressionValue(openVip, "openVip");
            StringBuilder append = new StringBuilder();
            TextView price3 = (TextView) findViewCached(ViewIds.price3);
            Intrinsics.checkNotNullExpressionValue(price3, "price3");
            openVip.setText(append.append(price3.getText()).append("  开通VIP").toString());
            LinearLayout vipLayout1 = (LinearLayout) findViewCached(ViewIds.vipLayout1);
            Intrinsics.checkNotNullExpressionValue(vipLayout1, "vipLayout1");
            vipLayout1.setSelected(false);
            LinearLayout vipLayout2 = (LinearLayout) findViewCached(ViewIds.vipLayout2);
            Intrinsics.checkNotNullExpressionValue(vipLayout2, "vipLayout2");
            vipLayout2.setSelected(false);
            LinearLayout vipLayout3 = (LinearLayout) findViewCached(ViewIds.vipLayout3);
            Intrinsics.checkNotNullExpressionValue(vipLayout3, "vipLayout3");
            vipLayout3.setSelected(true);
            ((LinearLayout) findViewCached(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_check);
        } else if (Intrinsics.areEqual(view, (TextView) findViewCached(ViewIds.openVip))) {
            // An account already marked VIP gets a success tip and no payment is started.
            if (UserManager.getInstance().isVip()) {
                showSuccessTip((QMUITopBarLayout) findViewCached(ViewIds.topBarId), "您已经是会员了");
                return;
            }

            // A null or empty price, as before the goods load or when no entry matches the tier,
            // shows a failure tip; otherwise the parsed price times 100 is charged, e.g. "98"
            // gives 9800.
            String vipPrice = this.findVipPrice();
            if (vipPrice != null && vipPrice.length() != 0) {
                startWechatPay(Integer.parseInt(vipPrice) * 100);
            } else {
                showFailTip((QMUITopBarLayout) findViewCached(ViewIds.topBarId), "会员数据加载失败");
            }
        } else if (Intrinsics.areEqual(view, (TextView) findViewCached(ViewIds.privacyLink))) {
            PrivacyActivity.LAUNCHER.start(this, 2);
        }
    }

}
