/*
 * Activity result callback that finishes the stored activity when the result code is -1
 * (RESULT_OK), as LoginActivity sets on success; other codes, such as the 0 from a back press,
 * leave it open.
 */
package com.music.editor.diy.loginAndVip.ui;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

final class ResultFinisher implements ActivityResultCallback<ActivityResult> {
    private final ComponentActivity activity;

    ResultFinisher(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult it) {
        if (it.getResultCode() == -1) {
            this.activity.finish();
        }

    }
}
