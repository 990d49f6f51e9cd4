/*
 * Holds the options for one ad request: a position, an action, an Android context and an optional
 * view container. They are filled in through the nested Builder and read by the ad controllers
 * through getters. The constructor copies each builder field once, so later changes to the builder
 * do not reach a config that is already built.
 */
package com.dalmetor.network.ad2;

import android.content.Context;
import android.view.ViewGroup;

public class AdConfig {
    /**
     * 展示的广告位
     */
    private String position;
    /**
     * 广告的展示类型
     */
    private String action;
    private Context context;
    /**
     * 容器
     */
    private ViewGroup container;
    private String tag;
    private String label;
    private int retryCount;

    public AdConfig(Builder builder) {
        this.position = builder.position;
        this.action = builder.action;
        this.context = builder.context;
        this.tag = builder.tag;
        this.label = builder.label;
        this.retryCount = builder.retryCount;
        this.container = builder.container;
    }

    public Context getContext() {
        return context;
    }

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }

    public String getPosition() {
        return position;
    }

    public String getAction() {
        return action;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public static final class Builder {
        private String position;
        /**
         * Starts as "normal" and no builder setter changes it, so every built config carries this
         * action into StrategyChecker and into the display records.
         */
        private String action = "normal";
        private Context context;
        private ViewGroup container;
        private String tag;
        private String label;
        private int retryCount=0;

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder setPosition(String val) {
            position = val;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Each call makes a new AdConfig from the builder's current values. Fields that were never
         * set stay null, except action and retryCount.
         */
        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
