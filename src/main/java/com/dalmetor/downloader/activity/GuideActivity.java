/*
 * Runs a five-page onboarding walkthrough: each page is an image in a ViewPager, with a caption, a
 * row of dot indicators and a button below it. Every page change, whether swiped or triggered by
 * the button, goes through onPageSelected. That method swaps the highlighted dot, the caption and
 * the button label, then records currentIndex. The button advances one page; on the last page it
 * stores the download_method preference as true and closes. The close icon closes the screen
 * without storing it.
 */
package com.dalmetor.downloader.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmetor.downloader.adapter.GuidePagerAdapter;
import com.dalmetor.downloaderplay.R;
import com.dalmetor.network.util.PreferenceCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GuideActivity extends BaseSettingActivity {
    private ViewPager pager;
    private GuidePagerAdapter pagerAdapter;

    private TextView guideText, nextPageView;
    private ImageView closeView;
    private LinearLayout indexLayout;

    private List<View> pageViews;
    private List<ImageView> indicatorViews;
    /**
     * These five ids set how many indicator dots are built. initViews loops a fixed 5 times, so
     * the text lists must keep five entries each.
     */
    private List<Integer> imageResIds = Arrays.asList(
            R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3, R.mipmap.guide4, R.mipmap.guide5);
    /**
     * guideTexts, checkedStates and buttonTexts are filled by page index in initViews, one entry
     * per page. checkedStates is true only for page 0.
     */
    private List<String> guideTexts = new ArrayList<>();
    private List<Boolean> checkedStates = new ArrayList<>();
    private List<String> buttonTexts = new ArrayList<>();

    /**
     * Index of the page whose dot is white, so onPageSelected knows which dot to turn back to
     * yellow.
     */
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
    }

    private void initViews() {
        List<String> texts = Arrays.asList(
                getString(R.string.guide_txt1),
                getString(R.string.guide_txt2),
                getString(R.string.guide_txt3),
                getString(R.string.guide_txt4),
                getString(R.string.guide_txt5));
        // Only the fifth page gets the finish label; pages 0 to 3 all show the next-page label.
        List<String> buttons = Arrays.asList(
                getString(R.string.guide_Next_page),
                getString(R.string.guide_Next_page),
                getString(R.string.guide_Next_page),
                getString(R.string.guide_Next_page),
                getString(R.string.guide_Got_it));

        guideText = findViewById(R.id.guide_txt_tv);
        nextPageView = findViewById(R.id.guide_nextPage_tv);
        closeView = findViewById(R.id.guide_close_img);
        indexLayout = findViewById(R.id.index_layout);

        pageViews = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            guideTexts.add(texts.get(i));
            buttonTexts.add(buttons.get(i));
            if (i == 0) {
                checkedStates.add(true);
            } else {
                checkedStates.add(false);
            }
            // Inflated without a parent; GuidePagerAdapter attaches each view to the pager when
            // the pager asks for that page.
            View view = LayoutInflater.from(this).inflate(R.layout.viewpager_item, null);
            ImageView imageView = view.findViewById(R.id.viewPager_item_img);
            imageView.setImageResource(imageResIds.get(i));
            pageViews.add(view);
        }

        // The dots must exist before the page listener is added, because onPageSelected indexes
        // indicatorViews by position.
        initIndicators();
        guideText.setText(guideTexts.get(0));
        pager = findViewById(R.id.viewPager);
        pagerAdapter = new GuidePagerAdapter(pageViews);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                pager.setCurrentItem(position);
                // The new page's dot turns white, then the dot at the old currentIndex turns
                // yellow, and only after that is currentIndex moved to the new page.
                indicatorViews.get(position).setImageResource(R.drawable.cycle_white_btn);
                indicatorViews.get(currentIndex).setImageResource(R.drawable.cycle_yellow_btn);
                guideText.setText(guideTexts.get(position));
                nextPageView.setText(buttonTexts.get(position));
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuideActivity.this.finish();
            }
        });

        nextPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 4 is the last of the five pages. For example, a tap on page 2 moves the
                // pager to page 3, which fires onPageSelected and updates the caption and label.
                if (pager.getCurrentItem() == 4) {
                    PreferenceCache.getInstance().putBoolean("download_method", true);
                    GuideActivity.this.finish();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });

    }

    private void initIndicators() {
        indicatorViews = new ArrayList<>();
        currentIndex = 0;
        // Dot 0 starts white and the rest start yellow. Each dot is dp8 square, and every dot
        // after the first gets a dp10 left margin.
        for (int i = 0; i < imageResIds.size(); i++) {
            ImageView imageView = new ImageView(this);
            if (currentIndex == i) {
                imageView.setImageResource(R.drawable.cycle_white_btn);
            } else {
                imageView.setImageResource(R.drawable.cycle_yellow_btn);
            }
            indicatorViews.add(imageView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.dp8),
                    getResources().getDimensionPixelOffset(R.dimen.dp8));
            if (i != 0) params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dp10);
            indexLayout.addView(imageView, params);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getPageName() {
        return "GuideActivity";
    }
}
