/*
 * Base for banner ads from any network. Subclasses call super.load to stamp a fresh id and load
 * time, start the network request, and pass the finished view to showView. The strategy, config
 * and listener must be set before load, because subclasses and showView read them.
 */
package com.dalmetor.network.ad.banner;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.dalmetor.network.ad.AdError;
import com.dalmetor.network.ad2.AdConfig;
import com.dalmetor.network.bean.AdStrategy;

import java.util.UUID;

public abstract class BannerAd {
	protected BannerAdListener listener;
	protected AdStrategy strategy;
	protected AdConfig config;
	private View view;

	private String id;
	private long loadedAt;

	public void setStrategy(AdStrategy strategy) {
		this.strategy = strategy;
	}

	public AdStrategy getStrategy() {
		return strategy;
	}

	public void setConfig(AdConfig config) {
		this.config = config;
	}

	public void setListener(BannerAdListener listener) {
		this.listener = listener;
	}

	public View getView() {
		return view;
	}

	protected void showView(View view) {
		try {
			if (view == null) {
				listener.onFailed(new AdError("adview is empty"));
				return;
			}
			// A View can have only one parent, so every child of the old parent is cleared before
			// this view is added to the container.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeAllViews();
			}
			this.view = view;
			// With no container, the caller gets the view through onViewReady and no onShown is
			// sent.
			if (config.getContainer() == null) {
				listener.onViewReady(view);
				return;
			}
			config.getContainer().removeAllViews();
			config.getContainer().setBackgroundColor(Color.parseColor("#f0f0f0"));
			config.getContainer().addView(this.view);
			this.listener.onShown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void destroy();

	public void load() {
		this.id = UUID.randomUUID().toString();
		this.loadedAt = System.currentTimeMillis();
	}

	public String getId() {
		return id;
	}

	/**
	 * 25 * 60 * 1000 is 1,500,000 ms, so an ad counts as expired 25 minutes after its last load.
	 */
	public boolean isExpired() {
		return System.currentTimeMillis() - loadedAt > 25 * 60 * 1000;
	}

}
