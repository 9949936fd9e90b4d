/*
 * Plays three bundled audio tracks one after another in a loop, with effects layered on top: a
 * wallpaper slideshow, a swaying lamp with an animated flame, falling flowers, bells, a conch, and
 * optional rain or shruti background loops. onCreate builds the views, players and ads, starts the
 * track index given by MA.lastClickedPosition, and wires every button. After that, playTrack,
 * progressRunnable and onCompletion keep the track index, title, times and seek bar moving
 * together. Handlers drive the repeating work, and the lifecycle methods post and remove those
 * runnables. Tapping the wallpaper leads, after an optional interstitial, to dialogs that change
 * settings, copy the current track into a ringtone, alarm, notification or contact tone, or set
 * the current slide as the system wallpaper. Pausing for ads, dialogs and calls leaves
 * mainPlaying, bellRinging and bgmIndex unchanged, so each resume path restarts only what was on
 * before.
 */
package com.lanvara.shivaamritwani;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves as both mainPlayer's completion listener, which advances to the next track, and the seek
 * bar's change listener, so onCreate registers this object for both before the first track starts.
 */
public class MPA extends Activity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * Carries progressRunnable, which reposts itself every 100 ms. The stop button, onBackPressed
     * and onDestroy remove it, and dragging the seek bar removes it until the thumb is released.
     */
    private Handler progressHandler = new Handler();

    private TextView currentTimeView, totalTimeView, titleView, slideTimerView;
    private SeekBar progressBar;
    /**
     * playTrack resets mainPlayer and refills it for each track. The other six players are created
     * once in onCreate from fixed raw resources and released only in onDestroy. rainPlayer,
     * shrutiPlayer and bellRingPlayer restart themselves from their completion listeners, so each
     * loops until something pauses it.
     */
    private MediaPlayer mainPlayer, bellPlayer, secondBellPlayer, conchPlayer, rainPlayer, shrutiPlayer, bellRingPlayer;
    private Animation bellAnim, secondBellAnim, shankhAnim, flowerAnim, bellSlideAnim, secondBellSlideAnim, rotateAnim, btnAnimOut, btnAnimIn;
    private Button playButton, homeButton, stopButton, prevButton, nextButton, bellIconButton, bellIcon1Button, shankhButton, flowerButton, bellToggleButton, lampButton, flameButton, lampIconButton, flameIconButton;
    private LinearLayout trackInfoLayout, lampFlameLayout;
    private RelativeLayout flowerLayout;
    private ImageView bellImage, wallpaperView;
    /**
     * Time of the last accepted wallpaper tap, taken from SystemClock.elapsedRealtime. The
     * wallpaper click listener compares against it to drop taps that come less than 1000 ms apart.
     */
    private long lastClickTime = 0;
    /**
     * isHindi and isEnglish choose the title array in progressRunnable and the screen opened by
     * playAndOpenLyrics, and the language spinner always sets them to opposite values. lampOn,
     * bellRinging and flowerOn hold the toggle state of their buttons. controlsShown records
     * whether the home and stop buttons are on screen and gates their entry animation.
     */
    private boolean isHindi = true, isEnglish = false, lampOn = false, bellRinging = false, flowerOn = false, controlsShown = false;
    /**
     * lampHandler drives the large flame while the lamp is lit, and iconHandler drives the small
     * flame on the lamp icon. Both runnables advance the shared lampFrame counter. animHandler is
     * used only for the delayed intro slide-in.
     */
    private Handler lampHandler = new Handler(), iconHandler = new Handler(), animHandler;
    /**
     * Flower size in pixels from dimension resources. animateFlowers subtracts it from the layout
     * size so a flower at the end of its path stays inside flowerLayout.
     */
    private float flowerWidth, flowerHeight;
    private SwayAnimation swayAnim;
    /**
     * flowerCounter only grows, and its parity decides when animateFlowers measures the layout
     * again. lampFrame indexes flameFrames, flowerIndex picks one of six flower drawables,
     * wallpaperIndex indexes wallpaperFrames, and slideTimerIndex is the slideshow timer step.
     * setWallpaper fills screenWidth and screenHeight.
     */
    private int flowerCounter, flowerTranslateX, flowerTranslateY, lampFrame = 0, flowerIndex = 0, wallpaperIndex = 0, slideTimerIndex = 3, screenWidth = 0, screenHeight = 0;
    /**
     * The action the touch dialog's chosen button asks for: 1 ringtone, 2 alarm, 3 contact
     * ringtone, 4 notification, 5 wallpaper. showSetAsDialog reads it for the title and for what
     * Yes does, and onActivityResult relies on it having been 3.
     */
    private static int setAsAction;
    /**
     * categoryIndex follows the current track, because progressRunnable copies currentTrack into
     * it every 100 ms, and it presets the track spinner. bgmIndex is 0 for no background sound, 1
     * for rain and 2 for shruti. Every resume path reads bgmIndex to restart the right loop.
     * onDestroy resets both to 0.
     */
    private static int categoryIndex = 0, bgmIndex;
    private Configuration configuration;
    private FrameLayout nativeAdContainer;
    private AlphaAnimation titleBlinkAnim;
    /**
     * Runs slideRunnable. stopSlideshow and startSlideshow remove its pending post before changing
     * anything, while the dialog buttons post to it directly.
     */
    private Handler slideHandler = new Handler();
    private NotificationManager notificationManager;
    /**
     * Converts between player milliseconds, display text and seek-bar values for progressRunnable
     * and onStopTrackingTouch.
     */
    private TrackTimeHelper timeHelper;
    private Dialog infoDialog, touchDialog, settingsDialog, setAsDialog;
    /**
     * Each of the four tone buttons requests the whole list together under request code 2 before
     * any file or system setting is written. hasPermissions treats any single missing grant as a
     * reason to ask again.
     */
    private static final String[] requiredPermissions= new String[] {Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * 0 for Hindi and 1 for English. It is saved under key sl and presets the language spinner.
     */
    private static int languageIndex;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * One slot for each flower button fl0 to fl50, so both arrays hold 51 entries and every flower
     * loop runs i from 0 to 50 inclusive.
     */
    private Animation[] flowerAnims = new Animation[51];
    private Button[] flowerButtons = new Button[51];
    /**
     * The item texts chosen in the settings spinners. Their listeners compare them with fixed
     * strings, so an item whose text matches none of these strings does nothing.
     */
    private String bgmName, trackName, languageName;
    private Spinner bgmSpinner, trackSpinner, languageSpinner;
    private AdRequest adRequest;
    private InterstitialAd interstitialAd;
    /**
     * Registered in onCreate for call-state changes. onBackPressed and onDestroy both unregister
     * it with LISTEN_NONE.
     */
    private TelephonyManager telephonyManager;
    /**
     * Static, so a delay picked here carries over to a later instance in the same process, while
     * slideTimerIndex restarts at 3
     */
    private static long slideDelay = 5000;
    /**
     * audioRawIds is indexed by track number 0 to 2, the same index used by englishTitles and
     * hindiTitles. onCreate also indexes wallpaperFrames with the track number, so each track
     * opens on one of the first three slides. flameFrames has seven frames, so at 100 ms a frame
     * the flame cycle takes 700 ms.
     */
    private int[] audioRawIds = new int[]{R.raw.shiv_amritvaani, R.raw.jai_shiv_onkara, R.raw.shri_shiv_chalisa}, flameFrames = new int[]{R.drawable.f01, R.drawable.f02, R.drawable.f03, R.drawable.f04, R.drawable.f05, R.drawable.f06, R.drawable.f07}, wallpaperFrames = new int[]{R.drawable.wall01, R.drawable.wall02, R.drawable.wall03, R.drawable.wall04, R.drawable.wall05, R.drawable.wall06, R.drawable.wall07, R.drawable.wall08, R.drawable.wall09, R.drawable.wall10, R.drawable.wall11, R.drawable.wall12, R.drawable.wall13, R.drawable.wall14, R.drawable.wall15};
    private FrameLayout adContainer;
    /**
     * True once a track is started, and false after the play button pauses it or stop is pressed.
     * Pausing for calls, ads and dialogs leaves it set, which is how those paths know to restart
     * mainPlayer afterwards.
     */
    static boolean mainPlaying;
    private AdView bannerAd;

    private LinearLayout nativeAdLayout;
    private UnifiedNativeAd nativeAd;

    /**
     * Index into audioRawIds of the track loaded in mainPlayer, from 0 to 2. playTrack does not
     * change it, so every caller updates it itself, always after calling playTrack.
     */
    private int currentTrack = 0;

    /**
     * Guards for the track spinner. Only the flag of the current track is false, so when the
     * spinner reports that track its listener does nothing, while either of the other two starts
     * playing.
     */
    private boolean amritwaniSelectable = false;
    private boolean aartiSelectable = true;
    private boolean chalisaSelectable = true;

    /**
     * Indexed by track number. The English names also name the files that the tone methods write,
     * so track 1 becomes Shri Shivaji Aarti.mp3.
     */
    private String[] englishTitles = {"Shri Shivaji Amritwani", "Shri Shivaji Aarti", "Shri Shivaji Chalisa"};

    private String[] hindiTitles = {"श्री शिवजी अमृतवाणी", "श्री शिवजी आरती", "श्री शिवजी चालीसा"};

    /**
     * Marks track 0 as current for the spinner guards, which leaves tracks 1 and 2 selectable.
     */
    private void setAmritwaniCategory()
    {
        try
        {
            amritwaniSelectable = false;
            aartiSelectable = true;
            chalisaSelectable = true;

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Marks track 1 as current, so only tracks 0 and 2 can be started from the track spinner.
     */
    private void setAartiCategory()
    {
        try
        {
            amritwaniSelectable = true;
            aartiSelectable = false;
            chalisaSelectable = true;

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Marks track 2 as current, so only tracks 0 and 1 can be started from the track spinner.
     */
    private void setChalisaCategory()
    {
        try
        {
            amritwaniSelectable = true;
            aartiSelectable = true;
            chalisaSelectable = false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the spinner guards from categoryIndex. A value outside 0 to 2 leaves the flags
     * unchanged. Prev and next call it right after moving categoryIndex by one, so it marks the
     * track they just started.
     */
    private void applyStoredCategory()
    {
        try
        {
            if(categoryIndex == 0)
            {
                setAmritwaniCategory();
            }
            else if(categoryIndex == 1)
            {
                setAartiCategory();
            }
            else if(categoryIndex == 2)
            {
                setChalisaCategory();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the guards from currentTrack rather than categoryIndex, so the track spinner's listener
     * compares against the track actually loaded in mainPlayer.
     */
    private void applyCurrentCategory()
    {
        try
        {
            if(currentTrack == 0)
            {
                setAmritwaniCategory();
            }
            else if(currentTrack == 1)
            {
                setAartiCategory();
            }
            else if(currentTrack == 2)
            {
                setChalisaCategory();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh blink on each call: alpha goes from 1 to 0 over 300 ms, and repeating 10
     * times in reverse gives 11 passes, or 3300 ms in all. Only tracks 1 and 2 blink, the same
     * tracks whose title tap opens another screen. setAnimation makes the blink start at the
     * view's next draw, and for track 0 any blink left from before is cleared.
     */
    private void updateTitleBlink()
    {
        titleBlinkAnim = new AlphaAnimation(1, 0);
        titleBlinkAnim.setDuration(300);
        titleBlinkAnim.setInterpolator(new LinearInterpolator());
        titleBlinkAnim.setRepeatCount(10);
        titleBlinkAnim.setRepeatMode(Animation.REVERSE);

        if(currentTrack == 1 || currentTrack == 2)
        {
            titleView.setAnimation(titleBlinkAnim);
        }
        else
        {
            titleView.clearAnimation();
        }
    }

    /**
     * Chooses a layout by screen width, sets up ads, views, players and the call listener, starts
     * the track given by MA.lastClickedPosition, and then attaches every click listener.
     * Everything sits in one try, so an exception partway through leaves the later listeners unset
     * and only prints a stack trace.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            // Installed before the rest of setup, so an uncaught exception from any later code on
            // this process goes to CrashReportHandler.
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

            configuration = getResources().getConfiguration();

            // Buckets by smallestScreenWidthDp: 320 to 359 uses amp_a, 360 to 479 amp_b, 480 to
            // 599 amp_c, 600 to 719 amp_d, and 720 and up amp_e. Anything under 320 falls back to
            // amp_b. A phone reporting 411 dp gets amp_b.
            if(configuration.smallestScreenWidthDp >= 320 && configuration.smallestScreenWidthDp < 360)
            {
                setContentView(R.layout.amp_a);
            }
            else if(configuration.smallestScreenWidthDp >= 360 && configuration.smallestScreenWidthDp < 480)
            {
                setContentView(R.layout.amp_b);
            }
            else if(configuration.smallestScreenWidthDp >= 480 && configuration.smallestScreenWidthDp < 600)
            {
                setContentView(R.layout.amp_c);
            }
            else if(configuration.smallestScreenWidthDp >= 600 && configuration.smallestScreenWidthDp < 720)
            {
                setContentView(R.layout.amp_d);
            }
            else if(configuration.smallestScreenWidthDp >= 720)
            {
                setContentView(R.layout.amp_e);
            }
            else
            {
                setContentView(R.layout.amp_b);
            }

            // The interstitial is created on every start, but the block below loads it only when
            // online and while at least one of the two MA shown flags is still false.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_id2));

            adRequest = new AdRequest.Builder().build();

            // The banner is built in code and replaces whatever the container held. Its size is
            // set only in loadBannerAd, so offline the view is added to the layout without a size
            // and without a load.
            adContainer = findViewById(R.id.ad_view_container);
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(getString(R.string.ad_unit_id2));

            adContainer.removeAllViews();
            adContainer.addView(bannerAd);

            if(isNetworkConnected())
            {
                loadBannerAd();

                // Once both touchInterstitialShown and lyricsInterstitialShown are set, no
                // interstitial is requested here
                if(!MA.touchInterstitialShown || !MA.lyricsInterstitialShown)
                {
                    interstitialAd.loadAd(adRequest);
                }
            }

            // getPreferences keys the file to this activity class, so the keys isH, isE and sl are
            // seen only here
            prefs = getPreferences(MODE_PRIVATE);
            // The editor is kept for the activity's lifetime, and each savePreferences call reuses
            // it for one commit.
            prefsEditor = prefs.edit();

            playButton = findViewById(R.id.btnPlay);
            flameIconButton = findViewById(R.id.flame_icon);
            lampIconButton = findViewById(R.id.lamp_icon);
            bellToggleButton = findViewById(R.id.btnBell);
            homeButton = findViewById(R.id.btnMini);
            stopButton = findViewById(R.id.btnStop);
            prevButton = findViewById(R.id.btnPrev);
            nextButton = findViewById(R.id.btnNxt);
            progressBar = findViewById(R.id.spb);
            titleView = findViewById(R.id.tvST);
            currentTimeView = findViewById(R.id.tvCT);
            totalTimeView = findViewById(R.id.tvTT);
            slideTimerView = findViewById(R.id.tv_is);
            trackInfoLayout = findViewById(R.id.llST);
            Resources resources = getResources();
            flowerLayout = findViewById(R.id.rlFlImg);

            flowerButton = findViewById(R.id.flowericon);

            // Flower dimensions in pixels, which keep the fall path inside flowerLayout.
            flowerWidth = resources.getDimension(R.dimen.flower_width);
            flowerHeight = resources.getDimension(R.dimen.flower_height);

            shankhButton = findViewById(R.id.shankhicon);
            bellIconButton = findViewById(R.id.bellicon);
            bellIcon1Button = findViewById(R.id.bellicon1);

            bellImage = findViewById(R.id.ivBell);

            lampFlameLayout = findViewById(R.id.ll_lampflame);
            lampButton = findViewById(R.id.lamp);
            flameButton = findViewById(R.id.flame);

            wallpaperView = findViewById(R.id.ivWallMP);
            // Shows the first slide at once. A few steps below it is replaced by the slide that
            // matches the starting track.
            wallpaperView.setBackgroundResource(wallpaperFrames[0]);

            // Must run before any flower animation, because animateFlowers and resetFlowers index
            // flowerButtons directly.
            bindFlowerButtons();

            // Each effect has its own player, so the two bells and the conch can sound together.
            // secondBellPlayer loads the same sound as bellPlayer.
            conchPlayer = MediaPlayer.create(MPA.this, R.raw.conch_sound);
            bellPlayer = MediaPlayer.create(MPA.this, R.raw.bell);
            secondBellPlayer = MediaPlayer.create(MPA.this, R.raw.bell);

            bellRingPlayer = MediaPlayer.create(MPA.this, R.raw.bell_ring);

            rainPlayer = MediaPlayer.create(MPA.this, R.raw.rain);
            shrutiPlayer = MediaPlayer.create(MPA.this, R.raw.sruthi);

            // Listens for call state, so phoneStateListener can pause every sound while a call
            // rings or is answered and resume the flagged ones when the line goes idle.
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            if(telephonyManager != null)
            {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            // Schedules the icons' slide-in to start 2 s from now.
            startIntroAnimations();

            // Posts notification id 1, which cancelNotification later removes.
            showNotification();

            rotateAnim = AnimationUtils.loadAnimation(MPA.this, R.anim.rotate);
            // Track index chosen before this activity opened. It must be 0 to 2, because playTrack
            // uses it to index audioRawIds.
            currentTrack = MA.lastClickedPosition;

            // Created without a data source. playTrack resets it and loads each track, which lets
            // the completion and seek listeners be attached before any track is loaded.
            mainPlayer = new MediaPlayer();

            // One helper serves the periodic refresh and the seek handling.
            timeHelper = new TrackTimeHelper();

            progressBar.setOnSeekBarChangeListener(MPA.this);
            mainPlayer.setOnCompletionListener(MPA.this);

            btnAnimOut = AnimationUtils.loadAnimation(MPA.this, R.anim.btn_anim_out);
            btnAnimIn = AnimationUtils.loadAnimation(MPA.this, R.anim.btn_anim_in);

            // Starts currentTrack, switches the play button to its pause icon and begins the 100
            // ms progress refresh.
            playTrack(currentTrack);

            wallpaperView.setBackgroundResource(wallpaperFrames[currentTrack]);
            wallpaperIndex = currentTrack;

            // Kept equal to currentTrack, so the track spinner opens on the playing track.
            categoryIndex = currentTrack;

            updateTitleBlink();

            // controlsShown starts false, so on creation the home and stop buttons always appear
            // with the out animation.
            if(!controlsShown)
            {
                homeButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);

                homeButton.startAnimation(btnAnimOut);
                stopButton.startAnimation(btnAnimOut);

                controlsShown = true;
            }

            // Shown for tracks 1 and 2 only while MA.lyricsHintShown is false. It is set right
            // after, so later openings skip the toast while the flag holds
            if(!MA.lyricsHintShown && currentTrack == 1 || !MA.lyricsHintShown && currentTrack == 2)
            {
                Toast toast = Toast.makeText(MPA.this, "Please! Tap on Aarti & Chalisa song's title for lyrics.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                MA.lyricsHintShown = true;
            }

            // Restarting from the completion callback makes rain loop until it is paused. Shruti
            // and the bell ring use the same pattern below.
            rainPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    rainPlayer.start();
                }
            });

            shrutiPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    shrutiPlayer.start();
                }
            });

            // A wallpaper tap starts the ad-then-touch-dialog flow.
            wallpaperView.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        // elapsedRealtime keeps counting through wall-clock changes, so a time
                        // change cannot open or block the 1000 ms gate. Any tap within 1000 ms of
                        // the last accepted one is dropped, so a double tap starts only one flow.
                        if(SystemClock.elapsedRealtime() - lastClickTime < 1000)
                        {
                            return;
                        }

                        lastClickTime = SystemClock.elapsedRealtime();

                        showDialogAfterAd();

                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            bellAnim = AnimationUtils.loadAnimation(MPA.this, R.anim.bell_anim);
            bellIconButton.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        // Swings the icon and plays the bell. The second bell below has its own
                        // animation and player, so both can run together.
                        bellIconButton.startAnimation(bellAnim);
                        bellPlayer.start();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            secondBellAnim = AnimationUtils.loadAnimation(MPA.this, R.anim.bell_anim);
            bellIcon1Button.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        bellIcon1Button.startAnimation(secondBellAnim);
                        secondBellPlayer.start();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            shankhAnim = AnimationUtils.loadAnimation(MPA.this, R.anim.shankh_flower_anim);
            shankhButton.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        shankhButton.startAnimation(shankhAnim);
                        conchPlayer.start();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            flowerAnim = AnimationUtils.loadAnimation(MPA.this, R.anim.shankh_flower_anim);
            flowerButton.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        // The first tap starts a shower with the current flowerIndex and then
                        // advances the index, wrapping from 5 to 0. The second tap hides the
                        // flowers, and resetFlowers shows the next drawable on the icon. Starting
                        // at 0, the shower uses fl01, the index becomes 1, and after hiding the
                        // icon shows fl02.
                        if(!flowerOn)
                        {
                            flowerButton.startAnimation(flowerAnim);
                            flowerOn = true;

                            animateFlowers();

                            flowerIndex += 1;

                            if(flowerIndex == 6)
                            {
                                flowerIndex = 0;
                            }
                        }
                        else
                        {
                            flowerOn = false;

                            resetFlowers();
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            lampIconButton.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        // Lighting the lamp swaps the small icon flame for the full lamp: the icon
                        // loop stops, the lamp and flame appear, the layout sways, and
                        // lampRunnable animates the big flame. Putting it out reverses each step
                        // and restarts the icon flame.
                        if(!lampOn)
                        {
                            lampIconButton.setBackgroundResource(R.drawable.img_lamp2);

                            flameIconButton.setVisibility(View.INVISIBLE);

                            iconHandler.removeCallbacks(iconRunnable);
                            iconHandler.removeCallbacksAndMessages(0);

                            // SwayAnimation receives the lamp-and-flame layout and 200, and that
                            // class defines the movement. The settings that follow make it run 6 s
                            // per cycle, forever, at constant speed, and keep the last frame
                            // applied.
                            swayAnim = new SwayAnimation(lampFlameLayout, 200);

                            swayAnim.setAnimationListener(new Animation.AnimationListener()
                            {
                                @Override
                                public void onAnimationStart(Animation animation)
                                {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation)
                                {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation)
                                {
                                }
                            });

                            swayAnim.setDuration(6000);
                            swayAnim.setStartOffset(-10);
                            swayAnim.setFillAfter(true);
                            swayAnim.setFillEnabled(true);
                            swayAnim.setRepeatCount(Animation.INFINITE);
                            swayAnim.setRepeatMode(Animation.INFINITE);
                            swayAnim.setInterpolator(new LinearInterpolator());

                            lampButton.setVisibility(View.VISIBLE);
                            flameButton.setVisibility(View.VISIBLE);

                            lampFlameLayout.setAnimation(swayAnim);
                            lampFlameLayout.startAnimation(swayAnim);
                            // Removing first keeps a single flame loop running even when onResume
                            // has already posted lampRunnable.
                            lampHandler.removeCallbacks(lampRunnable);
                            lampHandler.postDelayed(lampRunnable, 100);
                            lampOn = true;
                        }
                        else
                        {
                            lampFlameLayout.clearAnimation();

                            lampHandler.removeCallbacks(lampRunnable);
                            lampHandler.removeCallbacksAndMessages(0);
                            lampButton.setVisibility(View.INVISIBLE);
                            flameButton.setVisibility(View.INVISIBLE);

                            lampIconButton.setBackgroundResource(R.drawable.img_lamp);

                            flameIconButton.setVisibility(View.VISIBLE);

                            // Restarts the small flame on the icon, which was stopped when the
                            // lamp was lit.
                            iconHandler.postDelayed(iconRunnable, 100);
                            lampOn = false;
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            bellToggleButton.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        // Toggle. The first tap shows and shakes the bell image and starts the
                        // looping ring. The next tap hides the image and pauses the ring. The
                        // resume paths read bellRinging to decide whether to start the ring again.
                        if(!bellRinging)
                        {
                            bellImage.setVisibility(View.VISIBLE);
                            Animation anim = AnimationUtils.loadAnimation(MPA.this, R.anim.shaking_bell);
                            bellImage.startAnimation(anim);
                            // Keeps ringing through its own completion listener until the second
                            // tap pauses it.
                            bellRingPlayer.start();
                            bellToggleButton.setBackgroundResource(R.drawable.img_s_bell_p);
                            bellRinging = true;
                        }
                        else
                        {
                            bellImage.clearAnimation();
                            bellImage.setVisibility(View.INVISIBLE);

                            if(bellRingPlayer.isPlaying() && bellRingPlayer != null)
                            {
                                bellRingPlayer.pause();
                            }

                            bellToggleButton.setBackgroundResource(R.drawable.img_s_bell);
                            bellRinging = false;
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            bellRingPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    bellRingPlayer.start();
                }
            });

            prevButton.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        // Steps back one track and wraps from 0 to the last. playTrack runs while
                        // currentTrack still holds the old index, so the blink it sets is for the
                        // old track, and updateTitleBlink below sets it again for the new one. On
                        // track 1, prev first blinks for track 1 and then clears the blink for
                        // track 0.
                        if(currentTrack > 0)
                        {
                            playTrack(currentTrack - 1);
                            currentTrack -= 1;

                            // categoryIndex moves with currentTrack, and applyStoredCategory marks
                            // the new track as current for the spinner. In the wrap case below,
                            // setChalisaCategory marks track 2 directly.
                            categoryIndex -= 1;

                            applyStoredCategory();
                        }
                        else
                        {
                            playTrack(audioRawIds.length - 1);
                            currentTrack = audioRawIds.length - 1;

                            categoryIndex = currentTrack;

                            setChalisaCategory();
                        }

                        // Marks the track as playing for every resume path.
                        mainPlaying = true;

                        if(!controlsShown)
                        {
                            homeButton.setVisibility(View.VISIBLE);
                            stopButton.setVisibility(View.VISIBLE);

                            homeButton.startAnimation(btnAnimOut);
                            stopButton.startAnimation(btnAnimOut);

                            controlsShown = true;
                        }

                        updateTitleBlink();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            playButton.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        // Toggles between pause and resume. After the stop button, controlsShown
                        // is false, so this branch first resumes whatever mainPlayer was paused on
                        // and then playTrack(0) replaces it with track 0 from the start, bringing
                        // the home and stop buttons back.
                        if(mainPlayer.isPlaying())
                        {
                            if(mainPlayer != null)
                            {
                                mainPlayer.pause();
                                mainPlaying = false;
                                playButton.setBackgroundResource(R.drawable.btn_play);
                            }
                        }
                        else
                        {
                            if(mainPlayer != null)
                            {
                                mainPlayer.start();

                                playButton.setBackgroundResource(R.drawable.btn_pause);
                            }

                            mainPlaying = true;

                            if(!controlsShown)
                            {
                                playTrack(0);

                                homeButton.setVisibility(View.VISIBLE);
                                stopButton.setVisibility(View.VISIBLE);

                                homeButton.startAnimation(btnAnimOut);
                                stopButton.startAnimation(btnAnimOut);

                                controlsShown = true;
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            nextButton.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        // Advances one track and wraps from the last to 0. As with prev,
                        // updateTitleBlink is repeated after currentTrack changes, because
                        // playTrack read the old index.
                        if(currentTrack < audioRawIds.length - 1)
                        {

                            playTrack(currentTrack + 1);
                            currentTrack += 1;

                            categoryIndex += 1;

                            applyStoredCategory();
                        }
                        else
                        {
                            playTrack(0);
                            currentTrack = 0;

                            categoryIndex = currentTrack;

                            setAmritwaniCategory();
                        }

                        mainPlaying = true;

                        if(!controlsShown)
                        {
                            homeButton.setVisibility(View.VISIBLE);
                            stopButton.setVisibility(View.VISIBLE);

                            homeButton.startAnimation(btnAnimOut);
                            stopButton.startAnimation(btnAnimOut);

                            controlsShown = true;
                        }

                        updateTitleBlink();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });

            // Brings the home screen to the front without finishing this activity. onPause does
            // not pause audio, so the track keeps playing behind it.
            homeButton.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(startMain);

                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            // Pauses mainPlayer without resetting it and returns the screen to track 0: title,
            // zeroed times and bar, hidden home and stop buttons, and no title tap. Removing
            // progressRunnable stops it from writing the paused track's title and times back over
            // these values.
            stopButton.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        controlsShown = false;

                        if(mainPlayer.isPlaying() && mainPlayer != null)
                        {
                            mainPlayer.pause();
                            playButton.setBackgroundResource(R.drawable.btn_play);
                        }

                        mainPlaying = false;

                        // The index now reads 0 while the paused player still holds the earlier
                        // track. The play button's restart path brings the two back in line.
                        currentTrack = 0;

                        homeButton.startAnimation(btnAnimIn);
                        stopButton.startAnimation(btnAnimIn);
                        homeButton.setVisibility(View.INVISIBLE);
                        stopButton.setVisibility(View.INVISIBLE);
                        progressHandler.removeCallbacks(progressRunnable);
                        progressHandler.removeCallbacksAndMessages(0);

                        // Only isHindi is checked here, so whenever it is false the English title
                        // is shown.
                        if(isHindi)
                        {
                            titleView.setText(hindiTitles[0]);
                        }
                        else
                        {
                            titleView.setText(englishTitles[0]);
                        }

                        progressBar.setProgress(0);
                        totalTimeView.setText("00:00");
                        currentTimeView.setText("00:00");

                        categoryIndex = 0;

                        trackInfoLayout.setClickable(false);

                        titleView.clearAnimation();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            });

            // slideTimerIndex steps through slideshow delays: 1 gives 1 s, 2 gives 3 s, 3 gives 5
            // s, 4 gives 10 s, 5 gives 20 s, and 6 pauses and resets to 0. It starts at 3 to match
            // slideDelay's initial 5000 ms, so the first tap selects 10 s. stopSlideshow runs
            // before every change so the old loop is never left posted
            slideTimerView.setOnClickListener(new Button.OnClickListener()
            {
                // Each tap also spins the timer label once.
                public void onClick(View v)
                {
                    try
                    {
                        slideTimerView.startAnimation(rotateAnim);
                        slideTimerIndex += 1;

                        if(slideTimerIndex == 1)
                        {
                            stopSlideshow();

                            slideDelay = 1000;
                            slideTimerView.setText("1");

                            startSlideshow();
                        }
                        else if(slideTimerIndex == 2)
                        {
                            stopSlideshow();

                            slideDelay = 3000;
                            slideTimerView.setText("3");

                            startSlideshow();
                        }
                        else if(slideTimerIndex == 3)
                        {
                            stopSlideshow();

                            slideDelay = 5000;
                            slideTimerView.setText("5");

                            startSlideshow();
                        }
                        else if(slideTimerIndex == 4)
                        {
                            stopSlideshow();

                            slideDelay = 10000;
                            slideTimerView.setText("10");

                            startSlideshow();
                        }
                        else if(slideTimerIndex == 5)
                        {
                            stopSlideshow();

                            slideDelay = 20000;
                            slideTimerView.setText("20");

                            startSlideshow();
                        }
                        else if(slideTimerIndex == 6)
                        {
                            stopSlideshow();

                            slideTimerView.setText("||");

                            slideTimerIndex = 0;
                        }

                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            // Only tracks 1 and 2 open another screen from the title. progressRunnable also turns
            // the title tap off for track 0 on every tick.
            trackInfoLayout.setOnClickListener(new LinearLayout.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        if(currentTrack == 1 || currentTrack == 2)
                        {
                            openLyricsWithAd();
                        }

                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the active network exists and reports itself connected. A missing
     * ConnectivityManager or no active network gives false.
     */
    private boolean isNetworkConnected()
    {
        boolean connected = false;

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connMgr != null)
        {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            if(networkInfo != null)
            {
                if(networkInfo.isConnected())
                {
                    connected = true;
                }
            }
        }

        return connected;
    }

    /**
     * Sizes the banner before loading, because an AdView needs a size before loadAd. It is called
     * only when the device is online.
     */
    private void loadBannerAd()
    {
        AdSize adSize = getAdSize();

        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.625 gives 411.4, which the int cast truncates to 411 dp.
     */
    private AdSize getAdSize()
    {
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;

        float density = outMetrics.density;

        int adWidth = (int)(widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Binds fl0 to fl50 in order, so the button at index i is fl followed by i. The fall path in
     * animateFlowers relies on this order to spread the flowers from left to right.
     */
    private void bindFlowerButtons()
    {
        try
        {
            flowerButtons[0] = findViewById(R.id.fl0);
            flowerButtons[1] = findViewById(R.id.fl1);
            flowerButtons[2] = findViewById(R.id.fl2);
            flowerButtons[3] = findViewById(R.id.fl3);
            flowerButtons[4] = findViewById(R.id.fl4);
            flowerButtons[5] = findViewById(R.id.fl5);
            flowerButtons[6] = findViewById(R.id.fl6);
            flowerButtons[7] = findViewById(R.id.fl7);
            flowerButtons[8] = findViewById(R.id.fl8);
            flowerButtons[9] = findViewById(R.id.fl9);
            flowerButtons[10] = findViewById(R.id.fl10);

            flowerButtons[11] = findViewById(R.id.fl11);
            flowerButtons[12] = findViewById(R.id.fl12);
            flowerButtons[13] = findViewById(R.id.fl13);
            flowerButtons[14] = findViewById(R.id.fl14);
            flowerButtons[15] = findViewById(R.id.fl15);
            flowerButtons[16] = findViewById(R.id.fl16);
            flowerButtons[17] = findViewById(R.id.fl17);
            flowerButtons[18] = findViewById(R.id.fl18);
            flowerButtons[19] = findViewById(R.id.fl19);
            flowerButtons[20] = findViewById(R.id.fl20);

            flowerButtons[21] = findViewById(R.id.fl21);
            flowerButtons[22] = findViewById(R.id.fl22);
            flowerButtons[23] = findViewById(R.id.fl23);
            flowerButtons[24] = findViewById(R.id.fl24);
            flowerButtons[25] = findViewById(R.id.fl25);
            flowerButtons[26] = findViewById(R.id.fl26);
            flowerButtons[27] = findViewById(R.id.fl27);
            flowerButtons[28] = findViewById(R.id.fl28);
            flowerButtons[29] = findViewById(R.id.fl29);
            flowerButtons[30] = findViewById(R.id.fl30);

            flowerButtons[31] = findViewById(R.id.fl31);
            flowerButtons[32] = findViewById(R.id.fl32);
            flowerButtons[33] = findViewById(R.id.fl33);
            flowerButtons[34] = findViewById(R.id.fl34);
            flowerButtons[35] = findViewById(R.id.fl35);
            flowerButtons[36] = findViewById(R.id.fl36);
            flowerButtons[37] = findViewById(R.id.fl37);
            flowerButtons[38] = findViewById(R.id.fl38);
            flowerButtons[39] = findViewById(R.id.fl39);
            flowerButtons[40] = findViewById(R.id.fl40);

            flowerButtons[41] = findViewById(R.id.fl41);
            flowerButtons[42] = findViewById(R.id.fl42);
            flowerButtons[43] = findViewById(R.id.fl43);
            flowerButtons[44] = findViewById(R.id.fl44);
            flowerButtons[45] = findViewById(R.id.fl45);
            flowerButtons[46] = findViewById(R.id.fl46);
            flowerButtons[47] = findViewById(R.id.fl47);
            flowerButtons[48] = findViewById(R.id.fl48);
            flowerButtons[49] = findViewById(R.id.fl49);
            flowerButtons[50] = findViewById(R.id.fl50);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Freezes everything before the interstitial or the touch dialog: the banner, the slideshow
     * and every playing sound. mainPlaying, bellRinging and bgmIndex are left as they were, so the
     * dialog buttons can later restart only what was on.
     */
    private void showDialogAfterAd()
    {
        try
        {
            if(bannerAd != null)
            {
                bannerAd.pause();
            }

            stopSlideshow();

            if(mainPlayer.isPlaying() && mainPlayer != null)
            {
                mainPlayer.pause();
            }

            if(bellRingPlayer.isPlaying() && bellRingPlayer != null)
            {
                bellRingPlayer.pause();
            }

            if(rainPlayer.isPlaying() && rainPlayer != null)
            {
                rainPlayer.pause();
            }

            if(shrutiPlayer.isPlaying() && shrutiPlayer != null)
            {
                shrutiPlayer.pause();
            }

            // Both paths share one interstitial. This path sets MA.touchInterstitialShown and
            // openLyricsWithAd sets MA.lyricsInterstitialShown, so each path shows it at most
            // once while those flags hold
            if(interstitialAd != null && interstitialAd.isLoaded() && !MA.touchInterstitialShown)
            {
                // The close listener is attached right after show. When the ad closes, it marks
                // this path as used, reloads the ad only if the lyrics path can still use it, and
                // then opens the touch dialog.
                interstitialAd.show();

                interstitialAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdClosed()
                    {
                        MA.touchInterstitialShown = true;

                        if(isNetworkConnected())
                        {
                            if(!interstitialAd.isLoaded())
                            {
                                if(!MA.lyricsInterstitialShown)
                                {
                                    interstitialAd.loadAd(adRequest);
                                }
                            }
                        }

                        showTouchDialog();
                    }
                });
            }
            else
            {
                // With no ad ready or this path already used, the dialog opens at once, and a load
                // for later use starts when online.
                if(isNetworkConnected())
                {
                    // Equivalent to !isLoaded() && (!touchInterstitialShown ||
                    // !lyricsInterstitialShown). It loads only when isLoaded() is false and at
                    // least one of the two flags is still unset
                    if(!interstitialAd.isLoaded() && !MA.touchInterstitialShown || !interstitialAd.isLoaded() && !MA.lyricsInterstitialShown)
                    {
                        interstitialAd.loadAd(adRequest);
                    }
                }

                showTouchDialog();
            }
        }
        catch(ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
        catch(RuntimeException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same freeze and ad gate as showDialogAfterAd, but keyed on
     * MA.lyricsInterstitialShown and ending in playAndOpenLyrics. For track 0 nothing happens at
     * all.
     */
    private void openLyricsWithAd()
    {
        try
        {
            if(currentTrack == 1 || currentTrack == 2)
            {
                if(bannerAd != null)
                {
                    bannerAd.pause();
                }

                stopSlideshow();

                if(mainPlayer.isPlaying() && mainPlayer != null)
                {
                    mainPlayer.pause();
                }

                if(bellRingPlayer.isPlaying() && bellRingPlayer != null)
                {
                    bellRingPlayer.pause();
                }

                if(rainPlayer.isPlaying() && rainPlayer != null)
                {
                    rainPlayer.pause();
                }

                if(shrutiPlayer.isPlaying() && shrutiPlayer != null)
                {
                    shrutiPlayer.pause();
                }

                if(interstitialAd != null && interstitialAd.isLoaded() && !MA.lyricsInterstitialShown)
                {
                    interstitialAd.show();

                    interstitialAd.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed()
                        {
                            // Marks this path as used, and asks for a reload only when the touch
                            // path can still show the ad.
                            MA.lyricsInterstitialShown = true;

                            if(isNetworkConnected())
                            {
                                if(!interstitialAd.isLoaded())
                                {
                                    if(!MA.touchInterstitialShown)
                                    {
                                        interstitialAd.loadAd(adRequest);
                                    }
                                }
                            }

                            playAndOpenLyrics();
                        }
                    });
                }
                else
                {
                    if(isNetworkConnected())
                    {
                        if(!interstitialAd.isLoaded() && !MA.touchInterstitialShown || !interstitialAd.isLoaded() && !MA.lyricsInterstitialShown)
                        {
                            interstitialAd.loadAd(adRequest);
                        }
                    }

                    playAndOpenLyrics();
                }
            }
        }
        catch(ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
        catch(RuntimeException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets every flower to the drawable chosen by flowerIndex, then starts a 3500 ms animation for
     * each. Each flower starts at its own x with y 0 and moves straight down to its target y.
     * Fill-after keeps it at the end point until resetFlowers clears it, so together the end
     * points trace an arc.
     */
    private void animateFlowers()
    {
        try
        {
            // flowerIndex stays within 0 to 5, because the click handler wraps it at 6, so one of
            // the six branches always applies.
            for(int i = 0; i <= 50; i += 1)
            {
                if(flowerIndex == 0)
                {
                    flowerButtons[i].setBackgroundResource(R.drawable.fl01);
                }
                else if(flowerIndex == 1)
                {
                    flowerButtons[i].setBackgroundResource(R.drawable.fl02);
                }
                else if(flowerIndex == 2)
                {
                    flowerButtons[i].setBackgroundResource(R.drawable.fl03);
                }
                else if(flowerIndex == 3)
                {
                    flowerButtons[i].setBackgroundResource(R.drawable.fl04);
                }
                else if(flowerIndex == 4)
                {
                    flowerButtons[i].setBackgroundResource(R.drawable.fl05);
                }
                else if(flowerIndex == 5)
                {
                    flowerButtons[i].setBackgroundResource(R.drawable.fl06);
                }
            }

            // flowerCounter grows by 51 on each call, so its parity alternates: the first call at
            // 0 measures the layout, the second at 51 reuses those targets, and the third at 102
            // measures again. The size is read at tap time, after layout. A layout 600 px wide
            // with 60 px flowers gives W = 540.
            if(flowerCounter % 2 == 0)
            {
                flowerTranslateX = (int) (flowerLayout.getWidth() - flowerWidth);
                flowerTranslateY = (int) (flowerLayout.getHeight() - flowerHeight - 50);
            }

            // Each flower falls along a parabola across the layout
            for(int i = 0; i <= 50; i += 1)
            {
                // Incremented once per flower, so 51 times on each call.
                flowerCounter += 1;

                // Flowers outside 16 to 34 are animated here on every call. The even-index block
                // below also covers even flowers, so the middle of the arc shows only even
                // flowers, and even outer flowers are started twice on the same path, the second
                // start replacing the first.
                if(i < 16 || i > 34)
                {
                    // translateX steps evenly across W = flowerTranslateX, and translateY = H -
                    // 4H(x - W/2)²/W² with H = flowerTranslateY. So i = 0 and i = 50 land at y = 0
                    // and i = 25 peaks at y = H. Worked example: W = 500 and H = 800 with i = 10
                    // give x = 100 and y = 800 - 288 = 512. The product H * (W/2)² * 4 is taken in long,
                    // since on a wide screen it passes Integer.MAX_VALUE. A W of 0 throws
                    // ArithmeticException, which the method's catch absorbs
                    int translateX = flowerTranslateX * i / 50;
                    int translateY = (int) (-(long) flowerTranslateY * (translateX - flowerTranslateX / 2)
                            * (translateX - flowerTranslateX / 2) * 4
                            / (flowerTranslateX * flowerTranslateX) + flowerTranslateY);
                    flowerAnims[i] = new TranslateAnimation(
                            Animation.ABSOLUTE, translateX, Animation.ABSOLUTE,
                            translateX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                            translateY);
                    flowerAnims[i].setDuration(3500);
                    flowerButtons[i].startAnimation(flowerAnims[i]);
                    flowerAnims[i].setFillAfter(true);
                    flowerButtons[i].setVisibility(View.VISIBLE);
                }

                if(i % 2 == 0)
                {
                    // Same end-point formula as the block above, so any even flower already
                    // started there restarts on an identical path.
                    int translateX = flowerTranslateX * i / 50;
                    int translateY = (int) (-(long) flowerTranslateY * (translateX - flowerTranslateX / 2)
                            * (translateX - flowerTranslateX / 2) * 4
                            / (flowerTranslateX * flowerTranslateX) + flowerTranslateY);
                    flowerAnims[i] = new TranslateAnimation(
                            Animation.ABSOLUTE, translateX, Animation.ABSOLUTE,
                            translateX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                            translateY);
                    flowerAnims[i].setDuration(3500);
                    flowerButtons[i].startAnimation(flowerAnims[i]);
                    flowerAnims[i].setFillAfter(true);
                    flowerButtons[i].setVisibility(View.VISIBLE);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stops and hides all 51 flowers, then shows on the flower icon the drawable for the current
     * flowerIndex. The click handler has already advanced that index, so the icon shows the flower
     * of the next shower.
     */
    private void resetFlowers()
    {
        try
        {
            for(int i = 0; i <= 50; i += 1)
            {
                flowerButtons[i].clearAnimation();
                flowerButtons[i].setVisibility(View.INVISIBLE);
            }

            if(flowerIndex == 0)
            {
                flowerButton.setBackgroundResource(R.drawable.fl01);
            }
            else if(flowerIndex == 1)
            {
                flowerButton.setBackgroundResource(R.drawable.fl02);
            }
            else if(flowerIndex == 2)
            {
                flowerButton.setBackgroundResource(R.drawable.fl03);
            }
            else if(flowerIndex == 3)
            {
                flowerButton.setBackgroundResource(R.drawable.fl04);
            }
            else if(flowerIndex == 4)
            {
                flowerButton.setBackgroundResource(R.drawable.fl05);
            }
            else if(flowerIndex == 5)
            {
                flowerButton.setBackgroundResource(R.drawable.fl06);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the lyrics interstitial closes, or at once when none is shown. It restarts the
     * sounds the freeze paused, using the saved flags, then starts LHA2 or LEA2 for track 1 and
     * LHA3 or LEA3 for track 2, picked by isHindi. Audio is restarted before startActivity, so it
     * keeps playing behind the next screen.
     */
    private void playAndOpenLyrics()
    {
        try
        {
            if(mainPlaying && mainPlayer != null)
            {
                mainPlayer.start();
            }

            if(bellRinging && bellRingPlayer != null)
            {
                bellRingPlayer.start();
            }

            if(bgmIndex == 1)
            {
                rainPlayer.start();
            }
            else if(bgmIndex == 2)
            {
                shrutiPlayer.start();
            }

            if(currentTrack == 1 || currentTrack == 2)
            {
                if(currentTrack == 1)
                {
                    if(isHindi)
                    {
                        Intent intent = new Intent(MPA.this, LHA2.class);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(MPA.this, LEA2.class);
                        startActivity(intent);
                    }
                }
                else if(currentTrack == 2)
                {
                    if(isHindi)
                    {
                        Intent intent = new Intent(MPA.this, LHA3.class);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(MPA.this, LEA3.class);
                        startActivity(intent);
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    // Cycles the lamp flame frames every 100 ms
    private Runnable lampRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // The guard always holds, because lampFrame returns to 0 as soon as it reaches 7.
                // Starting from 0, the frames shown are 1 through 6 and then 0. iconRunnable
                // advances the same counter, so while both loops run, each moves lampFrame on its
                // own ticks.
                if(lampFrame < flameFrames.length)
                {
                    lampFrame += 1;

                    if(lampFrame == flameFrames.length)
                    {
                        lampFrame = 0;
                    }

                    flameButton.setBackgroundResource(flameFrames[lampFrame]);
                }

                // Reposts itself, so the loop runs until lampHandler's callbacks are removed.
                lampHandler.postDelayed(this, 100);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Uses the same frame stepping as lampRunnable, but draws into the small flame on the lamp
     * icon and reposts on iconHandler.
     */
    private Runnable iconRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if(lampFrame < flameFrames.length)
                {
                    lampFrame += 1;

                    if(lampFrame == flameFrames.length)
                    {
                        lampFrame = 0;
                    }

                    flameIconButton.setBackgroundResource(flameFrames[lampFrame]);
                }

                iconHandler.postDelayed(this, 100);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Every 100 ms this refreshes the title for the current track and language, syncs
     * categoryIndex, allows the title tap only for tracks 1 and 2, and writes the position,
     * duration and bar value. onCompletion changes only currentTrack, so this tick is what brings
     * the title and categoryIndex up to date afterwards.
     */
    private Runnable progressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            categoryIndex = currentTrack;

            // With neither language flag set, the title keeps its old text.
            if(isHindi)
            {
                titleView.setText(hindiTitles[currentTrack]);
            }
            else if(isEnglish)
            {
                titleView.setText(englishTitles[currentTrack]);
            }

            if(currentTrack == 1 || currentTrack == 2)
            {
                trackInfoLayout.setClickable(true);
            }
            else
            {
                trackInfoLayout.setClickable(false);
            }

            // Both values come from mainPlayer in milliseconds. toProgress turns them into the bar
            // value, and playTrack has set the bar's maximum to 100.
            long totalDuration = mainPlayer.getDuration();
            long currentDuration = mainPlayer.getCurrentPosition();

            totalTimeView.setText(timeHelper.formatTime(totalDuration));
            currentTimeView.setText(timeHelper.formatTime(currentDuration));

            int progress = timeHelper.toProgress(currentDuration, totalDuration);
            progressBar.setProgress(progress);

            // Reposts itself until a removeCallbacks on progressHandler stops it.
            progressHandler.postDelayed(this, 100);
        }
    };

    /**
     * Posts the first refresh 100 ms later. It does not remove an earlier post, which is why
     * onStopTrackingTouch removes progressRunnable before calling it.
     */
    public void startProgressUpdates()
    {
        progressHandler.postDelayed(progressRunnable, 100);
    }

    private Runnable slideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // The timer's pause (slideTimerIndex 0) ends the loop, whichever path posted it
                if(slideTimerIndex == 0)
                {
                    return;
                }

                // Advances to the next of the 15 slides and wraps from 14 back to 0, so the guard
                // always holds. setWallpaper reads the same wallpaperIndex, so the system
                // wallpaper it sets is the slide on screen.
                if(wallpaperIndex < wallpaperFrames.length)
                {
                    wallpaperIndex += 1;

                    if(wallpaperIndex == wallpaperFrames.length)
                    {
                        wallpaperIndex = 0;
                    }

                    wallpaperView.setBackgroundResource(wallpaperFrames[wallpaperIndex]);
                }

                // Reposts with the current slideDelay, so a new delay chosen on the timer applies
                // from the next slide on.
                slideHandler.postDelayed(this, slideDelay);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private void startSlideshow()
    {
        // A post still pending (onActivityResult runs before onResume) is dropped to keep one loop
        slideHandler.removeCallbacks(slideRunnable);
        slideHandler.postDelayed(slideRunnable, slideDelay);
    }

    /**
     * Removes the pending slide step. slideRunnable also stops by itself whenever slideTimerIndex
     * is 0.
     */
    private void stopSlideshow()
    {
        slideHandler.removeCallbacks(slideRunnable);
        slideHandler.removeCallbacksAndMessages(0);
    }

    /**
     * Handles three call states. Ringing and off-hook pause every playing sound, and idle restarts
     * the ones the flags mark as on. Pausing leaves mainPlaying, bellRinging and bgmIndex
     * unchanged, so the end of a call brings back the main track, bell ring and background sound
     * that were playing before.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener()
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            try
            {
                if(state == TelephonyManager.CALL_STATE_RINGING)
                {
                    if(rainPlayer.isPlaying() && rainPlayer != null)
                    {
                        rainPlayer.pause();
                    }

                    if(shrutiPlayer.isPlaying() && shrutiPlayer != null)
                    {
                        shrutiPlayer.pause();
                    }

                    if(mainPlayer.isPlaying() && mainPlayer != null)
                    {
                        mainPlayer.pause();
                    }

                    if(bellRingPlayer.isPlaying() && bellRingPlayer != null)
                    {
                        bellRingPlayer.pause();
                    }
                }
                else if(state == TelephonyManager.CALL_STATE_IDLE)
                {
                    // Only sounds marked as on restart. Sounds the user paused stay paused,
                    // because their flags were cleared when the user paused them.
                    if(mainPlaying && mainPlayer != null)
                    {
                        mainPlayer.start();
                    }

                    if(bgmIndex == 1)
                    {
                        rainPlayer.start();
                    }
                    else if(bgmIndex == 2)
                    {
                        shrutiPlayer.start();
                    }

                    if(bellRinging && bellRingPlayer != null)
                    {
                        bellRingPlayer.start();
                    }
                }
                else if(state == TelephonyManager.CALL_STATE_OFFHOOK)
                {
                    if(mainPlayer.isPlaying() && mainPlayer != null)
                    {
                        mainPlayer.pause();
                    }

                    if(rainPlayer.isPlaying() && rainPlayer != null)
                    {
                        rainPlayer.pause();
                    }

                    if(shrutiPlayer.isPlaying() && shrutiPlayer != null)
                    {
                        shrutiPlayer.pause();
                    }

                    if(bellRingPlayer.isPlaying() && bellRingPlayer != null)
                    {
                        bellRingPlayer.pause();
                    }
                }

                // Passes the state on to the default handler after handling it here.
                super.onCallStateChanged(state, incomingNumber);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Loads audioRawIds[position] into mainPlayer and plays it synchronously: reset, set source,
     * close the descriptor, prepare, start. It sets mainPlaying and the pause icon, zeroes the bar
     * on a 0 to 100 scale, refreshes the blink and starts progress updates, but leaves
     * currentTrack to the caller. An index outside 0 to 2 throws from the array read, which sits
     * outside the try, so the exception reaches the caller's catch.
     */
    public void playTrack(int position)
    {
        AssetFileDescriptor afd = getResources().openRawResourceFd(audioRawIds[position]);

        try
        {
            mainPlayer.reset();
            // The raw resource is stored inside the application package, so the descriptor's start
            // offset and declared length select only this track's bytes.
            mainPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            // setDataSource has already taken what it needs from the descriptor, so it is closed
            // before prepare.
            afd.close();
            mainPlayer.prepare();
            mainPlayer.start();
            // Set here as well as by the callers, so every start through playTrack counts as
            // playing for the resume paths.
            mainPlaying = true;
            playButton.setBackgroundResource(R.drawable.btn_pause);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            updateTitleBlink();
            startProgressUpdates();
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    }

    /**
     * Stops the refresh while the thumb is dragged, so the refresh does not pull the thumb back to
     * the playing position.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        progressHandler.removeCallbacks(progressRunnable);
    }

    /**
     * Removes progressRunnable again so startProgressUpdates leaves a single loop. It then seeks
     * to the position that timeHelper.toPosition maps from the bar value and the track length.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        progressHandler.removeCallbacks(progressRunnable);

        int totalDuration = mainPlayer.getDuration();
        int currentPosition = timeHelper.toPosition(seekBar.getProgress(), totalDuration);

        mainPlayer.seekTo(currentPosition);

        startProgressUpdates();
    }

    /**
     * Moves to the next track and wraps from 2 to 0, so the three tracks play in a loop.
     * progressRunnable updates categoryIndex and the title on its next tick. updateTitleBlink runs
     * again because playTrack ran before currentTrack changed.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        try
        {
            if(currentTrack < audioRawIds.length - 1)
            {
                playTrack(currentTrack + 1);
                currentTrack += 1;
            }
            else
            {
                playTrack(0);
                currentTrack = 0;
            }

            updateTitleBlink();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stops every sound, hides the bell, clears each handler loop, unregisters the call listener
     * and removes the notification before finishing. The players are stopped here, not released.
     * onDestroy releases them.
     */
    @Override
    public void onBackPressed()
    {
        if(bannerAd != null)
        {
            bannerAd.pause();
        }

        if(bellPlayer.isPlaying() && bellPlayer != null)
        {
            bellPlayer.stop();
        }

        if(secondBellPlayer.isPlaying() && secondBellPlayer != null)
        {
            secondBellPlayer.stop();
        }

        if(conchPlayer.isPlaying() && conchPlayer != null)
        {
            conchPlayer.stop();
        }

        if(rainPlayer.isPlaying() && rainPlayer != null)
        {
            rainPlayer.stop();
        }

        if(shrutiPlayer.isPlaying() && shrutiPlayer != null)
        {
            shrutiPlayer.stop();
        }

        bellImage.clearAnimation();
        bellImage.setVisibility(View.INVISIBLE);

        if(bellRingPlayer.isPlaying() && bellRingPlayer != null)
        {
            bellRingPlayer.pause();
        }

        bellToggleButton.setBackgroundResource(R.drawable.img_s_bell);
        bellRinging = false;

        if(mainPlayer.isPlaying() && mainPlayer != null)
        {
            mainPlayer.stop();
            playButton.setBackgroundResource(R.drawable.btn_play);
        }

        stopSlideshow();

        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.removeCallbacksAndMessages(0);

        lampHandler.removeCallbacks(lampRunnable);
        lampHandler.removeCallbacksAndMessages(0);

        iconHandler.removeCallbacks(iconRunnable);
        iconHandler.removeCallbacksAndMessages(0);

        // Stops call-state callbacks, so a call ending later cannot restart players stopped above.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        cancelNotification();

        // Finishes the activity, and onDestroy follows.
        super.onBackPressed();

        // Sets the exit transition for the finish just requested.
        overridePendingTransition(R.anim.s_left_in, R.anim.s_right_out);
    }

    /**
     * commit writes synchronously, so the language is stored before onPause or onDestroy returns.
     */
    private void savePreferences()
    {
        try
        {
            prefsEditor.putBoolean("isH", isHindi);
            prefsEditor.putBoolean("isE", isEnglish);
            prefsEditor.putInt("sl", languageIndex);

            prefsEditor.commit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The defaults match the field defaults: Hindi on, English off, spinner index 0. onResume
     * calls this, so a language chosen in the settings dialog, saved by onPause, comes back on the
     * next resume.
     */
    private void loadPreferences()
    {
        try
        {
            isHindi = prefs.getBoolean("isH", true);
            isEnglish = prefs.getBoolean("isE", false);
            languageIndex = prefs.getInt("sl", 0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the slideshow, both flame loops and the banner, all of which onPause stopped. Both
     * flame loops are posted whether or not the lamp is lit. Each draws into its own view, and
     * only one of those views is visible at a time.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if(bannerAd != null)
        {
            bannerAd.resume();
        }

        loadPreferences();
        startSlideshow();
        lampHandler.postDelayed(lampRunnable, 100);
        iconHandler.postDelayed(iconRunnable, 100);

        // Track 0 has no title tap, and progressRunnable enforces the same rule on each tick.
        if(currentTrack == 0)
        {
            trackInfoLayout.setClickable(false);
        }
    }

    /**
     * Saves the language choice and stops the slideshow, both flame loops and the banner. Audio
     * and progress updates keep running, so playback continues while another screen or the home
     * screen is in front.
     */
    @Override
    protected void onPause()
    {
        savePreferences();
        stopSlideshow();

        lampHandler.removeCallbacks(lampRunnable);
        lampHandler.removeCallbacksAndMessages(0);

        iconHandler.removeCallbacks(iconRunnable);
        iconHandler.removeCallbacksAndMessages(0);

        if(bannerAd != null)
        {
            bannerAd.pause();
        }

        super.onPause();
    }

    /**
     * Removes the notification, saves preferences, stops and then releases all seven players,
     * clears every handler loop and the call listener, destroys both ads, and resets the static
     * bgmIndex and categoryIndex.
     */
    @Override
    public void onDestroy()
    {
        cancelNotification();

        savePreferences();

        if(bellPlayer.isPlaying() && bellPlayer != null)
        {
            bellPlayer.stop();
        }

        if(secondBellPlayer.isPlaying() && secondBellPlayer != null)
        {
            secondBellPlayer.stop();
        }

        if(conchPlayer.isPlaying() && conchPlayer != null)
        {
            conchPlayer.stop();
        }

        if(rainPlayer.isPlaying() && rainPlayer != null)
        {
            rainPlayer.stop();
        }

        if(shrutiPlayer.isPlaying() && shrutiPlayer != null)
        {
            shrutiPlayer.stop();
        }

        bellImage.clearAnimation();
        bellImage.setVisibility(View.INVISIBLE);

        if(bellRingPlayer.isPlaying() && bellRingPlayer != null)
        {
            bellRingPlayer.pause();
        }

        bellToggleButton.setBackgroundResource(R.drawable.img_s_bell);
        bellRinging = false;

        if(mainPlayer.isPlaying() && mainPlayer != null)
        {
            mainPlayer.stop();
            playButton.setBackgroundResource(R.drawable.btn_play);
        }

        // release() frees the native players, and none may be used after this
        mainPlayer.release();
        // After release none of these players can be started again, so the handler loops and the
        // call listener are cleared in this same method.
        bellPlayer.release();
        secondBellPlayer.release();
        conchPlayer.release();
        rainPlayer.release();
        shrutiPlayer.release();
        bellRingPlayer.release();

        // Static fields outlive this instance. Zeroing them keeps the next instance from
        // restarting a background loop whose player belonged to this one.
        bgmIndex = 0;

        categoryIndex = 0;

        stopSlideshow();

        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.removeCallbacksAndMessages(0);

        lampHandler.removeCallbacks(lampRunnable);
        lampHandler.removeCallbacksAndMessages(0);

        iconHandler.removeCallbacks(iconRunnable);
        iconHandler.removeCallbacksAndMessages(0);

        // Unregisters before the call listener can reach the released players.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        if(bannerAd != null)
        {
            bannerAd.destroy();
        }

        if(nativeAd != null)
        {
            nativeAd.destroy();
        }

        super.onDestroy();
    }

    /**
     * After a 2 s delay, slides the first bell and the conch in from the left and the second bell
     * and the flower icon in from the right, each over 500 ms, and makes all four visible. Each
     * animation ends at offset 0, and fill-after holds the icons there.
     */
    private void startIntroAnimations()
    {
        try
        {
            animHandler = new Handler();

            Runnable r = new Runnable()
            {
                public void run()
                {
                    bellSlideAnim = new TranslateAnimation(-getResources().getDimension(R.dimen.btn_bell_icon_w), 0, 0, 0);
                    bellSlideAnim.setDuration(500);
                    bellSlideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                    bellIconButton.startAnimation(bellSlideAnim);
                    bellSlideAnim.setFillEnabled(true);
                    bellSlideAnim.setFillAfter(true);

                    secondBellSlideAnim = new TranslateAnimation(getResources().getDimension(R.dimen.btn_bell_icon_w), 0, 0, 0);
                    secondBellSlideAnim.setDuration(500);
                    secondBellSlideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                    bellIcon1Button.startAnimation(secondBellSlideAnim);
                    secondBellSlideAnim.setFillEnabled(true);
                    secondBellSlideAnim.setFillAfter(true);

                    Animation shankhAnim = new TranslateAnimation(-getResources().getDimension(R.dimen.btn_shankh_icon_w), 0, 0, 0);
                    shankhAnim.setDuration(500);
                    shankhAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                    shankhButton.startAnimation(shankhAnim);
                    shankhAnim.setFillEnabled(true);
                    shankhAnim.setFillAfter(true);

                    Animation flowerAnim = new TranslateAnimation(getResources().getDimension(R.dimen.btn_fl_icon_w), 0, 0, 0);
                    flowerAnim.setDuration(500);
                    flowerAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                    flowerButton.startAnimation(flowerAnim);
                    flowerAnim.setFillEnabled(true);
                    flowerAnim.setFillAfter(true);

                    bellIconButton.setVisibility(View.VISIBLE);
                    bellIcon1Button.setVisibility(View.VISIBLE);
                    shankhButton.setVisibility(View.VISIBLE);
                    flowerButton.setVisibility(View.VISIBLE);
                }
            };

            animHandler.postDelayed(r, 2000);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Scales the current slide to the screen size and sets it as the system wallpaper. If getSize
     * fails, screenWidth and screenHeight keep their earlier values, which start at 0, and
     * createScaledBitmap then throws into the outer catch without a toast.
     */
    private void setWallpaper()
    {
        try
        {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();

            try
            {
                display.getSize(size);

                screenWidth = size.x;
                screenHeight = size.y;

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Decodes the slide on screen, chosen by wallpaperIndex.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), wallpaperFrames[wallpaperIndex]);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);

            wallpaperManager.setWallpaperOffsetSteps(1, 1);
            wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);

            try
            {
                // On an IOException the success toast is skipped and the stack trace printed.
                wallpaperManager.setBitmap(scaledBitmap);

                Toast.makeText(MPA.this, "Wallpaper has been set successfully.", Toast.LENGTH_SHORT).show();

            }
            catch(IOException e)
            {
                e.printStackTrace();
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shown after the wallpaper-tap ad gate. It offers settings, four tone actions, wallpaper and
     * cancel. Back and outside touches do not close it, so one of its buttons must.
     */
    private void showTouchDialog()
    {
        touchDialog = new Dialog(MPA.this);
        touchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        touchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        touchDialog.setContentView(R.layout.dlg_touch);
        touchDialog.setTitle("");
        touchDialog.setCanceledOnTouchOutside(false);
        touchDialog.setCancelable(false);
        touchDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        touchDialog.show();

        // One second after opening, pauses the banner and slideshow again. This undoes onResume's
        // startSlideshow and banner resume if the activity resumed as the dialog appeared, for
        // example when the interstitial closed.
        Handler handler = new Handler();
        final Runnable r = new Runnable()
        {
            public void run()
            {
                if(bannerAd != null)
                {
                    bannerAd.pause();
                }

                stopSlideshow();
            }
        };

        handler.postDelayed(r, 1000);

        Button settingsButton = touchDialog.findViewById(R.id.btnset);
        // Settings restarts the sounds at once and leaves the slideshow and banner to the settings
        // dialog's done button.
        settingsButton.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    touchDialog.dismiss();

                    if(bgmIndex == 1)
                    {
                        rainPlayer.start();
                    }
                    else if(bgmIndex == 2)
                    {
                        shrutiPlayer.start();
                    }

                    if(mainPlaying && mainPlayer != null)
                    {
                        mainPlayer.start();
                    }

                    if(bellRinging && bellRingPlayer != null)
                    {
                        bellRingPlayer.start();
                    }

                    showSettingsDialog();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        Button ringtoneButton = touchDialog.findViewById(R.id.btnsrt);
        // Each tone button follows the same gate. It records the action, then on M and later asks
        // for the permission list, then for write-settings access, and opens the confirm dialog
        // only once both are granted. Before M the confirm dialog opens at once. While a request
        // is pending, the touch dialog stays open, and the user taps the button again afterwards.
        ringtoneButton.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    setAsAction = 1;

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        if(!hasPermissions(MPA.this, requiredPermissions))
                        {
                            // Request code 2 is answered in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(MPA.this, requiredPermissions, 2);
                        }
                        else
                        {
                            if(!Settings.System.canWrite(MPA.this))
                            {
                                // Sends the user to the write-settings screen. The result arrives
                                // in onActivityResult under code 3.
                                requestWriteSettings();
                            }
                            else
                            {
                                touchDialog.dismiss();
                                showSetAsDialog();
                            }
                        }
                    }
                    else
                    {
                        touchDialog.dismiss();
                        showSetAsDialog();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        Button alarmToneButton = touchDialog.findViewById(R.id.btnal);
        alarmToneButton.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    setAsAction = 2;

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        if(!hasPermissions(MPA.this, requiredPermissions))
                        {
                            ActivityCompat.requestPermissions(MPA.this, requiredPermissions, 2);
                        }
                        else
                        {
                            if(!Settings.System.canWrite(MPA.this))
                            {
                                requestWriteSettings();
                            }
                            else
                            {
                                touchDialog.dismiss();
                                showSetAsDialog();
                            }
                        }
                    }
                    else
                    {
                        touchDialog.dismiss();

                        showSetAsDialog();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        Button contactRingtoneButton = touchDialog.findViewById(R.id.btncr);
        contactRingtoneButton.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    setAsAction = 3;

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        if(!hasPermissions(MPA.this, requiredPermissions))
                        {
                            ActivityCompat.requestPermissions(MPA.this, requiredPermissions, 2);
                        }
                        else
                        {
                            if(!Settings.System.canWrite(MPA.this))
                            {
                                requestWriteSettings();
                            }
                            else
                            {
                                touchDialog.dismiss();
                                showSetAsDialog();
                            }
                        }
                    }
                    else
                    {
                        touchDialog.dismiss();

                        showSetAsDialog();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        Button notificationToneButton = touchDialog.findViewById(R.id.btnnt);
        notificationToneButton.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    setAsAction = 4;

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        if(!hasPermissions(MPA.this, requiredPermissions))
                        {
                            ActivityCompat.requestPermissions(MPA.this, requiredPermissions, 2);
                        }
                        else
                        {
                            if(!Settings.System.canWrite(MPA.this))
                            {
                                requestWriteSettings();
                            }
                            else
                            {
                                touchDialog.dismiss();

                                showSetAsDialog();
                            }
                        }
                    }
                    else
                    {
                        touchDialog.dismiss();

                        showSetAsDialog();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        Button wallpaperButton = touchDialog.findViewById(R.id.btnswall);
        // Setting the wallpaper needs none of the permissions, so it goes straight to the confirm
        // dialog.
        wallpaperButton.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    setAsAction = 5;

                    touchDialog.dismiss();

                    showSetAsDialog();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        Button cancelButton = touchDialog.findViewById(R.id.btncan);
        // Cancel undoes the freeze: it restarts the flagged sounds, posts the slideshow again and
        // resumes the banner.
        cancelButton.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    touchDialog.dismiss();

                    if(bgmIndex == 1)
                    {
                        rainPlayer.start();
                    }
                    else if(bgmIndex == 2)
                    {
                        shrutiPlayer.start();
                    }

                    if(mainPlaying && mainPlayer != null)
                    {
                        mainPlayer.start();
                    }

                    if(bellRinging && bellRingPlayer != null)
                    {
                        bellRingPlayer.start();
                    }

                    slideHandler.postDelayed(slideRunnable, slideDelay);

                    if(bannerAd != null)
                    {
                        bannerAd.resume();
                    }

                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Confirm dialog for setAsAction, with a native ad slot filled only when online. Its title
     * depends on the action. Yes carries out the action with the current track or slide, and No
     * restarts what the freeze paused. Back and outside touches do not close it.
     */
    private void showSetAsDialog()
    {
        try
        {
            // Uses the platform's no-action-bar fullscreen theme, so the dialog fills the screen.
            setAsDialog = new Dialog(MPA.this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
            setAsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setAsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setAsDialog.setContentView(R.layout.dlg_set_as);
            setAsDialog.setTitle("");
            setAsDialog.setCanceledOnTouchOutside(false);
            setAsDialog.setCancelable(false);
            setAsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            setAsDialog.show();

            Handler handler = new Handler();
            // Like the touch dialog, re-pauses the banner and slideshow a second after opening.
            final Runnable r = new Runnable()
            {
                public void run()
                {
                    if(bannerAd != null)
                    {
                        bannerAd.pause();
                    }

                    stopSlideshow();
                }
            };

            handler.postDelayed(r, 1000);

            // The ad area is hidden with GONE when offline, so it takes no space in the dialog.
            nativeAdLayout = setAsDialog.findViewById(R.id.llNAd);
            nativeAdContainer = setAsDialog.findViewById(R.id.fl_adplaceholder);

            if(isNetworkConnected())
            {
                nativeAdLayout.setVisibility(View.VISIBLE);

                loadNativeAd();
            }
            else
            {
                nativeAdLayout.setVisibility(View.GONE);
            }

            TextView setAsTextView = setAsDialog.findViewById(R.id.tvSetAs);

            // Action 2 also aligns the title to the start. The other actions keep the layout's
            // gravity.
            if(setAsAction == 1)
            {
                setAsTextView.setText(getResources().getString(R.string.set_as_ttl));
            }
            else if(setAsAction == 2)
            {
                setAsTextView.setGravity(Gravity.START);
                setAsTextView.setText(getResources().getString(R.string.set_as_ttl2));
            }
            else if(setAsAction == 3)
            {
                setAsTextView.setText(getResources().getString(R.string.set_as_ttl3));
            }
            else if(setAsAction == 4)
            {
                setAsTextView.setText(getResources().getString(R.string.set_as_ttl4));
            }
            else if(setAsAction == 5)
            {
                setAsTextView.setText(getResources().getString(R.string.set_as_ttl5));
            }

            Button btnno = setAsDialog.findViewById(R.id.btnno);
            btnno.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        setAsDialog.dismiss();

                        // Restarts the slideshow paused by the freeze.
                        slideHandler.postDelayed(slideRunnable, slideDelay);

                        if(bannerAd != null)
                        {
                            bannerAd.resume();
                        }

                        if(bgmIndex == 1)
                        {
                            rainPlayer.start();
                        }
                        else if(bgmIndex == 2)
                        {
                            shrutiPlayer.start();
                        }

                        if(mainPlaying && mainPlayer != null)
                        {
                            mainPlayer.start();
                        }

                        if(bellRinging && bellRingPlayer != null)
                        {
                            bellRingPlayer.start();
                        }

                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            Button btnyes = setAsDialog.findViewById(R.id.btnyes);
            btnyes.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        // Each action copies the current track, then closes the dialog and
                        // restores the paused state. Action 3 only starts the contact picker here.
                        // The dialog stays open until onActivityResult finishes the job and closes
                        // it.
                        if(setAsAction == 1)
                        {
                            // The toast appears only when setRingtone returns true. It returns
                            // false when reading, writing or copying the track fails.
                            if(setRingtone(audioRawIds[currentTrack]))
                            {
                                Toast.makeText(getApplicationContext(), "Ringtone has been set!", Toast.LENGTH_SHORT).show();
                            }

                            setAsDialog.dismiss();

                            slideHandler.postDelayed(slideRunnable, slideDelay);

                            if(bannerAd != null)
                            {
                                bannerAd.resume();
                            }

                            if(bgmIndex == 1)
                            {
                                rainPlayer.start();
                            }
                            else if(bgmIndex == 2)
                            {
                                shrutiPlayer.start();
                            }

                            if(mainPlaying && mainPlayer != null)
                            {
                                mainPlayer.start();
                            }

                            if(bellRinging && bellRingPlayer != null)
                            {
                                bellRingPlayer.start();
                            }
                        }
                        else if(setAsAction == 2)
                        {
                            // From KitKat on, this branch also opens the system set-alarm screen
                            // in a new task. It does not post the slideshow or resume the banner
                            // here. onResume does both once the activity is back in front.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            {
                                if(setAlarmTone(audioRawIds[currentTrack]))
                                {
                                    Toast.makeText(getApplicationContext(), "Alarm tone has been set!", Toast.LENGTH_SHORT).show();
                                }

                                setAsDialog.dismiss();

                                if(bgmIndex == 1)
                                {
                                    rainPlayer.start();
                                }
                                else if(bgmIndex == 2)
                                {
                                    shrutiPlayer.start();
                                }

                                if(mainPlaying && mainPlayer != null)
                                {
                                    mainPlayer.start();
                                }

                                if(bellRinging && bellRingPlayer != null)
                                {
                                    bellRingPlayer.start();
                                }

                                try
                                {
                                    // Starting through the application context needs
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    Intent alarmIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
                                    alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getApplicationContext().startActivity(alarmIntent);
                                }
                                catch(ActivityNotFoundException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                if(setAlarmTone(audioRawIds[currentTrack]))
                                {
                                    Toast.makeText(getApplicationContext(), "Alarm tone has been set!", Toast.LENGTH_SHORT).show();
                                }

                                setAsDialog.dismiss();

                                slideHandler.postDelayed(slideRunnable, slideDelay);

                                if(bannerAd != null)
                                {
                                    bannerAd.resume();
                                }

                                if(bgmIndex == 1)
                                {
                                    rainPlayer.start();
                                }
                                else if(bgmIndex == 2)
                                {
                                    shrutiPlayer.start();
                                }

                                if(mainPlaying && mainPlayer != null)
                                {
                                    mainPlayer.start();
                                }

                                if(bellRinging && bellRingPlayer != null)
                                {
                                    bellRingPlayer.start();
                                }
                            }
                        }
                        else if(setAsAction == 3)
                        {
                            // The contact ringtone is applied when the picker returns under
                            // request code 4.
                            pickContact();

                        }
                        else if(setAsAction == 4)
                        {
                            if(setNotificationTone(audioRawIds[currentTrack]))
                            {
                                Toast.makeText(getApplicationContext(), "Notification tone has been set!", Toast.LENGTH_SHORT).show();
                            }

                            setAsDialog.dismiss();

                            slideHandler.postDelayed(slideRunnable, slideDelay);

                            if(bannerAd != null)
                            {
                                bannerAd.resume();
                            }

                            if(bgmIndex == 1)
                            {
                                rainPlayer.start();
                            }
                            else if(bgmIndex == 2)
                            {
                                shrutiPlayer.start();
                            }

                            if(mainPlaying && mainPlayer != null)
                            {
                                mainPlayer.start();
                            }

                            if(bellRinging && bellRingPlayer != null)
                            {
                                bellRingPlayer.start();
                            }

                        }
                        else if(setAsAction == 5)
                        {
                            // setWallpaper shows its own success toast, so none is shown here.
                            setWallpaper();

                            setAsDialog.dismiss();

                            slideHandler.postDelayed(slideRunnable, slideDelay);

                            if(bannerAd != null)
                            {
                                bannerAd.resume();
                            }

                            if(bgmIndex == 1)
                            {
                                rainPlayer.start();
                            }
                            else if(bgmIndex == 2)
                            {
                                shrutiPlayer.start();
                            }

                            if(mainPlaying && mainPlayer != null)
                            {
                                mainPlayer.start();
                            }

                            if(bellRinging && bellRingPlayer != null)
                            {
                                bellRingPlayer.start();
                            }

                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns false at the first permission not granted, and true for an empty list.
     * checkSelfPermission is reached only on M and later, where every caller checks the version
     * first.
     */
    private boolean hasPermissions(Context context, String... permissions)
    {
        for(String permission : permissions)
        {
            if(context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Handles only request 2 from the tone buttons. allow stays true only if every result is
     * granted, and an empty result array, as after an interrupted request, also leaves it true.
     * deny is set when a refusal comes with no rationale to show, as after the user chose not to
     * be asked again, and the info dialog then points to app settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == 2)
        {
            boolean deny = false, allow = true;

            for(int index = 0; index < grantResults.length; index += 1)
            {
                if(grantResults[index] != PackageManager.PERMISSION_GRANTED)
                {
                    allow = false;

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        // shouldShowRequestPermissionRationale is false for a permission refused
                        // with do-not-ask-again, so only a new prompt could never succeed in that
                        // case.
                        if(!shouldShowRequestPermissionRationale(permissions[index]))
                        {
                            deny = true;
                        }
                        else
                        {
                            Toast.makeText(MPA.this, "Permission denied, Please accept all permission for use it!", Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(MPA.this, "Permission denied, Please accept all permission for use it!", Toast.LENGTH_LONG).show();
                    }
                }
            }

            if(deny)
            {
                showInfoDialog();
            }

            // When everything is granted, the next step is write-settings access. After that the
            // user must tap the tone button again.
            if(allow)
            {
                requestWriteSettings();
            }
        }
    }

    /**
     * Opens the system write-settings screen for this package under request 3. It does nothing
     * before M or when access is already granted.
     */
    private void requestWriteSettings()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(!Settings.System.canWrite(this))
            {
                Toast.makeText(this, "Please enable this permission for " + this.getApplicationInfo().loadLabel(this.getPackageManager()).toString(), Toast.LENGTH_LONG).show();

                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // The result is reported by onActivityResult under code 3.
                startActivityForResult(intent, 3);
            }
        }
    }

    /**
     * Cancelable dialog offering this app's settings page. It is shown when a permission was
     * refused for good.
     */
    private void showInfoDialog()
    {
        infoDialog = new Dialog(MPA.this);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.dlg_naa);
        infoDialog.setTitle("");
        infoDialog.setCanceledOnTouchOutside(true);
        infoDialog.setCancelable(true);
        infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        infoDialog.show();

        ImageView closeButton = infoDialog.findViewById(R.id.ivC);
        closeButton.setOnClickListener(new ImageView.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    infoDialog.dismiss();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        Button btnSettings = infoDialog.findViewById(R.id.btnS);
        btnSettings.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    openAppSettings();

                    infoDialog.dismiss();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens this package's details page in system settings as a new task that stays out of history
     * and recents.
     */
    private void openAppSettings()
    {
        try
        {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Request 3 returns from the write-settings screen and only reports the result, so the user
     * taps the tone button again. Request 4 returns from the contact picker and, on RESULT_OK,
     * copies the current track, registers it with the media store and sets it as that contact's
     * ringtone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            super.onActivityResult(requestCode, resultCode, data);

            if(requestCode == 3)
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if(Settings.System.canWrite(this))
                    {
                        Toast.makeText(MPA.this, "System settings changed, Please click again for use it!", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(MPA.this, "Please enable system settings for use it!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else if (requestCode == 4)
            {
                if (resultCode == RESULT_OK)
                {
                    // Reads the whole raw track into memory, sizing the buffer with available()
                    // and filling it with a single read.
                    InputStream in = getBaseContext().getResources().openRawResource(audioRawIds[currentTrack]);
                    byte[] buffer = null;

                    try {
                        int size = in.available();
                        buffer = new byte[size];
                        in.read(buffer);
                        in.close();
                    } catch (IOException e) {
                        return;
                    }

                    // The name comes from the English title, so setting the same track again
                    // overwrites the same file.
                    String soundFileName = englishTitles[currentTrack] + ".mp3";

                    // Written to this app's own external files area, inside its ringtones folder.
                    File soundFile = new File(getExternalFilesDir(Environment.DIRECTORY_RINGTONES), soundFileName);
                    String soundFilePath = soundFile.getPath();

                    try {
                        if (!soundFile.exists()) {
                            soundFile.createNewFile();
                        }

                        FileOutputStream out = new FileOutputStream(soundFilePath);

                        out.write(buffer);

                        out.flush();

                        out.close();

                    } catch (FileNotFoundException e) {
                        return;
                    } catch (IOException e) {
                        return;
                    }

                    // Asks the media scanner to index the new file.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.parse(soundFilePath));
                    sendBroadcast(mediaScanIntent);

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, soundFileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

                    Uri newUri;

                    // From Q on, a new media row is inserted and the file's bytes are copied into
                    // it through the resolver. Earlier releases point a row at the file path,
                    // after deleting any earlier row with that path, so setting the same track
                    // again does not add a duplicate.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
                        newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                        OutputStream outStream = null;

                        try
                        {
                            outStream = getContentResolver().openOutputStream(newUri);

                            int size = (int) soundFile.length();
                            byte[] bytes = new byte[size];

                            try
                            {
                                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(soundFile));
                                buf.read(bytes, 0, bytes.length);
                                buf.close();
                                outStream.write(bytes);
                                outStream.close();
                                outStream.flush();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                return;
                            }
                        }
                        catch(Exception e)
                        {
                            // A failed copy leaves the contact's ringtone as it was
                            return;
                        }
                        finally
                        {
                            if(outStream != null)
                            {
                                try
                                {
                                    outStream.close();
                                }
                                catch(Exception e)
                                {
                                }
                            }
                        }
                    }
                    else
                    {
                        newUri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());

                        if(newUri != null)
                        {
                            // The DATA column holds the file's absolute path, so this deletes only
                            // rows for this exact file.
                            getContentResolver().delete(newUri, MediaStore.MediaColumns.DATA + "=\"" + soundFile.getAbsolutePath() + "\"", null);
                        }

                        newUri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());

                        newUri = getContentResolver().insert(newUri, values);
                    }

                    // The picked contact's URI. Its last path segment is the contact id.
                    Uri uri = data.getData();

                    String id = uri.getLastPathSegment();

                    String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER };

                    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

                    // Reads the id and display name from the first row. The name is used only in
                    // the toast.
                    cursor.moveToFirst();

                    String idVal = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    final String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                    // The update targets the contact row built from the queried id and stores the
                    // media URI as its custom ringtone.
                    Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, idVal);

                    cursor.close();

                    ContentValues contactValues = new ContentValues();
                    contactValues.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                    contactValues.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, newUri.toString());

                    getContentResolver().update(contactUri, contactValues, null, null);

                    Toast.makeText(MPA.this, "Ringtone assigned to: " + name, Toast.LENGTH_LONG).show();

                    // Closes the confirm dialog that action 3 left open and restores the
                    // slideshow, banner and sounds, as the other actions do.
                    setAsDialog.dismiss();

                    slideHandler.postDelayed(slideRunnable, slideDelay);

                    if(bannerAd != null)
                    {
                        bannerAd.resume();
                    }

                    if(bgmIndex == 1)
                    {
                        rainPlayer.start();
                    }
                    else if(bgmIndex == 2)
                    {
                        shrutiPlayer.start();
                    }

                    if(mainPlaying && mainPlayer != null)
                    {
                        mainPlayer.start();
                    }

                    if(bellRinging && bellRingPlayer != null)
                    {
                        bellRingPlayer.start();
                    }
                }
            }
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Dialog with three spinners for background sound, track and language. Back and outside
     * touches do not close it. Each spinner is preset from its saved index before its listener is
     * attached. A Spinner reports its selection once laid out, so each listener runs once on
     * opening, and the track guards keep that first call from restarting the current track.
     */
    private void showSettingsDialog()
    {
        settingsDialog = new Dialog(MPA.this);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settingsDialog.setContentView(R.layout.dlg_set);
        settingsDialog.setTitle("");
        settingsDialog.setCanceledOnTouchOutside(false);
        settingsDialog.setCancelable(false);
        settingsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        settingsDialog.show();

        try
        {
            bgmSpinner = settingsDialog.findViewById(R.id.bgm);

            bgmSpinner.setSelection(bgmIndex);

            bgmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Rain and Shruti exclude each other: starting one pauses the other, and None
                    // pauses both. bgmIndex records the choice for every resume path.
                    bgmName = parent.getItemAtPosition(position).toString();

                    if(bgmName.equals("None"))
                    {
                        if(rainPlayer.isPlaying() && rainPlayer != null)
                        {
                            rainPlayer.pause();
                        }

                        if(shrutiPlayer.isPlaying() && shrutiPlayer != null)
                        {
                            shrutiPlayer.pause();
                        }

                        bgmIndex = 0;
                    }
                    else if(bgmName.equals("Rain"))
                    {
                        if(shrutiPlayer.isPlaying() && shrutiPlayer != null)
                        {
                            shrutiPlayer.pause();
                        }

                        rainPlayer.start();

                        bgmIndex = 1;
                    }
                    else if(bgmName.equals("Shruti"))
                    {
                        if(rainPlayer.isPlaying() && rainPlayer != null)
                        {
                            rainPlayer.pause();
                        }

                        shrutiPlayer.start();

                        bgmIndex = 2;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            trackSpinner = settingsDialog.findViewById(R.id.trs);
            // Presets the spinner to the playing track, whose guard applyCurrentCategory sets to
            // false.
            trackSpinner.setSelection(categoryIndex);

            trackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Refreshes the guards from currentTrack first, so choosing the track already
                    // playing does nothing. On track 1, choosing Shivaji Aarti is ignored, while
                    // choosing Shivaji Chalisa plays track 2 and marks it current.
                    applyCurrentCategory();

                    trackName = parent.getItemAtPosition(position).toString();

                    if(trackName.equals("Shivaji Amritwani"))
                    {
                        if(amritwaniSelectable)
                        {
                            playTrack(0);
                            currentTrack = 0;
                            updateTitleBlink();

                            showControls();

                            categoryIndex = 0;

                            setAmritwaniCategory();
                        }
                    }
                    else if(trackName.equals("Shivaji Aarti"))
                    {
                        if(aartiSelectable)
                        {
                            playTrack(1);
                            currentTrack = 1;
                            updateTitleBlink();

                            showControls();

                            categoryIndex = 1;

                            setAartiCategory();
                        }
                    }
                    else if(trackName.equals("Shivaji Chalisa"))
                    {
                        if(chalisaSelectable)
                        {
                            playTrack(2);
                            currentTrack = 2;
                            updateTitleBlink();

                            showControls();

                            categoryIndex = 2;

                            setChalisaCategory();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            languageSpinner = settingsDialog.findViewById(R.id.sl);
            languageSpinner.setSelection(languageIndex);

            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    languageName = parent.getItemAtPosition(position).toString();

                    // Only the flags and the index change here. progressRunnable shows the new
                    // language on its next tick, and onPause saves the choice.
                    if(languageName.equals("Hindi"))
                    {
                        isHindi = true;
                        isEnglish = false;

                        languageIndex = 0;
                    }
                    else if(languageName.equals("English"))
                    {
                        isHindi = false;
                        isEnglish = true;

                        languageIndex = 1;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        Button btndone = settingsDialog.findViewById(R.id.btndone);
        // Done restarts the slideshow and resumes the banner. The sounds were already restarted
        // when Settings was chosen.
        btndone.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    settingsDialog.dismiss();

                    startSlideshow();

                    if(bannerAd != null)
                    {
                        bannerAd.resume();
                    }

                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the current track to the app's ringtones folder, registers it in the media store and
     * makes it the default ringtone. It returns false when reading, writing or copying the file
     * fails. An exception from setActualDefaultRingtoneUri is only printed, and the method still
     * returns true.
     */
    public boolean setRingtone(int resId)
    {
        // The track comes from currentTrack, so the track playing when Yes is tapped is the one
        // copied.
        InputStream in = getBaseContext().getResources().openRawResource(audioRawIds[currentTrack]);
        byte[] buffer = null;

        try {
            int size = in.available();

            buffer = new byte[size];

            in.read(buffer);

            in.close();
        } catch (IOException e) {
            return false;
        }

        String soundFileName = englishTitles[currentTrack] + ".mp3";

        // Same folder and naming as the contact flow, so both flows write the same file for a
        // given track.
        File soundFile = new File(getExternalFilesDir(Environment.DIRECTORY_RINGTONES), soundFileName);
        String soundFilePath = soundFile.getPath();

        try {
            if (!soundFile.exists())
            {
                soundFile.createNewFile();
            }

            FileOutputStream out = new FileOutputStream(soundFilePath);

            out.write(buffer);

            out.flush();

            out.close();

        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.parse(soundFilePath));
        sendBroadcast(mediaScanIntent);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, soundFileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        // Marks the row as a ringtone and not as music.
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri newUri;

        // Uses the same two storage paths as the contact-ringtone flow: from Q on, a new row
        // filled through the resolver, and before Q, a path-based row that replaces any earlier
        // row for this file.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            OutputStream outStream;

            try
            {
                outStream = getContentResolver().openOutputStream(newUri);
            }
            catch(Exception e)
            {
                return false;
            }

            try
            {
                int size = (int) soundFile.length();
                byte[] bytes = new byte[size];

                try
                {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(soundFile));

                    buf.read(bytes, 0, bytes.length);
                    buf.close();

                    outStream.write(bytes);
                    outStream.close();
                    outStream.flush();
                }
                catch (IOException e)
                {
                    return false;
                }
            }
            catch(Exception e)
            {
                return false;
            }
            finally
            {
                // A return inside finally overrides any earlier return, so an exception from this
                // close makes the method return false even after a successful copy.
                if(outStream != null) {
                    try
                    {
                        outStream.close();
                    }
                    catch(Exception e)
                    {
                        return false;
                    }
                }
            }
        }
        else
        {
            newUri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());

            if(newUri != null) {
                getContentResolver().delete(newUri, MediaStore.MediaColumns.DATA + "=\"" + soundFile.getAbsolutePath() + "\"", null);
            }

            newUri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());

            newUri = getContentResolver().insert(newUri, values);
        }

        // Changing the default sound needs write-settings access, which the touch dialog checks on
        // M and later before this point.
        try
        {
            RingtoneManager.setActualDefaultRingtoneUri(MPA.this, RingtoneManager.TYPE_RINGTONE, newUri);
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }

        return true;
    }

    /**
     * Follows the same steps as setRingtone, but uses the alarms folder, the IS_ALARM flag and the
     * default alarm sound.
     */
    private boolean setAlarmTone(int resId)
    {
        InputStream in = getBaseContext().getResources().openRawResource(audioRawIds[currentTrack]);
        byte[] buffer = null;

        try
        {
            int size = in.available();
            buffer = new byte[size];
            in.read(buffer);
            in.close();
        }
        catch(IOException e)
        {
            return false;
        }

        String soundFileName = englishTitles[currentTrack] + ".mp3";

        // The alarms folder keeps this copy apart from the ringtone copy of the same track.
        File soundFile = new File(getExternalFilesDir(Environment.DIRECTORY_ALARMS), soundFileName);
        String soundFilePath = soundFile.getPath();

        try
        {
            if(!soundFile.exists())
            {
                soundFile.createNewFile();
            }

            FileOutputStream out = new FileOutputStream(soundFilePath);

            out.write(buffer);

            out.flush();

            out.close();
        }
        catch(FileNotFoundException e)
        {
            return false;
        }
        catch(IOException e)
        {
            return false;
        }

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.parse(soundFilePath));
        sendBroadcast(mediaScanIntent);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, soundFileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri newUri;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            OutputStream outStream;

            try
            {
                outStream = getContentResolver().openOutputStream(newUri);
            }
            catch(Exception e)
            {
                return false;
            }

            try
            {
                int size = (int) soundFile.length();
                byte[] bytes = new byte[size];

                try
                {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(soundFile));

                    buf.read(bytes, 0, bytes.length);
                    buf.close();

                    outStream.write(bytes);
                    outStream.close();
                    outStream.flush();
                }
                catch (IOException e)
                {
                    return false;
                }
            }
            catch(Exception e)
            {
                return false;
            }
            finally
            {
                if(outStream != null) {

                    try
                    {
                        outStream.close();
                    }
                    catch(Exception e)
                    {
                        return false;
                    }
                }
            }
        }
        else
        {
            newUri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());

            if(newUri != null)
            {
                getContentResolver().delete(newUri, MediaStore.MediaColumns.DATA + "=\"" + soundFile.getAbsolutePath() + "\"", null);
            }

            newUri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());

            newUri = getContentResolver().insert(newUri, values);
        }

        try
        {
            RingtoneManager.setActualDefaultRingtoneUri(MPA.this, RingtoneManager.TYPE_ALARM, newUri);
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }

        return true;
    }

    /**
     * Follows the same steps as setRingtone, but uses the notifications folder and flag. It also
     * writes the URI into the system notification sound setting.
     */
    private boolean setNotificationTone(int resId)
    {
        InputStream in = getBaseContext().getResources().openRawResource(audioRawIds[currentTrack]);
        byte[] buffer = null;

        try
        {
            int size = in.available();
            buffer = new byte[size];
            in.read(buffer);
            in.close();
        }
        catch(IOException e)
        {
            return false;
        }

        String soundFileName = englishTitles[currentTrack] + ".mp3";

        File soundFile = new File(getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS), soundFileName);
        String soundFilePath = soundFile.getPath();

        try
        {
            if(!soundFile.exists())
            {
                soundFile.createNewFile();
            }

            FileOutputStream out = new FileOutputStream(soundFilePath);

            out.write(buffer);

            out.flush();

            out.close();

        }
        catch(FileNotFoundException e)
        {
            return false;
        }
        catch(IOException e)
        {
            return false;
        }

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.parse(soundFilePath));
        sendBroadcast(mediaScanIntent);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, soundFileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);

        Uri newUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            OutputStream outStream;

            try
            {
                outStream = getContentResolver().openOutputStream(newUri);
            }
            catch(Exception e)
            {
                return false;
            }

            try
            {
                int size = (int) soundFile.length();
                byte[] bytes = new byte[size];

                try
                {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(soundFile));

                    buf.read(bytes, 0, bytes.length);
                    buf.close();

                    outStream.write(bytes);
                    outStream.close();
                    outStream.flush();
                }
                catch (IOException e) {
                    return false;
                }
            }
            catch(Exception e)
            {
                return false;
            }
            finally
            {
                if(outStream != null)
                {
                    try
                    {
                        outStream.close();
                    }
                    catch(Exception e)
                    {
                        return false;
                    }
                }
            }
        }
        else
        {
            newUri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());

            if(newUri != null)
            {
                getContentResolver().delete(newUri, MediaStore.MediaColumns.DATA + "=\"" + soundFile.getAbsolutePath() + "\"", null);
            }

            newUri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());

            newUri = getContentResolver().insert(newUri, values);
        }

        try
        {
            RingtoneManager.setActualDefaultRingtoneUri(MPA.this, RingtoneManager.TYPE_NOTIFICATION, newUri);

            // Stores the same URI in the notification sound setting as well. Any exception here is
            // printed, and the method still returns true.
            Settings.System.putString(getContentResolver(), Settings.System.NOTIFICATION_SOUND, newUri.toString());

        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }

        return true;
    }

    /**
     * Posts notification id 1, whose tap brings this activity back to the front.
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 1, so the intent
     * always carries the current flags.
     */
    private void showNotification()
    {
        try
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.str_nct));
            builder.h(Notification.FLAG_NO_CLEAR);

            // SINGLE_TOP with CLEAR_TOP reuses the running instance when it is on top, instead of
            // opening a second player over it.
            Intent intent = new Intent(this, getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent activity = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            builder.setContentIntent(activity);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification;

            // builder.build exists from Jelly Bean on, and getNotification is the older call.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                notification = builder.build();
            }
            else
            {
                notification = builder.getNotification();
            }

            notificationManager.notify(1, notification);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cancels id 1. If showNotification failed before notificationManager was set, the resulting
     * null call is caught and printed.
     */
    private void cancelNotification()
    {
        try
        {
            notificationManager.cancel(1);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Requests one unified native ad. When it arrives, it replaces any earlier ad in
     * nativeAdContainer. A failed load is ignored, which leaves the ad area empty but still shown.
     */
    private void loadNativeAd()
    {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_id));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
        {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd)
            {
                // nativeAd keeps only the latest ad. The previous one gets the same destroy() call
                // that onDestroy applies
                if(nativeAd != null)
                {
                    nativeAd.destroy();
                }

                // Kept so onDestroy can destroy the ad on screen.
                nativeAd = unifiedNativeAd;
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                populateNativeAd(unifiedNativeAd, adView);
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(adView);
            }
        });

        AdListener adLoadListener = new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        };

        AdLoader adLoader = builder.withAdListener(adLoadListener).build();

        AdRequest nativeAdRequest = new AdRequest.Builder().build();

        adLoader.loadAd(nativeAdRequest);
    }

    /**
     * Registers each asset view, fills it from the ad, and hides the views whose asset is missing.
     * The icon uses GONE, freeing its space, and the others use INVISIBLE, which keeps the layout
     * steady. setNativeAd runs only after every asset view has been registered.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView)
    {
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

        if(nativeAd.getBody() == null)
        {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        }
        else
        {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if(nativeAd.getCallToAction() == null)
        {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        }
        else
        {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if(nativeAd.getIcon() == null)
        {
            adView.getIconView().setVisibility(View.GONE);
        }
        else
        {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if(nativeAd.getPrice() == null)
        {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        }
        else
        {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if(nativeAd.getStore() == null)
        {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        }
        else
        {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if(nativeAd.getStarRating() == null)
        {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        }
        else
        {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if(nativeAd.getAdvertiser() == null)
        {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        }
        else
        {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);

        // The video callback only passes through to the default behavior.
        VideoController videoController = nativeAd.getVideoController();

        VideoController.VideoLifecycleCallbacks vcListener = new VideoController.VideoLifecycleCallbacks()
        {
            @Override
            public void onVideoEnd()
            {
                super.onVideoEnd();
            }
        };

        videoController.setVideoLifecycleCallbacks(vcListener);
    }

    /**
     * Opens the system contact picker under request code 4. The choice is handled in
     * onActivityResult.
     */
    private void pickContact()
    {
        try
        {
            Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(pickContactIntent, 4);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the home and stop buttons with their entry animation once. Later calls do nothing
     * until the stop button clears controlsShown.
     */
    private void showControls()
    {
        try
        {
            if(!controlsShown)
            {
                homeButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);

                homeButton.startAnimation(btnAnimOut);
                stopButton.startAnimation(btnAnimOut);

                controlsShown = true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
