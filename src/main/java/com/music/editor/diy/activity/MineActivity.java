/*
 * Personal page that shows the login name, a VIP entry and a five-row settings list. Taps on the
 * name and on VIP go through UserManager: logged-in users go to UserActivity or VipActivity, and
 * everyone else goes to RegisterActivity. initView registers for EventBus, and doEventMessage
 * reruns refreshUserName on every UserEvent, so the label is redrawn whenever one is posted. Row
 * positions in the list map one-to-one to the order of iconList.
 */
package com.music.editor.diy.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.music.editor.diy.ViewIds;
import com.music.editor.diy.R;
import com.music.editor.diy.adapter.MineIconAdapter;
import com.music.editor.diy.base.BaseActivity;
import com.music.editor.diy.loginAndVip.model.User;
import com.music.editor.diy.loginAndVip.model.UserEvent;
import com.music.editor.diy.loginAndVip.ui.RegisterActivity;
import com.music.editor.diy.loginAndVip.ui.UserActivity;
import com.music.editor.diy.loginAndVip.ui.VipActivity;
import com.music.editor.diy.support.UserManager;
import com.music.editor.diy.util.DensityUtils;
import com.music.editor.diy.view.DividerItemDecoration;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的
 */
public final class MineActivity extends BaseActivity {
  /**
   * Created lazily by findViewCached; maps each view id to the view found for it.
   */
  private HashMap<Integer, View> viewCache;

  /**
   * The name label and list row 0 both land here. RegisterActivity gets false here, while
   * openVipPage passes true.
   */
  private final void openUserPage() {
    UserManager instance = UserManager.getInstance();
    if (instance.isLoggedIn()) {
      org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MineActivity.this, UserActivity.class, new Pair[0]);
    } else {
      RegisterActivity.launch(MineActivity.this, false);
    }
  }

  private final void openVipPage() {
    UserManager instance = UserManager.getInstance();
    if (instance.isLoggedIn()) {
      org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MineActivity.this, VipActivity.class, new Pair[0]);
    } else {
      RegisterActivity.launch(MineActivity.this, true);
    }
  }

  private final void refreshUserName() {
    UserManager instance = UserManager.getInstance();
    String displayName;
    if (!instance.isLoggedIn()) {
      TextView nameView = (TextView) this.findViewCached(ViewIds.tv_personal);
      // Shown instead of a name while logged out.
      nameView.setText("登录/注册");
    } else {
      User user = UserManager.getInstance().getUser();
      TextView nameView;
      // Login type "1" shows the username. Any other type, including null (which "1".equals
      // tolerates), shows the nickname.
      if ("1".equals(user.getLoginType())) {
        nameView = (TextView) this.findViewCached(ViewIds.tv_personal);
        displayName = user.getUsername();
      } else {
        nameView = (TextView) this.findViewCached(ViewIds.tv_personal);
        displayName = user.getNickName();
      }

      nameView.setText(displayName);
    }

  }

  /**
   * Runs on the main thread, so it can set the TextView directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void doEventMessage(UserEvent event) {
    this.refreshUserName();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_mine;
  }

  @Override
  protected void initView() {
    // Registers before refreshUserName runs below, so any UserEvent posted from here on updates
    // the label.
    this.registerEventBus();
    ((QMUITopBarLayout) this.findViewCached(ViewIds.topBarId)).setTitle("我的");
    ((QMUITopBarLayout) this.findViewCached(ViewIds.topBarId)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        MineActivity.this.finish();
      }
    });
    this.refreshUserName();
    ((TextView) this.findViewCached(ViewIds.tv_personal)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        MineActivity.this.openUserPage();
      }
    });
    ((ImageView) this.findViewCached(ViewIds.vipButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        MineActivity.this.openVipPage();
      }
    });

    // Order matters: the click handler maps positions 0 to 4 onto these icons in this order, so
    // reordering here means reordering the handler too.
    final ArrayList<Integer> iconList = new ArrayList<>();
    iconList.add(R.mipmap.login_mine_personal);
    iconList.add(R.mipmap.icon_set_feedback);
    iconList.add(R.mipmap.icon_set_privacy_policy);
    iconList.add(R.mipmap.icon_set_about_us);
    iconList.add(R.mipmap.icon_set_user_agreement);

    final com.chad.library.adapter.base.BaseQuickAdapter<Integer, BaseViewHolder> adapter = new MineIconAdapter(iconList);
    adapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int position) {
          // 0 opens the user page, 1 feedback, 2 PrivacyActivity with type 0, 3 about us, and 4
          // PrivacyActivity with type 1. Any other position does nothing.
          if (position != 0) {
            if (position != 1) {
              if (position != 2) {
                if (position != 3) {
                  if (position == 4) {
                    PrivacyActivity.LAUNCHER.start(MineActivity.this.activity, 1);
                  }
                } else {
                  org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MineActivity.this, AboutUsActivity.class, new Pair[0]);
                }
              } else {
                PrivacyActivity.LAUNCHER.start(MineActivity.this.activity, 0);
              }
            } else {
              org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MineActivity.this, FeedbackActivity.class, new Pair[0]);
            }
          } else {
            MineActivity.this.openUserPage();
          }
      }
    });
    RecyclerView recyclerView = (RecyclerView) MineActivity.this.findViewCached(ViewIds.recycler_top);
    // The default LinearLayoutManager lays rows out vertically. The divider added after the
    // adapter uses 20dp, converted to pixels by DensityUtils, and the lucency colour.
    recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
    recyclerView.setAdapter(adapter);
    ((RecyclerView) findViewCached(ViewIds.recycler_top)).addItemDecoration(new DividerItemDecoration(this.activity, 0, DensityUtils.dpToPx(this.activity, 20.0F), getResources().getColor(R.color.lucency)));
  }

  /**
   * Same lookup-and-remember logic as in the other activities; each activity keeps its own map.
   */
  public View findViewCached(int id) {
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view = viewCache.get(id);
    if (view == null) {
      view = findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }
}
