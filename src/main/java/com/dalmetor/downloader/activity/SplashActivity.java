/*
 * Shows the launch screen and then sends the user to HomeActivity. On the first launch it switches
 * to a view with the rules text and a privacy-policy link, ignores back, and opens home from the
 * start button, which records that the first launch is done. On later launches it requests a
 * splash ad and starts a three-second countdown that opens home when it ends. If an ad is shown
 * first, the countdown stops and closing the ad opens home instead. Separately, push extras in the
 * launching intent can open a URL, a market page or a named activity.
 */
package com.dalmetor.downloader.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dalmetor.downloader.firebase.AnalyticsLogger;
import com.dalmetor.downloader.firebase.RemoteConfigHelper;
import com.dalmetor.downloader.util.AppHelper;
import com.dalmetor.downloaderplay.R;
import com.dalmetor.network.util.Logger;
import com.dalmetor.network.util.PreferenceCache;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = "SplashActivity";
    private ViewSwitcher splashSwitcher;
    private TextView rulesView;
    private TextView versionView;
    private TextView counterView;
    private Button startButton;
    /**
     * True until the start button is pressed; it is then stored as false under is_first_launch, so
     * later launches take the countdown path.
     */
    private boolean isFirstLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initViews();
        handleLaunchExtras();
    }

    private void initViews() {
        isFirstLaunch = PreferenceCache.getInstance().getBoolean("is_first_launch", true);

        splashSwitcher = findViewById(R.id.viewSwitcherSplash);
        rulesView = findViewById(R.id.tvRules);
        versionView = findViewById(R.id.tvVersion);
        counterView = findViewById(R.id.tvCounter);
        startButton = findViewById(R.id.btnStart);
        startButton.setOnClickListener(this);

        if (isFirstLaunch) {
            // Moves the switcher on to its next child to show the first-launch content.
            splashSwitcher.showNext();
            showRulesText();
        } else {
            loadAd("splash");
            versionView.setText(AppHelper.getVersionName(this, getPackageName()));
            startCountdown();
        }
    }

    /**
     * Countdown timing: one tick every intervalMillis, countdownSeconds ticks in all, with
     * remainingMillis starting at 1000 × 3 = 3000.
     */
    private long intervalMillis = 1000L;
    private int countdownSeconds = 3;
    private long remainingMillis = intervalMillis * countdownSeconds;

    private Disposable countdownSubscription;

    /**
     * Shows "3s" at once, and each tick on the main thread then subtracts one interval: 3000 →
     * 2000 → 1000 → 0, shown as 2s, 1s, 0s. take ends the stream after three ticks, and completion
     * opens home; an error opens home as well.
     */
    private void startCountdown() {
        counterView.setText(remainingMillis / intervalMillis + "s");
        Observable.interval(intervalMillis, TimeUnit.MILLISECONDS)
                .take(countdownSeconds)
                .observeOn(AndroidSchedulers.mainThread())
                .hide().subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                countdownSubscription = disposable;
            }

            @Override
            public void onNext(Long value) {
                onTick(value);
            }

            public void onTick(Long tick) {
                // Stops updating once the subscription is disposed, as onAdShown does.
                if (countdownSubscription == null || countdownSubscription.isDisposed()) {
                    return;
                }
                remainingMillis -= intervalMillis;
                counterView.setText(remainingMillis / intervalMillis + "s");
                Logger.error("remain close:" + remainingMillis);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                goToHome();
            }

            @Override
            public void onComplete() {
                Logger.error("onComplete :");
                goToHome();
            }
        });
    }

    private void showRulesText() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        String part1 = getString(R.string.rule_part_1);
        String part2 = getString(R.string.rule_part_2);

        spannableStringBuilder.append(part1);
        spannableStringBuilder.append(part2);

        // The span runs from the end of part1 to the end of part2, so only the part2 text is
        // clickable.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String targetUrl = RemoteConfigHelper.getString("privacy_policy_url");
                // The remotely configured URL is trimmed before it is opened.
                targetUrl = targetUrl.trim();
                AppHelper.openUrl(SplashActivity.this, targetUrl);
                AnalyticsLogger.logEvent("splash_policy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.colorPrimary));
                ds.setUnderlineText(true);
            }
        }, part1.length(), part1.length() + part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rulesView.setText(spannableStringBuilder);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        rulesView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStart:
                isFirstLaunch = false;
                PreferenceCache.getInstance().putBoolean("is_first_launch", isFirstLaunch);
                AnalyticsLogger.logEvent("splash_start");
                goToHome();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // On the first launch back does nothing, so home is reached only through the start button.
        if (isFirstLaunch) {
            return;
        }
        goToHome();
    }

    /**
     * finish takes the splash off the back stack so that back from home does not return to it.
     */
    private void goToHome() {
        HomeActivity.start(this);
        finish();
    }

    @Override
    protected void onAdShown() {
        super.onAdShown();
        // Stops the countdown so it cannot open home while the ad is on screen; onAdClosed does
        // that instead.
        if (countdownSubscription != null) {
            countdownSubscription.dispose();
        }

    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        goToHome();
    }

    @Override
    protected void onAdLoaded() {
        super.onAdLoaded();
        // Does not show when the activity is finishing, or destroyed on API 17 and later, where
        // isDestroyed exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (isFinishing() || isDestroyed())) {
            return;
        }

        ActivityStatsHelper.show();
    }

    @Override
    public String getPageName() {
        return "SplashPage";
    }

    @Override
    protected void onDestroy() {
        if (countdownSubscription != null && !countdownSubscription.isDisposed()) {
            countdownSubscription.dispose();
        }

        super.onDestroy();
    }

    /**
     * Logs every extra of the launching intent, then acts on the push action and argument.
     * type_browser opens the argument as a URL and type_market opens it in the market. Any other
     * non-empty action treats a non-empty argument as an activity class name and starts that
     * activity with only the two push extras. Any exception, such as an unknown class name, is
     * printed and the splash carries on.
     */
    private void handleLaunchExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            return;
        }
        try {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                Logger.info(logTag, "Key: " + key + " Value: " + value);
            }

            String action = bundle.getString("fcm_push_action");
            String arg = bundle.getString("fcm_push_arg");

            Logger.info(logTag, "fcmPushAction：" + action);
            Logger.info(logTag, "fcmpPushArg：" + arg);

            // With no action nothing more happens, even if an argument is present.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (TextUtils.equals("type_browser", action)) {
                AppHelper.openUrl(SplashActivity.this, arg);
                return;
            }

            if (TextUtils.equals("type_market", action)) {
                AppHelper.openMarket(SplashActivity.this, arg);
                return;
            }

            if (TextUtils.isEmpty(arg)) {
                return;
            }

            // The push argument names the activity class to open; only the push keys go with it,
            // not the rest of the sender's extras.
            Intent newIntent = new Intent(this, Class.forName(arg));
            newIntent.putExtra("fcm_push_action", action).putExtra("fcm_push_arg", arg);
            startActivity(newIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
