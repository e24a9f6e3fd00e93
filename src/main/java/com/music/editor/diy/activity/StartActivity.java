/*
 * Launch screen that gates entry to LauncherActivity behind PrivacyDialog. When showPrivacy
 * returns false it opens the launcher and closes at once; otherwise it waits for the dialog's
 * buttons.
 */
package com.music.editor.diy.activity;

import com.music.editor.diy.R;
import com.music.editor.diy.base.BaseActivity;
import com.music.editor.diy.view.PrivacyDialog;

import kotlin.Pair;

/**
 * description：启动页
 */
public final class StartActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initView() {
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                // The empty Pair array means LauncherActivity starts with no extras.
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                StartActivity.this.finish();
            }

            @Override
            public void onNegtiveClick() {
                // Declining closes this screen without opening the launcher.
                StartActivity.this.finish();
            }
        })) {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
            StartActivity.this.finish();
        }
    }
}
