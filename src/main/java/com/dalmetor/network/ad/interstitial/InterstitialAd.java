/*
 * Base for full-screen ads. Subclasses call super.load, which gives each load a new random id and
 * a timestamp; AdCache uses the id as its key and the timestamp for expiry. The subclasses shown
 * here display the ad only once isReady is true.
 */
package com.dalmetor.network.ad.interstitial;

import com.dalmetor.network.ad2.AdConfig;

import java.util.UUID;

public abstract class InterstitialAd {

	protected String placement;
	protected AdConfig config;
	protected InterstitialAdListener listener;

	private String id;
	private long loadedAt;

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void setPlacement(String placement) {
		this.placement = placement;
	}

	public void setConfig(AdConfig config) {
		this.config = config;
	}

	public abstract void show();

	public abstract void destroy();

	public abstract boolean isReady();

	public void load() {
		this.id = UUID.randomUUID().toString();
		this.loadedAt = System.currentTimeMillis();
	}

	public String getId() {
		return id;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() - loadedAt > 25 * 60 * 1000;
	}
}
