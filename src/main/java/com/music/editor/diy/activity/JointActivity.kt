/*
 * Lets the user pick two audio clips, preview each with one shared MediaPlayer, and join them into
 * a single new file with FFmpeg. The initial clips come from the launching intent, and either one
 * can be removed and re-picked through the picker screen. A type flag (1 or 2) records which clip
 * is previewing, and the prepare, completion and progress callbacks use it to choose which seek
 * bar and labels to update. Joining is a chain of three FFmpeg jobs, each started from the
 * previous job's callback: transcode clip 1, transcode clip 2, then concatenate the two temporary
 * files. When the last job completes, the temporary files are deleted and the user is sent to the
 * list of finished works.
 */
package com.music.editor.diy.activity

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.music.editor.diy.App
import com.music.editor.diy.R
import com.music.editor.diy.ViewIds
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

class JointActivity : BaseAdActivity() {
    /**
     * Replaced whenever the user picks a new first clip, so the merge chain uses whatever is
     * current when each step runs.
     */
    private lateinit var media1: MediaModel
    private lateinit var media2: MediaModel
    /**
     * Playback position in milliseconds; the progress handler refreshes it and the completion
     * listener resets it to 0.
     */
    private var position = 0
    /**
     * One player serves both clips: playMedia resets it before loading either path, so only one
     * clip can play at a time.
     */
    private val mediaPlayer: MediaPlayer = MediaPlayer()
    /**
     * Transcoded copy of clip 1, fixed when the activity is constructed, so every merge attempt in
     * this instance writes to the same path.
     */
    private val tempPath1: String = App.getInstance().appDirectory + "/audio_hb1_" + FileUtils.getTimestamp() + ".mp3"
    private val tempPath2: String = App.getInstance().appDirectory + "/audio_hb2_" + FileUtils.getTimestamp() + ".mp3"

    init {
        FileUtils.getTimestamp()
        App.getInstance().appDirectory
    }

    /**
     * Selects which clip's controls the player callbacks drive: 1 for the first clip, 2 for the
     * second.
     */
    private var type = 1
    override fun getLayoutId(): Int {
        return R.layout.activity_joint
    }

    override fun initView() {
        // Both extras are required; launching without them throws here, before any view is bound.
        media1 = intent.getParcelableExtra("videoPath1")!!
        media2 = intent.getParcelableExtra("videoPath2")!!
        findViewById<TextView>(ViewIds.duration1Text).text = media1.duration
        findViewById<TextView>(ViewIds.duration2Text).text = media2.duration
        findViewById<TextView>(ViewIds.name1Text).text = media1.name
        findViewById<TextView>(ViewIds.name2Text).text = media2.name
        findViewById<QMUITopBarLayout>(ViewIds.topBarId).setTitle("拼接")
        findViewById<QMUITopBarLayout>(ViewIds.topBarId).addLeftBackImageButton().setOnClickListener { finish() }
        // Removing a clip only swaps which layout is visible; the merge listener reads that
        // visibility to decide whether both clips are present.
        findViewById<ImageView>(ViewIds.remove1Button).setOnClickListener {
            findViewById<ConstraintLayout>(ViewIds.clip1Layout).visibility = View.GONE
            findViewById<RelativeLayout>(ViewIds.add1Layout).visibility = View.VISIBLE
        }
        // Seek bar max is set from the player's duration once preparation finishes, so progress
        // values are on the same millisecond scale.
        mediaPlayer.setOnPreparedListener { mp: MediaPlayer? ->
            when (type) {
                1 -> findViewById<SeekBar>(ViewIds.seekBarAudio).max = mediaPlayer.duration
                2 -> findViewById<SeekBar>(ViewIds.seekBarAudio2).max = mediaPlayer.duration
            }
        }
        // This listener is replaced by the one installed in playMedia, which runs before any
        // playback can complete.
        mediaPlayer.setOnCompletionListener { mp: MediaPlayer? ->
            position = 0
            findViewById<SeekBar>(ViewIds.seekBarAudio).progress = position
            mediaPlayer.seekTo(position)
            when (type) {
                1 -> findViewById<SeekBar>(ViewIds.seekBarAudio).progress = position
                2 -> findViewById<SeekBar>(ViewIds.seekBarAudio2).progress = position
            }
        }
        findViewById<TextView>(ViewIds.pickAudio1Text).setOnClickListener {
            // The picker result overwrites media1 and shows the clip layout again, which makes the
            // clip count toward the merge check.
            PickerMediaActivity.startSingle(activity as ComponentActivity, 3, object : PickerMediaActivity.OnMediaPickedListener {
                override fun onMediaPicked(mediaList: ArrayList<MediaModel>) {
                    media1 = mediaList[0]
                    findViewById<TextView>(ViewIds.duration1Text).text = media1.duration
                    findViewById<TextView>(ViewIds.name1Text).text = media1.name
                    findViewById<ConstraintLayout>(ViewIds.clip1Layout).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(ViewIds.add1Layout).visibility = View.GONE
                }
            })
        }
        findViewById<ImageView>(ViewIds.remove2Button).setOnClickListener {
            findViewById<ConstraintLayout>(ViewIds.clip2Layout).visibility = View.GONE
            findViewById<RelativeLayout>(ViewIds.add2Layout).visibility = View.VISIBLE
        }
        findViewById<TextView>(ViewIds.pickAudio2Text).setOnClickListener {
            PickerMediaActivity.startSingle(activity as ComponentActivity, 3, object : PickerMediaActivity.OnMediaPickedListener {
                override fun onMediaPicked(mediaList: ArrayList<MediaModel>) {
                    media2 = mediaList[0]
                    findViewById<ConstraintLayout>(ViewIds.clip2Layout).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(ViewIds.add2Layout).visibility = View.GONE
                    findViewById<TextView>(ViewIds.duration2Text).text = media2.duration
                    findViewById<TextView>(ViewIds.name2Text).text = media2.name
                }
            })
        }

        // Tapping the button of the clip that is already playing pauses it; tapping it at any
        // other time restarts that clip from the beginning through playMedia.
        findViewById<QMUIAlphaImageButton>(ViewIds.playButton1).setOnClickListener(View.OnClickListener {
            if (type == 1 && mediaPlayer.isPlaying) {
                mediaPlayer.pause()
                findViewById<QMUIAlphaImageButton>(ViewIds.playButton1).setImageResource(R.mipmap.ic_play)
                findViewById<QMUIAlphaImageButton>(ViewIds.playButton2).setImageResource(R.mipmap.ic_play)
                return@OnClickListener
            }
            // type must change before playMedia, because playMedia and the prepared listener both
            // pick their views by type.
            type = 1
            // Both icons are reset first; playMedia then shows the pause icon only on the active
            // clip's button.
            findViewById<QMUIAlphaImageButton>(ViewIds.playButton1).setImageResource(R.mipmap.ic_play)
            findViewById<QMUIAlphaImageButton>(ViewIds.playButton2).setImageResource(R.mipmap.ic_play)
            playMedia(media1)
            // Starts the 50 ms refresh loop; the loop stops by itself once the player is no longer
            // playing.
            progressHandler.tick()
        })
        findViewById<QMUIAlphaImageButton>(ViewIds.playButton2).setOnClickListener(View.OnClickListener {
            if (type == 2 && mediaPlayer.isPlaying) {
                mediaPlayer.pause()
                findViewById<QMUIAlphaImageButton>(ViewIds.playButton1).setImageResource(R.mipmap.ic_play)
                findViewById<QMUIAlphaImageButton>(ViewIds.playButton2).setImageResource(R.mipmap.ic_play)
                return@OnClickListener
            }
            type = 2
            findViewById<QMUIAlphaImageButton>(ViewIds.playButton1).setImageResource(R.mipmap.ic_play)
            findViewById<QMUIAlphaImageButton>(ViewIds.playButton2).setImageResource(R.mipmap.ic_play)
            playMedia(media2)
            progressHandler.tick()
        })
        findViewById<QMUIAlphaImageButton>(ViewIds.mergeButton).setOnClickListener(MergeClickListener())

        showInterstitialAd()
        showBannerAd(findViewById<FrameLayout>(ViewIds.adContainer))
    }

    override fun onPause() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            // Reset returns the player to the idle state, so playback cannot be resumed from here;
            // the next tap reloads the clip from the start.
            mediaPlayer.reset()
            findViewById<QMUIAlphaImageButton>(ViewIds.playButton1).setImageResource(R.mipmap.ic_play)
            findViewById<QMUIAlphaImageButton>(ViewIds.playButton2).setImageResource(R.mipmap.ic_play)
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Pending ticks are dropped before release, since a tick that ran afterwards would call
        // isPlaying on a released player, which throws IllegalStateException.
        progressHandler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Loads and plays a clip synchronously on the calling thread; any failure from reset,
     * setDataSource, prepare or start is caught and reported as a playback failure.
     */
    fun playMedia(model: MediaModel) {
        try {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            }
            // Reset is required before setDataSource, because a player that already holds a source
            // rejects a new one.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(model.path)
            mediaPlayer.isLooping = false
            mediaPlayer.prepare()
            // Replacing the completion listener here means the position reset set up in initView
            // no longer runs after playback ends.
            mediaPlayer.setOnCompletionListener { mp: MediaPlayer? ->
                findViewById<QMUIAlphaImageButton>(ViewIds.playButton1).setImageResource(R.mipmap.ic_play)
                findViewById<QMUIAlphaImageButton>(ViewIds.playButton2).setImageResource(R.mipmap.ic_play)
            }
            mediaPlayer.start()
            when (type) {
                1 -> findViewById<QMUIAlphaImageButton>(ViewIds.playButton1).setImageResource(R.mipmap.ic_pause)
                2 -> findViewById<QMUIAlphaImageButton>(ViewIds.playButton2).setImageResource(R.mipmap.ic_pause)
            }
        } catch (e: Exception) {
            Toast.makeText(this, "播放失败！", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * Bound to the main looper so that handleMessage can touch views directly.
     */
    private val progressHandler = object : Handler(Looper.getMainLooper()) {
        // Posted for the later ticks, so each tick after the first goes through tick() and
        // enqueues a new message.
        private val tickRunnable = Runnable { this.tick() }
        fun tick() {
            sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            // Nothing is rescheduled when playback has stopped, which is what ends the loop after
            // a pause, reset or completion.
            if (!mediaPlayer.isPlaying) {
                return
            }
            position = mediaPlayer.currentPosition
            // For example, at 12,340 ms into clip 2, the second seek bar moves to 12340 and its
            // start-time label shows that time formatted.
            when (type) {
                1 -> {
                    findViewById<SeekBar>(ViewIds.seekBarAudio).progress = position
                    findViewById<TextView>(ViewIds.startTime1Text).text = TimeFormatter.formatTime(position)
                }
                2 -> {
                    findViewById<SeekBar>(ViewIds.seekBarAudio2).progress = position
                    findViewById<TextView>(ViewIds.startTime2Text).text = TimeFormatter.formatTime(position)
                }
            }
            // About 20 updates per second while a clip is playing.
            postDelayed(tickRunnable, 50)
        }
    }

    /**
     * Starts the merge chain; each stage's callback begins the next, so the three FFmpeg commands
     * run strictly one after another.
     */
    private inner class MergeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // A removed clip that has no replacement yet leaves nothing to join.
            if (findViewById<ConstraintLayout>(ViewIds.clip1Layout).visibility == View.GONE
                || findViewById<ConstraintLayout>(ViewIds.clip2Layout).visibility == View.GONE
            ) {
                Toast.makeText(activity, "请选择音频！", Toast.LENGTH_SHORT).show()
                return
            }
            // The loading tip stays up across all three FFmpeg jobs and is dismissed by the last
            // callback or an error path.
            showLoadingTip("拼接中")
            transcodeFirstAudio()
        }

        /**
         * 先将第一段音频转码到临时文件
         */
        private fun transcodeFirstAudio() {
            // FFmpeg is run off the main thread; its callbacks are moved back with runOnUiThread
            // before they touch UI.
            GlobalScope.launch {
                val transformCmd = FFmpegUtils.transformAudio(media1.path, tempPath1)
                FFmpegCommand.runCmd(transformCmd, MergeTransformCallback())
            }
        }

        /**
         * Callback for the clip 1 transcode; on success the next stage starts, on error clip 1's
         * temporary file is removed.
         */
        private inner class MergeTransformCallback : CommonCallBack() {
            override fun onCancel() {
                super.onCancel()
            }

            override fun onComplete() {
                // The next stage is started from the UI thread, and it in turn launches a new
                // coroutine for the clip 2 transcode.
                runOnUiThread(MergeCompleteRunnable())
            }

            override fun onError(errorCode: Int, errorContent: String?) {
                super.onError(errorCode, errorContent)
                runOnUiThread(MergeErrorRunnable())
            }

            override fun onStart() {
                super.onStart()
            }

            private inner class MergeCompleteRunnable : Runnable {
                override fun run() {
                    GlobalScope.launch {
                        // The output name is a timestamp prefix followed by the sanitized name of
                        // clip 1.
                        val outPath = App.getInstance().appDirectory + "/audio_cut_" + FileUtils.getTimestamp() + FileUtils.sanitizeName(media1.name)
                        val transformCmd = FFmpegUtils.transformAudio(media2.path, tempPath2)
                        // The output path is carried through the callback so that the final concat
                        // step and its cleanup use the same file.
                        FFmpegCommand.runCmd(transformCmd, CutAudioCallback(outPath))
                    }
                }

                private inner class CutAudioCallback(private val outPath: String) : CommonCallBack() {
                    override fun onCancel() {
                        super.onCancel()
                    }

                    override fun onComplete() {
                        runOnUiThread(CutCompleteRunnable(outPath))
                    }

                    override fun onError(errorCode: Int, errorContent: String?) {
                        super.onError(errorCode, errorContent)
                        runOnUiThread(CutErrorRunnable())
                    }

                    override fun onStart() {
                        super.onStart()
                    }

                    private inner class CutCompleteRunnable(private val outPath: String) : Runnable {
                        override fun run() {
                            GlobalScope.launch {
                                // Concatenates the two transcoded files, clip 1 first, into the
                                // output path.
                                val mergeCmd = FFmpegUtils.concatAudio(tempPath1, tempPath2, outPath)
                                FFmpegCommand.runCmd(mergeCmd, createMergeCallback("音频合并", outPath))
                            }
                        }
                    }

                    /**
                     * Runs when the clip 2 transcode fails; only the first temporary file is
                     * deleted here.
                     */
                    private inner class CutErrorRunnable : Runnable {
                        override fun run() {
                            dismissLoadingDialog()
                            MediaLoader.deleteFile(activity, tempPath1)
                            ToastUtils.show("混合失败")
                        }
                    }
                }
            }

            private inner class MergeErrorRunnable : Runnable {
                override fun run() {
                    dismissLoadingDialog()
                    // Clip 1's transcode failed, so its partial temporary file is removed.
                    MediaLoader.deleteFile(activity, tempPath1)
                    ToastUtils.show("混合失败")
                }
            }
        }
    }

    /**
     * 音频合并回调
     */
    private fun createMergeCallback(prefix: String, outPath: String): CommonCallBack {
        // Final-stage callback: each outcome closes the loading dialog and shows a result toast on
        // the UI thread.
        return object : CommonCallBack() {
            override fun onCancel() {
                runOnUiThread {
                    dismissLoadingDialog()
                    ToastUtils.show("用户取消")
                    // Cancelling throws away the partial output file.
                    FileUtils.deleteFile(outPath)
                }
            }

            override fun onComplete() {
                runOnUiThread {
                    dismissLoadingDialog()
                    ToastUtils.show("合并成功")
                    // Only the joined file is kept: the two transcoded clips are deleted.
                    MediaLoader.deleteFile(activity, tempPath1)
                    MediaLoader.deleteFile(activity, tempPath2)
                    // Registers the new file with the media store so it appears to media queries,
                    // then opens the works list and closes this screen.
                    MediaLoader.addToMediaStore(activity, outPath)
                    startActivity<LocalAudioActivity>("type" to 2, "title" to "我的作品")
                    finish()
                }
            }

            override fun onError(errorCode: Int, errorContent: String?) {
                // The error text is logged before switching threads; a null message is not logged.
                errorContent?.run {
                    Log.d("FFmpegCmd", errorContent)
                }
                runOnUiThread {
                    // On failure only the output file is deleted here.
                    MediaLoader.deleteFile(activity, outPath)
                    dismissLoadingDialog()
                    ToastUtils.show("合并失败")
                }
            }

            override fun onProgress(progress: Int, pts: Long) {}
            override fun onStart() {
                // Replaces the loading tip shown when the merge began.
                runOnUiThread { showLoadingTip("合并中") }
            }
        }
    }
}
