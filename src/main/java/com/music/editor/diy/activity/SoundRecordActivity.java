/*
 * Records microphone audio to a WAV file in the app directory through IdealRecorder, shows the
 * elapsed time and a waveform, and hands a saved take back to the caller. The record button
 * toggles startRecording, and the recorder's StatusListener callbacks drive the state: they set
 * recording, start the once-per-second durationTicker on the main handler, feed samples to
 * WaveView and set recordState when a save succeeds or fails. The finish button reads recordState
 * and only closes with RESULT_OK after a successful save. permissionGranted starts true, so
 * presses reach the recorder until the permission request reports a refusal. Views are looked up
 * through findViewCached, which memoizes findViewById results.
 */
package com.music.editor.diy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.music.editor.diy.App;
import com.music.editor.diy.R;
import com.music.editor.diy.ViewIds;
import com.music.editor.diy.base.BaseActivity;
import com.music.editor.diy.entity.MessageEvent;
import com.music.editor.diy.util.FileUtils;
import com.music.editor.diy.util.MediaLoader;
import com.music.editor.diy.view.WaveView;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.HashMap;
import java.util.List;

import tech.oom.idealrecorder.IdealRecorder;
import tech.oom.idealrecorder.StatusListener;

/**
 * description：录音界面
 */
public final class SoundRecordActivity extends BaseActivity {
    /***
     * 录音配置
     */
    private IdealRecorder.RecordConfig recordConfig;
    /***
     * 录音对象
     */
    private IdealRecorder idealRecorder;
    /***
     * 是否处于录音中
     */
    private boolean recording;
    /***
     * 录音状态
     * 0：未开始
     * 1：录音保存失败
     * 2：录音保存成功
     */
    private int recordState;
    /***录音开始时间戳*/
    private long startTime;
    /***
     * 更新UI主线程
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /***录音文件路径*/
    private String filePath;
    /***
     * 录音时间
     */
    private final Runnable durationTicker = new Runnable() {
        // Runs on the main looper and reposts itself while recording, so the label updates once
        // per second until a tick sees recording false.
        @Override
        @SuppressLint("SetTextI18n")
        public void run() {
            long now = SystemClock.uptimeMillis();
            // Aligns the next tick to the next whole second of uptime: now=12345 gives
            // 12345+655=13000; now=13000 gives 14000, a full second ahead rather than zero.
            long next = now + (1000 - now % 1000);
            if (recording) {
                mainHandler.postAtTime(this, next);
                // startTime is 0 on the first tick of a take, so that tick shows 00:00:00 and
                // later ticks count from it.
                if (startTime == 0) {
                    // 录音开启时开始计时
                    startTime = now;
                }
                // 录音时长计算
                long seconds = (now - startTime) / 1000;
                // Example: 3725 s gives minutes=62, hours=1, modMinutes=2, modSeconds=5, shown as
                // "01:02:05"; hours are not wrapped.
                long minutes = seconds / 60;
                long hours = minutes / 60;
                long modMinutes = minutes % 60;
                long modSeconds = seconds % 60;

                TextView tvSoundDuration = (TextView) findViewCached(ViewIds.tvSoundRecordDuration);
                String durationText = "%02d:%02d:%02d";
                String formatText = String.format(durationText, hours, modMinutes, modSeconds);
                tvSoundDuration.setText(formatText);
            } else {
                // 录音结束后时间清零
                startTime = 0;
            }
        }
    };
    /**
     * 是否允许录制
     */
    private boolean permissionGranted = true;

    /**
     * 录音开始结束事件
     */
    private void startRecording() {
        // Checked first, so a refused permission shows the dialog and never touches the recorder.
        if (!permissionGranted) {
            // 录音权限获取失败
            com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder dialogBuilder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(this);
            dialogBuilder.setMessage("您未授予相关权限，录音无法使用！");
            dialogBuilder.addAction("确定", NoAuthDismissListener.INSTANCE);
            dialogBuilder.show();
            return;
        }
        // Only a toggle: recording is set to false by onStopRecording, not here, and the save
        // outcome arrives later through the listener.
        if (recording) {
            idealRecorder.stop();
        } else {
            // filePath is empty before the first take; afterwards the previous take is removed
            // from MediaStore and disk, so only the latest recording is kept.
            if (!TextUtils.isEmpty(filePath)) {
                // 处理上次的录音文件
                MediaLoader.deleteFile(this, filePath);
                FileUtils.deleteFile(filePath);
            }
            // A new recording is not saved yet, so finish waits for it again.
            recordState = 0;
            // 录音文件路径更新
            App instance = App.getInstance();
            // The path is fixed before start, and the save callbacks read this field rather than
            // their own parameter.
            filePath = instance.getAppDirectory() + "/record_" + FileUtils.getTimestamp() + ".wav";
            // 录音默认配置
            idealRecorder.setRecordFilePath(filePath);
            idealRecorder.setRecordConfig(recordConfig);
            // The largest int as the time limit, so in practice the take runs until the user stops
            // it or the screen is destroyed.
            idealRecorder.setMaxRecordTime(Integer.MAX_VALUE);
            idealRecorder.setVolumeInterval(200L);
            // 录音状态监听
            idealRecorder.setStatusListener(createRecorderListener());
            // 打开录音
            idealRecorder.start();
        }
    }

    /***
     * 录音状态监听配置
     */
    private StatusListener createRecorderListener() {
        // The listener callbacks are the only writers of recording, and besides the reset in
        // startRecording the only writers of recordState.
        return new StatusListener() {
            @Override
            public void onStartRecording() {
                recording = true;
                // Posts the first tick at once; durationTicker then reschedules itself on whole
                // seconds.
                mainHandler.post(durationTicker);
                QMUIAlphaImageButton ibSoundRecord = (QMUIAlphaImageButton) findViewCached(ViewIds.ibSoundRecord);
                ibSoundRecord.setImageResource(R.mipmap.ic_sound_record_stop);
            }

            @Override
            public void onStopRecording() {
                recording = false;
                QMUIAlphaImageButton ibSoundRecord = (QMUIAlphaImageButton) findViewCached(ViewIds.ibSoundRecord);
                ibSoundRecord.setImageResource(R.mipmap.ic_sound_record_start);
            }

            @Override
            public void onRecordData(short[] data, int length) {
                // Used as a stride, so only every 60th sample reaches the waveform: length 1000
                // adds indices 0, 60, …, 960, which is 17 points.
                int viewWidth = 60;
                for (int i = 0; i < length; i += viewWidth) {
                    // After the first lookup the view comes from the cache.
                    WaveView waveView = (WaveView) findViewCached(ViewIds.waveView);
                    waveView.addData(data[i]);
                }
            }

            @Override
            public void onFileSaveFailed(String filePath) {
                // 录音保存失败
                recordState = 1;
                // Uses the activity's filePath, not the callback parameter of the same name; the
                // failed file is removed from MediaStore and disk, and state 1 makes finish
                // refuse.
                MediaLoader.deleteFile(SoundRecordActivity.this, SoundRecordActivity.this.filePath);
                FileUtils.deleteFile(SoundRecordActivity.this.filePath);
                Toast.makeText(SoundRecordActivity.this, "录音保存失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFileSaveSuccess(String filePath) {
                // 录音保存成功
                recordState = 2;
                // State 2 is the only value that lets showFinishDialog post the event and close
                // with RESULT_OK.
                MediaLoader.addToMediaStore(SoundRecordActivity.this, SoundRecordActivity.this.filePath);
                Toast.makeText(SoundRecordActivity.this, "录音已保存！", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /***
     * 录音权限请求
     */
    private void requestPermissions() {
        XXPermissions permissionRequest = XXPermissions.with(this);
        // Both permissions are requested together, and all is true only when every one was
        // granted; a partial grant disables recording just like a denial.
        permissionRequest.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        permissionRequest.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    // 权限获取成功
                    permissionGranted = true;
                } else {
                    // 权限获取不全
                    permissionGranted = false;
                    Toast.makeText(SoundRecordActivity.this, "获取权限失败，录音无法使用！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                // 权限获取失败
                Toast.makeText(SoundRecordActivity.this, "获取权限失败，录音无法使用！", Toast.LENGTH_SHORT).show();
                permissionGranted = false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sound_record;
    }

    @Override
    protected void initView() {
        // The recorder and its config are created before the click listeners are set, so
        // startRecording never sees a null idealRecorder.
        QMUITopBarLayout topBarLayout = (QMUITopBarLayout) findViewCached(ViewIds.topBarId);
        topBarLayout.setTitle("录音");
        ((QMUITopBarLayout) findViewCached(ViewIds.topBarId)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Leaves without posting a result; onDestroy stops a running take.
                SoundRecordActivity.this.finish();
            }
        });

        idealRecorder = IdealRecorder.getInstance();
        // Microphone, 22050 Hz, mono, 16-bit PCM.
        recordConfig = new IdealRecorder.RecordConfig(MediaRecorder.AudioSource.MIC, 22050, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        // 请求录音权限
        requestPermissions();
        QMUIAlphaImageButton ibSoundRecord = (QMUIAlphaImageButton) findViewCached(ViewIds.ibSoundRecord);
        ibSoundRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SoundRecordActivity.this.startRecording();
            }
        });

        TextView tvSoundRecordFinish = (TextView) findViewCached(ViewIds.tvSoundRecordFinish);
        tvSoundRecordFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SoundRecordActivity.this.showFinishDialog();
            }
        });

        TextView tvSoundRecordCancel = (TextView) findViewCached(ViewIds.tvSoundRecordCancel);
        tvSoundRecordCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // No result is set, so the caller receives Android's default RESULT_CANCELED.
                SoundRecordActivity.this.finish();
            }
        });
    }

    /**
     * 录音确定后事件
     */
    private void showFinishDialog() {
        // recordState is set by the save callbacks and goes back to 0 when a recording starts, so
        // it stays 0 until the latest recording has ended and been saved or failed.
        switch (recordState) {
            // A failed save blocks confirming; the user must record again, which resets
            // recordState to 0.
            case 1:
                com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder dialogBuilder1 = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(SoundRecordActivity.this);
                dialogBuilder1.setMessage("录音保存失败，无法进行确认操作！");
                dialogBuilder1.addAction("确定", SaveFailedDismissListener.INSTANCE);
                dialogBuilder1.show();
                break;
            // The event goes to EventBus's default bus before finishing, so subscribers hear of
            // the new recording even if the caller ignores the result.
            case 2:
                org.greenrobot.eventbus.EventBus.getDefault().post(MessageEvent.soundRecordTurnEvent());
                SoundRecordActivity.this.setResult(RESULT_OK);
                SoundRecordActivity.this.finish();
                break;
            // Covers state 0: nothing recorded yet, still recording, or stopped with no save
            // callback yet.
            default:
                com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder dialogBuilder2 = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(SoundRecordActivity.this);
                dialogBuilder2.setMessage("录音未开始或结束！");
                dialogBuilder2.addAction("确定", NotStartedDismissListener.INSTANCE);
                dialogBuilder2.show();
                break;
        }
    }

    /**
     * Leaving while recording stops the recorder, which then saves the file, and ends the ticker.
     */
    @Override
    protected void onDestroy() {
        if (recording) {
            idealRecorder.stop();
        }
        // Drops a queued tick so it does not run against the views after destroy.
        mainHandler.removeCallbacks(durationTicker);
        super.onDestroy();
    }

    /**
     * Maps view ids to the views found for them; created lazily by findViewCached.
     */
    private HashMap _$_findViewCache;

    /**
     * A missing id stores null, and because get then returns null, every call for that id repeats
     * findViewById.
     */
    public View findViewCached(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(i, view);
        }
        return view;
    }
}
