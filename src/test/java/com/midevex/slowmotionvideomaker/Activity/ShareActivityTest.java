package com.midevex.slowmotionvideomaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.midevex.slowmotionvideomaker.R;
import com.midevex.slowmotionvideomaker.connection.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A path in the cache dir; the tests only pass it around and never create the file.
     */
    private final String video = new File(app.getCacheDir(), "made.mp4").getPath();

    @After
    public void tearDown() {
        MainActivity.moreAppsList.clear();
    }

    private ShareActivity share() {
        Intent intent = new Intent(app, ShareActivity.class).putExtra("output_video", video);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private void installShareTarget(String label, String packageName) {
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.nonLocalizedLabel = label;
        target.activityInfo.packageName = packageName;
        target.activityInfo.name = packageName + ".Share";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = packageName;
        // Registered for the intent ShareActivity is expected to query, so the package resolves as
        // a share target.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), target);
    }

    private static String name(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.appnametv)).getText().toString();
    }

    @Test
    public void playsTheMadeClip() {
        VideoView player = share().findViewById(R.id.video_view);
        assertEquals(video, shadowOf(player).getVideoPath());
    }

    @Test
    public void shareGridListsThreeKnownTargetsInOrderThenMoreAndSendsTheProvidersUri() {
        installShareTarget("Gmail", "com.google.android.gm");
        installShareTarget("Twitter", "com.twitter.android");
        installShareTarget("WhatsApp", "com.whatsapp");
        installShareTarget("Facebook", "com.facebook.katana");
        ShareActivity share = share();
        GridView grid = share.findViewById(R.id.share_grid);
        // Four targets are installed and there are four cells: three known targets in a fixed
        // order plus More, so one installed package is not listed.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("WhatsApp", name(grid, 0));
        assertEquals("Facebook", name(grid, 1));
        assertEquals("Gmail", name(grid, 2));
        assertEquals("More", name(grid, 3));

        // Tapping a target starts a wrapper whose EXTRA_INTENT is the real send. That send is
        // aimed at the target's package and carries a content URI made of the provider authority
        // followed by the file path.
        grid.performItemClick(null, 0, 0);
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Uri.parse("content://com.midevex.slowmotionvideomaker.provider" + video), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // More sends the same kind of intent with no package, leaving the choice to the system.
        grid.performItemClick(null, 3, 0);
        assertNull(((Intent) shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void onlineTheMoreAppsListAlternatesLayoutsAndInstallOpensTheApp() {
        // appUrl ends in the length of the name, so GIF Maker gives 9 and Video Merger gives 12.
        for (String name : new String[]{"Video Merger", "GIF Maker"}) {
            App promo = new App();
            promo.setAppName(name);
            promo.setappLabel(name + " label");
            promo.setAppUrl("market://details?id=com.example." + name.length());
            MainActivity.moreAppsList.add(promo);
        }
        ShareActivity share = share();
        // A non-empty list shows the heading above it.
        assertEquals(View.VISIBLE, share.findViewById(R.id.moreappstext).getVisibility());
        ViewGroup list = share.findViewById(R.id.appgrid);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("GIF Maker label", ((TextView) second.findViewById(R.id.app_label)).getText().toString());
        // Rows alternate the icon's side: the first aligns left and the second right.
        int[] firstRules = ((RelativeLayout.LayoutParams) first.findViewById(R.id.app_icon).getLayoutParams()).getRules();
        int[] secondRules = ((RelativeLayout.LayoutParams) second.findViewById(R.id.app_icon).getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, firstRules[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, secondRules[RelativeLayout.ALIGN_PARENT_RIGHT]);

        // Install on the second row opens that app's store link, the one ending in 9.
        second.findViewById(R.id.install_button).performClick();
        assertEquals("market://details?id=com.example.9", shadowOf(share).getNextStartedActivity().getDataString());
    }
}
