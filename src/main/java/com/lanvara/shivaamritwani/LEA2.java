/*
 * Shows one hymn's lyrics, built from an HTML string, in a ScrollView that moves down one pixel
 * every 200 ms while MPA.mainPlaying is true, with an adaptive banner ad and a native ad in
 * containers from the same layout. onCreate installs a crash handler, creates the banner view,
 * requests both ads only if a network is active at that moment, fills the heading and lyrics, and
 * starts the scroll loop. The loop is a single self-reposting Runnable on a Handler. onResume
 * posts it again, while onPause, onBackPressed and onDestroy remove its pending post. The banner
 * is paused and resumed alongside the loop, and both ads are destroyed in onDestroy.
 */
package com.lanvara.shivaamritwani;

import android.app.Activity;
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
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class LEA2 extends Activity {

    private TextView headingView, lyricsView;
    private AdView adView;
    private UnifiedNativeAd nativeAd;
    private FrameLayout adViewContainer, nativeAdPlaceholder;

    private AdRequest adRequest;
    private ScrollView lyricsScroll;
    private Handler scrollHandler;
    private int scrollPosition ;
    /**
     * Each run advances the counter and scrolls one pixel only while MPA.mainPlaying is true. It
     * always reposts itself 200 ms later, so once started it keeps running until stopScrolling
     * removes the post. One pixel per tick moves the text about 5 pixels per second.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Increment the scroll position
            scrollPosition++;

            // If the scroll position exceeds the number of lines, reset the counter
            if (scrollPosition > lyricsView.getLineCount() - 1) {
                // With 60 text lines the counter climbs to 59, and then 60 > 59 sends it back to
                // 0. Before the TextView is laid out, getLineCount() returns 0, so 1 > -1 resets
                // it on every tick.
                scrollPosition = 0;
            }

            // A false flag skips only the scroll, not the repost below, so scrolling picks up on
            // the first tick after the flag turns true, with no restart call.
            if(MPA.mainPlaying) {
                // Scroll to the next position
                lyricsScroll.smoothScrollBy(0, 1);

            }
            // Post the next scroll action
            scrollHandler.postDelayed(this, 200); // Scroll every 200 milliseconds
        }
    };

    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Dividing pixels by density gives dp, and the cast truncates it: 1080 px at density 3.0
        // gives 360, and 1440 px at 3.5 gives 411.43, cut to 411.
        int adWidth = (int) (widthPixels / density);

        // Return an ad size based on the device's width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Returns false when the connectivity service is missing or there is no active network.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Needs adView and adRequest from onCreate, and the size must be set on the AdView before
     * loadAd is called.
     */
    private void loadBannerAd() {
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * The parameters shadow the fields of the same names, so here adView is the inflated native ad
     * view, not the banner. Each cast assumes the matching view in the ad_unified layout is a
     * TextView, Button, ImageView or RatingBar. The headline is set without a null check.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
        // Set the media view.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Optional assets are hidden when the ad doesn't provide them.
        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps a missing asset's space so the rest of the ad does not shift. Only
            // the icon uses GONE, which gives its space to neighbouring views.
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

        // Attach the native ad to its view.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();

        // Pass a VideoLifecycleCallbacks object to the VideoController.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
    }

    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd) {
                // Each newly loaded ad replaces the held one, so the old one is destroyed first
                // and the field ends up holding the ad now shown.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified, null);
                populateNativeAdView(unifiedNativeAd, adView);
                nativeAdPlaceholder.removeAllViews();
                nativeAdPlaceholder.addView(adView);
            }
        });
        // Load failures do nothing here, so a failed request leaves the placeholder as it was.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void startScrolling() {
        // Start scrolling. onCreate and onResume both start it, so a pending post is dropped to keep one loop
        scrollHandler.removeCallbacks(scrollRunnable);
        scrollHandler.postDelayed(scrollRunnable, 200); // Scroll every 200 milliseconds
    }

    private void stopScrolling() {
        // Stop scrolling
        scrollHandler.removeCallbacks(scrollRunnable);
        scrollHandler.removeCallbacksAndMessages(0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopScrolling();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup sits in one try, so any exception is only printed, and the activity
        // stays open with whatever was set up before it.
        try {
            super.onCreate(savedInstanceState);
            // This sets the default uncaught exception handler for every thread in the process,
            // not just this activity, and it stays in place after the activity closes.
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
            setContentView(R.layout.ale);

            // Find the FrameLayout for the native ad placeholder
            nativeAdPlaceholder = findViewById(R.id.fl_adplaceholder);
            // Create ad request
            adRequest = new AdRequest.Builder().build();


            // Set up the banner ad view
            adViewContainer = findViewById(R.id.ad_view_container);

            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_unit_id));
            adViewContainer.removeAllViews();
            adViewContainer.addView(adView);

            // Check for network connectivity before loading the ad
            if (isNetworkConnected()) {
                // Ads are requested only if a network is up at creation. No other method here
                // loads them, so coming online later shows no ads until onCreate runs again.
                loadBannerAd();
                loadNativeAd();
            }
            lyricsScroll = findViewById(R.id.e_scroll);
            headingView = findViewById(R.id.tvLyricsEh);
            lyricsView = findViewById(R.id.tvLyricsEd);
            // Setting the lyrics
            String lyricsText = "Om Jai Shiv Omkara,<br>Prabhu Hari Shiv Omkara।<br>Brahma, Vishnu, Sadashiv,<br>Brahma, Vishnu, Sadashiv,<br>Ardhangi Dhara॥<br><br>Om Jai Shiv Omkara॥<br><br>Om Jai Shiv Omkara,<br>Prabhu Hari Shiv Omkara।<br>Brahma, Vishnu, Sadashiv,<br>Brahma, Vishnu, Sadashiv,<br>Ardhangi Dhara॥<br><br>Om Jai Shiv Omkara॥<br><br>Ekanan Chaturanan,<br>Panchanan Raje।<br>Swami Panchanan Raje।<br>Hansanan, Garudasan,<br>Hansanan, Garudasan,<br>Vrishvahan Saje॥<br><br>Om Jai Shiv Omkara॥<br><br>Do Bhuj, Chaar Chaturbhuj,<br>Dashabhuj Te Sohe।<br>Swami Dashabhuj Te Sohe।<br>Teenoh Roop Nirakhata,<br>Teenoh Roop Nirakhata,<br>Tribhuvan Man Mohe॥<br><br>Om Jai Shiv Omkara॥<br><br>Akshamala Vanamala,<br>Mundamala Dhari।<br>Swami Mundamala Dhari।<br>Chandan Mriga Mada Chanda,<br>Chandan Mriga Mada Chanda,<br>Bhole Sukhakari॥<br><br>Om Jai Shiv Omkara॥<br><br>Shvetambar Pitambar,<br>Baaghambar Ange।<br>Swami Baaghambar Ange।<br>Brahmadik Sankadik,<br>Brahmadik Sankadik,<br>Bhootadik Sange॥<br><br>Om Jai Shiv Omkara॥<br><br>Om Jai Shiv Omkara,<br>Prabhu Hari Shiv Omkara।<br>Brahma, Vishnu, Sadashiv,<br>Brahma, Vishnu, Sadashiv,<br>Ardhangi Dhara॥<br><br>Om Jai Shiv Omkara॥<br>";
            try {
                headingView.setText(R.string.lyrics_eh2);
                // Html.fromHtml turns each <br> into a line break, so the line count the scroll
                // loop reads comes from these breaks plus any wrapping.
                Spanned formattedText = Html.fromHtml(lyricsText);
                lyricsView.setText(formattedText);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            lyricsScroll.setSmoothScrollingEnabled(true);

            // Initialize the scroll position to the top
            scrollPosition = 0;

            // Initialize the handler
            scrollHandler = new Handler();


            // Start the scrolling
            startScrolling();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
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
        if (adView != null) {
            adView.pause();
        }
        // The loop is removed while the activity is out of the foreground, and onResume posts it
        // again.
        stopScrolling();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // After onPause, this call restarts the loop. Scrolling carries on from the current
        // offset, because only the pending post was removed.
        startScrolling();
    }
}
