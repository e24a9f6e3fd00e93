/*
 * Checks MineActivity's header, VIP button and menu rows, both signed out and signed in, by
 * tapping each view and reading which activity and extra the tap started. opened turns the next
 * started Intent into a "SimpleName extra" string. row scrolls a menu position into view before
 * fetching its holder. signIn saves a user through UserManager and posts a UserEvent so the screen
 * that is already open refreshes.
 */
package com.music.editor.diy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.editor.diy.activity.MainActivity;
import com.music.editor.diy.activity.MineActivity;
import com.music.editor.diy.loginAndVip.model.User;
import com.music.editor.diy.loginAndVip.model.UserEvent;
import com.music.editor.diy.support.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14: the mine screen's name or login prompt, its VIP button and its menu rows. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private MineActivity mine;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    /** The screen the tap opened, as "Class extra". */
    private static String opened(View view, String extra) {
        view.performClick();
        Device.idle(100);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String name = intent.getComponent().getShortClassName();
        return name.substring(name.lastIndexOf('.') + 1) + " " + (intent.hasExtra(extra) ? intent.getExtras().get(extra) : null);
    }

    private View row(int position) {
        RecyclerView rows = mine.findViewById(R.id.recycler_top);
        // Scrolling first and asking by adapter position rather than by child index keeps this
        // right when rows are recycled or off screen.
        rows.scrollToPosition(position);
        Device.idle(100);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name() {
        return ((TextView) mine.findViewById(R.id.tv_personal)).getText().toString();
    }

    private void signIn(String loginType) {
        User user = new User();
        user.setUsername("amy01");
        user.setNickName("Amy");
        user.setLoginType(loginType);
        UserManager.getInstance().saveUser(user);
        // Posting the event after saving lets the screen that is already created pick up the new
        // user.
        EventBus.getDefault().post(new UserEvent());
        Device.idle(100);
    }

    @Test
    public void mineShowsThePromptOrTheNameAndOpensEachRowsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mineButton).performClick();
        // MineActivity is built from the Intent that MainActivity actually started, so its extras
        // match a real launch.
        mine = Robolectric.buildActivity(MineActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Device.idle(100);
        assertEquals("登录/注册", name());
        String[] titles = {"个人中心", "意见反馈", "隐私政策", "关于我们", "用户协议"};
        String[] screens = {"RegisterActivity false", "FeedbackActivity null", "PrivacyActivity 0",
                "AboutUsActivity null", "PrivacyActivity 1"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) row(i).findViewById(R.id.item_title)).getText());
            // Row 0 is read for isBuy and the others for type; the two privacy rows differ only by
            // type 0 or 1.
            assertEquals(screens[i], opened(row(i), i == 0 ? "isBuy" : "type"));
        }
        assertEquals("RegisterActivity false", opened(mine.findViewById(R.id.tv_personal), "isBuy"));
        assertEquals("RegisterActivity true", opened(mine.findViewById(R.id.vipButton), "isBuy"));

        // Signed in: the name by login type (1 an account, else WeChat), the user and VIP pages.
        signIn("1");
        assertEquals("amy01", name());
        // No view sets the extra x, so these lines only check which screen opens.
        assertEquals("UserActivity null", opened(row(0), "x"));
        assertEquals("UserActivity null", opened(mine.findViewById(R.id.tv_personal), "x"));
        assertEquals("VipActivity null", opened(mine.findViewById(R.id.vipButton), "x"));
        signIn("2");
        // With login type 2 the nickname shows instead of the username.
        assertEquals("Amy", name());
    }
}
