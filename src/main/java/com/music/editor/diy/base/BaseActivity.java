/*
 * Template for screens: onCreate sets the layout from getLayoutId, binds ButterKnife views, sets
 * the status bar mode and then calls initView, so subclasses can use bound views inside initView.
 * It also owns a single loading dialog and short-lived success or fail tips. EventBus registration
 * is optional and is undone in onDestroy, and onSystemPermissionBack is a hook for returning from
 * XXPermissions' settings screen.
 */
package com.music.editor.diy.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import com.hjq.permissions.XXPermissions;

/**
 * Base of every screen: content view from getLayoutId, ButterKnife bindings, then initView.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * This activity, for code that needs it from inner classes.
     */
    protected Activity activity = this;
    /**
     * Held from onCreate until onDestroy unbinds the views.
     */
    private Unbinder unbinder;
    /**
     * At most one loading dialog exists at a time; null while none is showing.
     */
    private QMUITipDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before ButterKnife.bind and initView, since both look up views in this layout.
        setContentView(getLayoutId());
        // Finds the generated <Class>_ViewBinding by reflection; classes without one get an empty
        // binding.
        unbinder = ButterKnife.bind(this);
        if (isStatusBarLight()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        // Runs inside onCreate, before the screen is visible, so subclasses should only set up
        // views and listeners here.
        initView();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    /**
     * True for dark status bar text on a light page; the default is light text.
     */
    protected boolean isStatusBarLight() {
        return false;
    }

    protected void registerEventBus() {
        // Not called from onCreate; subclasses that want events call it, and onDestroy unregisters
        // only if registration happened.
        EventBus.getDefault().register(this);
    }

    /**
     * Called when the user comes back from the system settings opened by
     * XXPermissions.startPermissionActivity.
     */
    protected void onSystemPermissionBack() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are only passed on to super.
        if (requestCode == XXPermissions.REQUEST_CODE) {
            onSystemPermissionBack();
        }
    }

    /**
     * Replaces the loading tip shown before, if any.
     */
    protected void showLoadingTip(String tip) {
        // Keeps loadingDialog pointing at the only visible loading tip; without this step the old
        // dialog would stay on screen with no reference left to dismiss it.
        dismissLoadingDialog();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(tip)
                .create();
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes a second call do nothing.
            loadingDialog = null;
        }
    }

    protected void showFailTip(View view, String tip) {
        showIconTip(view, tip, QMUITipDialog.Builder.ICON_TYPE_FAIL);
    }

    protected void showSuccessTip(View view, String tip) {
        showIconTip(view, tip, QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
    }

    /**
     * Shows the tip for 1.5 s; the dismissal is posted on the given view.
     */
    private void showIconTip(View view, String tip, int iconType) {
        final QMUITipDialog dialog = new QMUITipDialog.Builder(this)
                .setIconType(iconType)
                .setTipWord(tip)
                .create();
        dialog.show();
        // Tips are not tracked in loadingDialog, so dismissLoadingDialog never closes them; only
        // this delayed call does.
        view.postDelayed(dialog::dismiss, 1500);
    }

    @Override
    protected void onDestroy() {
        // The check lets screens that never called registerEventBus pass through without
        // unregistering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unbinder.unbind();
        super.onDestroy();
    }
}
