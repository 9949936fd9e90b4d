/*
 * Shows a devotional text made of doha and chaupaee sections, built from an HTML string with
 * coloured section markers, in a ScrollView that creeps down one pixel per 200 ms tick while
 * MPA.mainPlaying is true. It also shows an adaptive banner ad and a native ad in containers from
 * the ale layout. onCreate sets up the banner, requests both ads only when a network is active,
 * fills the heading and text, and starts a self-reposting Runnable on a Handler. onResume and
 * onPause restart and remove that Runnable and resume or pause the banner, and onDestroy destroys
 * both ads and stops the loop.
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

public class LEA3 extends Activity {

    private TextView headingView , lyricsView;
    private AdView adView;
    private UnifiedNativeAd nativeAd;
    private FrameLayout adViewContainer, nativeAdPlaceholder;
    /**
     * Built once in onCreate and used only by loadBannerAd, because loadNativeAd builds its own
     * request.
     */
    private AdRequest adRequest;
    private ScrollView lyricsScroll;
    private Handler scrollHandler;
    private int scrollPosition ;
    /**
     * Runs on the Handler created in onCreate. Each run bumps the counter, scrolls one pixel only
     * if MPA.mainPlaying is true, and always schedules itself again after 200 ms. That gives about
     * 300 pixels per minute while playing.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Increment the scroll position
            scrollPosition++;

            // If the scroll position exceeds the number of lines, reset the counter
            if (scrollPosition > lyricsView.getLineCount() - 1) {
                // The counter stays between 0 and lineCount − 1. For a 120-line view it counts 1
                // to 119, then 120 > 119 sets it to 0. While getLineCount() is still 0 before
                // layout, it resets on every tick.
                scrollPosition = 0;
            }
            // The repost below happens whether or not the flag is set, so the loop keeps polling
            // and scrolling resumes on the next tick after playback starts.
            if(MPA.mainPlaying) {
                // Scroll to the next position
                lyricsScroll.smoothScrollBy(0, 1);
            }
            // Post the next scroll action
            scrollHandler.postDelayed(this, 200); // Scroll every 200 milliseconds
        }
    };

    /**
     * The adaptive banner API takes a width in dp, so the screen's pixel width is converted first.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The int cast drops the fraction: 720 px at density 2.0 gives 360 dp, and 1440 px at 3.5
        // gives 411.43, which becomes 411.
        int adWidth = (int) (widthPixels / density);

        // Return an ad size based on the device's width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // The result is true only when there is an active network and it reports itself
            // connected.
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    private void loadBannerAd() {
        AdSize adSize = computeAdSize();
        // The size has to be set before loadAd, and adView must already exist, which onCreate
        // ensures before calling this.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Inside this method, adView and nativeAd are the parameters, which hide the fields: the
     * inflated UnifiedNativeAdView and the freshly loaded ad. The asset views are first registered
     * with the ad view and then filled. Each cast requires the ad_unified layout to supply that
     * widget type, or a ClassCastException follows. setNativeAd comes after the assets are filled.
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
            // Missing optional assets become INVISIBLE, keeping their layout space so the other
            // assets do not move.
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
            // The icon is the one asset set to GONE, so its space collapses when the ad has none.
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

    /**
     * Loads one native ad for R.string.native_ad_id. When it arrives, the callback inflates
     * ad_unified, fills it and swaps it into nativeAdPlaceholder.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd) {
                // The previously shown ad is destroyed before the field is overwritten, so only
                // the ad on screen is held.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified, null);
                populateNativeAdView(unifiedNativeAd, adView);
                // Emptying the placeholder first keeps at most one native ad view inside it.
                nativeAdPlaceholder.removeAllViews();
                nativeAdPlaceholder.addView(adView);
            }
        });
        // A failed load runs this empty callback, so the placeholder keeps whatever it had.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .build();
        // Builds a new request instead of reusing the adRequest field.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void startScrolling() {
        // Start scrolling. onCreate and onResume both start it, so a pending post is dropped to keep one loop
        scrollHandler.removeCallbacks(scrollRunnable);
        scrollHandler.postDelayed(scrollRunnable, 200); // Scroll every 200 milliseconds
    }

    /**
     * Removing the Runnable ends the loop, because it only continues by reposting itself.
     */
    private void stopScrolling() {
        // Stop scrolling
        scrollHandler.removeCallbacks(scrollRunnable);
        scrollHandler.removeCallbacksAndMessages(0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() runs first, and the scroll loop is removed afterwards.
        stopScrolling();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ale);

            // Find the FrameLayout for the native ad placeholder
            nativeAdPlaceholder = findViewById(R.id.fl_adplaceholder);
            // Create ad request
            adRequest = new AdRequest.Builder().build();


            // Set up the banner ad view
            adViewContainer = findViewById(R.id.ad_view_container);

            // The banner is created in code and given its unit id here. Its size is set later in
            // loadBannerAd, before loading.
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_unit_id));
            adViewContainer.removeAllViews();
            adViewContainer.addView(adView);

            // Check for network connectivity before loading the ad
            if (isNetworkConnected()) {
                // Both ads depend on connectivity at this moment. No other method here requests
                // them, so coming online later brings no ads until onCreate runs again.
                loadBannerAd();
                loadNativeAd();
            }
            lyricsScroll = findViewById(R.id.e_scroll);
            headingView = findViewById(R.id.tvLyricsEh);
            lyricsView = findViewById(R.id.tvLyricsEd);

            // Setting the lyrics
            String lyricsText = "<font color='#61210B'>॥ Doha ॥</font><br><br>Jai Ganesh Girija Suvan,<br>Mangal Mul Sujan।<br>Kahat Ayodhya Das Tum,<br>Dehu Abhaya Varadan॥<br><br><font color='#61210B'>॥ Chaupaee ॥</font><br><br>Jai Girija Pati Dinadayala।<br>Sada Karat Santan Pratipala॥<br>Bhala Chandrama Sohat Nike।<br>Kanan Kundal Nagaphani Ke॥<br><br>Anga Gaur Shira Ganga Bahaye।<br>Mundamala Tan Kshaara Lagaye॥<br>Vastra Khala Baghambar Sohe।<br>Chhavi Ko Dekha Naga Mana Mohe॥<br><br>Maina Matu Ki Havai Dulari।<br>Bama Anga Sohat Chhavi Nyari॥<br>Kara Trishul Sohat Chhavi Bhari।<br>Karat Sada Shatrun Kshayakari॥<br><br>Nandi Ganesha Sohain Tahan Kaise।<br>Sagar Madhya Kamal Hain Jaise॥<br>Kartik Shyam Aur Gana Raaoo।<br>Ya Chhavi Ko Kahi Jaata Na Kaoo॥<br><br>Devana Jabahi Jaaya Pukara।<br>Tabahi Dukha Prabhu Aapa Nivara॥<br>Kiya Upadrav Tarak Bhari।<br>Devan Sab Mili Tumahin Juhari॥<br><br>Turata Shadanana Aapa Pathaayau।<br>Luvanimesh Maha Maari Giraayau॥<br>Aapa Jaalandhara Asura Sanhara।<br>Suyash Tumhara Vidit Sansara॥<br><br>Tripurasur Sana Yuddha Machaaee।<br>Sabahin Kripa Kara Leen Bachaaee॥<br>Kiya Tapahin Bhagiratha Bhaari।<br>Puraba Pratigya Tasu Puraari॥<br><br>Danina Maha Tuma Sama Kou Nahin।<br>Sevak Stuti Karat Sadahin॥<br>Veda Naam Mahima Tav Gai।<br>Akatha Anandi Bheda Nahin Pai॥<br><br>Pragati Udadhi Manthan Me Jwala।<br>Jarae Sura-Sur Bhaye Vihala॥<br>Kinahi Dayaa Tahan Kari Sahayee।<br>Nilakantha Tab Naam Kahaee॥<br><br>Pujan Ramchandra Jab Kinha।<br>Jeet Ke Lanka Vibhishan Dinha॥<br>Sahas Kamal Men Ho Rahe Dhari।<br>Kinha Pariksha Tabahin Purari॥<br><br>Ek Kamal Prabhu Rakheu Joee।<br>Kamal Nayan Pujan Chahain Soi॥<br>Kathin Bhakti Dekhi Prabhu Shankara।<br>Bhaye Prasanna Diye Ichchhit Vara॥<br><br>Jai Jai Jai Anant Avinashi।<br>Karat Kripa Sabake Ghat Vasi॥<br>Dushta Sakal Nit Mohin Satavai।<br>Bhramat Rahai Mohin Chain Na Aavai॥<br><br>Trahi-Trahi Main Nath Pukaro।<br>Yahi Avasar Mohi Ana Ubaro॥<br>Lai Trishul Shatrun Ko Maro।<br>Sankat Se Mohin Aana Ubaro॥<br><br>Mata Pita Bhrata Sab Hoi।<br>Sankat Men Puchhat Nahin Koi॥<br>Swami Ek Hai Aasha Tumhari।<br>Aaya Harahu Ab Sankat Bhari॥<br><br>Dhan Nirdhan Ko Deta Sadahin।<br>Jo Koi Jaanche So Phal Paahin॥<br>Astuti Kehi Vidhi Karai Tumhari।<br>Kshamahu Naath Ab Chook Hamaari॥<br><br>Shankar Ho Sankat Ke Nashan।<br>Mangal Karan Vighna Vinashan॥<br>Yogi Yati Muni Dhyan Lagavain।<br>Narad Sharad Shisha Navavain॥<br><br>Namo Namo Jai Namah Shivaya।<br>Sura Brahmadik Paar Na Paaya॥<br>Jo Yah Patha Kare Mana Laaee।<br>Ta Par Hota Hai Shambhu Sahaee॥<br><br>Rhiniyan Jo Koi Ho Adhikaari।<br>Patha Kare So Paavan Haari॥<br>Putra Heen Kar Ichchha Koi।<br>Nishchaya Shiva Prasad Tehi Hoi॥<br><br>Pandit Trayodashi Ko Lavai।<br>Dhyan Purvak Homa Karavai॥<br>Trayodashi Vrat Kare Hamesha।<br>Tan Nahin Taake Rahai Kalesha॥<br><br>Dhoop Deep Naivedya Chadhaave।<br>Shankara Sammukha Paatha Sunaave॥<br>Janma Janma Ke Paapa Nasaave।<br>Anta Vaas Shivapura Men Paave॥<br><br>Kahai Ayodhya Aasa Tumhari।<br>Jaani Sakala Dukha Harahu Hamaari॥<br><br><font color='#61210B'>॥ Doha ॥</font><br><br>Nitta Nema Kara Pratah Hi,<br>Patha karo Chalis।<br>Tum Meri Manokamana,<br>Purna Karo Jagadisha॥<br><br>Magasira Chhathi Hemanta Rhitu,<br>Samvat Chausatha Jaan।<br>Stuti Chalisa Shivahi,<br>Purna Keen Kalyaan॥<br>";
            try {
                headingView.setText(R.string.lyrics_eh3);
                // Html.fromHtml renders the <br> tags as line breaks and the font tags as coloured
                // spans on the section markers. Those breaks, plus any wrapping, set the line
                // count that bounds the scroll counter.
                Spanned formattedText = Html.fromHtml(lyricsText);
                lyricsView.setText(formattedText);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // With smooth scrolling on, each one-pixel smoothScrollBy animates rather than
            // jumping.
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

    /**
     * Destroys both ads and removes the scroll loop before the superclass tears the activity down.
     */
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
        // Stops the loop while the activity is in the background, and onResume posts it again.
        stopScrolling();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Re-posts the loop after a pause. The ScrollView keeps its offset, so scrolling continues
        // from where it stopped.
        startScrolling();
    }
}
