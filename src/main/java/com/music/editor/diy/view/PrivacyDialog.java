/*
 * Shows the agreement only until it is accepted, using a flag in a private SharedPreferences file.
 * When the flag is unset, showPrivacy builds a dialog that cannot be cancelled, with two clickable
 * phrases in its message that open PrivacyActivity. Agree stores the flag, then dismisses and
 * calls onPositiveClick; disagree dismisses and calls onNegtiveClick without storing anything. The
 * return value tells the caller whether to wait for one of those calls.
 */
package com.music.editor.diy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.music.editor.diy.R;
import com.music.editor.diy.activity.PrivacyActivity;

/**
 * The privacy agreement asked for on first start. Agreeing is stored, so later starts skip it.
 */
public final class PrivacyDialog {
    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";
    /**
     * Must contain both phrases passed to setLink exactly as written, because each span is placed
     * by searching this text.
     */
    private static final String MESSAGE = "欢迎使用！在使用前，请您仔细阅读并充分理解《用户协议》和《隐私政策》的各项条款。"
            + "如您同意，请点击“同意”开始使用我们的服务。";

    private PrivacyDialog() {
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * Shows the dialog and returns true if the user has not agreed yet; otherwise returns false
     * and shows nothing.
     */
    public static boolean showPrivacy(final Activity activity, final OnClickBottomListener listener) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install shows the dialog.
        if (prefs.getBoolean(KEY_AGREED, false)) {
            return false;
        }
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_privacy);
        // Not cancellable, so Back or a touch outside cannot close it, and the user has to press
        // one of the two buttons.
        dialog.setCancelable(false);

        SpannableString message = new SpannableString(MESSAGE);
        setLink(message, "《用户协议》", 1, activity);
        setLink(message, "《隐私政策》", 0, activity);
        TextView messageView = dialog.findViewById(R.id.privacy_message);
        messageView.setText(message);
        // Without LinkMovementMethod the ClickableSpans would not react to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.findViewById(R.id.privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes to disk in the background but updates the in-memory value at once,
                // so the next showPrivacy call already returns false.
                prefs.edit().putBoolean(KEY_AGREED, true).apply();
                dialog.dismiss();
                listener.onPositiveClick();
            }
        });
        dialog.findViewById(R.id.privacy_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored, so the dialog appears again on the next call.
                dialog.dismiss();
                listener.onNegtiveClick();
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Makes the part of the text a link that opens PrivacyActivity with the given type.
     */
    private static void setLink(SpannableString text, String part, final int type, final Context context) {
        // Only the first occurrence of part is linked, and the span covers exactly its length.
        int start = text.toString().indexOf(part);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The type passed here is 1 for 《用户协议》 and 0 for 《隐私政策》, handed to PrivacyActivity
                // unchanged.
                PrivacyActivity.LAUNCHER.start(context, type);
            }
        }, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
