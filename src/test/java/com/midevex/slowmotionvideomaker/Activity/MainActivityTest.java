/*
 * Robolectric tests of the splash and home screens: the permission flow, the promo video, the two
 * promo feeds served by PromoFeedServer, the navigation buttons and the exit dialog. Each test
 * starts with MainActivity's static feed lists emptied and a 6000 ms promo video registered with
 * the shadow media player. startHome grants storage, starts the feed server and idles until the
 * more-apps list fills; tearDown closes the server socket.
 */
package com.midevex.slowmotionvideomaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midevex.slowmotionvideomaker.PromoFeedServer;
import com.midevex.slowmotionvideomaker.R;
import com.midevex.slowmotionvideomaker.connection.App;
import com.midevex.slowmotionvideomaker.home.VideoGLSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServerSocket feed;

    @Before
    public void setUp() throws Exception {
        // The feed lists are static, so without this reset one test's results would carry into the
        // next.
        MainActivity.exitAppsList = null;
        MainActivity.moreAppsList.clear();
        Uri promo = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.promo_video);
        // Registers the raw promo resource with the shadow player: 6000 is its duration in ms and
        // 0 its preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, promo), new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    @After
    public void tearDown() throws Exception {
        if (feed != null) feed.close();
    }

    private MainActivity startHome() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The server listens before the activity is set up, so the feed requests made during setup
        // reach it.
        feed = PromoFeedServer.start();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Waits, through PromoFeedServer.idleUntil, until the more-apps list has been filled.
        PromoFeedServer.idleUntil(() -> !MainActivity.moreAppsList.isEmpty());
        return home;
    }

    private static List<String> names(List<App> apps) {
        List<String> names = new ArrayList<>();
        // Renders each app as its name, or as name: label when a label is set, so assertions can
        // compare plain strings.
        for (App app : apps) names.add(app.getAppName() + (app.getappLabel() == null ? "" : ": " + app.getappLabel()));
        return names;
    }

    @Test
    public void splashScreenHandsOnToMainActivity() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private void install(String... packageNames) {
        for (String packageName : packageNames) {
            // Each package given here counts as installed, which lets the feeds drop it.
            PackageInfo installed = new PackageInfo();
            installed.packageName = packageName;
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
    }

    @Test
    public void homePlaysThePromoVideoAndLoadsBothFeedsLessInstalledApps() throws Exception {
        install("com.example.cutter");
        MainActivity home = startHome();

        ViewGroup videoLay = home.findViewById(R.id.relative_video_lay);
        // The promo video must be a VideoGLSurfaceView, placed first in relative_video_lay.
        assertTrue(videoLay.getChildAt(0) instanceof VideoGLSurfaceView);
        // With the cutter package installed, four of the exit feed's apps remain, in feed order.
        assertEquals(List.of("Photo Collage", "Music Player", "Status Saver", "Reverse Video"), names(MainActivity.exitAppsList));
        assertEquals("Slideshow Maker: Photos to video with music", names(MainActivity.moreAppsList).get(0));
        assertEquals(5, MainActivity.moreAppsList.size());
    }

    @Test
    public void withFewerThanFourAppsLeftTheWholeFeedIsKept() throws Exception {
        // Two installed apps would leave three, fewer than four, so the unfiltered feed of five is
        // kept.
        install("com.example.cutter", "com.example.music");
        startHome();
        assertEquals(5, MainActivity.exitAppsList.size());
    }

    private MainActivity refuseAndOpenSettings() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Without a grant, setup first asks for storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Drops the started activity recorded so far, so the next one read is the settings screen.
        shadowOf(home).getNextStartedActivity();
        home.onRequestPermissionsResult(home.MY_PERMISSIONS_REQUEST_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});

        // OK on the refusal dialog must open this app's details page in system settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
        return home;
    }

    @Test
    public void refusedPermissionShowsDialogWhoseOkOpensSettingsAndExitLeaves() {
        MainActivity home = refuseAndOpenSettings();
        // After a pause and resume with permission still refused, the latest dialog's negative
        // button must finish home.
        home.onPause();
        home.onResume();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }

    @Test
    public void permissionGrantedInSettingsStartsOnePromoPlayerHoweverOftenHomeResumes() {
        MainActivity home = refuseAndOpenSettings();
        // Granted while away in settings, then resumed twice: the child count of one shows a
        // second resume adds no second player.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 0; i < 2; i++) {
            home.onPause();
            home.onResume();
        }
        ViewGroup videoLay = home.findViewById(R.id.relative_video_lay);
        assertEquals(1, videoLay.getChildCount());
        assertTrue(videoLay.getChildAt(0) instanceof VideoGLSurfaceView);
    }

    @Test
    public void editAlbumAndMoreOpenTheirScreens() throws Exception {
        MainActivity home = startHome();
        home.findViewById(R.id.edit_lay).performClick();
        assertEquals(VideoGalleryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.album_lay).performClick();
        assertEquals(RecentWorksActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.more_lay).performClick();
        // More opens a store search link built from the publisher name.
        assertEquals("market://search?q=pub:Sample+Studio", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void backOnlineShowsFourPromoAppsAndExitLeaves() throws Exception {
        MainActivity home = startHome();
        // Online, back opens the exit dialog filled from the first four apps of the exit feed.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Photo Collage", ((TextView) exit.findViewById(R.id.firstText)).getText().toString());
        assertEquals("Status Saver", ((TextView) exit.findViewById(R.id.fourthText)).getText().toString());
        // Idling lets layout run, so a nonzero height shows the text was laid out and not merely
        // set.
        ShadowLooper.idleMainLooper();
        assertTrue(exit.findViewById(R.id.firstText).getHeight() > 0);

        exit.findViewById(R.id.secondImage).performClick();
        // The second image opens the store page for the second promo app's package.
        assertEquals("market://details?id=com.example.cutter", shadowOf(home).getNextStartedActivity().getDataString());
        exit.findViewById(R.id.exitImage).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOfflineLeavesAtOnce() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With no active network, back skips the dialog and finishes at once.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void unreachableFeedShowsTimeoutToast() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupActivity(MainActivity.class);
        // No server is started, so the feed request fails; the test passes once the
        // error_network_timeout toast appears.
        PromoFeedServer.idleUntil(() -> "error_network_timeout".equals(ShadowToast.getTextOfLatestToast()));
    }
}
