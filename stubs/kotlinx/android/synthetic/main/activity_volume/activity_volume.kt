// Stand-in for the Kotlin Android Extensions views of layout activity_volume (the retired
// compiler plugin can't run): one property per view VolumeActivity uses.
package kotlinx.android.synthetic.main.activity_volume

import android.app.Activity
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import com.music.editor.diy.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * A missing view throws here, where the plugin's property gives null; nothing is cached between
 * reads.
 */
val Activity.topBarId: QMUITopBarLayout get() = requireViewById(R.id.topBarId)
val Activity.seek_bar_audio: SeekBar get() = requireViewById(R.id.seek_bar_audio)
val Activity.seek_bar: SeekBar get() = requireViewById(R.id.seek_bar)
val Activity.tv_start_time: TextView get() = requireViewById(R.id.tv_start_time)
val Activity.tv_end_time: TextView get() = requireViewById(R.id.tv_end_time)
val Activity.tv_speed: TextView get() = requireViewById(R.id.tv_speed)
val Activity.btn_start_play: QMUIAlphaImageButton get() = requireViewById(R.id.btn_start_play)
val Activity.fl_ad_banner_view: FrameLayout get() = requireViewById(R.id.fl_ad_banner_view)
