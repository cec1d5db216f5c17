package com.bilibili.socialize.share.core;

import android.content.Context;

/**
 * Stand-in for the share SDK's configuration (see README): the default image and the Weibo
 * redirect address and scope, built through its Builder.
 */
public class ShareConfig {
    public final Context context;
    public final int defaultImage;
    public final String redirectUrl;
    public final String scope;

    ShareConfig(Builder builder) {
        context = builder.context;
        defaultImage = builder.defaultImage;
        redirectUrl = builder.redirectUrl;
        scope = builder.scope;
    }

    public static class Builder {
        private final Context context;
        private int defaultImage;
        private String redirectUrl;
        private String scope;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder defaultImage(int defaultImage) {
            this.defaultImage = defaultImage;
            return this;
        }

        public Builder weiboAuth(String redirectUrl, String scope) {
            this.redirectUrl = redirectUrl;
            this.scope = scope;
            return this;
        }

        public ShareConfig build() {
            return new ShareConfig(this);
        }
    }
}
