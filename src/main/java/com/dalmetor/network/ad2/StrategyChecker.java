/*
 * Decides whether a placement may show now, returning a CheckResult with code 0 on success or 101,
 * 102 or 103 on rejection. Checks run in order and stop at the first failure: missing scene
 * config, a zero limit, too short a gap since the last recorded show, then today's show count
 * against the limit.
 */
package com.dalmetor.network.ad2;

import android.text.TextUtils;

import com.dalmetor.network.bean.CheckResult;
import com.dalmetor.network.bean.SceneConfig;
import com.dalmetor.network.db.DisplayRecordHelper;
import com.dalmetor.network.util.Logger;

/**
 * 描述：展示策略的控制
 */
public class StrategyChecker {

    /**
     * 检查是否符合展示的条件
     *
     * @param config 配置
     * @param placement 推层位id
     */
    public static CheckResult check(SceneConfig config, String placement, String action) {

        // Code 101 covers a null config and an empty config collection alike; the message uses
        // placement because config may be null.
        CheckResult result = new CheckResult();
        if (config == null || config.getConfig() == null || config.getConfig().size() == 0) {
            String msg = placement + " stragety is empty";
            result.setCode(101);
            result.setMsg(msg);
            return result;
        }

        // 配置为0，直接返回
        if (config.getLimit() == 0) {
            // Checked before any record lookup, and it reuses code 103, the same code as a reached
            // daily count.
            String msg = config + " stragety limit is 0";
            result.setCode(103);
            result.setMsg(msg);
            return result;
        }
        // Only "normal" looks up the last show by placement and action; other actions share one
        // lookup that ignores placement.
        long lastDisplay;
        if(TextUtils.equals(action, "normal")) {
            lastDisplay = DisplayRecordHelper.getLastShowTime(placement, action);
        } else {
            lastDisplay = DisplayRecordHelper.getLastShowTimeExcludingNormal();
        }
        // Seconds since the epoch; the interval is compared against this difference, so it is read
        // in the same unit.
        long current = System.currentTimeMillis() / 1000;

        // abs keeps the gap non-negative. Example: interval 60, last show 1000, now 1030 gives 30
        // < 60, so code 102.
        long showDiff = Math.abs(current - lastDisplay);
        Logger.info(placement + " lastdisplay :"
                + lastDisplay + " ;current is:"
                + current + " showDiff " + showDiff
                + " interval is " + config.getInterval());

        // 控制是否符合展示间隔
        if (config.getInterval() > showDiff) {
            String msg = placement + " interval short lastdisplay "
                    + lastDisplay + " ;current is:"
                    + current + " interval is "
                    + config.getInterval();

            result.setCode(102);
            result.setMsg(msg);
            return result;
        }

        // 控制展示次数
        int displayCount = DisplayRecordHelper.countTodayShows(placement, action);
        Logger.info(placement + " displayed :" + displayCount + " limit is "
                + config.getLimit());
        // Reaching the limit rejects: with limit 3 and three shows recorded today, 3 >= 3 gives
        // 103.
        if (displayCount >= config.getLimit()) {
            String msg = placement + " displayed " + displayCount
                    + " limit is " + config.getLimit();

            result.setCode(103);
            result.setMsg(msg);
            return result;
        }

        // Code 0 only after all four checks pass.
        result.setCode(0);
        result.setMsg(placement + " success");
        return result;
    }
}
