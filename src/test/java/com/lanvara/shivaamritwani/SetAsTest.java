/*
 * Drives the player's touch-menu actions that save the current track as ringtone, alarm,
 * notification or contact tone, or its image as wallpaper, and checks each end state through
 * Robolectric shadows. Each test opens the player on a track index and sets up the shadowed
 * content resolver, permissions and write-settings app op. It then taps a menu button and answers
 * the confirm dialog. Last it inspects the MediaStore insert, the bytes written to the inserted
 * row, the default tone URIs, toasts and started intents. Permission answers are delivered by
 * calling onRequestPermissionsResult directly with request code 2.
 */
package com.lanvara.shivaamritwani;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The set-as actions of the wallpaper's touch menu. The tests answer for MediaStore (the stream of
 * the row the app inserts) and for the picked contact, as the system would.
 */
public class SetAsTest extends PlayerTestBase {
	/**
	 * The row URI the app's insert is expected to get back; the tests compare it with the default
	 * tone URIs and the contact's custom ringtone.
	 */
	static final Uri INSERTED = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "41");
	/**
	 * Order matters: the requested array is compared element by element, and results builds its
	 * answer array to this length.
	 */
	static final String[] PERMISSIONS = { Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE };

	final Application app = RuntimeEnvironment.getApplication();
	final ByteArrayOutputStream stored = new ByteArrayOutputStream();

	/** MediaStore gives the next audio row id 41, whose stream keeps what the app writes. */
	private void answerForMediaStore() {
		shadowOf(player.getContentResolver()).setNextDatabaseIdForInserts(40);
		// Routes writes to the inserted row into stored; otherwise the size check in assertToneSet
		// cannot pass.
		shadowOf(player.getContentResolver()).registerOutputStream(INSERTED, stored);
	}

	@Test
	public void ringtoneAsksPermissionsThenWriteSettingsThenConfirms() {
		openPlayer(0);
		answerForMediaStore();
		// Write settings start off, so the first granted attempt must detour through the system
		// settings screen.
		allowWriteSettings(false);
		Dialog menu = touchMenu();
		menu.findViewById(R.id.btnsrt).performClick();
		// Request code 2 is the permission request for the set-as actions, which the refusal tests
		// also rely on.
		ShadowActivity.PermissionsRequest asked = shadowOf(player).getLastRequestedPermission();
		assertEquals(2, asked.requestCode);
		assertArrayEquals(PERMISSIONS, asked.requestedPermissions);

		// Granted in the shadow before the callback, so permission checks made afterwards also see
		// them as granted.
		shadowOf(app).grantPermissions(PERMISSIONS);
		player.onRequestPermissionsResult(2, PERMISSIONS, results(PackageManager.PERMISSION_GRANTED));
		assertEquals("Please enable this permission for Shiva Amritwani", ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult settings = shadowOf(player).getNextStartedActivityForResult();
		// Request code 3 marks the write-settings screen, apart from 2 for permissions and 4 for
		// the contact pick.
		assertEquals(3, settings.requestCode);
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
		assertEquals(Uri.parse("package:" + app.getPackageName()), settings.intent.getData());

		// The user turns on "Modify system settings" and comes back.
		allowWriteSettings(true);
		// The result arrives as RESULT_CANCELED, so the toast checked next must not depend on the
		// result code.
		shadowOf(player).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertEquals("System settings changed, Please click again for use it!", ShadowToast.getTextOfLatestToast());

		menu.findViewById(R.id.btnsrt).performClick();
		assertFalse(menu.isShowing());
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(player.getString(R.string.set_as_ttl), question(confirm));
		confirm.findViewById(R.id.btnyes).performClick();
		assertToneSet(Environment.DIRECTORY_RINGTONES, "Shri Shivaji Amritwani", R.raw.shiv_amritvaani,
				MediaStore.Audio.Media.IS_RINGTONE);
		assertEquals(INSERTED, RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE));
		assertEquals("Ringtone has been set!", ShadowToast.getTextOfLatestToast());
		assertFalse(confirm.isShowing());
	}

	@Test
	public void alarmAndNotificationTonesAreOfferedAsTheirType() {
		openPlayer(1);
		shadowOf(app).grantPermissions(PERMISSIONS);
		allowWriteSettings(true);
		// Each row: menu button, question string, target folder, MediaStore flag column,
		// RingtoneManager type, toast; track 1 is the Aarti, so both rows write the same title.
		Object[][] kinds = {
				{ R.id.btnal, R.string.set_as_ttl2, Environment.DIRECTORY_ALARMS, MediaStore.Audio.Media.IS_ALARM,
						RingtoneManager.TYPE_ALARM, "Alarm tone has been set!" },
				{ R.id.btnnt, R.string.set_as_ttl4, Environment.DIRECTORY_NOTIFICATIONS, MediaStore.Audio.Media.IS_NOTIFICATION,
						RingtoneManager.TYPE_NOTIFICATION, "Notification tone has been set!" } };
		for (Object[] kind : kinds) {
			// Both rows write to the same stream, so without this reset the second size check
			// would see both copies added together.
			stored.reset();
			answerForMediaStore();
			Dialog confirm = tap(touchMenu(), (Integer) kind[0]);
			assertEquals(player.getString((Integer) kind[1]), question(confirm));
			confirm.findViewById(R.id.btnyes).performClick();
			assertToneSet((String) kind[2], "Shri Shivaji Aarti", R.raw.jai_shiv_onkara, (String) kind[3]);
			assertEquals(INSERTED, RingtoneManager.getActualDefaultRingtoneUri(player, (Integer) kind[4]));
			assertEquals(kind[5], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void contactRingtonePicksAContactThenOffersTheTrack() {
		openPlayer(2);
		answerForMediaStore();
		shadowOf(app).grantPermissions(PERMISSIONS);
		allowWriteSettings(true);
		Dialog confirm = tap(touchMenu(), R.id.btncr);
		assertEquals(player.getString(R.string.set_as_ttl3), question(confirm));
		confirm.findViewById(R.id.btnyes).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(player).getNextStartedActivityForResult();
		assertEquals(4, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());

		// Registers the fake provider under the contacts authority so the app's query and update
		// of the picked contact reach it.
		Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
		// The picked contact is 7; the provider answers with that last path segment as id and the
		// name Asha that the toast shows.
		shadowOf(player).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
		assertToneSet(Environment.DIRECTORY_RINGTONES, "Shri Shivaji Chalisa", R.raw.shri_shiv_chalisa,
				MediaStore.Audio.Media.IS_RINGTONE);
		assertEquals(contact, contacts.updatedUri);
		// The contact's custom ringtone is the inserted MediaStore row's URI as a string.
		assertEquals(INSERTED.toString(), contacts.updated.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
		assertEquals("Ringtone assigned to: Asha", ShadowToast.getTextOfLatestToast());
		assertFalse(confirm.isShowing());
	}

	@Test
	public void wallpaperIsTheCurrentImageScaledToTheScreen() {
		// No permissions are granted and MediaStore is not set up: the wallpaper action reaches
		// its confirm dialog without either.
		openPlayer(1);
		Dialog confirm = tap(touchMenu(), R.id.btnswall);
		assertEquals(player.getString(R.string.set_as_ttl5), question(confirm));
		confirm.findViewById(R.id.btnyes).performClick();

		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		Point screen = new Point();
		player.getWindowManager().getDefaultDisplay().getSize(screen);
		assertEquals(screen.x, wallpaper.getWidth());
		assertEquals(screen.y, wallpaper.getHeight());
		// The Aarti's image is wall02, a single colour.
		Bitmap image = BitmapFactory.decodeResource(player.getResources(), R.drawable.wall02);
		// The image is one colour, so any pixel of the scaled result, here the centre, must match
		// any source pixel whatever the scaling.
		assertEquals(image.getPixel(0, 0), wallpaper.getPixel(screen.x / 2, screen.y / 2));
		assertEquals("Wallpaper has been set successfully.", ShadowToast.getTextOfLatestToast());
		assertFalse(confirm.isShowing());
	}

	/** Refused for good (no rationale): an info dialog whose button opens the app's settings screen. */
	@Test
	public void refusedForGoodOffersTheAppSettings() {
		openPlayer(0);
		// Reached from the contact action, which guards itself as the ringtone does.
		Dialog menu = tap(touchMenu(), R.id.btncr);
		// No confirm dialog appears before the permissions are granted: the latest dialog is still
		// the menu.
		assertSame(menu, ShadowDialog.getLatestDialog());
		assertEquals(2, shadowOf(player).getLastRequestedPermission().requestCode);
		// Shadow rationale flags default to false, so this denial reads as refused for good.
		player.onRequestPermissionsResult(2, PERMISSIONS, results(PackageManager.PERMISSION_DENIED));

		Dialog info = ShadowDialog.getLatestDialog();
		info.findViewById(R.id.btnS).performClick();
		assertFalse(info.isShowing());
		Intent settings = shadowOf(player).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
		// After the settings intent is taken, only the permission request remains, so nothing else
		// was launched.
		assertEquals(Arrays.asList(PackageManager.ACTION_REQUEST_PERMISSIONS), startedActions());
	}

	/** Refused with a rationale to show (the system will ask again): only a toast says so. */
	@Test
	public void refusedWithRationaleOnlyToasts() {
		openPlayer(0);
		for (String permission : PERMISSIONS) {
			// Rationale is set for every permission so the denial takes the toast branch rather
			// than the info dialog.
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		}
		Dialog menu = tap(touchMenu(), R.id.btnnt);
		assertEquals(2, shadowOf(player).getLastRequestedPermission().requestCode);
		player.onRequestPermissionsResult(2, PERMISSIONS, results(PackageManager.PERMISSION_DENIED));

		assertEquals("Permission denied, Please accept all permission for use it!", ShadowToast.getTextOfLatestToast());
		assertSame(menu, ShadowDialog.getLatestDialog());
		assertEquals(Arrays.asList(PackageManager.ACTION_REQUEST_PERMISSIONS), startedActions());
	}

	/**
	 * Returns whatever dialog is latest after the click: the one it opened, or the same dialog if
	 * none opened.
	 */
	private static Dialog tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static String question(Dialog confirm) {
		return ((TextView) confirm.findViewById(R.id.tvSetAs)).getText().toString();
	}

	/** The app's "Modify system settings" switch, which the system keeps as an app op. */
	private void allowWriteSettings(boolean allowed) {
		// MODE_DEFAULT leaves the switch off; the assertion confirms that Settings.System.canWrite
		// follows the op as shadowed.
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
				app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
		assertEquals(allowed, Settings.System.canWrite(app));
	}

	private static int[] results(int result) {
		// One result for every permission, so each call grants or denies all five together.
		int[] results = new int[PERMISSIONS.length];
		Arrays.fill(results, result);
		return results;
	}

	/**
	 * The track is copied to the app's files under dir, put in MediaStore's audio with the type's
	 * flag, and its bytes written to the inserted row.
	 */
	private void assertToneSet(String dir, String title, int raw, String flag) {
		File copy = new File(player.getExternalFilesDir(dir), title + ".mp3");
		// The copy must match the raw resource in length, and stored must hold as many bytes, so
		// the whole file reached the inserted row.
		assertEquals(player.getResources().openRawResourceFd(raw).getLength(), copy.length());
		assertEquals(copy.length(), stored.size());
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(player.getContentResolver()).getInsertStatements();
		// Only the last insert is checked, so earlier inserts in the same test do not interfere.
		ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		ContentValues values = insert.getContentValues();
		// getAsBoolean also accepts a non-zero number or the text true, so the app may store the
		// flag in either form.
		assertTrue(flag, values.getAsBoolean(flag));
		assertEquals(title + ".mp3", values.getAsString(MediaStore.MediaColumns.TITLE));
	}

	/** The picked contact's row as the contacts provider answers it, and the update it receives. */
	public static class Contacts extends ContentProvider {
		Uri updatedUri;
		ContentValues updated;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor takes the app's projection as its columns and rejects a row of another
			// length, so the app must ask for exactly three columns, the name second.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { uri.getLastPathSegment(), "Asha", 1 });
			return cursor;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			updatedUri = uri;
			updated = values;
			return 1;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** Actions of the activities the player has started, most recent first. */
	private List<String> startedActions() {
		List<String> actions = new ArrayList<>();
		for (Intent i; (i = shadowOf(player).getNextStartedActivity()) != null;) {
			actions.add(i.getAction());
		}
		return actions;
	}
}
