/*
 * Resolves the JSON ad configuration for each scene key through three layers: an in-memory map of
 * parsed configs, a string copy in PreferenceCache, and the ConfigProvider set by AdManager.init.
 * A parsed config has its strategies sorted by sort and is kept in memory for later calls with the
 * same key. preloadInterstitial refreshes only the stored string for the splash interstitial
 * scene, not the memory map.
 */
package com.dalmetor.network.cache;

import android.text.TextUtils;

import com.dalmetor.network.AdManager;
import com.dalmetor.network.bean.AdStrategy;
import com.dalmetor.network.bean.SceneConfig;
import com.dalmetor.network.key.KeyBuilder;
import com.dalmetor.network.util.JsonUtils;
import com.dalmetor.network.util.PreferenceCache;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdConfigManager {

    private static volatile AdConfigManager instance;

    private AdConfigManager() {
    }

    private Map<String, SceneConfig> configs = new ConcurrentHashMap<>();

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    private ConfigProvider provider;


    public SceneConfig getSceneConfig(String placementId) {
        // A key stays in the memory map for the life of the process, so later provider answers or
        // stored strings are never seen for it.
        if (configs.containsKey(placementId)) {
            return configs.get(placementId);
        }

        String json = PreferenceCache.getInstance().getString(placementId);
        // The provider is asked when ads are enabled or nothing is stored. For example, with ads
        // disabled and a stored string, the stored string is parsed and the provider is not
        // called.
        if (provider != null && (AdManager.isEnabled() || TextUtils.isEmpty(json))) {
            //广告开启或缓存为空时，从provider重新获取一次
            json = provider.getConfig(placementId);
            if (!TextUtils.isEmpty(json)) {
                PreferenceCache.getInstance().putString(placementId, json);
            } else {
                // An empty answer deletes the stored string, so the result is null and the next
                // call asks the provider again.
                PreferenceCache.getInstance().remove(placementId);
            }
        }
        SceneConfig config = parseConfig(json);
        // Null results are not kept in memory, so an unparsable or empty config is retried on the
        // next call.
        if (config != null) {
            sortStrategies(config);
            configs.put(placementId, config);
        }
        return config;
    }

    /**
     * Returns null for null or empty input, and also when JSON parsing throws.
     */
    private SceneConfig parseConfig(String data) {
        SceneConfig bean = null;
        try {
            if (data == null || data.isEmpty()) {
                return null;
            }
            bean = JsonUtils.fromJson(data, SceneConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 按sort从小到大排序
     */
    private void sortStrategies(SceneConfig config) {
        if (config.getConfig() == null || config.getConfig().size() == 0) {
            return;
        }
        // The list is sorted in place, and Collections.sort is stable. Sorts 3, 1, 1 become 1, 1,
        // 3, with the two 1s kept in their JSON order.
        Collections.sort(config.getConfig(), new Comparator<AdStrategy>() {
            @Override
            public int compare(AdStrategy bean1, AdStrategy bean2) {
                int result = 0;
                if (bean1.getSort() > bean2.getSort()) {
                    result = 1;
                } else if (bean1.getSort() == bean2.getSort()) {
                    result = 0;
                } else {
                    result = -1;
                }
                return result;
            }
        });
    }

    public void preloadInterstitial() {
        if (provider == null) {
            return;
        }
        try {
            /**
             * 预加载splash页插屏广告配置
             */
            String scene = KeyBuilder.buildKey("splash", "interstitial");
            String config = provider.getConfig(scene);
            //请求结果缓存起来
            if (!TextUtils.isEmpty(config)) {
                PreferenceCache.getInstance().putString(scene, config);
            } else {
                PreferenceCache.getInstance().remove(scene);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProvider(ConfigProvider provider) {
        this.provider = provider;
    }

    public interface ConfigProvider {
        String getConfig(String scene);
    }

}
