// Stand-in for the Kotlin Android Extensions views of layout activity_video_to_audio (the retired
// compiler plugin can't run): one property per view VideoToAudioActivity uses.
package kotlinx.android.synthetic.main.activity_video_to_audio

import android.app.Activity
import android.widget.SeekBar
import android.widget.TextView
import com.music.editor.diy.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * A missing view throws here, where the plugin's property gives null.
 */
val Activity.topBarId: QMUITopBarLayout get() = requireViewById(R.id.topBarId)
val Activity.tv_start_time: TextView get() = requireViewById(R.id.tv_start_time)
val Activity.seek_bar_audio: SeekBar get() = requireViewById(R.id.seek_bar_audio)
val Activity.playButton: QMUIAlphaImageButton get() = requireViewById(R.id.playButton)
