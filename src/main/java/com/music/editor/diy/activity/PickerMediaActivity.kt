/*
 * Shows a grid of device images, videos or audio and returns the chosen items to the caller. A
 * caller launches it through startForResult or startSingle, which pass type, min and max as extras
 * and register a result callback that hands the returned list to OnMediaPickedListener. initView
 * loads the kind matching type once storage permissions are granted, or shows a prompt to grant
 * them, and onSystemPermissionBack retries the load after the user returns from the system
 * settings page. confirmSelection enforces the minimum count and puts the selection under the
 * "pickerMedia" key that ResultCallback reads.
 */
package com.music.editor.diy.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.music.editor.diy.R
import com.music.editor.diy.ViewIds
import com.music.editor.diy.adapter.PickerMediaAdapter
import com.music.editor.diy.base.BaseActivity
import com.music.editor.diy.entity.MediaModel
import com.music.editor.diy.util.MediaLoader
import com.music.editor.diy.util.MediaLoader.LoadCallback
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import java.util.ArrayList

class PickerMediaActivity : BaseActivity() {

    companion object {
        /**
         * A null activity makes this a no-op; type, min and max are passed through unchanged as
         * extras.
         */
        fun startForResult(
            activity: ComponentActivity?,
            type: Int,
            min: Int,
            max: Int,
            listener: OnMediaPickedListener?
        ) {
            if (activity == null)
                return
            val intent = Intent(activity, PickerMediaActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("max", max)
            intent.putExtra("min", min)
            // This registry overload takes no LifecycleOwner, so unlike registerForActivityResult
            // it can be called after the caller has started; the launcher is used immediately.
            activity.activityResultRegistry.register("pickerMedia", ActivityResultContracts.StartActivityForResult(), ResultCallback(listener)).launch(intent)
        }

        /**
         * Single pick: min and max are both 1.
         */
        fun startSingle(activity: ComponentActivity?, type: Int, listener: OnMediaPickedListener?) {
            startForResult(activity, type, 1, 1, listener)
        }

        private class ResultCallback(private val listener: OnMediaPickedListener?) : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                // A cancel, missing data or an empty list never reach the listener, so callers
                // hear only about results with at least one item.
                if (result.resultCode == Activity.RESULT_OK) {
                    result.data?.let {
                        val list: ArrayList<MediaModel>? = it.getParcelableArrayListExtra("pickerMedia")
                        if (list != null && list.isNotEmpty()) {
                            listener?.onMediaPicked(list)
                        }
                    }
                }
            }
        }
    }

    private lateinit var adapter: PickerMediaAdapter

    /**
     * Derived from type in initView and reused in the empty, failure and permission messages.
     */
    private lateinit var title: String

    /**
     * Defaults apply only when an extra is missing; startForResult always supplies all three.
     */
    private var maxCount: Int = 1
    private var type: Int = 1
    private var minCount: Int = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_media
    }

    override fun initView() {
        findViewById<QMUITopBarLayout>(ViewIds.topBarId).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<QMUITopBarLayout>(ViewIds.topBarId).addRightTextButton("确定", R.id.top_bar_right_text).setOnClickListener {
            confirmSelection()
        }

        // 1 maps to images, 2 to videos, and any other value to audio; the loaders below follow
        // the same split.
        type = intent.getIntExtra("type", type)
        title = when (type) {
            2 -> "视频"
            1 -> "图片"
            else -> "音频"
        }
        findViewById<QMUITopBarLayout>(ViewIds.topBarId).setTitle(title)

        maxCount = intent.getIntExtra("max", maxCount)
        minCount = intent.getIntExtra("min", minCount)
        // maxCount goes only to the adapter; confirmSelection checks just the empty case and the
        // minimum.
        adapter = PickerMediaAdapter(ArrayList(), maxCount)
        // Four columns per row.
        findViewById<RecyclerView>(ViewIds.recyclerPickerMedia).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(ViewIds.recyclerPickerMedia).adapter = adapter
        (findViewById<RecyclerView>(ViewIds.recyclerPickerMedia).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)

        val request = XXPermissions.with(this)
        request.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        request.request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    if (all) {
                        when (type) {
                            1 -> loadImages()
                            2 -> loadVideos()
                            else -> loadAudio()
                        }
                    } else {
                        showPermissionDenied()
                    }
                }

                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    showPermissionDenied()
                }
            })
    }

    /**
     * Runs when the user comes back from the settings page opened by showPermissionDenied; if both
     * permissions are now granted it shows a loading state and loads again, otherwise the denial
     * view stays.
     */
    override fun onSystemPermissionBack() {
        super.onSystemPermissionBack()
        if (XXPermissions.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // This loading state is later hidden or replaced with the empty message by
            // refreshEmptyView.
            findViewById<QMUIEmptyView>(ViewIds.emptyView).show(true, "正在加载...", null, null, null)
            when (type) {
                1 -> loadImages()
                2 -> loadVideos()
                else -> loadAudio()
            }
        }
    }

    private fun refreshEmptyView() {
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).hide()
        } else {
            // The first argument, false, shows the message without the loading spinner.
            findViewById<QMUIEmptyView>(ViewIds.emptyView).show(false, "暂无$title", null, null, null)
        }
    }

    private fun loadAudio() {
        MediaLoader.loadAudio(this, object : LoadCallback {
            override fun onLoaded(list: ArrayList<MediaModel>) {
                adapter.setList(list)
                refreshEmptyView()
            }
        })
    }

    private fun loadImages() {
        MediaLoader.loadImages(this, object : LoadCallback {
            override fun onLoaded(list: ArrayList<MediaModel>) {
                adapter.setList(list)
                refreshEmptyView()
            }
        })
    }

    private fun loadVideos() {
        MediaLoader.loadVideos(this, object : LoadCallback {
            override fun onLoaded(list: ArrayList<MediaModel>) {
                adapter.setList(list)
                refreshEmptyView()
            }
        })
    }

    /**
     * The empty check comes first, so zero picks gives the "select" message rather than the
     * minimum one. Example: minCount 3, type 1 with 2 selected shows the minimum tip using the
     * image counter word; with 3 selected the list is returned.
     */
    private fun confirmSelection() {
        if (adapter.selectedMedia().isEmpty()) {
            showFailTip(findViewById<QMUITopBarLayout>(ViewIds.topBarId), "请选择$title")
            return
        }

        if (adapter.selectedMedia().size < minCount) {
            // Images use a different counter word from videos and audio.
            val counterWord = if (type == 1) "张" else "个"
            showFailTip(findViewById<QMUITopBarLayout>(ViewIds.topBarId), "最少${minCount}${counterWord}$title")
            return
        }

        val intent = Intent()
        // The key must match the one ResultCallback reads in the caller.
        intent.putExtra("pickerMedia", adapter.selectedMedia())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The button opens the system permission page; the return is handled by
     * onSystemPermissionBack.
     */
    private fun showPermissionDenied() {
        findViewById<QMUIEmptyView>(ViewIds.emptyView).show(
            false, "未授予访问存储权限，无法访问本地${title}！",
            "",
            "去授权",
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    XXPermissions.startPermissionActivity(this@PickerMediaActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                }
            }
        )
    }

    /**
     * Receives only non-empty lists, as filtered by ResultCallback.
     */
    interface OnMediaPickedListener {
        fun onMediaPicked(list: ArrayList<MediaModel>)
    }
}
