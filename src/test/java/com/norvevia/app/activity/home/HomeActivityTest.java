/*
 * Tests Home after alice logs in: the side menu opened from the title switches among four tabs,
 * held as fragments tagged with their controller class names, and the camera list shows
 * thumbnails, a suspended camera, names changed on the server and the registration state. Each
 * test starts from Screens.logIn and waits on the list or on the viewer's registration, since rows
 * and service state arrive asynchronously.
 */
package com.norvevia.app.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.govideo.govideo.R;
import com.norvevia.app.AppUtils;
import com.norvevia.app.MainApplication;
import com.norvevia.app.Screens;
import com.norvevia.app.config.AppConfig;
import com.norvevia.app.controller.home.CamerasController;
import com.norvevia.app.controller.home.ClipsController;
import com.norvevia.app.controller.home.InfoController;
import com.norvevia.app.controller.home.ProfileController;
import com.norvevia.web.EACData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Home's camera list, once its rows are laid out. */
    public static ListView cameras(HomeActivity home) {
        // The cameras tab is found by its controller's class name, which serves as the fragment
        // tag.
        final ListView cameras = ((ListFragment) home.getSupportFragmentManager()
                .findFragmentByTag(CamerasController.class.getName())).getListView();
        // Waits on getChildCount rather than the adapter count, so the three rows exist as views
        // for getChildAt.
        Screens.waitUntil("the camera list", () -> cameras.getAdapter() != null && cameras.getChildCount() == 3);
        return cameras;
    }

    /**
     * Runs main-looper tasks for 500 ms of virtual time after the click, so the slide has ended
     * before the menu's visibility is checked.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the menu slides
    }

    private static boolean menuShows(HomeActivity home) {
        // The menu counts as open only while VISIBLE; any other visibility means closed.
        return home.findViewById(R.id.slide_primary_menu).getVisibility() == View.VISIBLE;
    }

    /** The title opens and closes the side menu; each bar shows its tab and closes the menu (Log out: HomeAccountTest). */
    @Test
    public void menuSwitchesTabs() {
        HomeActivity home = Screens.logIn("alice@example.com", "Alice1234");
        TextView title = home.findViewById(R.id.home_content_TitleTv);
        // The title toggles the menu: one click opens it, the next closes it.
        click(title);
        assertTrue(menuShows(home));
        click(title);
        assertFalse(menuShows(home));

        // The three arrays are parallel: bar i should show title i and tab i, and the bell bar
        // leads to the cameras tab.
        int[] bars = {R.id.slide_menu_clips_bar, R.id.slide_menu_profile_bar, R.id.slide_menu_info_bar, R.id.slide_menu_bell_bar};
        int[] titles = {R.string.menu_clips_title, R.string.menu_profile_title, R.string.menu_info_title, R.string.menu_bell_title};
        Class<?>[] tabs = {ClipsController.class, ProfileController.class, InfoController.class, CamerasController.class};
        for (int i = 0; i < bars.length; i++) {
            // Each round opens the menu first, since choosing a bar closes it.
            click(title);
            click(home.findViewById(bars[i]));
            assertEquals(home.getString(titles[i]), title.getText().toString());
            assertFalse(menuShows(home));
            // Only the tab for bar i is shown; the others are absent or hidden, and a failure
            // names the tab.
            for (Class<?> tab : tabs) {
                Fragment shown = home.getSupportFragmentManager().findFragmentByTag(tab.getName());
                assertEquals(tab.getSimpleName(), tab == tabs[i], shown != null && shown.getView().isShown());
            }
            // The bar just chosen is fully opaque and the next one at half; (i + 1) % 4 wraps, so
            // the last round checks the clips bar.
            assertEquals(1f, home.findViewById(bars[i]).getAlpha(), 0f);
            assertEquals(0.5f, home.findViewById(bars[(i + 1) % bars.length]).getAlpha(), 0f);
        }

    }

    /** A camera's last picture is its thumbnail; a suspended camera is dimmed and tapping it names the dealer. */
    @Test
    public void thumbnailsAndSuspendedCamera() throws Exception {
        // A 64 by 48 picture saved as JPEG under the first camera's thumbnail file name before
        // login, so Home finds it when it loads the list.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        String peer = "NVC0001A@" + AppConfig.getC2CHost();
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(AppUtils.getCameraThumbnailFileName(peer), 0)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        HomeActivity home = Screens.logIn("alice@example.com", "Alice1234");
        final ListView cameras = cameras(home);
        final ImageView front = cameras.getChildAt(0).findViewById(R.id.list_camera_item_image);
        Screens.waitUntil("the thumbnail", () -> front.getDrawable() instanceof BitmapDrawable);
        // The second camera has no saved picture and shows the default drawable.
        assertEquals(R.drawable.defaultpv, shadowOf(((ImageView) cameras.getChildAt(1)
                .findViewById(R.id.list_camera_item_image)).getDrawable()).getCreatedFromResId());

        assertEquals(1f, cameras.getChildAt(1).getAlpha(), 0f);
        View garage = cameras.getChildAt(2);
        assertEquals("Garage", ((TextView) garage.findViewById(R.id.list_camera_item_name)).getText().toString());
        // Garage, the third row, is suspended and dimmed to half, while row 1 stays fully opaque.
        assertEquals(0.5f, garage.getAlpha(), 0f);
        cameras.performItemClick(garage, 2, cameras.getItemIdAtPosition(2));
        // Idling runs the work posted by the click so the dialog exists; it names the dealer and
        // its phone number.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.Camera_Suspended, "Home Secure Shop", "+1 555 0199"), Screens.dialogText());
    }

    /** Names changed in the viewer space elsewhere reach the list through the server's notice; on a portrait phone each name reads in whole words. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nameChangedElsewhereShowsInTheList() {
        // The native graphics mode makes text measure for real, which assertShownWhole needs.
        final ListView cameras = cameras(Screens.logIn("alice@example.com", "Alice1234"));
        Screens.runServices();
        Screens.waitUntil("registration", () -> MainApplication.getViewer().isRegistered());
        // Uploads a name list to alice's viewer space through the app's own account-server client,
        // as another device would; the list changes only once the server's notice arrives.
        MainApplication.getEACHandle().viewerSpaceUpload(EACData.forViewerSpaceUpload(AppConfig.getC2CHost(), "alice@example.com",
                "{\"cam_name_list\":[{\"cam_account\":\"NVC0002B@" + AppConfig.getC2CHost() + "\",\"cam_name\":\"Kitchen Window\"}]}"));
        Screens.waitUntil("the new name", () -> "Kitchen Window".equals(((TextView) cameras.getChildAt(1)
                .findViewById(R.id.list_camera_item_name)).getText().toString()));
        // Every laid-out row's name is checked, not only the renamed one.
        for (int row = 0; row < cameras.getChildCount(); row++) {
            Screens.assertShownWhole(cameras.getChildAt(row).findViewById(R.id.list_camera_item_name));
        }
    }

    /** Home asks the service to register with the camera server; then the menu's logo lights (Info's Online: HomeAccountTest). */
    @Test
    public void registersThenLogoLights() {
        HomeActivity home = Screens.logIn("alice@example.com", "Alice1234");
        final ImageView logo = home.findViewById(R.id.slide_menu_title_icon);
        // Before registration the logo is logo_s2; runServices lets the service register, after
        // which Home swaps in logo_s.
        assertEquals(R.drawable.logo_s2, shadowOf(logo.getDrawable()).getCreatedFromResId());
        Screens.runServices();
        Screens.waitUntil("the lit logo", () -> shadowOf(logo.getDrawable()).getCreatedFromResId() == R.drawable.logo_s);
        assertTrue(MainApplication.getViewer().isRegistered());
    }
}
