/*
 * Previews an audio file at a chosen gain and then writes a re-encoded copy at that gain with
 * FFmpeg. initView takes the MediaModel from the intent, and setupPlayer prepares a MediaPlayer
 * and wires up the play button, the position bar and the volume bar. PlaybackHandler polls the
 * player every 50 ms while it plays to move the position bar. The shared volume field drives both
 * the live preview and the FFmpeg command that changeVolume starts. savedPosition carries the
 * playback position across pause, seeking, completion and onPause/onResume.
 */
package com.music.editor.diy.activity

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.widget.SeekBar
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
import kotlinx.android.synthetic.main.activity_volume.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class VolumeActivity : BaseAdActivity() {

    /**
     * A single player is created with the activity and released in onDestroy; it is never
     * recreated, so no method may use it after onDestroy.
     */
    private val mediaPlayer = MediaPlayer()

    /**
     * Gain factor shared by the preview and the export; it stays 1.0 until the volume bar reports
     * a mapped position.
     */
    private var volume = 1.0f

    init {
        FileUtils.getTimestamp() //获取文件唯一标志
        App.getInstance().getAppDirectory()
    }

    /**
     * It is an inner class so it can read mediaPlayer, savedPosition and seeking, and it runs on
     * the main looper so it may update views.
     */
    inner class PlaybackHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            // The polling loop ends as soon as playback pauses or completes; only the play
            // button's sendTick restarts it.
            if (!mediaPlayer.isPlaying) {
                return
            }

            savedPosition = mediaPlayer.currentPosition
            if (!seeking) {
                seek_bar_audio.progress = savedPosition
            }

            // The runnable sends message 0 again, so each tick schedules the next one about 50 ms
            // later.
            postDelayed(tickRunnable, 50)
        }

        private val tickRunnable = Runnable {
            sendTick()
        }

        fun sendTick() {
            sendEmptyMessage(0)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_volume
    }

    private val progressHandler =
        PlaybackHandler()

    private var maxVolume = 50

    private var audioManager: AudioManager? = null

    private lateinit var mediaModel: MediaModel

    /**
     * Each callback switches to the UI thread with runOnUiThread before it touches the dialog,
     * toasts or navigation.
     */
    private fun buildCallBack(tag: String, outputPath: String) = object : CommonCallBack() {
        override fun onCancel() {
            runOnUiThread {
                dismissLoadingDialog()
                ToastUtils.show("用户取消")
                // A cancelled run removes whatever output file was partly written.
                FileUtils.deleteFile(outputPath)
            }
        }

        override fun onComplete() {
            runOnUiThread {
                dismissLoadingDialog()
                ToastUtils.show("修改成功")
                // A finished file is registered with the media store before the app opens the
                // works list and closes this screen.
                MediaLoader.addToMediaStore(activity, outputPath)
                startActivity<LocalAudioActivity>("type" to 2, "title" to "我的作品")
                finish()
            }
        }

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

        override fun onProgress(progress: Int, duration: Long) {
        }

        override fun onStart() {
            runOnUiThread {
                showLoadingTip("修改中")
            }
        }
    }

    /**
     * Playback position in milliseconds, as the player and the position bar use it.
     */
    private var savedPosition = 0

    /**
     * True while the user drags the position bar, so the polling loop does not move the thumb
     * under the finger.
     */
    private var seeking = false

    @SuppressLint("SetTextI18n")
    private fun setupPlayer() {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)!!

        mediaPlayer.setDataSource(mediaModel.path)
        mediaPlayer.isLooping = false
        // A synchronous prepare throws on an unreadable source, which initView also catches.
        mediaPlayer.prepare()
        mediaPlayer.setOnPreparedListener {
            tv_end_time.text = TimeFormatter.formatTime(mediaPlayer.duration)
            seek_bar_audio.max = mediaPlayer.duration
        }
        mediaPlayer.setOnCompletionListener {
            btn_start_play.setImageResource(R.mipmap.ic_play)
            // Completion rewinds to 0, so the next press of play starts from the beginning.
            savedPosition = 0
            seek_bar_audio.progress = savedPosition
            mediaPlayer.seekTo(savedPosition)
        }

        btn_start_play.setOnClickListener {
            if (mediaPlayer.isPlaying) {
                savedPosition = mediaPlayer.currentPosition
                btn_start_play.setImageResource(R.mipmap.ic_play)
                mediaPlayer.pause()
            } else {
                // Resumes from savedPosition, which a drag of the position bar may have changed
                // while playback was paused.
                mediaPlayer.seekTo(savedPosition)
                btn_start_play.setImageResource(R.mipmap.ic_pause)
                mediaPlayer.start()
                // Starts the polling loop that PlaybackHandler keeps alive.
                progressHandler.sendTick()
            }
        }

        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                setVolumeFromProgress(progress)
                // Applies the same gain to both channels and labels it, for example "1.5x" for bar
                // position 5.
                mediaPlayer.setVolume(volume, volume)
                tv_speed.text = "${volume}x"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        seek_bar_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // Fires both for user drags and for polling updates, so the elapsed-time label
                // follows either one.
                tv_start_time.text = TimeFormatter.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                // Seeks only once, on release, rather than on every intermediate drag position.
                savedPosition = seek_bar_audio.progress
                mediaPlayer.seekTo(savedPosition)
            }
        })
    }

    override fun initView() {
        topBarId.setTitle("音量调整")
        topBarId.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBarId.addRightTextButton("完成", R.id.top_bar_right_text).setOnClickListener {
            changeVolume()
        }
        val model = intent.getParcelableExtra<MediaModel?>("model")
        if (model != null && model is MediaModel) {
            mediaModel = model
            try {
                setupPlayer()
            } catch (e: Exception) {
                // A deleted, unreadable or unsupported file closes the screen like a missing one.
                Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
                finish()
                return
            }
            // Ads appear only after the player has been set up without an error.
            showBannerAd(fl_ad_banner_view)
            showInterstitialAd()
        } else {
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onPause() {
        // Saving the position here lets onResume restore it; the polling loop stops by itself on
        // its next tick because isPlaying is false.
        savedPosition = mediaPlayer.currentPosition
        btn_start_play.setImageResource(R.mipmap.ic_play)
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Restores the position without starting playback; the icon was already reset to play in
        // onPause.
        mediaPlayer.seekTo(savedPosition)
    }

    override fun onDestroy() {
        // Pending ticks are dropped before release so the handler never queries a released player.
        progressHandler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
        super.onDestroy()
    }

    fun changeVolume() {
        val outputPath =
            "${App.getInstance().getAppDirectory()}/audio_volume_${FileUtils.getTimestamp()}${FileUtils.getExtension(
                mediaModel.name
            )}"

        // The job runs in GlobalScope, so leaving the screen does not cancel it; the callback
        // still calls finish and starts the next screen.
        GlobalScope.launch {
            val changeVolumeCommand = FFmpegUtils.changeVolume(
                mediaModel.path, volume, outputPath
            )
            FFmpegCommand.runCmd(
                changeVolumeCommand,
                buildCallBack("音频音量修改", outputPath)
            )
        }
    }

    // Maps the volume seek bar position to a gain factor; other positions keep the current one.
    fun setVolumeFromProgress(progress: Int) {
        // For example, position 4 gives unity gain 1.0 and position 10 gives a fourfold gain of
        // 4.0.
        when (progress) {
            0 -> volume = 0.1f
            1 -> volume = 0.2f
            2 -> volume = 0.5f
            3 -> volume = 0.75f
            4 -> volume = 1.0f
            5 -> volume = 1.5f
            6 -> volume = 2.0f
            7 -> volume = 2.5f
            8 -> volume = 3.0f
            9 -> volume = 3.5f
            10 -> volume = 4.0f
        }
    }
}
