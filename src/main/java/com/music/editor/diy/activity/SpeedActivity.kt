/*
 * Previews one audio file with MediaPlayer and exports a speed-changed copy through FFmpeg.
 * initView reads the MediaModel extra and calls setupPlayer, which prepares the player and wires
 * the play button and both seek bars, while PlaybackHandler moves the audio bar's thumb during
 * playback. savedPosition is the shared resume point: pause, completion, drag release and onPause
 * write it, and play and onResume read it. The speed seek bar only sets the speed field, which
 * changeSpeed hands to FFmpegUtils.changeSpeed with a timestamped output path. buildCallBack's
 * handlers then report the result, open the works list on success and close this screen.
 */
package com.music.editor.diy.activity

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.music.editor.diy.App
import com.music.editor.diy.R
import com.music.editor.diy.ads.BaseAdActivity
import com.music.editor.diy.entity.MediaModel
import com.music.editor.diy.util.FileUtils
import com.music.editor.diy.util.MediaLoader
import com.music.editor.diy.util.TimeFormatter
import com.music.editor.diy.util.ToastUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

/**
 * 变速: plays the picked audio and exports it at the speed chosen on the speed seek bar. The
 * speed twin of VolumeActivity.
 */
class SpeedActivity : BaseAdActivity() {

    /**
     * Created with the activity and released in onDestroy; it has no data source until setupPlayer
     * gives it the model's path.
     */
    private val mediaPlayer = MediaPlayer()

    /**
     * Speed factor read by changeSpeed; it stays 1.0 until the speed seek bar reports a progress,
     * and progress values outside 0..10 leave it unchanged.
     */
    private var speed = 1.0f

    private val topBar by lazy { findViewById<QMUITopBarLayout>(R.id.topBarId) }
    private val seekBarAudio by lazy { findViewById<SeekBar>(R.id.seek_bar_audio) }
    private val seekBar by lazy { findViewById<SeekBar>(R.id.seek_bar) }
    private val tvStartTime by lazy { findViewById<TextView>(R.id.tv_start_time) }
    private val tvEndTime by lazy { findViewById<TextView>(R.id.tv_end_time) }
    private val tvSpeed by lazy { findViewById<TextView>(R.id.tv_speed) }
    private val btnStartPlay by lazy { findViewById<QMUIAlphaImageButton>(R.id.btn_start_play) }

    /**
     * Polls the player on the main looper, so seek bar updates run on the UI thread; one tick
     * starts a chain that ends itself once isPlaying turns false.
     */
    inner class PlaybackHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            if (!mediaPlayer.isPlaying) {
                return
            }

            // Updated on every tick as well, so savedPosition follows playback even before any
            // pause.
            savedPosition = mediaPlayer.currentPosition
            // While the user drags the thumb, polling must not pull it back to the playing
            // position.
            if (!seeking) {
                seekBarAudio.progress = savedPosition
            }

            // Re-posts itself every 50 ms while playback runs; stops once paused or completed.
            postDelayed(tickRunnable, 50)
        }

        private val tickRunnable = Runnable {
            sendTick()
        }

        /**
         * Starts the polling chain; the message goes through handleMessage, whose isPlaying check
         * decides whether the chain continues.
         */
        fun sendTick() {
            sendEmptyMessage(0)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_speed
    }

    /**
     * Removed in onDestroy before the player is released, because a pending tick reads
     * mediaPlayer.
     */
    private val progressHandler = PlaybackHandler()

    /**
     * Set in initView from the intent extra; setupPlayer and changeSpeed read it, so both depend
     * on a model having been found.
     */
    private lateinit var mediaModel: MediaModel

    /**
     * Builds the FFmpeg callback for one export; outputPath is captured so cancel and error can
     * remove the file and completion can register it.
     */
    private fun buildCallBack(outputPath: String) = object : CommonCallBack() {
        override fun onCancel() {
            runOnUiThread {
                dismissLoadingDialog()
                ToastUtils.show("用户取消")
                // A cancelled run may leave a partial output file, so it is removed.
                FileUtils.deleteFile(outputPath)
            }
        }

        override fun onComplete() {
            runOnUiThread {
                dismissLoadingDialog()
                ToastUtils.show("修改成功")
                // Registers the new file so the list opened next can show it.
                MediaLoader.addToMediaStore(activity, outputPath)
                // Passes type 2 and the 我的作品 title to LocalAudioActivity; finish() keeps the back
                // button from returning to this screen.
                startActivity<LocalAudioActivity>("type" to 2, "title" to "我的作品")
                finish()
            }
        }

        // Only the log call runs on the calling thread; dialog, file and toast work is switched to
        // the UI thread.
        override fun onError(code: Int, message: String?) {
            message?.let {
                Log.d("FFmpegCmd", it)
            }
            runOnUiThread {
                dismissLoadingDialog()
                MediaLoader.deleteFile(activity, outputPath)
                ToastUtils.show("修改失败")
            }
        }

        // Progress is not shown, so the loading tip stays unchanged until a final callback
        // arrives.
        override fun onProgress(progress: Int, duration: Long) {
        }

        override fun onStart() {
            runOnUiThread {
                showLoadingTip("修改中")
            }
        }
    }

    /**
     * Resume point in milliseconds, the same unit as seekBarAudio's progress and max, which both
     * come from the player.
     */
    private var savedPosition = 0

    /**
     * True while the user drags the audio seek bar; its touch callbacks set it and the polling
     * handler reads it.
     */
    private var seeking = false

    @SuppressLint("SetTextI18n")
    private fun setupPlayer() {
        // prepare() runs synchronously here, and a bad path or format makes these calls throw,
        // which initView's catch turns into the error toast.
        mediaPlayer.setDataSource(mediaModel.path)
        mediaPlayer.isLooping = false
        mediaPlayer.prepare()
        mediaPlayer.setOnPreparedListener {
            tvEndTime.text = TimeFormatter.formatTime(mediaPlayer.duration)
            seekBarAudio.max = mediaPlayer.duration
        }
        mediaPlayer.setOnCompletionListener {
            btnStartPlay.setImageResource(R.mipmap.ic_play)
            // Reset to zero so the next play starts from the beginning, not the end.
            savedPosition = 0
            seekBarAudio.progress = savedPosition
            mediaPlayer.seekTo(savedPosition)
        }

        // The toggle reads isPlaying on each click instead of keeping its own flag, so the branch
        // always follows the player's real state.
        btnStartPlay.setOnClickListener {
            if (mediaPlayer.isPlaying) {
                savedPosition = mediaPlayer.currentPosition
                btnStartPlay.setImageResource(R.mipmap.ic_play)
                mediaPlayer.pause()
            } else {
                // Resumes from the position saved on pause, completion, drag release or onPause.
                mediaPlayer.seekTo(savedPosition)
                btnStartPlay.setImageResource(R.mipmap.ic_pause)
                mediaPlayer.start()
                // Must come after start(): handleMessage returns at once while the player is not
                // playing, which would end the chain before it begins.
                progressHandler.sendTick()
            }
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The preview plays at normal speed; the chosen speed applies to the export.
                setSpeedFromProgress(progress)
                // Example: progress 5 sets speed to 1.5f, and the label reads 1.5x.
                tvSpeed.text = "${speed}x"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        seekBarAudio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for user drags and for polling updates alike, so the start label also
                // tracks playback.
                tvStartTime.text = TimeFormatter.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                // The drag position becomes the resume point, so a later play click keeps it.
                savedPosition = seekBarAudio.progress
                mediaPlayer.seekTo(savedPosition)
            }
        })
    }

    override fun initView() {
        topBar.setTitle("变速")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Starts the export with whatever speed the speed seek bar last set.
        topBar.addRightTextButton("完成", R.id.top_bar_right_text).setOnClickListener {
            changeSpeed()
        }
        val model = intent.getParcelableExtra<MediaModel?>("model")
        if (model != null) {
            mediaModel = model
            try {
                setupPlayer()
            } catch (e: Exception) {
                // A deleted, unreadable or unsupported file closes the screen like a missing one.
                Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
                finish()
                return
            }
            // Ads are shown only after the player is set up; both failure paths return or finish
            // before reaching them.
            showBannerAd(findViewById<FrameLayout>(R.id.fl_ad_banner_view))
            showInterstitialAd()
        } else {
            // Without a model the screen closes before any player setup.
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Runs even when not playing, so savedPosition also picks up a position set by a drag while
     * paused.
     */
    override fun onPause() {
        // Saved before pausing so onResume can seek back to the same point.
        savedPosition = mediaPlayer.currentPosition
        btnStartPlay.setImageResource(R.mipmap.ic_play)
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Only repositions the player; playback does not restart, which matches the play icon set
        // in onPause.
        mediaPlayer.seekTo(savedPosition)
    }

    override fun onDestroy() {
        progressHandler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * The output path is built once before the coroutine starts, so the command and the callback
     * refer to the same file.
     */
    fun changeSpeed() {
        // Keeps the source file's extension; the timestamp keeps repeated exports apart.
        val outputPath =
            "${App.getInstance().appDirectory}/audio_speed_${FileUtils.getTimestamp()}${FileUtils.getExtension(mediaModel.name)}"

        // FFmpeg runs off the main thread; every callback switches back with runOnUiThread before
        // touching dialogs or views.
        GlobalScope.launch {
            FFmpegCommand.runCmd(FFmpegUtils.changeSpeed(mediaModel.path, speed, outputPath), buildCallBack(outputPath))
        }
    }

    // Maps the speed seek bar position to a speed factor; the same table as VolumeActivity's.
    fun setSpeedFromProgress(progress: Int) {
        // Progress 4 gives the identity speed 1.0, the field's starting value; steps below it slow
        // the audio and steps above it speed it up.
        when (progress) {
            0 -> speed = 0.1f
            1 -> speed = 0.2f
            2 -> speed = 0.5f
            3 -> speed = 0.75f
            4 -> speed = 1.0f
            5 -> speed = 1.5f
            6 -> speed = 2.0f
            7 -> speed = 2.5f
            8 -> speed = 3.0f
            9 -> speed = 3.5f
            10 -> speed = 4.0f
        }
    }
}
