/*
 * Receives the intent the WeChat client sends back and passes it to the API held by WeChatAuth,
 * which dispatches to onReq or onResp. The activity then finishes at once, and onResp forwards the
 * response to WeChatAuth.
 */
package com.music.editor.diy.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.music.editor.diy.support.WeChatAuth;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The WeChat SDK's entry activity: the WeChat client opens it with its answer, which goes to
 * WeChatAuth. It shows nothing and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent calls onResp before it returns, for an intent that really comes from WeChat.
        WeChatAuth auth = WeChatAuth.getInstance();
        // With no WeChatAuth instance, the intent is dropped and the activity just closes.
        if (auth != null) {
            auth.getApi().handleIntent(getIntent(), this);
        }
        finish();
    }

    /**
     * Requests from WeChat are ignored; only responses are forwarded.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WeChatAuth.getInstance().onResp(resp);
    }
}
