// Stand-in for the Umeng share SDK (a share service): keeps the content set, and openShare shows a plain list of the configured platforms with what each would post; a pick is handed to the registered listeners; no network.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A platform posts its own share content (setShareMedia with a BaseShareContent) where set, else
 * the general text and image, with the title and target URL of its handler.
 */
public class UMSocialService {
    private String shareContent;
    private UMImage shareImage;
    private final Map<SHARE_MEDIA, BaseShareContent> platformContents = new HashMap<SHARE_MEDIA, BaseShareContent>();
    private final Set<SocializeListeners.SnsPostListener> postListeners = new LinkedHashSet<SocializeListeners.SnsPostListener>();

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(UMediaObject media) {
        if (media instanceof BaseShareContent) {
            BaseShareContent content = (BaseShareContent) media;
            platformContents.put(content.getTargetPlatform(), content);
        } else if (media instanceof UMImage) {
            shareImage = (UMImage) media;
        }
    }

    /** A listener registered twice is told once. */
    public void registerListener(SocializeListeners.SnsPostListener listener) {
        postListeners.add(listener);
    }

    /**
     * The panel: dialog title is the share title, one row per platform in the configured order
     * (name, text, target URL, image URL). Nothing is posted: a pick closes the panel and reports
     * onStart, then onComplete(platform, 200, entity) to the registered listeners.
     */
    public void openShare(Activity activity, boolean forceShowLogin) {
        final List<SHARE_MEDIA> platforms = getConfig().getPlatformOrder();
        String dialogTitle = null;
        String[] rows = new String[platforms.size()];
        for (int i = 0; i < rows.length; i++) {
            SHARE_MEDIA platform = platforms.get(i);
            BaseShareContent content = platformContents.get(platform);
            UMSsoHandler handler = getConfig().getHandler(platform);
            String title = content != null && content.getTitle() != null ? content.getTitle()
                    : handler != null ? handler.getTitle() : null;
            String text = content != null && content.getShareContent() != null ? content.getShareContent() : shareContent;
            String url = content != null && content.getTargetUrl() != null ? content.getTargetUrl()
                    : handler != null ? handler.getTargetUrl() : null;
            UMImage image = content != null && content.getShareImage() != null ? content.getShareImage() : shareImage;
            if (dialogTitle == null) {
                dialogTitle = title;
            }
            StringBuilder row = new StringBuilder(platform.name());
            for (String part : new String[] {text, url, image != null ? image.toUrl() : null}) {
                if (part != null) {
                    row.append('\n').append(part);
                }
            }
            rows[i] = row.toString();
        }
        new AlertDialog.Builder(activity)
                .setTitle(dialogTitle)
                .setItems(rows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (SocializeListeners.SnsPostListener listener : postListeners) {
                            listener.onStart();
                            listener.onComplete(platforms.get(which), 200, new SocializeEntity());
                        }
                    }
                })
                .show();
    }
}
