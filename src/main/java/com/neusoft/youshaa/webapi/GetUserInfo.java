package com.neusoft.youshaa.webapi;

import java.io.Serializable;

/**
 * 用户信息 (the user record that the login calls return and the app stores)
 */
public class GetUserInfo {

    public static class UserInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String nickname;
        public String name;
        public String mobile;
        public String face;
        public String unreadmsg;
        public String carno;
        public String birthday;
        public String msgstatus;
        /** 0 female, 1 male */
        public int sex;
        public boolean haspassword;
        public boolean haspayword;
    }
}
