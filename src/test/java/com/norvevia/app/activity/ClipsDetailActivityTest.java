/*
 * Robolectric tests of a camera's clips screen. Each test calls open first, which logs in,
 * optionally registers with the camera server and sets the camera's time zone. It then opens the
 * camera from Home's Clips tab and fills the shared fields zone, clips and list, which the helpers
 * day, awaitDay and rows read. Adapter position 0 is never a clip row, so clip counts are checked
 * as getCount() - 1 and rows start at 1. Finger input is built as MotionEvent sequences by touch
 * and pinch and dispatched straight to the views.
 */
package com.norvevia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvevia.app.MainApplication;
import com.norvevia.app.Screens;
import com.norvevia.app.activity.home.HomeActivity;
import com.norvevia.app.config.AppConfig;
import com.norvevia.app.controller.home.ClipsController;
import com.norvevia.app.data.ClipsInfo;
import com.norvevia.app.view.dialog.DatePickerDialog;
import com.norvevia.common.Paths;
import com.norvevia.utils.FileUtils;
import com.norvevia.view.TouchImageView;
import com.norvevia.web.EACData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import standin.StandInMedia;

/** Cloud clips and local clips of a camera, entered from Home's Clips tab. */
@RunWith(RobolectricTestRunner.class)
public class ClipsDetailActivityTest {
    /**
     * The Robolectric application, used for strings, the cache directory and the camera's
     * recording and snapshot paths.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open; day formats dates in this zone, so expected dates follow the camera's day
     * rather than the JVM's default zone.
     */
    private TimeZone zone;
    /**
     * Set by open and replaced after Screens.rotate, since the old instance's views are then
     * stale.
     */
    private ClipsDetailActivity clips;
    /**
     * The pull view's inner ListView, which holds the clip rows.
     */
    private ListView list;

    /** A day's clips, another day from the calendar, a finger's pull down for today, another year from its year picker, pull down for today. */
    @Test
    public void cloudClipsByDate() {
        // Opened before the app has registered with the camera server: the clips server's address
        // can't be had yet, and the slow network dialog offers a retry.
        open(0, "NVC0001A", false);
        // dialogText stays null until a message dialog is showing, so this waits for the first
        // one.
        Screens.waitUntil("the slow network dialog", () -> Screens.dialogText() != null);
        assertEquals(app.getString(R.string.error_slow_network_connection), Screens.dialogText());
        // Registering before the retry lets the retried request find the clips server's address.
        register();
        // The positive button is the retry.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_view_positive_button).performClick();
        Calendar today = Calendar.getInstance(zone);
        // Waits for today's date in the title and three clip rows, with no dialog left showing.
        awaitDay(today, 3);
        String day = day(today);
        // Each row is the first 10 characters of its date plus the visible icons' names, so the
        // two play/download rows are followed by one that is still uploading.
        assertEquals(Arrays.asList(day + " play download", day + " play download", day + " upload"), rows());
        ClipsInfo newest = (ClipsInfo) list.getAdapter().getItem(1);
        // Thumbnails load in the background into the bitmap cache, keyed by the clip's location.
        // assertSame then checks that the row shows that very cached bitmap.
        Screens.waitUntil("a thumbnail", () -> MainApplication.getBitmapCache().get(newest.getLocation()) != null);
        ImageView thumbnail = list.getAdapter().getView(1, null, list).findViewById(R.id.clips_list_item_image);
        assertSame(MainApplication.getBitmapCache().get(newest.getLocation()), ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

        Calendar yesterday = pickYesterday(today);
        awaitDay(yesterday, 2);
        // The day before holds two clips, and its second one shows the upload-failed icon.
        assertEquals(Arrays.asList(day(yesterday) + " play download", day(yesterday) + " uploadfail"), rows());
        PullToRefreshListView pull = clips.findViewById(R.id.fragment_clips_detail_record_listview);
        // A drag down from a quarter of the view's height by half its height. With a height of 800
        // that is 100 moves of 4 px, 16 ms apart, then a 100 ms hold. The drag triggers a
        // pull-to-refresh, which the next line expects to return to today.
        touch(pull, pull.getWidth() / 2f, pull.getHeight() / 4f, pull.getHeight() / 2f, 100);
        awaitDay(today, 3);

        // The year title opens the year picker; a year back has no clips.
        Dialog calendar = openCalendar();
        // The year title starts DatePickerDialog as an activity, so Screens.next starts it.
        calendar.findViewById(R.id.dialog_calendar_tvYearTitle).performClick();
        DatePickerDialog picker = Screens.next(DatePickerDialog.class);
        View wheel = picker.findViewById(R.id.pickerview_wheel);
        // A downward drag of 1.2 fifths of the wheel's height, released after 600 ms. The awaitDay
        // below expects it to land on the previous year.
        touch(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f, 1.2f * wheel.getHeight() / 5, 600);
        picker.findViewById(R.id.pickerview_submitBt).performClick();
        // Robolectric doesn't deliver activity results by itself, so the picker's result is handed
        // to the clips screen while the calendar dialog stays open for its OK.
        Screens.returnResult(clips, picker);
        calendar.findViewById(R.id.dialog_calendar_okBt).performClick();
        Calendar yearBefore = (Calendar) today.clone();
        yearBefore.add(Calendar.YEAR, -1);
        // A count of 0 means only the non-clip row at position 0 is left, and the empty text shows
        // instead.
        awaitDay(yearBefore, 0);
        assertEquals(app.getString(R.string.has_no_clips),
                ((TextView) clips.findViewById(R.id.camera_empty_text)).getText().toString());

        // A pull from a past day reloads today, not the picked day.
        touch(pull, pull.getWidth() / 2f, pull.getHeight() / 4f, pull.getHeight() / 2f, 100);
        awaitDay(today, 3);
    }

    /** A clip opened while a pull still loads cancels that load, and a later pull loads again; a pull goes on while the phone turns. */
    @Test
    public void aClipOpenedDuringAPullLeavesPullingOn() {
        // Registered up front, so no slow-network dialog comes up.
        open(0, "NVC0001A", true);
        Calendar today = Calendar.getInstance(zone);
        awaitDay(today, 3);
        // Moving to yesterday first gives the pulls below a different day to bring back.
        awaitDay(pickYesterday(today), 2);
        PullToRefreshListView pull = clips.findViewById(R.id.fragment_clips_detail_record_listview);
        // No wait after this pull: the item click below arrives while the reload is still pending.
        touch(pull, pull.getWidth() / 2f, pull.getHeight() / 4f, pull.getHeight() / 2f, 100);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // The player is started after work done off the main thread, hence awaitNext.
        Screens.awaitNext(VideoPlayActivity.class);
        touch(pull, pull.getWidth() / 2f, pull.getHeight() / 4f, pull.getHeight() / 2f, 100);
        awaitDay(today, 3);

        // A pull goes on while the phone turns.
        awaitDay(pickYesterday(today), 2);
        touch(pull, pull.getWidth() / 2f, pull.getHeight() / 4f, pull.getHeight() / 2f, 100);
        // rotate rebuilds the activity from its saved state. The pull started on the old instance
        // must still end on today's list in the new one.
        clips = Screens.rotate(clips);
        // The list must be looked up again on the new instance.
        list = ((PullToRefreshListView) clips.findViewById(R.id.fragment_clips_detail_record_listview)).getRefreshableView();
        awaitDay(today, 3);
    }

    /** A day of more clips than a page shows the first page, its dates whole on a portrait phone; pulling up at its end adds the next. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullUpAddsTheNextPage() {
        // Row 1 of Home's Clips list is the camera NVC0002B, whose today holds more clips than one
        // page.
        open(1, "NVC0002B", true);
        Calendar today = Calendar.getInstance(zone);
        awaitDay(today, 20);
        // More than one child means row 1 has been laid out. Native graphics mode gives real text
        // layout, so assertShownWhole can measure the line breaks.
        Screens.waitUntil("the rows", () -> list.getChildCount() > 1);
        Screens.assertShownWhole(list.getChildAt(1).findViewById(R.id.clips_list_item_date));
        // Selecting the last item and letting 100 ms pass scrolls the list to its end, which
        // pull-up needs.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PullToRefreshListView pull = clips.findViewById(R.id.fragment_clips_detail_record_listview);
        // A negative dy drags upward from three quarters of the height: a pull-up for more.
        touch(pull, pull.getWidth() / 2f, pull.getHeight() * 0.75f, -pull.getHeight() / 2f, 100);
        // The first page held 20 clips and 22 are expected after the next, so the second page adds
        // two.
        Screens.waitUntil("the next page", () -> list.getAdapter().getCount() == 22);
        // Index 20 in rows is the first clip of the added page, and its date is still today.
        assertEquals(day(today) + " play download", rows().get(20));
    }

    /** A clip's .raw video is downloaded, converted and played; its download icon saves it to DCIM. */
    @Test
    public void cloudClipPlaysAndSavesToTheGallery() throws Exception {
        open(0, "NVC0001A", true);
        awaitDay(Calendar.getInstance(zone), 3);

        // Opens the clip on row 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        VideoPlayActivity player = Screens.awaitNext(VideoPlayActivity.class);
        // The player receives the file path in its URI_TAG extra.
        File video = new File(player.getIntent().getExtras().get(VideoPlayActivity.URI_TAG).toString());
        assertEquals(new File(app.getCacheDir(), "temp.mp4"), video);
        // The downloaded .raw is gone from the cache once it has been converted to temp.mp4.
        assertFalse(new File(app.getCacheDir(), "temp.raw").exists());
        awaitPlaying();

        // The download icon of the same row; idling lets its confirm dialog show.
        list.getAdapter().getView(1, null, list).findViewById(R.id.clips_list_item_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.Clips_download_tips), Screens.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_view_positive_button).performClick();
        // Saving runs off the main thread, and the toast marks its end.
        Screens.waitUntil("the saved toast", () -> app.getString(R.string.toast_video_saved_in_album)
                .equals(ShadowToast.getTextOfLatestToast()));
        String[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).list();
        // Exactly one file, named download_*.mp4, is expected in DCIM.
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].startsWith("download_") && saved[0].endsWith(".mp4"));
    }

    /** The Local tab lists the camera's recordings and snapshots; one plays, the other opens with pinch zoom. */
    @Test
    public void localRecordingsPlayAndSnapshotsZoom() throws Exception {
        open(0, "NVC0001A", true);
        awaitDay(Calendar.getInstance(zone), 3);
        showLocal();
        // Nothing but position 0: no local files exist yet.
        assertEquals(0, list.getAdapter().getCount() - 1);
        assertEquals(app.getString(R.string.has_no_local_videos),
                ((TextView) clips.findViewById(R.id.camera_empty_text)).getText().toString());

        long now = System.currentTimeMillis();
        // The files are written after the tab showed empty. Clicking the image radio button below
        // reads the folder again and so finds the snapshot.
        saveRecording(now);
        // The snapshot is named like a recording by getFormattedName and written as a 64×48 JPEG
        // through ImageIO.
        File snapshot = new File(Paths.getSnapshotDirectory(app, R.string.app_name, "NVC0001A"),
                FileUtils.getFormattedName("snapshot", "jpg", now));
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", snapshot);

        clips.findViewById(R.id.fragment_clips_detail_image_radiobutton).performClick();
        // A snapshot row shows only its date, with no icons.
        assertEquals(Arrays.asList(day(Calendar.getInstance(zone))), rows());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // The viewer is started directly by the click, so next needs no wait.
        SnapshotViewerActivity viewer = Screens.next(SnapshotViewerActivity.class);
        TouchImageView image = (TouchImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // A width of 64 shows that the written JPEG was the image loaded.
        assertEquals(64, image.getDrawable().getIntrinsicWidth());
        // The X scale of the fitted image before the pinch.
        float fitted = scale(image);
        pinch(image);
        // The pinch widens the fingers from 80 px to 320 px apart, four times the span. The test
        // asks only for a 20% larger scale.
        assertTrue(scale(image) > fitted * 1.2f);

        clips.findViewById(R.id.fragment_clips_detail_video_radiobutton).performClick();
        // A local recording row shows only the play icon.
        assertEquals(Arrays.asList(day(Calendar.getInstance(zone)) + " play"), rows());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Screens.next(VideoPlayActivity.class);
        awaitPlaying();
    }

    /** A cloud page that fails while the Local tab shows leaves the phone's recordings listed. */
    @Test
    public void aFailedCloudPageKeepsTheLocalList() throws Exception {
        // Saved before opening, so the Local tab has exactly one recording.
        saveRecording(System.currentTimeMillis());
        // Left unregistered: both the first request and the retry below fail.
        open(0, "NVC0001A", false);
        Screens.waitUntil("the slow network dialog", () -> Screens.dialogText() != null);
        // Retry without registering, then switch to Local before the retried page fails.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_view_positive_button).performClick();
        showLocal();
        Screens.waitUntil("the retried page to fail", () -> Screens.dialogText() != null);
        // After the failure the one local recording is still listed.
        assertEquals(1, list.getAdapter().getCount() - 1);
    }

    /** A cloud answer that comes while the Local tab shows leaves its pulling off; back on Cloud a pull reloads. */
    @Test
    public void aLateCloudAnswerLeavesLocalPullingOff() throws Exception {
        saveRecording(System.currentTimeMillis());
        open(0, "NVC0001A", true);
        awaitDay(Calendar.getInstance(zone), 3);
        PullToRefreshListView pull = clips.findViewById(R.id.fragment_clips_detail_record_listview);
        // The pull view's first child is read here as its refresh indicator.
        View indicator = pull.getChildAt(0);
        ImageView empty = clips.findViewById(R.id.camera_empty_image);
        // This pull's cloud request is still pending when the tab switches to Local.
        touch(pull, pull.getWidth() / 2f, pull.getHeight() / 4f, pull.getHeight() / 2f, 100);
        showLocal();
        // A background on the empty image marks that the cloud answer has arrived.
        Screens.waitUntil("the cloud answer", () -> empty.getBackground() != null);
        touch(pull, pull.getWidth() / 2f, pull.getHeight() / 4f, pull.getHeight() / 2f, 100);
        shadowOf(Looper.getMainLooper()).idle();
        // A pull on the Local tab must not show the indicator or reload; the one local row stays.
        assertEquals(View.GONE, indicator.getVisibility());
        assertEquals(1, list.getAdapter().getCount() - 1);

        View toggle = clips.findViewById(R.id.fragment_clips_detail_switch_toggleswitch);
        // A tap on the toggle's left quarter goes back to Cloud, as its right quarter went to
        // Local in showLocal.
        touch(toggle, toggle.getWidth() * 0.25f, toggle.getHeight() / 2f, 0, 0);
        // A 120 px drag down is 30 moves of 4 px.
        touch(pull, pull.getWidth() / 2f, pull.getHeight() / 4f, 120, 100);
        // A null background on the empty image right after the pull is taken as a list request
        // having started.
        assertNull("a list request", empty.getBackground());
        awaitDay(Calendar.getInstance(zone), 3);
    }

    /** The trash button opens the delete screen; nothing checked gets its message; the checked clip is deleted. */
    @Test
    public void deleteCheckedLocalClips() throws Exception {
        long now = System.currentTimeMillis();
        // One minute apart, so the two recordings have different times and names.
        File older = saveRecording(now - 60000);
        File newer = saveRecording(now);
        open(0, "NVC0001A", true);
        awaitDay(Calendar.getInstance(zone), 3);
        showLocal();
        // Both recordings are listed.
        assertEquals(2, list.getAdapter().getCount() - 1);

        clips.findViewById(R.id.empty_setup_trashBt).performClick();
        ClipsDeleteActivity delete = Screens.next(ClipsDeleteActivity.class);
        delete.findViewById(R.id.clips_delete_bt).performClick();
        // Deleting with nothing checked only toasts.
        assertEquals(app.getString(R.string.error_clips_delete_no_selected_items), ShadowToast.getTextOfLatestToast());
        TextView selectAll = delete.findViewById(R.id.clips_delete_select_all_bt);
        // The label toggles between Select All and Select None, and two clicks leave nothing
        // checked.
        assertEquals("Select All", selectAll.getText().toString());
        selectAll.performClick();
        assertEquals("Select None", selectAll.getText().toString());
        selectAll.performClick();
        assertEquals("Select All", selectAll.getText().toString());
        ListView choices = delete.findViewById(R.id.clips_delete_list);
        // Checks the first choice. The asserts below show that it is the newer recording.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        delete.findViewById(R.id.clips_delete_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.dialog_text_confirm_to_delete), Screens.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_view_positive_button).performClick();

        // The delete screen's result is handed back so the clips screen reloads its list.
        Screens.returnResult(clips, delete);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        // The older recording is left, at position 1.
        assertEquals(older.getAbsolutePath(), ((ClipsInfo) list.getAdapter().getItem(1)).getLocation());
        assertEquals(1, list.getAdapter().getCount() - 1);
    }

    /**
     * Logs in and opens a camera's clips from Home's Clips tab. The camera's time zone (its camera
     * space on the account server) is set to one where it is about noon now, so that the stand-in's
     * events, counted back from now, fall on the days the test expects.
     */
    private void open(int row, String cameraId, boolean registered) {
        // logIn grants permissions, names the device and waits for Home's camera list.
        HomeActivity home = Screens.logIn("alice@example.com", "Alice1234");
        if (registered) register();
        // The offset makes the camera's local hour about 12. For example, at 15:xx UTC it is 12 −
        // 15 = −3, giving "GMT-03:00", and at 02:xx UTC it gives "GMT+10:00". The offset ranges
        // from +12 to −11, and %+03d always writes a sign and two digits.
        zone = TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00",
                12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)));
        // Uploads the camera's space with the zone as JSON before the clips screen opens and reads
        // it.
        MainApplication.getEACHandle().camSpaceUpload(EACData.forCamSpaceUpload(AppConfig.getC2CHost(),
                "alice@example.com", cameraId, "{\"TimeZone\":\"" + zone.getID() + "\"}"));
        home.findViewById(R.id.slide_menu_clips_bar).performClick();
        // Idling lets the Clips tab's fragment attach before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by its tag, the ClipsController class name.
        ListView cameras = ((ListFragment) home.getSupportFragmentManager()
                .findFragmentByTag(ClipsController.class.getName())).getListView();
        cameras.performItemClick(cameras.getAdapter().getView(row, null, cameras), row, 0);
        // The camera row's click starts the clips screen directly.
        clips = Screens.next(ClipsDetailActivity.class);
        list = ((PullToRefreshListView) clips.findViewById(R.id.fragment_clips_detail_record_listview)).getRefreshableView();
    }

    private static void register() {
        // runServices starts the services the app asked for; registration then completes on the
        // main looper.
        Screens.runServices();
        Screens.waitUntil("registration", () -> MainApplication.getViewer().isRegistered());
    }

    /**
     * Clicking the date area shows the calendar dialog, which is then the latest dialog.
     */
    private Dialog openCalendar() {
        clips.findViewById(R.id.fragment_clips_detail_calendar_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the day before today in the calendar and confirms it. */
    private Calendar pickYesterday(Calendar today) {
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        Dialog calendar = openCalendar();
        // On the 1st of a month, yesterday falls in the month before, so the calendar pages back
        // first.
        if (yesterday.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
            calendar.findViewById(R.id.dialog_calendar_previousBt).performClick();
        }
        // The grid is treated as 7 equal columns and 7 equal rows, with week rows starting below
        // its top seventh.
        View grid = calendar.findViewById(R.id.dialog_calendar_calendarCCv);
        Calendar first = (Calendar) yesterday.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The cell index counts from the month's first day, with Sunday as column 0. For example,
        // if the month starts on a Wednesday (DAY_OF_WEEK 4), day 15 gives 3 + 14 = 17, so column
        // 17 % 7 = 3 and week row 17 / 7 = 2.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + yesterday.get(Calendar.DAY_OF_MONTH) - 1;
        // Taps the cell's centre: with dy and ms both 0, touch sends only down and up.
        touch(grid, (cell % 7 + 0.5f) * grid.getWidth() / 7, (cell / 7 + 1.5f) * grid.getHeight() / 7, 0, 0);
        calendar.findViewById(R.id.dialog_calendar_okBt).performClick();
        return yesterday;
    }

    private void showLocal() {
        View toggle = clips.findViewById(R.id.fragment_clips_detail_switch_toggleswitch);
        // The toggle's right quarter selects Local.
        touch(toggle, toggle.getWidth() * 0.75f, toggle.getHeight() / 2f, 0, 0);
    }

    private String day(Calendar day) {
        // Ten characters, MM/dd/yyyy, matching the prefix that rows cuts from each date.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        format.setTimeZone(zone);
        return format.format(day.getTime());
    }

    /** Waits for the list of the day to be shown, with so many clips. */
    private void awaitDay(Calendar day, int count) {
        TextView date = clips.findViewById(R.id.fragment_clips_detail_date_textview);
        // The list shows count clips plus position 0. The dialog check keeps a retry or error
        // dialog from passing for a loaded day.
        Screens.waitUntil("the clips of " + day(day), () -> date.getText().toString().equals(day(day))
                && list.getAdapter().getCount() == count + 1 && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Each row's date and the icons it shows. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // The fixed icon order keeps each row's text stable.
        int[] icons = {R.id.clips_list_item_play, R.id.clips_list_item_download, R.id.clips_list_item_upload,
                R.id.clips_list_item_uploadfail, R.id.clips_list_item_novideo};
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The first 10 characters keep the date and drop anything after it.
            StringBuilder text = new StringBuilder(((TextView) row.findViewById(R.id.clips_list_item_date)).getText().subSequence(0, 10));
            for (int icon : icons) {
                if (row.findViewById(icon).getVisibility() == View.VISIBLE) {
                    // The icon's resource name minus its prefix, for example
                    // clips_list_item_uploadfail gives "uploadfail".
                    text.append(' ').append(app.getResources().getResourceEntryName(icon).substring("clips_list_item_".length()));
                }
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /** The player's wait dialog goes once the video is ready, with no error dialog. */
    private static void awaitPlaying() {
        // Captured now, while the latest dialog is still the player's wait dialog.
        Dialog wait = ShadowDialog.getLatestDialog();
        Screens.waitUntil("the video to play", () -> !wait.isShowing());
        // Once it closes, no message dialog may be showing.
        assertNull(Screens.dialogText());
    }

    /** A recording as the session screen saves it: the MP4 writer's file, named and placed as it does. */
    private File saveRecording(long time) throws Exception {
        // Named by getFormattedName from the given time, in the camera's recording folder.
        File file = new File(Paths.getRecordingDirectory(app, R.string.app_name, "NVC0001A"),
                FileUtils.getFormattedName("video", "mp4", time));
        // A single 64×48 video frame.
        byte[] frame = StandInMedia.videoFrame(64, 48, 0, 0x336699);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // The file holds the MP4 magic and then one video record that carries the whole frame.
            StandInMedia.writeMagic(out, StandInMedia.MP4_MAGIC);
            StandInMedia.writeRecord(out, StandInMedia.KIND_VIDEO, true, 0, frame, 0, frame.length);
        }
        // The modified time is set to the given time, and the assert checks that the call
        // succeeded.
        assertTrue(file.setLastModified(time));
        return file;
    }

    /** A press at (x, y) moved by dy a few pixels at a time, as a finger moves, let go after the given time. */
    private static void touch(View view, float x, float y, float dy, long ms) {
        long t = SystemClock.uptimeMillis();
        // One move per 4 px of drag. For example, dy 400 gives 100 moves at 16 ms each, so the
        // release comes at 1600 ms plus ms. A dy of 0 gives no moves, only a tap.
        int moves = (int) Math.ceil(Math.abs(dy) / 4);
        List<MotionEvent> events = new ArrayList<>();
        events.add(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= moves; i++) {
            // Each move steps evenly toward y + dy, and the last move lands on it exactly.
            events.add(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / moves, 0));
        }
        events.add(MotionEvent.obtain(t, t + 16 * moves + ms, MotionEvent.ACTION_UP, x, y + dy, 0));
        for (MotionEvent e : events) {
            view.dispatchTouchEvent(e);
            // Events come from MotionEvent's pool, so each is recycled once dispatched.
            e.recycle();
        }
    }

    /** Two fingers spread apart across the middle of the view. */
    private static void pinch(View view) {
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The half-distance of each finger from the centre at each step: 40, 40, then spreading to
        // 160.
        float[] spans = {40, 40, 100, 130, 160, 160};
        // The second finger goes down and up as pointer index 1, encoded in the action's pointer
        // bits.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int i = 0; i < actions.length; i++) {
            // Only the first event has one finger. After that, pointer 0 sits left of the centre
            // and pointer 1 right of it.
            int pointers = i == 0 ? 1 : 2;
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
            for (int p = 0; p < pointers; p++) {
                props[p] = new MotionEvent.PointerProperties();
                props[p].id = p;
                props[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = cx + (p == 0 ? -spans[i] : spans[i]);
                coords[p].y = cy;
                coords[p].pressure = coords[p].size = 1;
            }
            // Events are 20 ms apart and all share the down time t.
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, actions[i], pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // The image matrix's X scale.
        return values[Matrix.MSCALE_X];
    }
}
