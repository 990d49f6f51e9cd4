/*
 * Keeps loaded interstitial and banner ads in static maps keyed by their load id, so one caller
 * can store an ad and another can take it later. Each ad is taken at most once: polling removes
 * every entry it passes and skips those older than 25 minutes.
 */
package com.dalmetor.network.cache;

import com.dalmetor.network.ad.banner.BannerAd;
import com.dalmetor.network.ad.interstitial.InterstitialAd;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdCache {
	private static Map<String, Object> extras = new ConcurrentHashMap<>();

	private static Map<String, InterstitialAd> interstitials = new ConcurrentHashMap<>();
	private static Map<String, BannerAd> banners = new ConcurrentHashMap<>();

	/**
	 * Ignores null, an id already stored and an expired ad. The ad must have been loaded first,
	 * since ConcurrentHashMap rejects a null key.
	 */
	public static void cacheInterstitial(InterstitialAd ad) {
		if (ad == null)
			return;
		String key = ad.getId();
		if (interstitials.containsKey(key)) {
			return;
		}
		if (ad.isExpired())
			return;
		interstitials.put(key, ad);
	}

	public static void cacheBanner(BannerAd ad) {
		if (ad == null)
			return;
		String key = ad.getId();
		if (banners.containsKey(key)) {
			return;
		}
		if (ad.isExpired())
			return;
		banners.put(key, ad);
	}

	public static InterstitialAd pollInterstitial() {
		if (interstitials == null || interstitials.size() == 0)
			return null;
		Iterator<Map.Entry<String, InterstitialAd>> iterator = interstitials.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, InterstitialAd> entry = iterator.next();
			InterstitialAd ad = entry.getValue();
			// Entries are removed even when expired, so stale ads are dropped as the scan passes
			// them. The scan follows the map's hash order, not insertion order.
			iterator.remove();
			if (!ad.isExpired())
				return ad;
		}
		return null;
	}

	public static BannerAd pollBanner() {
		if (banners == null || banners.size() == 0)
			return null;
		Iterator<Map.Entry<String, BannerAd>> iterator = banners.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, BannerAd> entry = iterator.next();
			BannerAd ad = entry.getValue();
			iterator.remove();
			if (!ad.isExpired())
				return ad;
		}
		return null;
	}

}
