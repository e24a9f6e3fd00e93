/*
 * Lists the device's audio files, lets the user preview one, and hands the chosen file to one of
 * four editor screens. After storage permission is granted, MediaLoader fills the adapter. Tapping
 * a row calls onPlay, which drives a single shared MediaPlayer. The adapter's playing position is
 * also the selection that the "下一步" button reads, so stopping playback clears the choice. Playback
 * stops in onPause, and the player is released in onDestroy.
 */
package com.music.editor.diy.activity

import android.Manifest
import android.media.MediaPlayer
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.music.editor.diy.R
import com.music.editor.diy.ViewIds
import com.music.editor.diy.adapter.PickerAudioAdapter
import com.music.editor.diy.base.BaseActivity
import com.music.editor.diy.entity.MediaModel
import com.music.editor.diy.util.MediaLoader
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

import org.jetbrains.anko.startActivity

import java.util.ArrayList

/**
 * 选择音频
 */
class SelectAudioActivity : BaseActivity(), PickerAudioAdapter.PlayListener {
    /**
     * One player is reused for every preview, so each new track must reset it first.
     */
    private val player = MediaPlayer()
    // Chosen by the "flag" extra: which editor opens after an audio is picked
    private var mode = 1
    /**
     * Assigned in initView before the permission request that fills it.
     */
    private lateinit var adapter: PickerAudioAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_select_audio
    }

    override fun initView() {
        val topBar: QMUITopBarLayout = findViewById(ViewIds.topBarId)
        topBar.setTitle("选择音频")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.addRightTextButton("下一步", R.id.top_bar_right_text).setOnClickListener { openEditor() }

        // Without the extra, the default of 1 opens ToTextActivity.
        mode = intent.getIntExtra("flag", mode)
        adapter = PickerAudioAdapter(arrayListOf()).setListener(this)
        val recyclerAudio: RecyclerView = findViewById(ViewIds.recyclerAudioId)
        recyclerAudio.layoutManager = LinearLayoutManager(this)
        recyclerAudio.adapter = adapter
        (recyclerAudio.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        requestStoragePermission()
    }

    private fun requestStoragePermission() {
        val permissionRequest = XXPermissions.with(this)
        permissionRequest.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        permissionRequest.request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // Only a full grant loads the list; a partial grant just shows the toast and
                // leaves the list empty.
                if (all) {
                    showLoadingTip("")
                    MediaLoader.loadAudio(this@SelectAudioActivity, object : MediaLoader.LoadCallback {
                        override fun onLoaded(list: ArrayList<MediaModel>) {
                            adapter.setList(list)
                            dismissLoadingDialog()
                            // Runs after setList so the empty view reflects the loaded count.
                            checkEmptyState()
                        }
                    })
                } else {
                    Toast.makeText(this@SelectAudioActivity, "无法访问本地存储！", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun checkEmptyState() {
        val layoutEmpty: LinearLayout = findViewById(ViewIds.layoutEmptyId)
        layoutEmpty.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
    }

    private fun openEditor() {
        // -1 means nothing is playing, which here also means nothing is chosen.
        if (adapter.getPlayingPosition() == -1) {
            Toast.makeText(this, "请选择音频！", Toast.LENGTH_SHORT).show()
            return
        }
        val selected = adapter.getItem(adapter.getPlayingPosition())
        // An unrecognised mode returns before finish, leaving this screen open.
        when (mode) {
            1 -> {
                startActivity<ToTextActivity>("model" to selected)
            }
            2 -> {
                startActivity<VolumeActivity>("model" to selected)
            }
            3 -> {
                startActivity<SpeedActivity>("model" to selected)
            }
            4 -> {
                startActivity<CutterAudioActivity>("model" to selected)
            }
            else -> return
        }
        finish()
    }

    override fun onPlay(model: MediaModel, playingPosition: Int, position: Int) {
        try {
            // Tapping the playing row pauses it and clears the selection; tapping another row
            // pauses the current one and falls through to play the new one.
            if (player.isPlaying) {
                player.pause()
                if (position == playingPosition) {
                    adapter.setPlayingPosition(-1)
                    return
                }
            }
            // Resetting returns the player to idle, which setDataSource needs on a used player;
            // prepare blocks until the file is ready.
            player.reset()
            player.setDataSource(model.path)
            player.isLooping = false
            player.prepare()
            // When a track ends, the selection clears, so "下一步" again asks the user to choose.
            player.setOnCompletionListener { adapter.setPlayingPosition(-1) }
            player.start()
            adapter.setPlayingPosition(position)
        } catch (e: Exception) {
            Toast.makeText(this, "播放失败！", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * Leaving the screen stops any preview and drops the selection.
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
        // The player cannot be used after release.
        player.release()
        super.onDestroy()
    }

}
