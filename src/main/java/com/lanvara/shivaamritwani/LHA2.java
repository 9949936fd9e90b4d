/*
 * Shows a heading and an HTML-formatted text in a scroll view, and on creation loads an adaptive
 * banner and a native ad if a network connection is present. A Handler posts scrollRunnable every
 * 200 ms. onCreate and onResume start that loop, while onPause, onBackPressed and onDestroy remove
 * it, so it runs only while the screen is in the foreground. The scroll moves only while the
 * static MPA.mainPlaying flag is true, which this activity reads but never sets. The banner is
 * paused, resumed and destroyed alongside the loop, and the native ad is destroyed on exit.
 */
package com.lanvara.shivaamritwani;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class LHA2 extends Activity {

    private TextView lyricsHeading;
    private TextView lyricsBody;
    /**
     * Built once in onCreate and used for the banner; the native ad load builds its own request.
     */
    private AdRequest adRequest;

    private ScrollView scrollView;
    /**
     * Created in onCreate before the first startScrolling call, so the loop runs on the thread
     * that ran onCreate; every start and stop of the loop goes through it.
     */
    private Handler handler;
    /**
     * Position of the current line in lyricsBody, advanced once per tick and wrapped back to 0
     * after the last line.
     */
    private int lineIndex;

    /**
     * The native ad currently shown, kept so it can be destroyed when a newer one arrives or the
     * activity ends.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Holds the inflated native ad view; it is emptied before each new ad is added, so at most one
     * is shown.
     */
    private FrameLayout nativeAdContainer;
    private FrameLayout adContainer;

    /**
     * Null-checked in the lifecycle methods because onCreate catches any exception and may leave
     * it unset.
     */
    private AdView adView;

    /**
     * Converts the screen width from pixels to density-independent pixels for the adaptive banner.
     * For example, 1080 px at density 2.75 gives 392.7, which the int cast truncates to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Returns false when there is no connectivity service, no active network, or an active network
     * that is not connected. In that case onCreate skips both ads.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    private void loadBannerAd() {
        AdSize adSize = getAdSize();
        // The size has to be set on the AdView before loadAd, so this order must be kept.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Registers each asset view with the native ad view, then fills it from the ad. Null optional
     * assets are hidden. Body, call to action, price, store, stars and advertiser become INVISIBLE
     * and keep their space in the layout, while a missing icon becomes GONE and gives its space
     * up. Every id looked up here must exist in the ad_unified layout, because each registered
     * view is cast and dereferenced directly.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Binding the ad last ties it to the view only once every asset view is registered and
        // filled.
        adView.setNativeAd(nativeAd);

        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
    }

    /**
     * Requests one native ad with the native_ad_id unit. Each delivered ad replaces the previous
     * one. The new view is inflated without a parent and then becomes the container's only child.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(
                R.string.native_ad_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAdCb) {
                // The older ad is destroyed before the field is overwritten, since no reference to
                // it would remain afterwards.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = nativeAdCb;
                // Inflated with a null parent because it is attached to nativeAdContainer only
                // after being populated.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified, null);
                populateNativeAdView(nativeAdCb, adView);
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(adView);
            }
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Load failures are ignored
            }
        };
        builder.withAdListener(adListener);
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    // Scrolls the lyrics by one pixel every 200 ms while the player flag is set
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // With 40 lines the index goes 38, 39, then 40 exceeds the bound of 39 and wraps to 0.
            // Before layout getLineCount returns 0, so the bound is -1 and the index resets to 0
            // on every tick.
            lineIndex++;

            int lines = lyricsBody.getLineCount();
            if (lineIndex > lines - 1) {
                lineIndex = 0;
            }

            if (MPA.mainPlaying) {
                scrollView.smoothScrollBy(0, 1);
            }
            // Reposting on every tick keeps the loop alive until its callbacks are removed. While
            // MPA.mainPlaying is false it only polls the flag every 200 ms, and scrolling resumes
            // as soon as the flag turns true.
            handler.postDelayed(this, 200);
        }
    };

    /**
     * A pending post of the task is dropped first, so repeated calls keep a single loop running.
     */
    private void startScrolling() {
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, 200);
    }

    /**
     * Removes the scroll task and then every other pending callback and message on this handler,
     * so nothing posted through it fires after the screen is left.
     */
    private void stopScrolling() {

        handler.removeCallbacks(scrollRunnable);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity before the loop is stopped. onPause and onDestroy stop it
        // again, which has no further effect because removing absent callbacks does nothing.
        super.onBackPressed();
        stopScrolling();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any exception during setup is caught and printed, so the activity still opens. The steps
        // after the failing one are skipped, which can leave views, ads or the handler unset.
        try {
            super.onCreate(savedInstanceState);
            // Replaces the process-wide default handler, so an uncaught exception on any thread
            // now reports through this activity.
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

            setContentView(R.layout.alh);
            nativeAdContainer = findViewById(R.id.fl_adplaceholder);

            adRequest = new AdRequest.Builder().build();

            adContainer = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_unit_id));

            adContainer.removeAllViews();
            adContainer.addView(adView);

            // Ads are requested only here, so if the device has no connection at creation, neither
            // ad loads until the activity is created again.
            if (isNetworkAvailable()) {
                loadBannerAd();
                loadNativeAd();
            }

            scrollView = findViewById(R.id.h_scroll);
            lyricsHeading = findViewById(R.id.tvLyricsHh);
            lyricsBody = findViewById(R.id.tvLyricsHd);

            // The inner try keeps a failure while setting the text from skipping the scroll setup
            // below.
            try {
                lyricsHeading.setText(R.string.lyrics_hh2);

                String lyricsHtml = "\u0950 \u091c\u092f \u0936\u093f\u0935 \u0913\u0902\u0915\u093e\u0930\u093e,<br>\u092a\u094d\u0930\u092d\u0941 \u0939\u0930\u093f \u0936\u093f\u0935 \u0913\u0902\u0915\u093e\u0930\u093e\u0964<br>\u092c\u094d\u0930\u0939\u094d\u092e\u093e, \u0935\u093f\u0937\u094d\u0923\u0941, \u0938\u0926\u093e\u0936\u093f\u0935,<br>\u092c\u094d\u0930\u0939\u094d\u092e\u093e, \u0935\u093f\u0937\u094d\u0923\u0941, \u0938\u0926\u093e\u0936\u093f\u0935,<br>\u0905\u0930\u094d\u0926\u094d\u0927\u093e\u0902\u0917\u0940 \u0927\u093e\u0930\u093e\u0965<br><br>\u0950 \u091c\u092f \u0936\u093f\u0935 \u0913\u0902\u0915\u093e\u0930\u093e\u0965<br><br>\u0950 \u091c\u092f \u0936\u093f\u0935 \u0913\u0902\u0915\u093e\u0930\u093e,<br>\u092a\u094d\u0930\u092d\u0941 \u0939\u0930\u093f \u0936\u093f\u0935 \u0913\u0902\u0915\u093e\u0930\u093e\u0964<br>\u092c\u094d\u0930\u0939\u094d\u092e\u093e, \u0935\u093f\u0937\u094d\u0923\u0941, \u0938\u0926\u093e\u0936\u093f\u0935,<br>\u092c\u094d\u0930\u0939\u094d\u092e\u093e, \u0935\u093f\u0937\u094d\u0923\u0941, \u0938\u0926\u093e\u0936\u093f\u0935,<br>\u0905\u0930\u094d\u0926\u094d\u0927\u093e\u0902\u0917\u0940 \u0927\u093e\u0930\u093e\u0965<br><br>\u0950 \u091c\u092f \u0936\u093f\u0935 \u0913\u0902\u0915\u093e\u0930\u093e\u0965<br><br>\u090f\u0915\u093e\u0928\u0928 \u091a\u0924\u0941\u0930\u093e\u0928\u0928,<br>\u092a\u091e\u094d\u091a\u093e\u0928\u0928 \u0930\u093e\u091c\u0947\u0964<br>\u0938\u094d\u0935\u093e\u092e\u0940 \u092a\u091e\u094d\u091a\u093e\u0928\u0928 \u0930\u093e\u091c\u0947\u0964<br>\u0939\u0902\u0938\u093e\u0938\u0928 \u0917\u0930\u0942\u095c\u093e\u0938\u0928,<br>\u0939\u0902\u0938\u093e\u0938\u0928 \u0917\u0930\u0942\u095c\u093e\u0938\u0928,<br>\u0935\u0943\u0937\u0935\u093e\u0939\u0928 \u0938\u093e\u091c\u0947\u0965<br><br>\u0950 \u091c\u092f \u0936\u093f\u0935 \u0913\u0902\u0915\u093e\u0930\u093e\u0965<br><br>\u0926\u094b \u092d\u0941\u091c \u091a\u093e\u0930 \u091a\u0924\u0941\u0930\u094d\u092d\u0941\u091c,<br>\u0926\u0938\u092d\u0941\u091c \u0924\u0947 \u0938\u094b\u0939\u0947\u0964<br>\u0938\u094d\u0935\u093e\u092e\u0940 \u0926\u0938\u092d\u0941\u091c \u0924\u0947 \u0938\u094b\u0939\u0947\u0964<br>\u0924\u0940\u0928\u094b\u0902 \u0930\u0942\u092a \u0928\u093f\u0930\u0916\u0924\u093e,<br>\u0924\u0940\u0928\u094b\u0902 \u0930\u0942\u092a \u0928\u093f\u0930\u0916\u0924\u093e,<br>\u0924\u094d\u0930\u093f\u092d\u0941\u0935\u0928 \u092e\u0928 \u092e\u094b\u0939\u0947\u0965<br><br>\u0950 \u091c\u092f \u0936\u093f\u0935 \u0913\u0902\u0915\u093e\u0930\u093e\u0965<br><br>\u0905\u0915\u094d\u0937\u092e\u093e\u0932\u093e \u0935\u0928\u092e\u093e\u0932\u093e,<br>\u092e\u0941\u0923\u094d\u0921\u092e\u093e\u0932\u093e \u0927\u093e\u0930\u0940\u0964<br>\u0938\u094d\u0935\u093e\u092e\u0940 \u092e\u0941\u0923\u094d\u0921\u092e\u093e\u0932\u093e \u0927\u093e\u0930\u0940\u0964<br>\u091a\u0902\u0926\u0928 \u092e\u0943\u0917 \u092e\u0926 \u091a\u0902\u0926\u093e,<br>\u091a\u0902\u0926\u0928 \u092e\u0943\u0917 \u092e\u0926 \u091a\u0902\u0926\u093e,<br>\u092d\u094b\u0932\u0947 \u0938\u0941\u0916\u0915\u093e\u0930\u0940\u0965<br><br>\u0950 \u091c\u092f \u0936\u093f\u0935 \u0913\u0902\u0915\u093e\u0930\u093e\u0965<br><br>\u0936\u094d\u0935\u0947\u0924\u093e\u092e\u094d\u092c\u0930 \u092a\u0940\u0924\u093e\u092e\u094d\u092c\u0930,<br>\u092c\u093e\u0918\u092e\u094d\u092c\u0930 \u0905\u0902\u0917\u0947\u0964<br>\u0938\u094d\u0935\u093e\u092e\u0940 \u092c\u093e\u0918\u092e\u094d\u092c\u0930 \u0905\u0902\u0917\u0947\u0964<br>\u092c\u094d\u0930\u0939\u094d\u092e\u093e\u0926\u093f\u0915 \u0938\u0928\u0915\u093e\u0926\u093f\u0915,<br>\u092c\u094d\u0930\u0939\u094d\u092e\u093e\u0926\u093f\u0915 \u0938\u0928\u0915\u093e\u0926\u093f\u0915,<br>\u092d\u0942\u0924\u093e\u0926\u093f\u0915 \u0938\u0902\u0917\u0947\u0965<br><br>\u0950 \u091c\u092f \u0936\u093f\u0935 \u0913\u0902\u0915\u093e\u0930\u093e\u0965<br><br>\u0950 \u091c\u092f \u0936\u093f\u0935 \u0913\u0902\u0915\u093e\u0930\u093e,<br>\u092a\u094d\u0930\u092d\u0941 \u0939\u0930\u093f \u0936\u093f\u0935 \u0913\u0902\u0915\u093e\u0930\u093e\u0964<br>\u092c\u094d\u0930\u0939\u094d\u092e\u093e, \u0935\u093f\u0937\u094d\u0923\u0941, \u0938\u0926\u093e\u0936\u093f\u0935,<br>\u092c\u094d\u0930\u0939\u094d\u092e\u093e, \u0935\u093f\u0937\u094d\u0923\u0941, \u0938\u0926\u093e\u0936\u093f\u0935,<br>\u0905\u0930\u094d\u0926\u094d\u0927\u093e\u0902\u0917\u0940 \u0927\u093e\u0930\u093e\u0965<br><br>\u0950 \u091c\u092f \u0936\u093f\u0935 \u0913\u0902\u0915\u093e\u0930\u093e\u0965<br>";

                // Html.fromHtml turns each br tag in the markup into a line break, giving
                // lyricsBody the lines that getLineCount later counts.
                Spanned text = Html.fromHtml(lyricsHtml);
                lyricsBody.setText(text);

            } catch (Exception e) {
                e.printStackTrace();
            }
            scrollView.setSmoothScrollingEnabled(true);
            lineIndex = 0;
            // The handler must exist before startScrolling, which posts through it.
            handler = new Handler();
            startScrolling();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        // Both ads are null-checked because setup may have failed or no native ad may have loaded.
        if (adView != null) {
            adView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        stopScrolling();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing the banner and stopping the loop here means no scrolling happens while the
        // screen is hidden; onResume restarts both.
        if (adView != null) {
            adView.pause();
        }
        stopScrolling();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // onResume also runs right after onCreate, which already started a loop; startScrolling
        // replaces it.
        startScrolling();
    }
}
