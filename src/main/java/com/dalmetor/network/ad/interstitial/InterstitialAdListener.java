/*
 * Callbacks an InterstitialAd sends on load, failure, close, display and click.
 */
package com.dalmetor.network.ad.interstitial;

import com.dalmetor.network.ad.AdError;

public interface InterstitialAdListener {
	void onLoaded();

	void onFailed(AdError error);

	void onClosed();

	void onShown();

	void onClicked();
}
