// Stand-in for the Umeng share SDK: the shared entity handed to SnsPostListener.onComplete (no fields are read).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
