/*
 * Lets the user trim two audio tracks and mix the trimmed parts into one new file. Each track has
 * a pair of drag handles whose positions set its start and end time labels, and the FFmpeg cut
 * commands read those label strings, not the int fields. The top-bar button runs a fixed chain of
 * cutAudio1, then cutAudio2, then mixAudio, and each step is started from the previous step's
 * onComplete. The intermediate files are deleted when the chain finishes or fails. One MediaPlayer
 * previews either source track, and playingIndex records which track it holds so the right button
 * shows the pause icon.
 */
package com.music.editor.diy.activity

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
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
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.skin.QMUISkinManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

/**
 * initView reads both tracks from the intent. The click handlers, the cutter setups and the FFmpeg
 * chain all share the fields below.
 */
class HunhActivity : BaseAdActivity() {
    /**
     * Trim start and end for track 1, in the units of media1.durationV. They only feed the time
     * labels, so the cut depends on the labels rather than on these values.
     */
    private var startTime1: Int = 0
    private var endTime1: Int = 0
    /**
     * Pixel x positions of track 1's left and right handles at first layout. They clamp dragging
     * and are the full-width reference in the time formulas, and they stay 0 until the runnable
     * posted in setupCutter1 runs.
     */
    private var leftBound1: Float = 0.toFloat()
    private var rightBound1: Float = 0.toFloat()
    /**
     * The same roles as the track 1 fields, for the second track and setupCutter2.
     */
    private var startTime2: Int = 0
    private var endTime2: Int = 0
    private var leftBound2: Float = 0.toFloat()
    private var rightBound2: Float = 0.toFloat()
    /**
     * Assigned from the intent in initView and replaced by the pickers; being lateinit, any read
     * before initView throws.
     */
    private lateinit var media1: MediaModel
    private lateinit var media2: MediaModel
    /**
     * Which track, 1 or 2, the shared player was last started for. The play buttons compare
     * against it to decide between pause/restart and switching tracks.
     */
    private var playingIndex = 1
    /**
     * A single player serves both previews. playMedia resets it before each start, and onDestroy
     * releases it.
     */
    private val mediaPlayer = MediaPlayer()
    private val dialogTheme = R.style.QMUI_Dialog
    /**
     * Paths of the two trimmed intermediate files. cutAudio1 and cutAudio2 set them, and mixAudio
     * and the error handlers read them to mix and clean up.
     */
    private var outputPath1 = ""
    private var outputPath2 = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_hunh
    }

    override fun initView() {
        findViewById<QMUITopBarLayout>(ViewIds.topBarId).setTitle("混合")
        findViewById<QMUITopBarLayout>(ViewIds.topBarId).addLeftBackImageButton()
            .setOnClickListener {
                finish()
            }
        // Both extras are force-unwrapped, so the activity must be started with MediaModel
        // parcelables under videoPath1 and videoPath2 or initView throws.
        media1 = intent.getParcelableExtra<MediaModel>("videoPath1")!!
        media2 = intent.getParcelableExtra<MediaModel>("videoPath2")!!
        findViewById<TextView>(ViewIds.tvName).text = media1.name
        findViewById<TextView>(ViewIds.tvName2).text = media2.name
        // The end and selected-length labels start at the full duration string, and the cut uses
        // that string if the right handle is never moved.
        findViewById<TextView>(ViewIds.endTime).text = media1.duration
        findViewById<TextView>(ViewIds.sumTime).text = media1.duration
        findViewById<TextView>(ViewIds.endTime2).text = media2.duration
        findViewById<TextView>(ViewIds.sumTime2).text = media2.duration
        // The cutter setups only post their measuring work, so the bounds are filled in after the
        // first layout pass, not during this method.
        setupCutter1()
        setupCutter2()
        bindClickListeners()
        // An info dialog is shown on every open. It tells the user the mixed result lasts as long
        // as the shortest track, and both of its actions only dismiss it.
        QMUIDialog.MessageDialogBuilder(activity).apply {
            setTitle("提示")
            setMessage("混音后音频时长为最短音频的时长")
            setSkinManager(QMUISkinManager.defaultInstance(activity))
            addAction("取消", CancelClickListener)
            // Icon resource 0 is passed, and ACTION_PROP_POSITIVE gives this action the positive
            // style.
            addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE, ConfirmClickListener)
        }.create(dialogTheme).show()

        showInterstitialAd()
        showBannerAd(findViewById<FrameLayout>(ViewIds.bannerContainer))
    }

    private fun bindClickListeners() {
        // Tapping the current track's button while it plays pauses it. Tapping again calls
        // playMedia, which resets the player, so playback restarts from the beginning instead of
        // resuming.
        findViewById<ImageView>(ViewIds.playButton1).setOnClickListener {
            if (playingIndex == 1) {
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.pause()
                    findViewById<ImageView>(ViewIds.playButton1).setImageResource(R.mipmap.ic_play)
                    findViewById<ImageView>(ViewIds.playButton2).setImageResource(R.mipmap.ic_play)
                } else {
                    playMedia(media1)
                }

            } else {
                // playingIndex must change before playMedia runs, because playMedia reads it to
                // decide which button shows the pause icon.
                playingIndex = 1
                playMedia(media1)
            }

        }

        // Same logic as the first button, keyed on track 2.
        findViewById<ImageView>(ViewIds.playButton2).setOnClickListener {
            if (playingIndex == 2) {
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.pause()
                    findViewById<ImageView>(ViewIds.playButton1).setImageResource(R.mipmap.ic_play)
                    findViewById<ImageView>(ViewIds.playButton2).setImageResource(R.mipmap.ic_play)
                } else {
                    playMedia(media2)
                }

            } else {
                playingIndex = 2
                playMedia(media2)
            }

        }

        findViewById<QMUITopBarLayout>(ViewIds.topBarId)
            .addRightTextButton("混合", R.id.top_bar_right_text)
            .setOnClickListener {
                // A removed track that has no replacement yet leaves nothing to mix.
                if (findViewById<ConstraintLayout>(ViewIds.cl1).visibility == View.GONE
                    || findViewById<ConstraintLayout>(ViewIds.cl2).visibility == View.GONE
                ) {
                    Toast.makeText(this, "请选择音频！", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // Starts the chain. cutAudio2 and mixAudio are launched from the onComplete
                // callbacks, not from here.
                cutAudio1()
            }

        // Only toggles visibility; media1 keeps its value, and mixing waits for a new pick.
        findViewById<ImageView>(ViewIds.deleteButton1).setOnClickListener {
            findViewById<ConstraintLayout>(ViewIds.cl1).visibility = View.GONE
            findViewById<RelativeLayout>(ViewIds.add1).visibility = View.VISIBLE
        }
        findViewById<TextView>(ViewIds.pickButton1).setOnClickListener {
            // The chosen item arrives through the callback. mediaList[0] expects at least one
            // entry, and an empty list would throw.
            PickerMediaActivity.startSingle(activity as ComponentActivity, 3, object : PickerMediaActivity.OnMediaPickedListener {
                override fun onMediaPicked(mediaList: ArrayList<MediaModel>) {
                    media1 = mediaList[0]
                    // The new audio starts at its full range, as on opening: the cut reads the labels.
                    findViewById<ImageView>(ViewIds.ivCutterLeft).x = leftBound1
                    findViewById<ImageView>(ViewIds.ivCutterRight).x = rightBound1
                    // The selection overlay is put back at the left handle's centre and stretched
                    // across the full bound width, matching the reset handles.
                    findViewById<View>(ViewIds.vCutterAudioBg1).x = leftBound1 + findViewById<ImageView>(ViewIds.ivCutterLeft).width / 2
                    findViewById<View>(ViewIds.vCutterAudioBg1).layoutParams.width = (rightBound1 - leftBound1).toInt()
                    findViewById<TextView>(ViewIds.tvStartTime).text = TimeFormatter.formatTime(0)
                    findViewById<TextView>(ViewIds.startTime).text = TimeFormatter.formatTime(0)
                    findViewById<TextView>(ViewIds.endTime).text = media1.duration
                    findViewById<TextView>(ViewIds.sumTime).text = media1.duration
                    findViewById<TextView>(ViewIds.tvDuration).text = media1.duration
                    findViewById<TextView>(ViewIds.tvName).text = media1.name
                    findViewById<ConstraintLayout>(ViewIds.cl1).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(ViewIds.add1).visibility = View.GONE
                }

            })
        }

        // Same as for track 1: the track card is hidden and the add area is shown, while media2
        // keeps its old value.
        findViewById<ImageView>(ViewIds.deleteButton2).setOnClickListener {
            findViewById<ConstraintLayout>(ViewIds.cl2).visibility = View.GONE
            findViewById<RelativeLayout>(ViewIds.add2).visibility = View.VISIBLE
        }
        findViewById<TextView>(ViewIds.pickButton2).setOnClickListener {
            PickerMediaActivity.startSingle(
                activity as ComponentActivity,
                3,
                object : PickerMediaActivity.OnMediaPickedListener {
                    override fun onMediaPicked(mediaList: ArrayList<MediaModel>) {
                        media2 = mediaList[0]
                        // Resets track 2's handles, overlay and labels to the full range, as the
                        // track 1 picker does.
                        findViewById<ImageView>(ViewIds.ivCutterLeft2).x = leftBound2
                        findViewById<ImageView>(ViewIds.ivCutterRight2).x = rightBound2
                        findViewById<View>(ViewIds.vCutterAudioBg12).x = leftBound2 + findViewById<ImageView>(ViewIds.ivCutterLeft2).width / 2
                        findViewById<View>(ViewIds.vCutterAudioBg12).layoutParams.width = (rightBound2 - leftBound2).toInt()
                        findViewById<TextView>(ViewIds.tvStartTime2).text = TimeFormatter.formatTime(0)
                        findViewById<TextView>(ViewIds.startTime2).text = TimeFormatter.formatTime(0)
                        findViewById<TextView>(ViewIds.endTime2).text = media2.duration
                        findViewById<TextView>(ViewIds.sumTime2).text = media2.duration
                        findViewById<ConstraintLayout>(ViewIds.cl2).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(ViewIds.add2).visibility = View.GONE
                        findViewById<TextView>(ViewIds.tvDuration2).text = media2.duration
                        findViewById<TextView>(ViewIds.tvName2).text = media2.name
                    }

                })
        }

    }

    // Trim handles for the first audio; dragging them updates the start and end times
    @SuppressLint("ClickableViewAccessibility")
    private fun setupCutter1() {
        // Posted so it runs after layout, when handle widths and positions are measured. Read
        // directly in initView, they would still be zero.
        findViewById<ImageView>(ViewIds.ivCutterLeft).post(Runnable {
            val iv_cutter_left1_params: RelativeLayout.LayoutParams =
                findViewById<ImageView>(ViewIds.ivCutterAudio).layoutParams as RelativeLayout.LayoutParams
            // Insetting the waveform by half a handle width on each side lines its edges up with
            // the handle centres. For example, a 40 px handle gives 20 px margins.
            iv_cutter_left1_params.marginStart = findViewById<ImageView>(ViewIds.ivCutterLeft).width / 2
            iv_cutter_left1_params.marginEnd = findViewById<ImageView>(ViewIds.ivCutterLeft).width / 2
            findViewById<ImageView>(ViewIds.ivCutterAudio).layoutParams = iv_cutter_left1_params

            val bg_iv_cutter_left1_params: RelativeLayout.LayoutParams =
                findViewById<View>(ViewIds.vCutterAudioBg).layoutParams as RelativeLayout.LayoutParams

            // The full-track background copies the waveform's measured height and uses the same
            // half-handle insets.
            bg_iv_cutter_left1_params.height = findViewById<ImageView>(ViewIds.ivCutterAudio).height
            bg_iv_cutter_left1_params.marginStart = findViewById<ImageView>(ViewIds.ivCutterLeft).width / 2
            bg_iv_cutter_left1_params.marginEnd = findViewById<ImageView>(ViewIds.ivCutterLeft).width / 2
            findViewById<View>(ViewIds.vCutterAudioBg).layoutParams = bg_iv_cutter_left1_params

            val bg_iv_cutter_right1_params: RelativeLayout.LayoutParams =
                findViewById<View>(ViewIds.vCutterAudioBg1).layoutParams as RelativeLayout.LayoutParams

            bg_iv_cutter_right1_params.height = findViewById<ImageView>(ViewIds.ivCutterAudio).height
            // The selection overlay gets a negative start margin of half a handle. During drags,
            // its x and width are then set directly.
            bg_iv_cutter_right1_params.marginStart = -findViewById<ImageView>(ViewIds.ivCutterLeft).width / 2
            bg_iv_cutter_right1_params.marginEnd = findViewById<ImageView>(ViewIds.ivCutterLeft).width / 2
            findViewById<View>(ViewIds.vCutterAudioBg1).layoutParams = bg_iv_cutter_right1_params
            // The bounds are read at the end of the runnable and are assigned only here. Later
            // handle moves do not change them.
            leftBound1 = findViewById<ImageView>(ViewIds.ivCutterLeft).x
            rightBound1 = findViewById<ImageView>(ViewIds.ivCutterRight).x
        })

        // The grab offset inside the handle for the current gesture, kept by the lambda across
        // events.
        var leftTouchX = 0f
        findViewById<ImageView>(ViewIds.ivCutterLeft).setOnTouchListener { v: View, event: MotionEvent ->
            val currentTouchX = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                leftTouchX = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val deltaX = currentTouchX - leftTouchX

                // A move that would pass leftBound1 snaps to it. A move that would come within one
                // handle width of the right handle snaps to that limit; for example, with the
                // right handle at 600 and a width of 40, it stops at 560.
                if (findViewById<ImageView>(ViewIds.ivCutterLeft).x + deltaX < leftBound1) {
                    findViewById<ImageView>(ViewIds.ivCutterLeft).x = leftBound1
                } else if (findViewById<ImageView>(ViewIds.ivCutterLeft).x + deltaX >
                    findViewById<ImageView>(ViewIds.ivCutterRight).x - findViewById<ImageView>(ViewIds.ivCutterLeft).width
                ) {
                    findViewById<ImageView>(ViewIds.ivCutterLeft).x =
                        findViewById<ImageView>(ViewIds.ivCutterRight).x - findViewById<ImageView>(ViewIds.ivCutterLeft).width
                } else {
                    findViewById<ImageView>(ViewIds.ivCutterLeft).x += deltaX
                }

                // The overlay follows the handle: it starts at the left handle's centre, and its
                // width is the gap between the two handles' x values.
                findViewById<View>(ViewIds.vCutterAudioBg1).x =
                    findViewById<ImageView>(ViewIds.ivCutterLeft).x + findViewById<ImageView>(ViewIds.ivCutterLeft).width / 2

                val bg_iv_cutter_right1_params: RelativeLayout.LayoutParams =
                    findViewById<View>(ViewIds.vCutterAudioBg1).layoutParams as RelativeLayout.LayoutParams

                bg_iv_cutter_right1_params.width = (findViewById<ImageView>(ViewIds.ivCutterRight).x
                        - findViewById<ImageView>(ViewIds.ivCutterLeft).x).toInt()
                findViewById<View>(ViewIds.vCutterAudioBg1).layoutParams = bg_iv_cutter_right1_params
                // The start time is the handle's x as a fraction of rightBound1, times the
                // duration, truncated; an x of exactly 0 gives 0 directly. For example, x 300,
                // rightBound1 600 and durationV 180000 give 90000.
                startTime1 = if (findViewById<ImageView>(ViewIds.ivCutterLeft).x == 0f) 0 else {
                    ((findViewById<ImageView>(ViewIds.ivCutterLeft).x / rightBound1) * media1.durationV.toInt()).toInt()
                }
                findViewById<TextView>(ViewIds.tvStartTime).text = TimeFormatter.formatTime(startTime1)
                findViewById<TextView>(ViewIds.startTime).text = TimeFormatter.formatTime(startTime1)
                // The selected length is computed from the two label strings, so both labels must
                // be updated before this call.
                findViewById<TextView>(ViewIds.sumTime).text = TimeFormatter.calculateDuration(
                    findViewById<TextView>(ViewIds.startTime).text.toString(),
                    findViewById<TextView>(ViewIds.endTime).text.toString()
                )
            }
            // Returning true consumes ACTION_DOWN, which the view needs in order to keep receiving
            // the MOVE events of the same gesture.
            true
        }
        var rightTouchX = 0f
        findViewById<ImageView>(ViewIds.ivCutterRight).setOnTouchListener { view: View, motionEvent: MotionEvent ->
            val currentTouchX = motionEvent.x
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                rightTouchX = motionEvent.x
            } else if (motionEvent.action == MotionEvent.ACTION_MOVE) {
                val deltaX = currentTouchX - rightTouchX

                // A move past rightBound1 snaps to it, and a move closer than one handle width to
                // the left handle's x snaps to that limit.
                if (findViewById<ImageView>(ViewIds.ivCutterRight).x + deltaX > rightBound1) {
                    findViewById<ImageView>(ViewIds.ivCutterRight).x = rightBound1
                } else if (findViewById<ImageView>(ViewIds.ivCutterRight).x + deltaX <
                    findViewById<ImageView>(ViewIds.ivCutterLeft).x + findViewById<ImageView>(ViewIds.ivCutterLeft).width
                ) {
                    findViewById<ImageView>(ViewIds.ivCutterRight).x =
                        findViewById<ImageView>(ViewIds.ivCutterLeft).x + findViewById<ImageView>(ViewIds.ivCutterLeft).width
                } else {
                    findViewById<ImageView>(ViewIds.ivCutterRight).x += deltaX
                }
                val bg_iv_cutter_right1_params: RelativeLayout.LayoutParams =
                    findViewById<View>(ViewIds.vCutterAudioBg1).layoutParams as RelativeLayout.LayoutParams

                bg_iv_cutter_right1_params.width = (findViewById<ImageView>(ViewIds.ivCutterRight).x
                        - findViewById<ImageView>(ViewIds.ivCutterLeft).x).toInt()
                findViewById<View>(ViewIds.vCutterAudioBg1).layoutParams = bg_iv_cutter_right1_params

                // At exactly rightBound1 the end time is the full duration. Otherwise the code
                // subtracts the gap to rightBound1, as a fraction of rightBound1, from the
                // duration. For example, rightBound1 600, x 450 and durationV 180000 give 150/600
                // of 180000, which is 45000, so endTime1 is 135000.
                endTime1 =
                    if (findViewById<ImageView>(ViewIds.ivCutterRight).x == rightBound1) media1.durationV.toInt() else {
                        Log.i(
                            "8899",
                            "initcut1: ${
                                media1.durationV.toInt()
                            }"
                        )
                        Log.i(
                            "8899",
                            "initcut1:(rightCutX - iv_cutter_right.x) ${rightBound1 - findViewById<ImageView>(ViewIds.ivCutterRight).x}"
                        )

                        Log.i(
                            "8899",
                            "initcut1:(rightCutX - iv_cutter_right.x) ${rightBound1 - findViewById<ImageView>(ViewIds.ivCutterRight).x}"
                        )
                        Log.i(
                            "8899",
                            "initcut1:(rightCutX - iv_cutter_right.x) / rightCutX  ${(rightBound1 - findViewById<ImageView>(ViewIds.ivCutterRight).x) / rightBound1}"
                        )
                        Log.i(
                            "8899",
                            "in((rightCutX - iv_cutter_right.x) / rightCutX * media1.durationV) ${((rightBound1 - findViewById<ImageView>(ViewIds.ivCutterRight).x) / rightBound1 * media1.durationV)}"
                        )
                        media1.durationV.toInt() - ((rightBound1 - findViewById<ImageView>(ViewIds.ivCutterRight).x) / rightBound1 * media1.durationV).toInt()
                    }

                // The cut reads this label, so this is the value FFmpeg receives as the end of
                // track 1.
                findViewById<TextView>(ViewIds.endTime).text = TimeFormatter.formatTime(endTime1)
                findViewById<TextView>(ViewIds.sumTime).text = TimeFormatter.calculateDuration(
                    findViewById<TextView>(ViewIds.startTime).text.toString(),
                    findViewById<TextView>(ViewIds.endTime).text.toString()
                )
            }
            true
        }
    }


    /**
     * Uses the same layout insets, clamping and time formulas as setupCutter1, applied to track
     * 2's views, to leftBound2 and rightBound2, and to media2.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupCutter2() {
        findViewById<ImageView>(ViewIds.ivCutterLeft2).post(Runnable {
            val iv_cutter_left2_params: RelativeLayout.LayoutParams =
                findViewById<ImageView>(ViewIds.ivCutterAudio2).layoutParams as RelativeLayout.LayoutParams
            iv_cutter_left2_params.marginStart = findViewById<ImageView>(ViewIds.ivCutterLeft2).width / 2
            iv_cutter_left2_params.marginEnd = findViewById<ImageView>(ViewIds.ivCutterLeft2).width / 2
            findViewById<ImageView>(ViewIds.ivCutterAudio2).layoutParams = iv_cutter_left2_params

            val bg_iv_cutter_left2_params: RelativeLayout.LayoutParams =
                findViewById<View>(ViewIds.vCutterAudioBg2).layoutParams as RelativeLayout.LayoutParams
            bg_iv_cutter_left2_params.height = findViewById<ImageView>(ViewIds.ivCutterAudio2).height
            bg_iv_cutter_left2_params.marginStart = findViewById<ImageView>(ViewIds.ivCutterLeft2).width / 2
            bg_iv_cutter_left2_params.marginEnd = findViewById<ImageView>(ViewIds.ivCutterLeft2).width / 2
            findViewById<View>(ViewIds.vCutterAudioBg2).layoutParams = bg_iv_cutter_left2_params

            val bg_iv_cutter_right2_params: RelativeLayout.LayoutParams =
                findViewById<View>(ViewIds.vCutterAudioBg12).layoutParams as RelativeLayout.LayoutParams
            bg_iv_cutter_right2_params.height = findViewById<ImageView>(ViewIds.ivCutterAudio2).height
            bg_iv_cutter_right2_params.marginStart = -findViewById<ImageView>(ViewIds.ivCutterLeft2).width / 2
            bg_iv_cutter_right2_params.marginEnd = findViewById<ImageView>(ViewIds.ivCutterLeft2).width / 2
            findViewById<View>(ViewIds.vCutterAudioBg12).layoutParams = bg_iv_cutter_right2_params
            // Track 2's bounds are captured the same way. Only this runnable assigns them, and the
            // drag clamps and the second picker read them.
            leftBound2 = findViewById<ImageView>(ViewIds.ivCutterLeft2).x
            rightBound2 = findViewById<ImageView>(ViewIds.ivCutterRight2).x
        })

        var leftTouchX = 0f
        findViewById<ImageView>(ViewIds.ivCutterLeft2).setOnTouchListener { v: View, event: MotionEvent ->
            val currentTouchX = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                leftTouchX = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val deltaX = currentTouchX - leftTouchX
                if (findViewById<ImageView>(ViewIds.ivCutterLeft2).x + deltaX < leftBound2) {
                    findViewById<ImageView>(ViewIds.ivCutterLeft2).x = leftBound2
                } else if (findViewById<ImageView>(ViewIds.ivCutterLeft2).x + deltaX >
                    findViewById<ImageView>(ViewIds.ivCutterRight2).x - findViewById<ImageView>(ViewIds.ivCutterLeft2).width
                ) {
                    findViewById<ImageView>(ViewIds.ivCutterLeft2).x =
                        findViewById<ImageView>(ViewIds.ivCutterRight2).x - findViewById<ImageView>(ViewIds.ivCutterLeft2).width
                } else {
                    findViewById<ImageView>(ViewIds.ivCutterLeft2).x += deltaX
                }

                findViewById<View>(ViewIds.vCutterAudioBg12).x =
                    findViewById<ImageView>(ViewIds.ivCutterLeft2).x + findViewById<ImageView>(ViewIds.ivCutterLeft2).width / 2

                val bg_iv_cutter_right1_params: RelativeLayout.LayoutParams =
                    findViewById<View>(ViewIds.vCutterAudioBg12).layoutParams as RelativeLayout.LayoutParams

                bg_iv_cutter_right1_params.width = (findViewById<ImageView>(ViewIds.ivCutterRight2).x
                        - findViewById<ImageView>(ViewIds.ivCutterLeft2).x).toInt()
                findViewById<View>(ViewIds.vCutterAudioBg12).layoutParams = bg_iv_cutter_right1_params

                // For example, x 150 with rightBound2 600 and durationV 240000 is a quarter of the
                // width, giving 60000.
                startTime2 = if (findViewById<ImageView>(ViewIds.ivCutterLeft2).x == 0f) 0 else {
                    ((findViewById<ImageView>(ViewIds.ivCutterLeft2).x / rightBound2) * media2.durationV.toInt()).toInt()
                }
                findViewById<TextView>(ViewIds.tvStartTime2).text = TimeFormatter.formatTime(startTime2)
                findViewById<TextView>(ViewIds.startTime2).text = TimeFormatter.formatTime(startTime2)
                findViewById<TextView>(ViewIds.sumTime2).text = TimeFormatter.calculateDuration(
                    findViewById<TextView>(ViewIds.startTime2).text.toString(),
                    findViewById<TextView>(ViewIds.endTime2).text.toString()
                )
            }
            true
        }
        var rightTouchX = 0f
        findViewById<ImageView>(ViewIds.ivCutterRight2).setOnTouchListener { view: View, motionEvent: MotionEvent ->
            val currentTouchX = motionEvent.x
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                rightTouchX = motionEvent.x
            } else if (motionEvent.action == MotionEvent.ACTION_MOVE) {
                val deltaX = currentTouchX - rightTouchX
                if (findViewById<ImageView>(ViewIds.ivCutterRight2).x + deltaX > rightBound2) {
                    findViewById<ImageView>(ViewIds.ivCutterRight2).x = rightBound2
                } else if (findViewById<ImageView>(ViewIds.ivCutterRight2).x + deltaX <
                    findViewById<ImageView>(ViewIds.ivCutterLeft2).x + findViewById<ImageView>(ViewIds.ivCutterLeft2).width
                ) {
                    findViewById<ImageView>(ViewIds.ivCutterRight2).x =
                        findViewById<ImageView>(ViewIds.ivCutterLeft2).x + findViewById<ImageView>(ViewIds.ivCutterLeft2).width
                } else {
                    findViewById<ImageView>(ViewIds.ivCutterRight2).x += deltaX
                }
                val bg_iv_cutter_right1_params: RelativeLayout.LayoutParams =
                    findViewById<View>(ViewIds.vCutterAudioBg12).layoutParams as RelativeLayout.LayoutParams

                bg_iv_cutter_right1_params.width = (findViewById<ImageView>(ViewIds.ivCutterRight2).x
                        - findViewById<ImageView>(ViewIds.ivCutterLeft2).x).toInt()
                findViewById<View>(ViewIds.vCutterAudioBg12).layoutParams = bg_iv_cutter_right1_params

                endTime2 =
                    if (findViewById<ImageView>(ViewIds.ivCutterRight2).x == rightBound2) media2.durationV.toInt() else {
                        // For example, rightBound2 600, x 540 and durationV 240000 trim 60/600 of
                        // the duration, so endTime2 is 216000.
                        media2.durationV.toInt() - ((rightBound2 - findViewById<ImageView>(ViewIds.ivCutterRight2).x) / rightBound2 * media2.durationV).toInt()
                    }

                findViewById<TextView>(ViewIds.endTime2).text = TimeFormatter.formatTime(endTime2)
                findViewById<TextView>(ViewIds.sumTime2).text = TimeFormatter.calculateDuration(
                    findViewById<TextView>(ViewIds.startTime2).text.toString(),
                    findViewById<TextView>(ViewIds.endTime2).text.toString()
                )
            }
            true
        }

    }


    /***************************** 音频混合 ****************************/
    /*
     剪裁音频1
     */
    fun cutAudio1() {

        // The file name is the app directory, a timestamp and the sanitized track name. The hb1,
        // hb2 and hb3 prefixes keep the three files of one run apart even when timestamp and name
        // coincide.
        outputPath1 =
            App.getInstance().appDirectory + "/audio_hb1_" + FileUtils.getTimestamp() + FileUtils.sanitizeName(
                media1.name
            )
        // The loading tip shown here stays up across all three steps. Only the final onComplete or
        // an onError dismisses it.
        showLoadingTip("混合中")
        GlobalScope.launch {
            // FFmpeg runs inside the coroutine. The start and end arguments are the text of track
            // 1's time labels at that moment.
            FFmpegCommand.runCmd(
                FFmpegUtils.cutAudio(
                    media1.path,
                    findViewById<TextView>(ViewIds.startTime).text.toString(),
                    findViewById<TextView>(ViewIds.endTime).text.toString(),
                    outputPath1
                ), object : CommonCallBack() {
                    override fun onCancel() {
                        super.onCancel()
                    }

                    // Success hands off to cutAudio2 on the main thread, so the second cut starts
                    // only after the first one has completed.
                    override fun onComplete() {
                        runOnUiThread {
                            cutAudio2()
                        }
                    }

                    // At this point only the first intermediate can exist, so only that file is
                    // deleted.
                    override fun onError(returnCode: Int, errMsg: String?) {
                        super.onError(returnCode, errMsg)
                        runOnUiThread {
                            MediaLoader.deleteFile(activity, outputPath1)
                            dismissLoadingDialog()
                            ToastUtils.show("混合失败")
                        }
                    }

                    override fun onStart() {
                        super.onStart()
                    }

                })
        }
    }

    /*
   剪裁音频2
    */
    fun cutAudio2() {

        // No new loading tip is shown here, because the one from cutAudio1 is still up.
        outputPath2 =
            App.getInstance().appDirectory + "/audio_hb2_" + FileUtils.getTimestamp() + FileUtils.sanitizeName(
                media2.name
            )
        GlobalScope.launch {
            // Cuts track 2 using its own start and end labels. Its output path goes into
            // outputPath2 for mixAudio.
            FFmpegCommand.runCmd(
                FFmpegUtils.cutAudio(
                    media2.path,
                    findViewById<TextView>(ViewIds.startTime2).text.toString(),
                    findViewById<TextView>(ViewIds.endTime2).text.toString(),
                    outputPath2
                ), object : CommonCallBack() {
                    override fun onCancel() {
                        super.onCancel()
                    }

                    // Mixing starts only after both intermediates exist.
                    override fun onComplete() {
                        runOnUiThread {
                            mixAudio()
                        }
                    }

                    // Both intermediates are deleted: the first cut finished, and the second may
                    // have left a partial file.
                    override fun onError(returnCode: Int, errMsg: String?) {
                        super.onError(returnCode, errMsg)
                        runOnUiThread {
                            dismissLoadingDialog()
                            MediaLoader.deleteFile(activity, outputPath1)
                            MediaLoader.deleteFile(activity, outputPath2)
                            ToastUtils.show("混合失败")
                        }
                    }

                    override fun onStart() {
                        super.onStart()
                    }

                })
        }
    }

    /**
     * Mixes the two trimmed files into a third file named after the second track. The resulting
     * length is whatever FFmpegUtils.mixAudio produces, which the opening dialog describes as the
     * shortest track's.
     */
    fun mixAudio() {
        val mixOutputPath =
            App.getInstance().appDirectory + "/audio_hb3_" + FileUtils.getTimestamp() +
                    FileUtils.sanitizeName(media2.name)
        GlobalScope.launch {
            FFmpegCommand.runCmd(
                FFmpegUtils.mixAudio(
                    outputPath1,
                    outputPath2,
                    mixOutputPath
                ), object : CommonCallBack() {
                    override fun onCancel() {
                        super.onCancel()
                    }

                    // On success the intermediates are deleted, the result is registered with the
                    // media store, the list screen opens with these two extras, and this screen
                    // finishes.
                    override fun onComplete() {
                        runOnUiThread {
                            dismissLoadingDialog()
                            ToastUtils.show("混合成功")
                            MediaLoader.deleteFile(activity, outputPath1)
                            MediaLoader.deleteFile(activity, outputPath2)
                            MediaLoader.addToMediaStore(activity, mixOutputPath)
                            startActivity<LocalAudioActivity>("type" to 2, "title" to "我的作品")
                            finish()
                        }
                    }

                    // A failure deletes all three files, including any partial mix output.
                    override fun onError(returnCode: Int, errMsg: String?) {
                        super.onError(returnCode, errMsg)
                        runOnUiThread {
                            dismissLoadingDialog()
                            MediaLoader.deleteFile(activity, outputPath1)
                            MediaLoader.deleteFile(activity, outputPath2)
                            MediaLoader.deleteFile(activity, mixOutputPath)
                            ToastUtils.show("混合失败")
                        }
                    }

                    override fun onStart() {
                        super.onStart()
                    }


                })
        }
    }

    /**
     * Plays the whole source file from its start, not the trimmed range. It reads playingIndex, so
     * callers set that first.
     */
    fun playMedia(model: MediaModel) {
        // Both icons switch to play first, so if anything below fails, neither button is left
        // showing pause.
        findViewById<ImageView>(ViewIds.playButton1).setImageResource(R.mipmap.ic_play)
        findViewById<ImageView>(ViewIds.playButton2).setImageResource(R.mipmap.ic_play)
        try {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            }
            // reset puts the player back to idle, which is needed before setDataSource can accept
            // another file.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(model.path)
            mediaPlayer.isLooping = false
            // prepare is synchronous, so the file is opened on the calling thread before start.
            mediaPlayer.prepare()
            // A new listener is set on each call and replaces the previous one. When playback
            // reaches the end, both buttons show play again.
            mediaPlayer.setOnCompletionListener {
                findViewById<ImageView>(ViewIds.playButton1).setImageResource(R.mipmap.ic_play)
                findViewById<ImageView>(ViewIds.playButton2).setImageResource(R.mipmap.ic_play)
            }
            mediaPlayer.start()
            when (playingIndex) {
                1 -> {
                    findViewById<ImageView>(ViewIds.playButton1).setImageResource(R.mipmap.ic_pause)
                }

                2 -> {
                    findViewById<ImageView>(ViewIds.playButton2).setImageResource(R.mipmap.ic_pause)
                }
            }
        } catch (e: Exception) {
            // Any failure in reset, setDataSource, prepare or start ends here, with the icons
            // still at play.
            Toast.makeText(this, "播放失败！", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    override fun onPause() {
        // Only a playing player is paused and reset. A paused player keeps its state, and the next
        // tap goes through playMedia anyway.
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            mediaPlayer.reset()
            findViewById<ImageView>(ViewIds.playButton1).setImageResource(R.mipmap.ic_play)
            findViewById<ImageView>(ViewIds.playButton2).setImageResource(R.mipmap.ic_play)
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Frees the player; the activity makes no further player calls after this.
        mediaPlayer.release()
        super.onDestroy()
    }
}
