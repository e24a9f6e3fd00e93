/*
 * A singleton around one IWXAPI that init creates and registers; getInstance returns null before
 * init. login sends an auth request with the snsapi_userinfo scope and stores the callback only if
 * the client accepted it. onResp later takes the stored callback and reports success with the auth
 * code, cancel or failure. The calls therefore go init, login, then onResp, and a new login
 * replaces any callback still waiting.
 */
package com.music.editor.diy.support;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in through the WeChat SDK. login sends the auth request to the WeChat client; its
 * answer comes back through wxapi.WXEntryActivity, which passes it to onResp.
 */
public final class WeChatAuth {
    private static WeChatAuth instance;
    private final IWXAPI api;
    private WeChatCallback callback;

    private WeChatAuth(IWXAPI api) {
        this.api = api;
    }

    public static void init(Activity activity, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, false);
        api.registerApp(appId);
        // Each call replaces the instance, dropping any callback still waiting in the old one.
        instance = new WeChatAuth(api);
    }

    /**
     * Null until init has run.
     */
    public static WeChatAuth getInstance() {
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * Fails at once when the WeChat client is missing or does not take the request.
     */
    public void login(WeChatCallback callback) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            callback.onFail();
            return;
        }
        // Stored only after sendReq succeeds, so a failed send never leaves a callback for onResp.
        this.callback = callback;
    }

    /**
     * The answer to login, from WXEntryActivity. Only the first answer reaches the callback.
     */
    public void onResp(BaseResp resp) {
        WeChatCallback callback = this.callback;
        // Cleared before the checks, so any answer, even one of another type, ends the wait, and
        // later answers find no callback.
        this.callback = null;
        if (callback == null || !(resp instanceof SendAuth.Resp)) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            callback.onSuccess(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onCancel();
        } else {
            callback.onFail();
        }
    }

    public interface WeChatCallback {
        void onCancel();

        void onFail();

        void onSuccess(String code);
    }
}
