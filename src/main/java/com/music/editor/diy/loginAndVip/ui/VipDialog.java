/*
 * Membership upsell dialog with three image buttons: buy, a show-ad button that can be hidden, and
 * close. showIfNotVip is the entry point: members get onAlreadyVip at once and see no dialog,
 * while others get the dialog. Buy opens VipActivity for a signed-in user or RegisterActivity
 * otherwise, and it never notifies the listener. The ad and close buttons report onDismiss, except
 * that close stays silent when the ad button is hidden. Back and outside taps cannot cancel the
 * dialog, so one of the buttons must close it.
 */
package com.music.editor.diy.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.music.editor.diy.R;
import com.music.editor.diy.support.UserManager;

public class VipDialog extends Dialog {
    private ImageView closeView;
    private final boolean hideAd;
    public VipDialogListener listener;

    private ImageView buyView;
    private ImageView showAdView;

    public VipDialog(Context context, VipDialogListener listener, boolean hideAd) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.hideAd = hideAd;
    }

    private void bindListeners() {
        showAdView.setOnClickListener(this::onCloseClick);
        buyView.setOnClickListener(this::onBuyClick);
        closeView.setOnClickListener(this::onSkipClick);
    }

    private void bindViews() {
        this.buyView = findViewById(R.id.buy);
        this.showAdView = findViewById(R.id.showAd);
        this.closeView = findViewById(R.id.close);
        this.showAdView.setVisibility(this.hideAd ? View.GONE : View.VISIBLE);
    }

    private void onCloseClick(View view) {
        if (this.listener != null) {
            this.listener.onDismiss();
        }
        dismiss();
    }

    private void onBuyClick(View view) {
        if (UserManager.getInstance().isLoggedIn()) {
            getContext().startActivity(new Intent(getContext(), VipActivity.class));
        } else {
            RegisterActivity.launch(getContext(), true);
        }
        dismiss();
    }

    private void onSkipClick(View view) {
        if (!this.hideAd && this.listener != null) {
            this.listener.onDismiss();
        }
        dismiss();
    }

    public static void showIfNotVip(Context context, VipDialogListener listener, boolean hideAd) {
        if (UserManager.getInstance().isVip()) {
            // On the member path the listener must be non-null, while the click handlers tolerate
            // a null listener.
            listener.onAlreadyVip();
        } else {
            new VipDialog(context, listener, hideAd).show();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.login_dialog_vip);
        setCanceledOnTouchOutside(false);
        bindViews();
        bindListeners();
    }

    @Override
    public void show() {
        super.show();
        setCanceledOnTouchOutside(false);
        // After the base show, the views are found again, so hideAd is applied to the ad button
        // once more.
        setCancelable(false);
        bindViews();
    }
}
