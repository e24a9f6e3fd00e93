/*
 * Plays a chosen audio file and sends its bytes off for conversion to text, then shows the
 * returned text in an editable field that can be copied or shared. initView reads the MediaModel
 * from the intent, prepares the player and then starts the request. The outcome arrives later
 * through f, which either fills the field or shows a failure tip. The play button, completion
 * listener, ProgressHandler and lifecycle methods share playPosition, so playback resumes where it
 * stopped. Views are looked up through findViewCached, which keeps each found view by id.
 */
package com.music.editor.diy.activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.music.editor.diy.R
import com.music.editor.diy.ViewIds
import com.music.editor.diy.ads.BaseAdActivity
import com.music.editor.diy.entity.MediaModel
import com.music.editor.diy.util.FileUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import f.e.a.a.d.b
import f.e.a.a.d.c

import java.io.FileInputStream

class ToTextActivity : BaseAdActivity(), c {
    /**
     * Created on the first findViewCached call and maps each view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View>? = null

    private lateinit var mediaModel: MediaModel
    private val mediaPlayer: MediaPlayer = MediaPlayer()
    /**
     * Milliseconds into the track. It is saved on pause and by the ticker, and restored with
     * seekTo before each start and on resume.
     */
    private var playPosition = 0

    private val progressHandler: ProgressHandler = ProgressHandler()

    /**
     * Bound to the main looper, so handleMessage and the posted tickTask read the player on the UI
     * thread.
     */
    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {
        private val tickTask: Runnable = Runnable { tick() }

        fun tick() {
            this.sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            // Ends the loop once playback pauses or completes. No further tick is posted until the
            // play button calls tick again.
            if (!mediaPlayer.isPlaying) return
            playPosition = mediaPlayer.currentPosition

            // Re-posts itself every 50 ms, so playPosition trails the player by roughly that much
            // while it plays.
            this.postDelayed(tickTask, 50)
        }
    }

    private object PreparedListener : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer?) {
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initPlayer() {
        (findViewCached(ViewIds.nameText) as TextView).text = mediaModel.name
        // prepare() runs synchronously, so a bad path or format throws here and initView's catch
        // closes the screen.
        mediaPlayer.setDataSource(mediaModel.path)
        mediaPlayer.isLooping = false
        mediaPlayer.prepare()
        mediaPlayer.setOnPreparedListener(PreparedListener)
        // On completion the icon returns to play and the position rewinds to 0, so the next press
        // starts from the beginning.
        mediaPlayer.setOnCompletionListener {
            (findViewCached(ViewIds.playButton) as QMUIAlphaImageButton).setImageResource(R.mipmap.ic_play)
            playPosition = 0
            mediaPlayer.seekTo(playPosition)
        }
        findViewCached(ViewIds.playButton).setOnClickListener {
            if (mediaPlayer.isPlaying) {
                // Saving the position before pausing lets the else branch seek back to it on the
                // next press.
                playPosition = mediaPlayer.currentPosition
                (findViewCached(ViewIds.playButton) as QMUIAlphaImageButton).setImageResource(R.mipmap.ic_play)
                mediaPlayer.pause()
            } else {
                mediaPlayer.seekTo(playPosition)
                (findViewCached(ViewIds.playButton) as QMUIAlphaImageButton).setImageResource(R.mipmap.ic_pause)
                mediaPlayer.start()
                progressHandler.tick()
            }
        }
    }

    private fun startRecognition() {
        showLoadingTip("")

        val recognizer: b = b("YOUR_APP_ID", "YOUR_SECRET_ID", "YOUR_SECRET_KEY")
        recognizer.p(this)
        // Reads the file into one array sized by available(), and use closes the stream
        // afterwards.
        val data = FileInputStream(mediaModel.path).use { it.run {
            val bytes: ByteArray = ByteArray(available())
            read(bytes)
            return@run bytes
        } }

        // Builds the request from the file bytes with fixed settings and an empty string, then
        // passes it to the object created above. The result is reported later through f.
        val info = (f.e.a.a.b.c.x() as f.e.a.a.b.c).apply {
            O(data)
            U(f.e.a.a.a.b.QCloudSourceTypeData)

            Q(2)
            R(0)
            N(1)
            S("")
        }
        recognizer.o(info)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_to_text
    }

    override fun initView() {
        val topBar = findViewCached(ViewIds.topBarId) as QMUITopBarLayout
        topBar.setTitle("转文字")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // A missing extra shows the error toast and closes the screen before anything is set up.
        val extra: MediaModel? = intent.getParcelableExtra("model")
        if (extra == null) {
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // The request starts only after the player is prepared, so a file that fails to open is
        // never read here.
        if (extra is MediaModel) {
            mediaModel = extra
            try {
                initPlayer()
            } catch (e: Exception) {
                // A deleted, unreadable or unsupported file closes the screen like a missing one.
                Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
                finish()
                return
            }
            startRecognition()

            findViewCached(ViewIds.copyButton).setOnClickListener {
                // Empty text is ignored, so nothing is copied before a result arrives or after the
                // user clears the field.
                if (!TextUtils.isEmpty((findViewCached(ViewIds.ed_to_text) as EditText).text)) {
                    val manager: ClipboardManager =
                        getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    val clipData = ClipData.newPlainText("Label", (findViewCached(ViewIds.ed_to_text) as EditText).text)
                    manager.setPrimaryClip(clipData)
                    Toast.makeText(this@ToTextActivity, "复制成功！", Toast.LENGTH_SHORT).show()
                }
            }

            findViewCached(ViewIds.shareButton).setOnClickListener {
                if (!TextUtils.isEmpty((findViewCached(ViewIds.ed_to_text) as EditText).text)) {
                    FileUtils.shareText(activity, (findViewCached(ViewIds.ed_to_text) as EditText).text.toString())
                }
            }

            showInterstitialAd()
            showBannerAd(findViewCached(ViewIds.bannerContainer) as FrameLayout)
        }
    }

    /**
     * Logs every argument, then acts only on status 2 or 3. Any other status leaves the loading
     * tip showing.
     */
    override fun f(
        recognizer: b?,
        requestId: Long,
        result: String?,
        status: Int,
        exception: Exception?
    ) {
        println("recognizer=$recognizer")
        println("requestId=$requestId")
        println("result=$result")
        println("status=$status")
        println("exception=$exception")
        /*
        * 返回的 status 代表含义：
        * 2 表示识别成功，result 是返回的识别结果
        * 3 表示识别出错
        */
        if (status == 2) {
            dismissLoadingDialog()
            val edt: EditText = findViewCached(ViewIds.ed_to_text) as EditText
            // 去掉第一个 "]" 及其之前的内容
            val recognizedText = result!!.substring(result.indexOf("]") + 1)
            edt.setText(recognizedText)
        } else if (status == 3) {
            dismissLoadingDialog()
            showFailTip(findViewCached(ViewIds.topBarId), "转文字失败了！")
        }
    }

    /**
     * On a miss, both branches call findViewById and store the result. On a hit, the stored view
     * is returned without a lookup.
     */
    fun findViewCached(id: Int): View {
        return if (viewCache == null) {
            viewCache = HashMap()
            findViewById<View>(id).also { viewCache!![id] = it }
        } else {
            val view: View? = viewCache!!.get(id)
            if (view == null) findViewById<View>(id)
                .also { viewCache!![id] = it } else view
        }
    }

    override fun onPause() {
        // Reads the position even when already paused, which matches the value stored when the
        // play button paused playback.
        playPosition = mediaPlayer.currentPosition
        (findViewCached(ViewIds.playButton) as QMUIAlphaImageButton).setImageResource(R.mipmap.ic_play)
        if (mediaPlayer.isPlaying)
            mediaPlayer.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Seeks to the saved position without starting, so playback waits for the play button.
        mediaPlayer.seekTo(playPosition)
    }

    override fun onDestroy() {
        // Pending ticks are removed before release, so no queued tick reads a released player.
        progressHandler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
        super.onDestroy()
    }
}
