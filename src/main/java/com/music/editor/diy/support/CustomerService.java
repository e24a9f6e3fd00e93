/*
 * Holds the customer service QQ number in a static field and refreshes it with one form POST to
 * the server's config endpoint, keyed by AdConfig.getAppId().
 */
package com.music.editor.diy.support;

import com.music.editor.diy.ads.AdConfig;
import com.music.editor.diy.loginAndVip.model.AdConfigModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * The customer service QQ number shown on the about and purchase notice pages.
 */
public final class CustomerService {
    /**
     * Empty until the server config has answered.
     */
    public static String qqNumber = "";

    private CustomerService() {
    }

    /**
     * Reads "qq" from the server config. Failures keep the current number.
     */
    public static void fetchCustomerQq() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", AdConfig.getAppId());
        // The reply is observed on the main thread, so qqNumber is always written there.
        request.asClass(AdConfigModel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // Each check guards the next one; a reply without the qq key leaves the
                    // current number in place.
                    if (model.getCode() == AdConfigModel.SUCCESSCODE && model.getObj() != null && model.getObj().get("qq") != null) {
                        qqNumber = model.getObj().get("qq");
                    }
                }, error -> {
                });
    }
}
