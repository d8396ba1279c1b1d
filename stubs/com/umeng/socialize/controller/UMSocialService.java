package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng social share's service. postShare shares the content set last to a platform
 * whose handler was added: the share is kept in {@link #getShareRecords()} and the listener hears
 * onStart, then onComplete with 200, on the main thread. A platform never added, or no content,
 * answers onComplete with 40000 and nothing is recorded.
 */
public class UMSocialService {

    public static final int SUCCESS = 200;
    public static final int NOT_SHARED = 40000;

    private static final List<SocializeEntity> RECORDS = new ArrayList<SocializeEntity>();
    private final SocializeConfig config = new SocializeConfig();
    private BaseShareContent shareMedia;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent content) {
        shareMedia = content;
    }

    /**
     * Unlike Umeng, which hands the share to the platform's app or share page, this stub never
     * leaves the app: it records the share and reports the result on the main thread.
     */
    public void postShare(final Context context, final SHARE_MEDIA platform,
            final SocializeListeners.SnsPostListener listener) {
        final BaseShareContent content = shareMedia;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                SocializeEntity entity = null;
                int code = NOT_SHARED;
                if (content != null && SocializeConfig.hasPlatform(platform)) {
                    entity = new SocializeEntity(platform, content.getTitle(), content.getShareContent(),
                            content.getTargetUrl(), content.getShareImage() == null ? null : content.getShareImage().getUrl());
                    synchronized (RECORDS) {
                        RECORDS.add(entity);
                    }
                    code = SUCCESS;
                }
                if (config.isShowToast()) {
                    Toast.makeText(context, code == SUCCESS ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
                }
                listener.onComplete(platform, code, entity);
            }
        });
    }

    /** Every share posted so far, oldest first. */
    public static List<SocializeEntity> getShareRecords() {
        synchronized (RECORDS) {
            return new ArrayList<SocializeEntity>(RECORDS);
        }
    }
}
