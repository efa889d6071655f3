// Stand-in for the Umeng share SDK: anything UMSocialService.setShareMedia takes (an image or a platform's share content).
package com.umeng.socialize.media;

public interface UMediaObject {
}
