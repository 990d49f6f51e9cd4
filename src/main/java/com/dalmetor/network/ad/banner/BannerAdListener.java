/*
 * Callbacks a BannerAd sends on load, view delivery, failure, click and display.
 */
package com.dalmetor.network.ad.banner;

import android.view.View;

import com.dalmetor.network.ad.AdError;

public interface BannerAdListener {
	void onLoaded();

	void onViewReady(View view);

	void onFailed(AdError error);

	void onClicked();

	void onShown();
}
