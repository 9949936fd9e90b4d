/*
 * Shows a screen of HTML-formatted lyrics that scroll slowly by themselves, with an adaptive
 * banner ad and a native ad around them. onCreate inflates the layout and adds the banner view. It
 * requests both ads only when a network is connected at that moment, fills the text, and starts a
 * Handler loop that nudges the ScrollView one pixel per tick. The lifecycle methods keep that loop
 * and the ads in step: onPause and onDestroy remove the loop's posts and pause or free the ads,
 * and onResume resumes the banner and restarts the loop.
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

public class LHA3 extends Activity {
	private ScrollView scrollView;
	private TextView lyricsHeadingView;
	private TextView lyricsTextView;
	/**
	 * Tick counter that the runnable advances and wraps back to 0 past the text's last line index;
	 * the scroll offset itself comes from smoothScrollBy, not from this value.
	 */
	private int scrollLine;
	/**
	 * Created in onCreate just before the first startScrolling; it runs scrollRunnable on the
	 * thread that created it, the main thread here.
	 */
	private Handler handler;
	private FrameLayout adViewContainer;
	private AdView adView;
	private AdRequest adRequest;

	private FrameLayout adPlaceholder;
	private UnifiedNativeAd nativeAd;
	/**
	 * Converts the screen width from pixels to density-independent units, truncating, because the
	 * anchored adaptive size is asked for in dp; for example 1080 px at density 2.75 gives 392.7,
	 * cast to 392. The SDK then picks a banner height suited to that width in the current
	 * orientation.
	 */
	private AdSize getAdSize() {
		Display display = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
	/**
	 * Returns true only when the connectivity service exists and has an active network that is
	 * connected; a missing service or no active network both give false, which makes onCreate skip
	 * both ad requests.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		} else {
			return false;
		}
	}
	/**
	 * The size is set before loadAd, since the AdView needs a size when it loads; the request
	 * reused here is the one built in onCreate.
	 */
	private void loadBannerAd() {
		AdSize adSize = getAdSize();
		adView.setAdSize(adSize);
		adView.loadAd(adRequest);
	}
	/**
	 * Binds each asset view of the inflated layout by id, then fills them from the ad. The
	 * headline is always set; every other asset is hidden when the ad lacks it, with INVISIBLE
	 * keeping its space in the layout and GONE, used for the icon, removing it. setNativeAd is
	 * called last, once every asset view is registered and filled.
	 */
	private void populateNativeAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
		adView.setMediaView(adView.findViewById(R.id.ad_media));
		 
		 adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
		 adView.setBodyView(adView.findViewById(R.id.ad_body));
		 adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
		 adView.setIconView(adView.findViewById(R.id.ad_app_icon));
		 adView.setPriceView(adView.findViewById(R.id.ad_price));
		 adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
		 adView.setStoreView(adView.findViewById(R.id.ad_store));
		 adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

		((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
		if (ad.getBody() == null) {
			adView.getBodyView().setVisibility(View.INVISIBLE);
			} else {
				adView.getBodyView().setVisibility(View.VISIBLE);
				((TextView) adView.getBodyView()).setText(ad.getBody());
			}
 
			if (ad.getCallToAction() == null) {
			adView.getCallToActionView().setVisibility(View.INVISIBLE);
			} else {
				adView.getCallToActionView().setVisibility(View.VISIBLE);
				((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
			}
 
			  if (ad.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
			} else {
				((ImageView) adView.getIconView()).setImageDrawable(
ad.getIcon().getDrawable());
				adView.getIconView().setVisibility(View.VISIBLE);
			}
 
			if (ad.getPrice() == null) {
			adView.getPriceView().setVisibility(View.INVISIBLE);
			} else {
				adView.getPriceView().setVisibility(View.VISIBLE);
				((TextView) adView.getPriceView()).setText(ad.getPrice());
			}
 
			if (ad.getStore() == null) {
				adView.getStoreView().setVisibility(View.INVISIBLE);
			} else {
				adView.getStoreView().setVisibility(View.VISIBLE);
				((TextView) adView.getStoreView()).setText(ad.getStore());
			}
 
			if (ad.getStarRating() == null) {
				adView.getStarRatingView().setVisibility(View.INVISIBLE);
			} else {
				((RatingBar)
						adView.getStarRatingView())
						.setRating(ad.getStarRating().floatValue());
				adView.getStarRatingView().setVisibility(View.VISIBLE);
			}
 
			if (ad.getAdvertiser() == null) {
				adView.getAdvertiserView().setVisibility(View.INVISIBLE);
			} else {
				((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
				adView.getAdvertiserView().setVisibility(View.VISIBLE);
			}
 
			adView.setNativeAd(ad);
 
			// The video callbacks only forward onVideoEnd to the default implementation.
			VideoController vc = ad.getVideoController();
 
			vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
		@Override
			public void onVideoEnd() {
				super.onVideoEnd();
		}
	});
	}
              private void loadNativeAd() {
                // The native unit id comes from the string resource native_ad_id, separate from
                // the banner's ad_unit_id.
                AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_id));
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                  // Only the most recent native ad is kept. destroy() is called on the one it
                  // replaces before the field is overwritten, so a reload never leaves the old ad
                  // referenced here.
                  if (nativeAd != null) {
                    nativeAd.destroy();
                  }
                  nativeAd = ad;
            // Inflated with no parent, then it replaces whatever the placeholder held, so at most
            // one native ad view is shown at a time.
            UnifiedNativeAdView adView =(UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified,null);
                populateNativeAdView(ad, adView);
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(adView);
			}
                	});
                	// Load failures are ignored: the placeholder keeps its current children.
                	builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
                	}).build().loadAd(new AdRequest.Builder().build());
                  }
                  
		// Auto-scrolls the lyrics by one pixel every 200 ms while scrolling is enabled
		private Runnable scrollRunnable = new Runnable() {
		@Override
			public void run() {
			scrollLine = scrollLine + 1;
			// getLineCount is 0 before the text view is laid out, so the bound is -1 and the
			// counter resets to 0 on every tick until then; with 40 lines it runs 1 to 39 and then
			// wraps to 0.
			if (scrollLine > (lyricsTextView.getLineCount() - 1)) {
                 scrollLine = 0;
			}
			// Scrolling only happens while MPA.mainPlaying is true. The runnable still reschedules itself
			// either way, so it resumes on its own when the flag changes.
			if(MPA.mainPlaying){
	                        scrollView.smoothScrollBy(0, 1);
			}
	
			handler.postDelayed(this, 200);
			}
    		};
   		private void startScrolling() {
			// onCreate and onResume both start it, so a pending post is dropped to keep one loop
			handler.removeCallbacks(scrollRunnable);
			handler.postDelayed(scrollRunnable, 200);
 	  }
    	/**
    	 * Removes the scroll runnable and then every other pending callback and message on this
    	 * handler, so nothing stays queued once the activity pauses or ends.
    	 */
    	private void stopScrolling() {
				handler.removeCallbacks(scrollRunnable);
				handler.removeCallbacksAndMessages(null);
    	  }
      	/**
      	 * Runs the default back handling first, then drops the scroll loop; onPause and onDestroy
      	 * stop it again, which does nothing more since removing absent callbacks has no effect.
      	 */
      	@Override
        public void onBackPressed() {
                super.onBackPressed();
		stopScrolling();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The outer try prints and swallows any exception from setup, so fields assigned after the
		// failing step stay null.
		try{
		super.onCreate(savedInstanceState);
		// Installs a CrashReportHandler made with this activity as the process-wide default for
		// uncaught exceptions, after super.onCreate.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(LHA3.this));
			setContentView(R.layout.alh);
				adPlaceholder= findViewById(R.id.fl_adplaceholder);
		adRequest = new AdRequest.Builder().build();
		adViewContainer = findViewById(R.id.ad_view_container);
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.ad_unit_id));
		// Clearing first leaves the new AdView as the container's only child.
		adViewContainer.removeAllViews();
		adViewContainer.addView(adView);
		// Connectivity is checked once here; if offline, neither ad is requested later by this
		// class.
		if (isNetworkAvailable()) {
			loadBannerAd();
	        loadNativeAd();
	        }
		scrollView=findViewById(R.id.h_scroll);
		lyricsHeadingView=findViewById(R.id.tvLyricsHh);
		lyricsTextView =findViewById(R.id.tvLyricsHd);
		// The inner try keeps a failure in setting the heading or parsing the lyrics from stopping
		// the scroll setup below.
		try{
			lyricsHeadingView.setText(R.string.lyrics_hh3);
			// Html.fromHtml turns the markup into styled text: br tags become line breaks, which
			// set the line count the scroll counter wraps on, and font tags colour the lines they
			// wrap.
			Spanned sp = Html.fromHtml(
			"<font color='#61210B'>\u0965 दोहा \u0965</font><br><br>"+
			"जय गणेश गिरिजा सुवन,<br>"+
			"मंगल मूल सुजान।<br>"+
			"कहत अयोध्यादास तुम,<br>"+
			"देहु अभय वरदान॥<br><br>"+
			"<font color='#61210B'>\u0965 चौपाई \u0965</font><br><br>"+
			"जय गिरिजा पति दीन दयाला।<br>"+
			"सदा करत सन्तन प्रतिपाला॥<br>"+
			"भाल चन्द्रमा सोहत नीके।<br>"+
			"कानन कुण्डल नागफनी के॥<br><br>"+
			"अंग गौर शिर गंग बहाये।<br>"+
			"मुण्डमाल तन क्षार लगाए॥<br>"+
			"वस्त्र खाल बाघम्बर सोहे।<br>"+
			"छवि को देखि नाग मन मोहे॥<br><br>"+
			"मैना मातु की हवे दुलारी।<br>"+
			"बाम अंग सोहत छवि न्यारी॥<br>"+
			"कर त्रिशूल सोहत छवि भारी।<br>"+
			"करत सदा शत्रुन क्षयकारी॥<br><br>"+
			"नन्दि गणेश सोहै तहँ कैसे।<br>"+
			"सागर मध्य कमल हैं जैसे॥<br>"+
			"कार्तिक श्याम और गणराऊ।<br>"+
			"या छवि को कहि जात न काऊ॥<br><br>"+
			"देवन जबहीं जाय पुकारा।<br>"+
			"तब ही दुख प्रभु आप निवारा॥<br>"+
			"किया उपद्रव तारक भारी।<br>"+
			"देवन सब मिलि तुमहिं जुहारी॥<br><br>"+
			"तुरत षडानन आप पठायउ।<br>"+
			"लवनिमेष महँ मारि गिरायउ॥<br>"+
			"आप जलंधर असुर संहारा।<br>"+
			"सुयश तुम्हार विदित संसारा॥<br><br>"+
			"त्रिपुरासुर सन युद्ध मचाई।<br>"+
			"सबहिं कृपा कर लीन बचाई॥<br>"+
			"किया तपहिं भागीरथ भारी।<br>"+
			"पुरब प्रतिज्ञा तासु पुरारी॥<br><br>"+
			"दानिन महँ तुम सम कोउ नाहीं।<br>"+
			"सेवक स्तुति करत सदाहीं॥<br>"+
			"वेद नाम महिमा तव गाई।<br>"+
			"अकथ अनादि भेद नहिं पाई॥<br><br>"+
			"प्रकटी उदधि मंथन में ज्वाला।<br>"+
			"जरै सुरासुर भए विहाला॥<br>"+
			"कीन्ही दया तहं करी सहाई।<br>"+
			"नीलकण्ठ तब नाम कहाई॥<br><br>"+
			"पूजन रामचन्द्र जब कीन्हा।<br>"+
			"जीत के लंक विभीषण दीन्हा॥<br>"+
			"सहस कमल में हो रहे धारी।<br>"+
			"कीन्ह परीक्षा तबहिं पुरारी॥<br><br>"+
			"एक कमल प्रभु राखेउ जोई।<br>"+
			"कमल नयन पूजन चहं सोई॥<br>"+
			"कठिन भक्ति देखी प्रभु शंकर।<br>"+
			"भए प्रसन्न दिए इच्छित वर॥<br><br>"+
			"जय जय जय अनन्त अविनाशी।<br>"+
			"करत कृपा सब के घटवासी॥<br>"+
			"दुष्ट सकल नित मोहि सतावै।<br>"+
			"भ्रमत रहौं मोहि चैन न आवै॥<br><br>"+
			"त्राहि त्राहि मैं नाथ पुकारो।<br>"+
			"येहि अवसर मोहि आन उबारो॥<br>"+
			"लै त्रिशूल शत्रुन को मारो।<br>"+
			"संकट से मोहि आन उबारो॥<br><br>"+
			"मात-पिता भ्राता सब होई।<br>"+
			"संकट में पूछत नहिं कोई॥<br>"+
			"स्वामी एक है आस तुम्हारी।<br>"+
			"आय हरहु अब संकट भारी॥<br><br>"+
			"धन निर्धन को देत सदा हीं।<br>"+
			"जो कोई जांचे सो फल पाहीं॥<br>"+
			"अस्तुति केहि विधि करैं तुम्हारी।<br>"+
			"क्षमहु नाथ अब चूक हमारी॥<br><br>"+
			"शंकर हो संकट के नाशन।<br>"+
			"मंगल कारण विघ्न विनाशन॥<br>"+
			"योगी यति मुनि ध्यान लगावैं।<br>"+
			"नारद शारद शीश नवावैं॥<br><br>"+
			"नमो नमो जय नमः शिवाय।<br>"+
			"सुर ब्रह्मादिक पार न पाय॥<br>"+
			"जो यह पाठ करे मन लाई।<br>"+
			"ता पर होत है शम्भु सहाई॥<br><br>"+
			"\u0960नियां जो कोई हो अधिकारी।<br>"+
			"पाठ करे सो पावन हारी॥<br>"+
			"पुत्र हिन कर इच्छा कोई।<br>"+
			"निश्चय शिव प्रसाद तेहि होई॥<br><br>"+
			"पण्डित त्रयोदशी को लावे।<br>"+
			"ध्यान पूर्वक होम करावे॥<br>"+
			"त्रयोदशी व्रत करै हमेशा।<br>"+
			"तन नहीं ताके रहै कलेशा॥<br><br>"+
			"धूप दीप नैवेद्य च\u095dावे।<br>"+
			"शंकर सम्मुख पाठ सुनावे॥<br>"+
			"जन्म जन्म के पाप नसावे।<br>"+
			"अन्त वास शिवपुर में पावे॥<br><br>"+
			"कहैं अयोध्या आस तुम्हारी।<br>"+
			"जानि सकल दुःख हरहु हमारी॥<br><br>"+
			"<font color='#61210B'>\u0965 दोहा \u0965</font><br><br>"+
			"नित्त नेम कर प्रातः ही,<br>"+
			"पाठ करो चालीस।<br>"+
			"तुम मेरी मनोकामना,<br>"+
			"पूर्ण करो जगदीश॥<br><br>"+
			"मगसिर छठि हेमन्त \u0960तु,<br>"+
			"संवत चौसठ जान।<br>"+
			"स्तुति चालीसा शिवहि,<br>"+
			"पूर्ण कीन कल्याण॥<br>");
			lyricsTextView.setText(sp);
		}
		catch(Exception ex){
				ex.printStackTrace();
			}
		scrollView.setSmoothScrollingEnabled(true);
		scrollLine=0;
		// Created before startScrolling, which posts through it.
		handler = new Handler();
		startScrolling();
	}
	catch(Exception ex)
	{
		ex.printStackTrace();
	}
	}
	@Override
	public void onDestroy() {
		// Both ads are freed before the scroll loop stops and before super.onDestroy; the null
		// checks cover setup that failed before the banner was made or a native ad that never
		// loaded.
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
		// The banner is paused and the scroll loop removed while the activity is not in the
		// foreground; onResume reverses both.
		if (adView != null) {
		adView.pause();
		}
		stopScrolling();
          	super.onPause();
        }
      	@Override
	protected void onResume() {
		// startScrolling clears any pending post first, so resuming right after onCreate still
		// leaves a single loop.
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		startScrolling();
	}
}
