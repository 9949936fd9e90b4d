/*
 * Main list screen whose rows ImageTextAdapter builds from the st string array and three
 * drawables. On creation it loads an adaptive banner and an interstitial if a network is
 * connected. A row tap stores the position and bumps a tap counter in static fields. It then shows
 * the interstitial if one is ready and opens MPA once it closes, or opens MPA at once otherwise.
 * The menu item opens MnA, and the back key resets the static state and starts SSEA before
 * finishing.
 */
package com.lanvara.shivaamritwani;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MA extends androidx.appcompat.app.AppCompatActivity {

	private String[] titles;
	/**
	 * Indexed by row position in the adapter, so the st array may hold at most three titles.
	 */
	private int[] icons = { R.drawable.wall01, R.drawable.wall02, R.drawable.wall03 };
	/**
	 * Static, so these values belong to the class rather than to an instance; the flags and
	 * clickCount are reset together in onBackPressed and onDestroy.
	 */
	static int lastClickedPosition = 0;
	static boolean touchInterstitialShown = false;
	static boolean lyricsInterstitialShown = false;
	static boolean lyricsHintShown = false;
	private Resources resources;
	private ImageTextAdapter adapter;
	private ListView listView;
	private InterstitialAd interstitialAd;
    private AdRequest adRequest;
	FrameLayout adContainer;
	private AdView adView;
	/**
	 * Counts row taps since the last reset.
	 */
	private static int clickCount = 0;

	/**
	 * Pauses the banner, then opens MPA either after the interstitial closes or immediately if no
	 * ad is loaded. The close listener is attached right after show(), before the ad can be
	 * closed. Every exception is printed and swallowed, so a failure leaves the user on this
	 * screen.
	 */
	private void showInterstitialThenOpen() {
		try {
			if (adView != null) {
				adView.pause();
			}

			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();

				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						Intent intent = new Intent(MA.this, MPA.class);
						startActivity(intent);
						overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
					}
				});
			} else {
				startActivity(new Intent(MA.this, MPA.class));
				overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
			}

		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Same width conversion as LHA2.getAdSize: pixels divided by density, truncated to whole dp.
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
        // The size must be set before loadAd.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

	@Override
	public void onBackPressed() {
		if (adView != null) {
			adView.pause();
		}
		// Resetting the static state here means the next visit to this screen starts with no taps
		// and all flags false.
		clickCount = 0;
		touchInterstitialShown = false;
		lyricsInterstitialShown = false;
		lyricsHintShown = false;
		// SSEA is started before super finishes this activity. The left-in, right-out animation
		// pair mirrors the right-in, left-out pair used when opening screens.
		startActivity(new Intent(this, com.lanvara.shivaamritwani.SSEA.class));
		super.onBackPressed();
		overridePendingTransition(R.anim.s_left_in, R.anim.s_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

		setContentView(R.layout.amn);

		// Any exception in this block, such as a null action bar, skips the remaining setup and is
		// only printed, which can leave the list without an adapter.
		try {

			androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
			actionBar.setIcon(R.drawable.ic_launcher);
			actionBar.setTitle("   " + getString(R.string.app_name));
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);

			MobileAds.initialize(
					this,
					new OnInitializationCompleteListener() {
						@Override
						public void onInitializationComplete(InitializationStatus initializationStatus) {
						}
					});

			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_id1));
			adRequest = new AdRequest.Builder().build();

			adContainer = findViewById(R.id.ad_view_container);
			adView = new AdView(this);
			adView.setAdUnitId(getString(R.string.ad_unit_id));
			adContainer.removeAllViews();
			adContainer.addView(adView);

			// The banner and the interstitial are requested only if connected at creation.
			// Otherwise a tap finds no loaded interstitial and opens MPA directly.
			if (isNetworkAvailable()) {
				loadBannerAd();
				interstitialAd.loadAd(adRequest);
			}

			resources = getResources();
			titles = resources.getStringArray(R.array.st);
			adapter = new ImageTextAdapter(this, titles, icons);
			listView = findViewById(R.id.list);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					lastClickedPosition = position;
					clickCount++;
					showInterstitialThenOpen();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		clickCount = 0;
		touchInterstitialShown = false;
		lyricsInterstitialShown = false;
		lyricsHintShown = false;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		// Returning true consumes the menu selection; other items go to the default handling.
		if (id == R.id.ic_menu) {
			startActivity(new Intent(this, com.lanvara.shivaamritwani.MnA.class));
			overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
}
