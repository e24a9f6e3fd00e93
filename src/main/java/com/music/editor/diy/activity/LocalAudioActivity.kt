/*
 * Lists audio files and plays them one at a time through a single MediaPlayer shared by every row.
 * The "type" extra picks the source: type 1 loads device audio, subscribes to EventBus and adds a
 * top-bar button that opens SoundRecordActivity, while type 2 loads audio from the app directory.
 * Loading starts only after both storage permissions are granted, and the same request and reload
 * run again whenever a MessageEvent arrives. The adapter reports play and "more" taps back through
 * ItemActionListener; the player is stopped in onPause and released in onDestroy.
 */
package com.music.editor.diy.activity

import android.Manifest
import android.media.MediaPlayer
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.music.editor.diy.App
import com.music.editor.diy.R
import com.music.editor.diy.ViewIds
import com.music.editor.diy.adapter.LocalAudioAdapter
import com.music.editor.diy.base.BaseActivity
import com.music.editor.diy.entity.MediaModel
import com.music.editor.diy.entity.MessageEvent
import com.music.editor.diy.util.MediaLoader
import com.music.editor.diy.util.MediaLoader.LoadCallback
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import java.util.ArrayList
import android.view.View

class LocalAudioActivity : BaseActivity(), LocalAudioAdapter.ItemActionListener {

    /**
     * Shared by every row, so starting a row resets whatever source was loaded before; it stays
     * usable until onDestroy releases it.
     */
    private val player = MediaPlayer()

    private lateinit var adapter: LocalAudioAdapter

    /**
     * Only 1 and 2 are handled by initView and requestStoragePermission; any other value loads
     * nothing and leaves the list empty.
     */
    private var type: Int = 1

    private var selectedModel: MediaModel? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_local_audio
    }

    override fun initView() {
        type = intent.getIntExtra("type", 1)
        val title = intent.getStringExtra("title")
        findViewById<QMUITopBarLayout>(ViewIds.topBarId).setTitle(title)
        findViewById<QMUITopBarLayout>(ViewIds.topBarId).addLeftBackImageButton().setOnClickListener {
            finish()
        }

        // Only type 1 registers for EventBus and shows the add button, so onSoundRecordTurn
        // reloads only the device-audio list.
        if (type == 1) {
            registerEventBus()
            findViewById<QMUITopBarLayout>(ViewIds.topBarId).addRightImageButton(R.mipmap.icon_add, R.id.top_bar_right_image)
                .setOnClickListener {
                    startActivity<SoundRecordActivity>()
                }
        }

        // Starts empty; rows appear only when a load callback passes a list to setList.
        adapter = LocalAudioAdapter(ArrayList())
        adapter.setListener(this)
        findViewById<RecyclerView>(ViewIds.recyclerAudio).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.recyclerAudio).adapter = adapter
        (findViewById<RecyclerView>(ViewIds.recyclerAudio).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)

        // Loading runs inside the permission callback, so a denial leaves the list empty and only
        // shows a toast.
        requestStoragePermission()
    }

    /**
     * Each call asks again and, once granted, replaces the whole list through setList, which is
     * how a new recording appears after onSoundRecordTurn.
     */
    private fun requestStoragePermission() {
        val request = XXPermissions.with(this)
        request.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        request.request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    if (all) {
                        // The loading tip opened here is closed in the onLoaded callback of the
                        // branch that runs.
                        showLoadingTip("")
                        when (type) {
                            1 -> MediaLoader.loadAudio(this@LocalAudioActivity, object : LoadCallback {
                                override fun onLoaded(list: ArrayList<MediaModel>) {
                                    dismissLoadingDialog()
                                    adapter.setList(list)
                                    updateEmptyView()
                                }
                            })

                            2 -> MediaLoader.loadAppAudio(
                                this@LocalAudioActivity,
                                App.getInstance().appDirectory,
                                object : LoadCallback {
                                    override fun onLoaded(list: ArrayList<MediaModel>) {
                                        dismissLoadingDialog()
                                        adapter.setList(list)
                                        updateEmptyView()
                                    }
                                }
                            )
                        }
                    } else {
                        // A partial grant (all == false) is treated the same as a denial.
                        Toast.makeText(this@LocalAudioActivity, "无法访问本地存储！", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    Toast.makeText(this@LocalAudioActivity, "无法访问本地存储！", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Posted by SoundRecordActivity when a saved recording is confirmed, so the list is loaded
     * again to show it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSoundRecordTurn(event: MessageEvent) {
        requestStoragePermission()
    }

    private fun updateEmptyView() {
        // The empty layout is visible only while the adapter has zero rows.
        findViewById<LinearLayout>(ViewIds.layoutEmpty).visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
    }

    /**
     * Tapping the row that is playing pauses it and clears the highlight; tapping any other row,
     * or any row while nothing plays, resets the player and plays that file from the start.
     * Example: row 2 playing, tap row 5: pause, reset, prepare row 5's path, start, highlight 5.
     */
    override fun onPlay(model: MediaModel, playingPosition: Int, position: Int) {
        try {
            if (player.isPlaying) {
                player.pause()
                // playingPosition is compared with a row position, so callers must pass the index
                // of the playing row here.
                if (playingPosition == position) {
                    adapter.setPlayingPosition(-1)
                    return
                }
            }
            // reset is needed before setDataSource because the player may still hold a prepared or
            // paused source.
            player.reset()
            player.setDataSource(model.path)
            player.isLooping = false
            // prepare is synchronous, so start can follow directly; a bad path or unsupported file
            // throws into the catch and shows a toast instead.
            player.prepare()
            // When playback ends on its own, the highlight is cleared so the row no longer looks
            // active.
            player.setOnCompletionListener {
                adapter.setPlayingPosition(-1)
            }
            player.start()
            adapter.setPlayingPosition(position)
        } catch (e: java.lang.Exception) {
            Toast.makeText(this, "播放失败！", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    override fun onMore(model: MediaModel) {
        // The bound 3 * 60 * 1000 = 180000 treats durationV as milliseconds; longer clips get a
        // dialog and ToTextActivity is not opened.
        if (model.durationV > 3 * 60 * 1000) {
            val builder = QMUIDialog.MessageDialogBuilder(this)
            builder.setMessage("非常抱歉，暂时只支持3分钟以内的音频转文字！")
            builder.addAction("确定", DismissListener)
            builder.show()
        } else {
            selectedModel = model
            startActivity<ToTextActivity>("model" to model)
        }
    }

    /**
     * Only a playing player is reset here; one paused by a tap keeps its source until the next
     * onPlay.
     */
    override fun onPause() {
        if (player.isPlaying) {
            player.pause()
            player.reset()
            adapter.setPlayingPosition(-1)
        }
        super.onPause()
    }

    override fun onDestroy() {
        // After release the player must not be used again, so this runs once as the activity ends.
        player.release()
        super.onDestroy()
    }

    /**
     * Stateless listener shared by the dialogs; it only dismisses.
     */
    private object DismissListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }

    }

}
