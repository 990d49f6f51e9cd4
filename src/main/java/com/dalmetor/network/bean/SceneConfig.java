package com.dalmetor.network.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The scene config parsed by Gson from remote config: the strategies to try (sorted by their
 * sort value), the minimum interval between two shows in seconds and the daily show limit.
 */
public class SceneConfig implements Serializable {
    private List<AdStrategy> config;
    private long interval;
    private int limit;

    public List<AdStrategy> getConfig() {
        return config;
    }

    public long getInterval() {
        return interval;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public String toString() {
        return "SceneConfig{" + "config=" + (config == null ? 0 : config.size())
                + ", interval=" + interval + ", limit=" + limit + '}';
    }
}
