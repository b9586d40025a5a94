/*
 * Drives the long-press menu of one grid button through both of its choices and checks what each
 * one leaves outside the app: a copied file on external storage, a share chooser, a permission
 * request, rows in the media store, the system default tones, and a snackbar that leads to system
 * settings. Every test starts from a fresh activity built by the field initialisers, and
 * longPressThenPick is the shared way into the menu. Tests that need storage grant it first, and
 * the tone tests also register MediaStoreStandIn for the media authority so their writes can be
 * read back.
 */
package com.oblatra.drphilsoundboard.tabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.oblatra.drphilsoundboard.MainActivity;
import com.oblatra.drphilsoundboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import media.MediaStoreStandIn;

/** Long press on the button of "How doin? 2" (position 4, sound doingoverall2), then its dialog. */
@RunWith(RobolectricTestRunner.class)
public class Tab1Test {

    private static final String LABEL = "How doin? 2";
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * Both choices copy the sound into this folder on external storage: sharing names the copy
     * LABEL plus .mp3, and setting a tone names it LABEL alone.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "2131623995");
    /**
     * Indexes 2 to 4 hold the ringtone, notification and alarm flags, in the same order as the
     * rows of the tone dialog, which the flag loop below relies on; index 5 is the music flag.
     */
    private final String[] toneColumns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE,
            MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_MUSIC};

    private AlertDialog longPressThenPick(int row) {
        View button = ((GridView) activity.findViewById(R.id.tabOneGridView)).getChildAt(4);
        // A down, one second of main-looper time, then an up at the same point make a long press,
        // because idling the looper lets the long-press timeout fire before the up arrives.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        // The latest dialog is the menu the long press opened; its items must be share then
        // set-tone, which is why row 0 shares and row 1 sets a tone.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{activity.getText(R.string.share_sound_title),
                activity.getText(R.string.set_tone_as_title)}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(row);
        // Idling runs whatever the item click posted, such as the chooser start or the next
        // dialog, before the caller makes its checks.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static byte[] sound() throws Exception {
        // The expected bytes come straight from the app's raw resource, relative to the project
        // root, so every copy must match it byte for byte.
        return Files.readAllBytes(Paths.get("src/main/res/raw/doingoverall2.mp3"));
    }

    @Test
    public void shareCopiesTheSoundAndOffersIt() throws Exception {
        grantStorage();
        longPressThenPick(0);

        File file = new File(folder, LABEL + ".mp3");
        assertArrayEquals(sound(), Files.readAllBytes(file.toPath()));
        // The chooser wraps the send intent, so its EXTRA_INTENT is unpacked to check the MIME
        // type and the stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getText(R.string.share_sound_via), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content uri, not a file uri; reading it through the resolver shows it
        // serves the same bytes as the copied file.
        assertEquals("content", stream.getScheme());
        try (InputStream shared = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(sound(), shared.readAllBytes());
        }
    }

    @Test
    public void shareWithoutStorageOnlyAsksForIt() {
        // No grant is made here, and Robolectric denies a permission until it is granted.
        longPressThenPick(0);

        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(folder.exists());
        // The permission request starts the system request activity; the null after it shows
        // nothing else, such as a chooser, was started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void setToneMakesTheSoundTheDefaultOfThePickedType() throws Exception {
        grantStorage();
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreStandIn());
        int[] titles = {R.string.ringtone_title, R.string.notification_title, R.string.alarm_title};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        File file = new File(folder, LABEL);

        // Each pass goes through the whole menu again, and because only the picked flag may be
        // set, a later pick must not keep an earlier type's flag.
        for (int pick = 0; pick < 3; pick++) {
            longPressThenPick(1);
            AlertDialog tones = ShadowAlertDialog.getLatestAlertDialog();
            assertArrayEquals(new CharSequence[]{activity.getText(titles[0]), activity.getText(titles[1]),
                    activity.getText(titles[2])}, shadowOf(tones).getItems());
            shadowOf(tones).clickOnItem(pick);

            // The toast shows the title of the picked type.
            assertEquals(activity.getText(titles[pick]).toString(), ShadowToast.getTextOfLatestToast());
            assertArrayEquals(sound(), Files.readAllBytes(file.toPath()));
            // This reads the system default for the type, which must now name a media store row
            // that holds the copied file.
            Uri tone = RingtoneManager.getActualDefaultRingtoneUri(activity, types[pick]);
            try (Cursor row = activity.getContentResolver().query(tone, toneColumns, null, null, null)) {
                assertEquals(1, row.getCount());
                row.moveToFirst();
                assertEquals(file.getAbsolutePath(), row.getString(0));
                assertEquals(LABEL, row.getString(1));
                // flag runs over columns 2 to 4 in step with the pick; for example, pick 1
                // (notification) expects 0, 1, 0.
                for (int flag = 0; flag < 3; flag++) {
                    assertEquals(flag == pick ? 1 : 0, row.getInt(2 + flag));
                }
                // The music flag stays 0 for every type.
                assertEquals(0, row.getInt(5));
            }
        }
    }

    @Test
    public void setToneAgainReplacesTheSoundsRow() {
        grantStorage();
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreStandIn());
        String path = new File(folder, LABEL).getAbsolutePath();

        // Setting the same sound as ringtone twice must still leave one row for its path, and the
        // default must point at a row that exists.
        for (int time = 0; time < 2; time++) {
            longPressThenPick(1);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }

        // getContentUriForPath picks the audio table from the path; the DATA=? selection then
        // picks the sound's rows in it.
        Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
        String[] data = {MediaStore.MediaColumns.DATA};
        Uri tone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        try (Cursor rows = activity.getContentResolver().query(table, data, data[0] + "=?", new String[]{path}, null);
             Cursor defaultRow = activity.getContentResolver().query(tone, data, null, null, null)) {
            assertEquals(1, rows.getCount());
            assertEquals(1, defaultRow.getCount());
        }
    }

    @Test
    public void setToneWithoutSettingsAccessAsksForIt() {
        grantStorage();
        // The write-settings app op is set to errored for this app's uid and package, so the app
        // has no access to change system settings.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);

        AlertDialog first = longPressThenPick(1);

        // The menu still being the latest dialog shows that no tone-type dialog opened after it.
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        TextView notice = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getText(R.string.notice_that_app_needs_access_to_settings), notice.getText());
        // The snackbar's action opens the system page for granting settings access, aimed at this
        // package by its uri.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());
    }
}
