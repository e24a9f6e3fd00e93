/*
 * Plays a video's audio with a seek bar and, on request, runs an FFmpeg command that writes that
 * audio to an AAC file in the app directory. initView reads the MediaModel extra and prepares the
 * MediaPlayer. Pressing play starts playback and starts a main-looper handler that copies the
 * playback position into the seek bar every 50 ms. The shared position field carries the resume
 * point between the play button, seeking, completion, onPause/onResume and the handler. Extraction
 * runs in a coroutine, and the FFmpeg callback switches back to the UI thread to dismiss the
 * dialog and either open the works list or delete the output.
 */
package com.music.editor.diy.activity

import android.annotation.SuppressLint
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
import com.music.editor.diy.base.BaseActivity
import com.music.editor.diy.entity.MediaModel
import com.music.editor.diy.util.FileUtils
import com.music.editor.diy.util.MediaLoader
import com.music.editor.diy.util.TimeFormatter
import com.music.editor.diy.util.ToastUtils
import kotlinx.android.synthetic.main.activity_video_to_audio.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class VideoToAudioActivity : BaseActivity() {
    private lateinit var mediaModel: MediaModel
    private var seeking = false
    /**
     * Set once at construction, so every extraction from this screen writes to the same output
     * path.
     */
    private var fileName: String = FileUtils.getTimestamp()
    /**
     * Milliseconds passed to seekTo; starting at 100 means the first play begins 100 ms into the
     * track.
     */
    private var position = 100
    private val player = MediaPlayer()
    private val outputDir: String = App.getInstance().appDirectory
    private val handler = ProgressHandler()

    /**
     * The UI work in each callback is wrapped in runOnUiThread. Cancel and error remove the output
     * file. Success registers the file with the media store before opening the list and finishing.
     */
    private fun createCallback(title: String, path: String): CommonCallBack {
        return object : CommonCallBack() {
            override fun onCancel() {
                runOnUiThread { dismissLoadingDialog(); ToastUtils.show("用户取消"); FileUtils.deleteFile(path) }
            }

            override fun onComplete() {
                runOnUiThread {
                    dismissLoadingDialog(); ToastUtils.show("提取成功"); MediaLoader.addToMediaStore(activity, path); startActivity<LocalAudioActivity>("type" to 2, "title" to "我的作品"); finish()
                }
            }

            override fun onError(code: Int, msg: String?) {
                msg?.let { Log.d("FFmpegCmd", it) }
                runOnUiThread { dismissLoadingDialog(); MediaLoader.deleteFile(activity, path); ToastUtils.show("提取失败") }
            }

            override fun onProgress(progress: Int, time: Long) {}

            override fun onStart() {
                runOnUiThread { showLoadingTip("提取中") }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupPlayer() {
        player.setDataSource(mediaModel.path)
        player.isLooping = false
        // prepare() is synchronous and throws on a source it can't play; initView catches that and
        // closes the screen.
        player.prepare()
        player.setOnPreparedListener { tv_start_time.text = TimeFormatter.formatTime(player.duration); seek_bar_audio.max = player.duration }
        player.setOnCompletionListener {
            // Resetting to 0 makes the next press of play start from the beginning.
            playButton.setImageResource(R.mipmap.ic_play); position = 0; seek_bar_audio.progress = position; player.seekTo(position)
        }
        playButton.setOnClickListener {
            if (player.isPlaying) {
                position = player.currentPosition
                playButton.setImageResource(R.mipmap.ic_play)
                player.pause()
            } else {
                player.seekTo(position)
                playButton.setImageResource(R.mipmap.ic_pause)
                player.start()
                // Starts the polling loop, which stops on its own once the player is no longer
                // playing.
                handler.sendUpdate()
            }
        }
        seek_bar_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tv_start_time.text = TimeFormatter.formatTime(progress)
            }

            // While this flag is set, the handler keeps updating position but leaves the thumb
            // alone, so it doesn't jump back during a drag.
            override fun onStartTrackingTouch(seekBar: SeekBar) { seeking = true }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The seek is applied only when the drag ends, not on every progress change.
                seeking = false; position = seek_bar_audio.progress; player.seekTo(position)
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_video_to_audio

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        topBarId.setTitle("音频提取")
        topBarId.addLeftBackImageButton().setOnClickListener { finish() }
        topBarId.addRightTextButton("完成", R.id.top_bar_right_text).setOnClickListener { extractAudio() }
        intent.getParcelableExtra<MediaModel>("videoPath")?.let {
            // The return leaves initView, so the error toast and finish() run only when the extra
            // is missing or its file can't be played.
            mediaModel = it; try { setupPlayer(); return } catch (e: Exception) { e.printStackTrace() }
        }
        Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onPause() {
        // Saved before pausing so that onResume can seekTo the same spot.
        position = player.currentPosition
        playButton.setImageResource(R.mipmap.ic_play)
        if (player.isPlaying) player.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume(); player.seekTo(position)
    }

    override fun onDestroy() {
        // Pending polls are dropped before release, so handleMessage never calls isPlaying on a
        // released player.
        handler.removeCallbacksAndMessages(null)
        player.release()
        super.onDestroy()
    }

    fun extractAudio() {
        GlobalScope.launch {
            // With outputDir "/d" and fileName "t", both the command and the callback use
            // "/d/t.aac".
            val cmd = FFmpegUtils.extractAudio(mediaModel.path, "$outputDir/$fileName.aac")
            FFmpegCommand.runCmd(cmd, createCallback("视频声音提取", "$outputDir/$fileName.aac"))
        }
    }

    // Polls the playback position every 50 ms while the player is running
    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {
        private val updateTask = object : Runnable {
            override fun run() {
                sendUpdate()
            }
        }

        fun sendUpdate() {
            sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            // Once playback is paused or finished, no further message is posted, which ends the
            // loop.
            if (!player.isPlaying) return
            position = player.currentPosition
            if (!seeking) seek_bar_audio.progress = position
            // updateTask sends message 0 again, which runs handleMessage again 50 ms later.
            postDelayed(updateTask, 50)
        }
    }
}
