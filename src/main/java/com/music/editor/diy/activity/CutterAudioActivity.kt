/*
 * Lets the user pick a start and end in an audio file by dragging two handles over a strip,
 * previews that span with one MediaPlayer, and exports it through FFmpeg. initView reads the
 * intent's MediaModel and stores it before initPlayer, which prepares the player, sizes the strip
 * after layout and wires the drag listeners. Dragging turns handle positions into startPosition
 * and endPosition in milliseconds and writes them as text into the time views. cut later passes
 * that text, not the numbers, to FFmpeg. ProgressHandler polls playback every 50 ms and stops it
 * at endPosition, while the lifecycle methods pause, restore and release the shared player.
 */
package com.music.editor.diy.activity

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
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
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class CutterAudioActivity : BaseAdActivity() {
    /**
     * Set once in initView from the intent extra. initPlayer and cut both read it, so it must be
     * assigned before either runs.
     */
    private lateinit var mediaModel: MediaModel
    /**
     * Shared by the preview, the drag listeners, ProgressHandler and the lifecycle methods. It is
     * released only in onDestroy.
     */
    private val mediaPlayer = MediaPlayer()
    /**
     * Selection end in milliseconds. It starts at 0, the prepared listener sets it to the track
     * duration, and the right handle moves it afterwards.
     */
    private var endPosition = 0
    /**
     * Selection start in milliseconds, set from the left handle. Playback seeks back here whenever
     * a preview ends.
     */
    private var startPosition = 0
    /**
     * Playback position stored on pause. onResume seeks to it.
     */
    private var savedPosition = 0
    /**
     * Handle x positions read after the first layout. The left handle may not go left of
     * leftBound, nor the right handle past rightBound. rightBound is also the pixel length mapped
     * onto the whole track.
     */
    private var leftBound = 0f
    private var rightBound = 0f


    /**
     * Builds the listener for one export. The command runs in a background coroutine, so every UI
     * step goes through runOnUiThread. On cancel or error, outputPath is deleted.
     */
    private fun createCallback(title: String, outputPath: String): CommonCallBack {
        return object : CommonCallBack() {

            override fun onStart() {
                runOnUiThread {
                    showLoadingTip("转码中")
                }
            }

            /**
             * Progress is not shown; the loading tip stays until cancel, error or completion.
             */
            override fun onProgress(progress: Int, time: Long) {
            }

            override fun onCancel() {
                runOnUiThread {
                    dismissLoadingDialog()
                    ToastUtils.show("用户取消")
                    FileUtils.deleteFile(outputPath)
                }
            }

            override fun onError(code: Int, message: String?) {
                // Only the message is logged; the error code is neither logged nor shown.
                message?.let { Log.d("FFmpegCmd", it) }
                runOnUiThread {
                    dismissLoadingDialog()
                    MediaLoader.deleteFile(activity, outputPath)
                    ToastUtils.show("裁剪失败")
                }
            }

            override fun onComplete() {
                runOnUiThread {
                    dismissLoadingDialog()
                    ToastUtils.show("裁剪成功")
                    // The new file is registered with the media store before LocalAudioActivity
                    // opens with type 2 and this screen closes.
                    MediaLoader.addToMediaStore(activity, outputPath)
                    startActivity<LocalAudioActivity>(
                        "type" to 2,
                        "title" to "我的作品"
                    )
                    finish()
                }
            }
        }
    }

    //裁剪音频
    private fun cut() {
        // The output goes in the app directory, named from a fixed prefix, a timestamp and the
        // sanitized source name.
        val outputPath =
            "${App.getInstance().appDirectory}/audio_hb_${FileUtils.getTimestamp()}${FileUtils.sanitizeName(mediaModel.name)}"

        // Start and end are read from the startTime and endTime views as formatted text. Those
        // views must therefore hold the current selection when export is tapped.
        GlobalScope.launch {
            FFmpegCommand.runCmd(
                FFmpegUtils.cutAudio(
                    mediaModel.path,
                    findViewById<TextView>(ViewIds.startTime).text.toString(),
                    findViewById<TextView>(ViewIds.endTime).text.toString(),
                    outputPath
                ), createCallback("音频裁剪", outputPath)
            )
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun initPlayer() {
        // prepare is synchronous, so the player is ready when it returns. Exceptions from
        // setDataSource or prepare reach the catch in initView.
        mediaPlayer.setDataSource(mediaModel.path)
        mediaPlayer.isLooping = false
        mediaPlayer.prepare()
        // Fills both end labels with the full duration and derives the total-length label from the
        // start and end text. The whole track becomes the initial selection.
        mediaPlayer.setOnPreparedListener {
            val tvEndTime = findViewById<TextView>(ViewIds.tvEndTime)
            tvEndTime.text = TimeFormatter.formatTime(mediaPlayer.duration)
            findViewById<TextView>(ViewIds.endTime).setText(tvEndTime.text)
            findViewById<TextView>(ViewIds.sumTime).text = TimeFormatter.calculateDuration(
                findViewById<TextView>(ViewIds.startTime).text.toString(),
                findViewById<TextView>(ViewIds.endTime).text.toString()
            )
            endPosition = mediaPlayer.duration
        }

        // Only the icon is reset here. The next ProgressHandler tick sees that playback has
        // stopped and seeks back to startPosition.
        mediaPlayer.setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(ViewIds.playButton).setImageResource(R.mipmap.ic_play)
        }
        findViewById<TextView>(ViewIds.tvAudioName).text = mediaModel.name

        //设置矩形框
        findViewById<ImageView>(ViewIds.ivCutterLeft).post {
            // This runs after layout, when handle sizes and positions are known. Insetting the
            // strip by half a handle on each side lines its ends up with the handle centers.
            val param =
                findViewById<ImageView>(ViewIds.ivCutterAudio).layoutParams as RelativeLayout.LayoutParams
            findViewById<ImageView>(ViewIds.ivCutterLeft).let {
                param.marginStart = it.width / 2
                param.marginEnd = it.width / 2
            }
            findViewById<ImageView>(ViewIds.ivCutterAudio).layoutParams = param

            val param1 =
                findViewById<View>(ViewIds.vCutterAudioBg).layoutParams as RelativeLayout.LayoutParams
            // Both background views take the strip's height so they cover it exactly.
            param1.height = findViewById<ImageView>(ViewIds.ivCutterAudio).height
            findViewById<ImageView>(ViewIds.ivCutterLeft).let {
                param1.marginStart = it.width / 2
                param1.marginEnd = it.width / 2
            }
            findViewById<View>(ViewIds.vCutterAudioBg).layoutParams = param1

            val param2 =
                findViewById<View>(ViewIds.vCutterAudioBg1).layoutParams as RelativeLayout.LayoutParams
            param2.height = findViewById<ImageView>(ViewIds.ivCutterAudio).height
            findViewById<ImageView>(ViewIds.ivCutterLeft).let {
                // The selected-span overlay starts half a handle further left. The left drag
                // listener later overwrites its x, and both listeners overwrite its width.
                param2.marginStart = -it.width / 2
                param2.marginEnd = it.width / 2
            }
            findViewById<View>(ViewIds.vCutterAudioBg1).layoutParams = param2

            // Read inside post because view x is only meaningful after layout.
            leftBound = findViewById<ImageView>(ViewIds.ivCutterLeft).x
            rightBound = findViewById<ImageView>(ViewIds.ivCutterRight).x
        }
        // event.x is relative to the handle, and the handle moves with the finger. So x minus the
        // grab point is the movement since the last event, and the grab point never needs
        // updating.
        var oldTouchX = 0f
        findViewById<ImageView>(ViewIds.ivCutterLeft).setOnTouchListener { v, event ->
            val x = event.x

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    oldTouchX = event.x
                }
                MotionEvent.ACTION_MOVE -> {
                    val tx = x - oldTouchX

                    // Clamps the left handle between leftBound and one handle width before the
                    // right handle, so the handles never overlap.
                    if ((findViewById<ImageView>(ViewIds.ivCutterLeft).x + tx) < (leftBound)) {
                        findViewById<ImageView>(ViewIds.ivCutterLeft).x = (leftBound)
                    } else if ((findViewById<ImageView>(ViewIds.ivCutterLeft).x + tx) > (findViewById<ImageView>(
                            ViewIds.ivCutterRight
                        ).x - (findViewById<ImageView>(ViewIds.ivCutterLeft).width.toFloat()))
                    ) {
                        findViewById<ImageView>(ViewIds.ivCutterLeft).x =
                            (findViewById<ImageView>(ViewIds.ivCutterRight).x - (findViewById<ImageView>(
                                ViewIds.ivCutterLeft
                            ).width.toFloat()))
                    } else {

                        findViewById<ImageView>(ViewIds.ivCutterLeft).x += tx
                    }

                    // The overlay starts at the left handle's center and spans to the right
                    // handle's x.
                    findViewById<View>(ViewIds.vCutterAudioBg1).x =
                        findViewById<ImageView>(ViewIds.ivCutterLeft).x + (findViewById<ImageView>(
                            ViewIds.ivCutterLeft
                        ).width / 2).toFloat()
                    findViewById<View>(ViewIds.vCutterAudioBg1).layoutParams =
                        (findViewById<View>(ViewIds.vCutterAudioBg1).layoutParams as RelativeLayout.LayoutParams).apply {
                            width =
                                (findViewById<ImageView>(ViewIds.ivCutterRight).x - findViewById<ImageView>(
                                    ViewIds.ivCutterLeft
                                ).x).toInt()
                        }

                    // Maps pixels to milliseconds against rightBound. For example, with rightBound
                    // 800, x 200 and a 60000 ms track, start is 200 / 800 * 60000 = 15000 ms.
                    startPosition =
                        if (findViewById<ImageView>(ViewIds.ivCutterLeft).x == 0f) 0 else (findViewById<ImageView>(
                            ViewIds.ivCutterLeft
                        ).x / rightBound * mediaPlayer.duration).toInt()
                    findViewById<TextView>(ViewIds.tvStartTime).text =
                        TimeFormatter.formatTime(startPosition)
                    findViewById<TextView>(ViewIds.startTime).text =
                        TimeFormatter.formatTime(startPosition)
                    findViewById<TextView>(ViewIds.sumTime).text = TimeFormatter.calculateDuration(
                        findViewById<TextView>(ViewIds.startTime).text.toString(),
                        findViewById<TextView>(ViewIds.endTime).text.toString()
                    )
                    // Seeks so the next play press starts from the new start.
                    mediaPlayer.seekTo(startPosition)
                }
            }

            // Returning true consumes the gesture, so the handle keeps receiving MOVE events.
            true
        }
        // Uses the same grab-point scheme as oldTouchX, kept separate so the handles share no
        // touch state.
        var rightOldTouchX = 0f
        findViewById<ImageView>(ViewIds.ivCutterRight).setOnTouchListener { v, event ->
            val x = event.x

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    rightOldTouchX = event.x
                }
                MotionEvent.ACTION_MOVE -> {
                    val tx = x - rightOldTouchX

                    // Mirrors the left clamp: the right handle stays at most at rightBound and at
                    // least one handle width right of the left handle.
                    if ((findViewById<ImageView>(ViewIds.ivCutterRight).x + tx) > (rightBound)) {
                        findViewById<ImageView>(ViewIds.ivCutterRight).x = (rightBound)
                    } else if ((findViewById<ImageView>(ViewIds.ivCutterRight).x + tx) < (findViewById<ImageView>(
                            ViewIds.ivCutterLeft
                        ).x + findViewById<ImageView>(ViewIds.ivCutterLeft).width)
                    ) {
                        findViewById<ImageView>(ViewIds.ivCutterRight).x =
                            findViewById<ImageView>(ViewIds.ivCutterLeft).x + findViewById<ImageView>(
                                ViewIds.ivCutterLeft
                            ).width
                    } else {
                        findViewById<ImageView>(ViewIds.ivCutterRight).x += tx
                    }

                    // Only the width changes, so the overlay's left edge stays tied to the left
                    // handle.
                    findViewById<View>(ViewIds.vCutterAudioBg1).layoutParams =
                        (findViewById<View>(ViewIds.vCutterAudioBg1).layoutParams as RelativeLayout.LayoutParams).apply {
                            width =
                                (findViewById<ImageView>(ViewIds.ivCutterRight).x - findViewById<ImageView>(
                                    ViewIds.ivCutterLeft
                                ).x).toInt()
                        }

                    // endPosition is the selection end, not the track length; ProgressHandler
                    // stops playback when it is reached. For example, with rightBound 800, x 600
                    // and a 60000 ms track, the end is 60000 - 15000 = 45000 ms.
                    endPosition =
                        if (findViewById<ImageView>(ViewIds.ivCutterRight).x == rightBound) {
                            mediaPlayer.duration
                        } else {
                            mediaPlayer.duration - ((rightBound - findViewById<ImageView>(ViewIds.ivCutterRight).x) / rightBound * mediaPlayer.duration).toInt()
                        }
                    // Only endTime is updated; tvEndTime keeps showing the full duration.
                    findViewById<TextView>(ViewIds.endTime).text =
                        TimeFormatter.formatTime(endPosition)
                    findViewById<TextView>(ViewIds.sumTime).text = TimeFormatter.calculateDuration(
                        findViewById<TextView>(ViewIds.startTime).text.toString(),
                        findViewById<TextView>(ViewIds.endTime).text.toString()
                    )
                }
            }
            true
        }
    }

    /**
     * Runs on the main looper, so it can touch views and the player. tick posts message 0, and
     * handleMessage either re-posts tickRunnable after 50 ms or ends the preview.
     */
    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {
        private val tickRunnable = object : Runnable {
            override fun run() {
                tick()
            }
        }

        fun tick() {
            sendEmptyMessage(0)
        }

        /**
         * Polling continues only while playing and before endPosition. Completion, the pause
         * button or onPause all lead to the else branch on the next tick.
         */
        override fun handleMessage(msg: Message) {
            if (mediaPlayer.isPlaying && mediaPlayer.currentPosition < endPosition) {
                postDelayed(tickRunnable, 50)
            } else {
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.pause()
                }
                // Because the seek below follows any stop, a pause from the button also rewinds to
                // startPosition within one tick.
                savedPosition = mediaPlayer.currentPosition
                findViewById<SeekBar>(ViewIds.seekBarAudio).progress = savedPosition
                // Rewinds to the selection start, so the next play press previews the span again.
                mediaPlayer.seekTo(startPosition)
                findViewById<QMUIAlphaImageButton>(ViewIds.playButton).setImageResource(R.mipmap.ic_play)
            }
        }
    }

    /**
     * Created at construction on the main looper. onDestroy clears its queue.
     */
    private val progressHandler = ProgressHandler()

    override fun getLayoutId(): Int {
        return R.layout.activity_cutter_audio
    }

    override fun initView() {
        findViewById<QMUITopBarLayout>(ViewIds.topBarId).run {
            setTitle("音频裁剪")
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
            addRightTextButton("导出", R.id.top_bar_right_text).setOnClickListener {
                cut()
            }
        }

        // This local shadows the lateinit field, so the null check runs before the field is
        // assigned.
        val mediaModel = intent.getParcelableExtra<MediaModel>("model")
        if (mediaModel == null) {
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // If the content's first child is a SwipeBackLayout, its swipe-back gesture is turned off.
        // Otherwise nothing changes.
        findViewById<View>(android.R.id.content).run {
            if ((this as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
                (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
                    ?.let { (it as SwipeBackLayout).setEnableSwipeBack(false) }
            }
        }
        // Must come before initPlayer, which reads the lateinit field.
        this.mediaModel = mediaModel
        try {
            initPlayer()
        } catch (e: Exception) {
            // A deleted, unreadable or unsupported file closes the screen like a missing one.
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // Ads are shown only after the player opened without error.
        showInterstitialAd()
        showBannerAd(findViewById<FrameLayout>(ViewIds.frameContainer))
    }

    /**
     * Acts only on the play button. Starting also starts polling, so playback halts at
     * endPosition. No seek happens here, so playback continues from the player's current position.
     */
    fun onBtnClick(v: View) {
        findViewById<QMUIAlphaImageButton>(ViewIds.playButton).let {
            if (v == it) {
                if (mediaPlayer.isPlaying) {
                    savedPosition = mediaPlayer.currentPosition
                    it.setImageResource(R.mipmap.ic_play)
                    mediaPlayer.pause()
                } else {
                    it.setImageResource(R.mipmap.ic_pause)
                    mediaPlayer.start()
                    progressHandler.tick()
                }
            }
        }
    }

    override fun onPause() {
        // The position is stored before pausing so onResume can return to it.
        savedPosition = mediaPlayer.currentPosition
        findViewById<QMUIAlphaImageButton>(ViewIds.playButton).setImageResource(R.mipmap.ic_play)
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Only the position is restored. Playback stays paused and the play icon remains.
        mediaPlayer.seekTo(savedPosition)
    }

    override fun onDestroy() {
        // Pending ticks are removed before release, so handleMessage never queries a released
        // player.
        progressHandler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
        super.onDestroy()
    }
}
