/*
 * Runs the app's start-up once under Robolectric with native graphics and prints what the home
 * screen shows. It starts the promo feed server, grants storage permission, and registers the
 * promo video's length with ShadowMediaPlayer. It then sets up SplashScreen, hands the intent that
 * SplashScreen started to MainActivity, and waits until the feed has filled MainActivity's static
 * more-apps list. Finally it prints the visible texts and both promo lists, and draws the home
 * screen's decor view into target/home.png.
 */
package com.midevex.slowmotionvideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midevex.slowmotionvideomaker.Activity.MainActivity;
import com.midevex.slowmotionvideomaker.Activity.SplashScreen;
import com.midevex.slowmotionvideomaker.connection.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.net.ServerSocket;

/**
 * Starts the app on Robolectric, the Android host here (`mvn -B test -Dtest=Launch`): the host's
 * part only, then SplashScreen and the home screen it hands on to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        ServerSocket feed = PromoFeedServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri promo = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.promo_video);
        // ShadowMediaPlayer can only prepare a data source that has registered info: here 6000 ms
        // long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, promo), new ShadowMediaPlayer.MediaInfo(6000, 0));

        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // Robolectric records the splash's started intent without launching it, so the test builds
        // MainActivity from that intent by hand.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Waits up to about five seconds, and the feed is closed only after the list has arrived.
        PromoFeedServer.idleUntil(() -> !MainActivity.moreAppsList.isEmpty());
        feed.close();

        System.out.println("Home screen:");
        printTexts(home.getWindow().getDecorView());
        for (App promoApp : MainActivity.exitAppsList) System.out.println("Promo app: " + promoApp.getAppName());
        for (App promoApp : MainActivity.moreAppsList) System.out.println("More app: " + promoApp.getAppName() + " - " + promoApp.getappLabel());

        View screen = home.getWindow().getDecorView();
        // Drawing produces real pixels only under the NATIVE graphics mode set on the class; the
        // bitmap takes the laid-out decor view's size.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    private static void printTexts(View view) {
        // Walks the tree depth first; isShown also checks ancestors, so text inside hidden parents
        // is skipped.
        if (view instanceof TextView && view.isShown()) System.out.println("  " + ((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
