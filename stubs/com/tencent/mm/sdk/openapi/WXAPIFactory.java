package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat open SDK's factory. WeChat counts as installed when the package
 * com.tencent.mm is. A sent order is answered on the main thread with ERR_USER_CANCEL (not
 * paid); only a test may choose the next answer through {@link #setNextPayResult(int)}.
 */
public class WXAPIFactory {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static Integer nextPayResult;

    /** A test's choice of the errCode the next sent order is answered with; used once. */
    public static synchronized void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    private static synchronized int takePayResult() {
        int result = nextPayResult == null ? PayResp.ERR_USER_CANCEL : nextPayResult;
        nextPayResult = null;
        return result;
    }

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String registeredAppId;
            private IWXAPIEventHandler handler;

            @Override
            public boolean registerApp(String id) {
                if (id == null || (appId != null && !appId.equals(id))) {
                    return false;
                }
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public void setEventHandler(IWXAPIEventHandler eventHandler) {
                handler = eventHandler;
            }

            @Override
            public boolean sendReq(final PayReq req) {
                if (registeredAppId == null || !isWXAppInstalled() || !req.checkArgs()
                        || !registeredAppId.equals(req.appId)) {
                    return false;
                }
                final int errCode = takePayResult();
                final IWXAPIEventHandler target = handler;
                // Nothing opens in WeChat here and no user acts. The handler held when the order
                // was sent is answered later on the main thread, and a handler set afterwards is
                // not.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (target != null) {
                            String text = errCode == PayResp.ERR_OK ? null
                                    : errCode == PayResp.ERR_USER_CANCEL ? "用户取消" : "支付失败";
                            target.onResp(new PayResp(errCode, text, req.prepayId));
                        }
                    }
                });
                return true;
            }
        };
    }
}
