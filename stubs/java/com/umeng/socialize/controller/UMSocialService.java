// Stand-in for the Umeng share SDK (a share service): keeps the content set, and openShare shows a plain list of the configured platforms with what each would post; no network.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A platform posts its own share content (setShareMedia with a BaseShareContent) where set, else
 * the general text and image, with the title and target URL of its handler.
 */
public class UMSocialService {
    private String shareContent;
    private UMImage shareImage;
    private final Map<SHARE_MEDIA, BaseShareContent> platformContents = new HashMap<SHARE_MEDIA, BaseShareContent>();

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

    /**
     * The panel: dialog title is the share title, one row per platform in the configured order
     * (name, text, target URL, image URL). Nothing is posted: no share listener is registered, so
     * a pick only closes the panel.
     */
    public void openShare(Activity activity, boolean forceShowLogin) {
        List<SHARE_MEDIA> platforms = getConfig().getPlatformOrder();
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
                .setItems(rows, null)
                .show();
    }
}
