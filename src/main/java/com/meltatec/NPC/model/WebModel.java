/*
 * Gson target for bridge messages. func names the native action, callback names the JavaScript
 * function to answer, and params carries every possible argument in one flat class. String fields
 * start empty and keep that value when the JSON omits them. titleRGB, bgRGB, the boxed colour
 * channels and countTitle stay null. Both classes are Serializable, so a WebModel can be put into
 * an Intent or a Bundle.
 */
package com.meltatec.NPC.model;

import java.io.Serializable;

/**
 * H5 通过 postMessage 传来的调用：方法名、回调名与参数
 */
public class WebModel implements Serializable {
    /** 最近一次调用的 params 原文(JSON) */
    public static String paramsString = "";

    public String func = "";
    public String callback = "";
    public Params params;

    public static class Params implements Serializable {
        public String url = "";
        public String title = "";
        public String desc = "";
        public String icon = "";
        public String path = "";
        public String userName = "";
        public String username = "";
        public String password = "";
        public String packageName = "";
        public String type = "";
        public String show = "";
        public String mode = "";
        public String key = "";
        public String value = "";
        public String text = "";
        public String gender = "";
        public String className = "";
        public String refreshIdentifier = "";
        public String titleRGB;
        public String bgRGB;
        /**
         * Boxed, so a missing colour channel stays null instead of reading as 0.
         */
        public Integer rValue;
        public Integer gValue;
        public Integer bValue;
        /**
         * Primitive ints become 0 when the key is absent.
         */
        public int navBarHidden;
        public int needExitBtn;
        public int num;
        /**
         * badgeNum defaults to "0" and imgCount to "1" when the message leaves them out.
         */
        public String badgeNum = "0";
        public String imageBtn = "";
        public String titles = "";
        public String images = "";
        public String webString1 = "";
        public String homeName = "";
        public String messageName = "";
        public String myName = "";
        public String homeURL = "";
        public String messageURL = "";
        public String myURL = "";
        public String callNowViewJS = "";
        public String callLastViewJS = "";
        public String taskTheme = "";
        public String taskRemark = "";
        public String taskPlace = "";
        public String imgCount = "1";
        public String uploadImgUrl = "";
        public String orgId = "";
        public String memberId = "";
        public String appCode = "";
        public String countTitle;
        public int countTime;
        public String completeValue = "";
        public String businessId = "";
    }
}
