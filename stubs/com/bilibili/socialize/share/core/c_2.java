package com.bilibili.socialize.share.core;

import android.content.Context;

/**
 * Stand-in for the share SDK's configuration (see README): the default image and the Weibo
 * redirect address and scope, built through a_2.
 */
public class c_2 {
    public final Context context;
    public final int defaultImage;
    public final String redirectUrl;
    public final String scope;

    c_2(a_2 builder) {
        context = builder.context;
        defaultImage = builder.defaultImage;
        redirectUrl = builder.redirectUrl;
        scope = builder.scope;
    }

    public static class a_2 {
        private final Context context;
        private int defaultImage;
        private String redirectUrl;
        private String scope;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(int defaultImage) {
            this.defaultImage = defaultImage;
            return this;
        }

        public a_2 a(String redirectUrl, String scope) {
            this.redirectUrl = redirectUrl;
            this.scope = scope;
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
