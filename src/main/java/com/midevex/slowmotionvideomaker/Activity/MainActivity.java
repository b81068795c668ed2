/*
 * Runs the app's home screen: it plays a bundled promo video in a GL surface view, sizes three
 * menu tiles from the screen width, and routes taps on them to a video gallery, a recent-works
 * screen or a store search. On API 23 and later, start-up work in init waits for storage
 * permission. A grant runs init, a denial shows a dialog that sends the user to app settings, and
 * onResume checks again on return. When online, init downloads an XML app feed with Volley. The
 * first response fills exitAppsList and requests a second feed for moreAppsList, with the static
 * xmlCount choosing the branch. A back press while online opens a custom exit dialog showing four
 * feed apps with pulsing icons.
 */
package com.midevex.slowmotionvideomaker.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.midevex.slowmotionvideomaker.R;
import com.midevex.slowmotionvideomaker.connection.App;
import com.midevex.slowmotionvideomaker.connection.AppController;
import com.midevex.slowmotionvideomaker.connection.ConnectionDetector;
import com.midevex.slowmotionvideomaker.home.VideoGLSurfaceView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implements View.OnClickListener so that a single onClick handles all three menu tiles registered
 * in onCreate.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    VideoGLSurfaceView videoView;
    /**
     * Filled by the second feed response, which clears it before adding, so a repeated load
     * replaces entries rather than appending.
     */
    public static ArrayList<App> moreAppsList = new ArrayList<>();
    /**
     * Stays null until init runs while online; exit() checks for null and for at least four
     * entries before reading it.
     */
    public static ArrayList<App> exitAppsList = null;
    private RelativeLayout relative_video_lay, edit_lay, album_lay, more_lay;
    private LinearLayout linear_content_lay;

    private int screenHeight, screenWidth;
    int sdkVersion;
    /**
     * Set when the user leaves for app settings from the permission dialog, so that onResume knows
     * to check the permission again.
     */
    boolean returnedFromSettings = false;
    ImageView albumIcon, editIcon, moreIcon;

    /**
     * Shows the banner container, shrinks the spacer to dpToPx(5), then builds a BANNER AdView
     * with the unit id from resources, attaches it to the frame and loads a request; any exception
     * is swallowed, so the screen carries on without an ad.
     */
    private void displayAd() {
        try {
            ((LinearLayout) findViewById(R.id.banner_lay_main2))
                    .setVisibility(View.VISIBLE);

            RelativeLayout banner_space = ((RelativeLayout) findViewById(R.id.bannerspace_main));
            ViewGroup.LayoutParams params = banner_space.getLayoutParams();
            params.height = SplashScreen.dpToPx(5);
            AdView bannerAd = new AdView(MainActivity.this);
            bannerAd.setAdSize(AdSize.BANNER);

            bannerAd.setAdUnitId(getString(R.string.Banner_Ad_id));
            FrameLayout adCon = (FrameLayout) findViewById(R.id.banner_main);
            adCon.addView(bannerAd);

            AdRequest request = new AdRequest.Builder().build();
            bannerAd.loadAd(request);
        } catch (Exception e) {

        }
    }

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public final int MY_PERMISSIONS_REQUEST_STORAGE = 120;
    /**
     * Returns the value of the first child of the first sTag element under eElement, so an element
     * <name>Foo</name> yields "Foo"; an absent tag throws, and the catch in onResponse then drops
     * the whole feed.
     */
    private static String getNode(String sTag, Element eElement) {
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        return nValue.getNodeValue();
    }
    /**
     * Runs from onCreate, from a permission grant, or after returning from settings with the
     * permission granted; it starts playback, prepares the pulse animation and, only when online,
     * starts the two-feed download chain.
     */
    private void init() {
        videoView = new VideoGLSurfaceView(this);
        playVideo("android.resource://" + getPackageName() + "/" + R.raw.promo_video);
        // Scales from 1 to 0.9 on both axes around the view's centre; with INFINITE repeats in
        // REVERSE mode and 300 ms per leg, each shrink-and-grow cycle takes 600 ms.
        pulseAnimation = new ScaleAnimation(1, 0.9f, 1, 0.90f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f); // pivotX, pivotY
        pulseAnimation.setDuration(300);
        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
        // Connectivity is captured once here; onBackPressed and exit read this snapshot, not the
        // live network state.
        isOnline = new ConnectionDetector(this).isConnectingToInternet();
        // Must be filled before any feed response arrives, because loadUndowloadedApp filters
        // against this list.
        installedPackageNames = getInstalledApps(MainActivity.this);
        if (isOnline) {
            // Resetting xmlCount to 0 sends the first response into the exit-list branch, and that
            // branch clears this fresh list before filling it.
            xmlCount = 0;
            exitAppsList = new ArrayList<>();
            xmlParsingUsingVolley(appsXmlUrl);
        }

    }

    /**
     * Tests the FLAG_SYSTEM bit, so apps that ship with the system image are left out of the
     * installed list.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose either Ok, which opens settings, or
     * Exit, which finishes the activity.
     */
    private void permssiondialog() {

        AlertDialog.Builder builder;
        // Uses the Material alert theme on API 21 and later, and the default dialog theme below
        // that.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(MainActivity.this,
                    android.R.style.Theme_Material_Dialog_Alert);
        } else
            builder = new AlertDialog.Builder(MainActivity.this);
        builder.setCancelable(false);
        builder.setTitle("App requires Storage permissions to work perfectly..!");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before leaving, so the next onResume checks the permission again and either
                // runs init or shows this dialog once more.
                returnedFromSettings = true;
                dialog.dismiss();
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(
                        "package", getPackageName(), null));
                // FLAG_ACTIVITY_NEW_TASK makes the app details settings screen open in its own
                // task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });
        builder.show();
    }

    /**
     * relative_video_lay must already be bound (onCreate does this) because the view is attached
     * before its path is set; on an IOException the trace is printed and the view stays attached
     * without a video.
     */
    private void playVideo(String rawPath) {
        relative_video_lay.addView(videoView);
        try {
            videoView.setVideoPath(rawPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the permission is missing, it starts the system request and returns false without
     * running init; the answer arrives in onRequestPermissionsResult. When the permission is held,
     * it runs init at once and returns true.
     */
    public boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_STORAGE);
            return false;
        } else {
            init();
            return true;
        }
    }

    boolean isOnline;
    Dialog exitDialog;
    int dialogWidth, dialogHeight;
    Animation pulseAnimation;

    public void exit() {
        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_layout1);
        // Sizes are derived from the screen; for 1080x1920 the dialog is 1080-108=972 wide and
        // 1920-80=1840 tall.
        dialogWidth = screenWidth - screenWidth / 10;
        dialogHeight = screenHeight - screenHeight / 24;
        LinearLayout light = (LinearLayout) exitDialog
                .findViewById(R.id.exitlinear);
        // For a dialog height of 1840, this gives (int)(1840/1.3)=1415.
        light.getLayoutParams().height = (int) (dialogHeight / 1.3);
        LinearLayout linear442 = (LinearLayout) exitDialog
                .findViewById(R.id.linear442);
        linear442.getLayoutParams().width = dialogWidth;
        // The integer division happens first: 1840/12=153, 4.5*153=688.5, truncated to 688, plus
        // 1840/10=184 gives 872.
        linear442.getLayoutParams().height = dialogHeight / 10
                + (int) (4.5 * (dialogHeight / 12));
        LinearLayout linear22 = (LinearLayout) exitDialog
                .findViewById(R.id.linear22);
        linear22.getLayoutParams().width = dialogWidth;
        // For a dialog height of 1840, this gives 6*153=918.
        linear22.getLayoutParams().height = 6 * (dialogHeight / 12);

        LinearLayout real12 = (LinearLayout) exitDialog
                .findViewById(R.id.real12);
        // For a dialog height of 1840, this gives 1840/15=122 and (int)(1.8*122)=219; real22 below
        // gets the same height.
        real12.getLayoutParams().height = (int) (1.8 * (dialogHeight / 15));
        LinearLayout real22 = (LinearLayout) exitDialog
                .findViewById(R.id.real22);
        real22.getLayoutParams().height = (int) (1.8 * (dialogHeight / 15));
        View view = exitDialog
                .findViewById(R.id.view2);
        view.getLayoutParams().width = dialogWidth;
        view.getLayoutParams().height = dialogHeight / 11;

        final ImageView firstImageView = (ImageView) exitDialog.findViewById(R.id.firstImage);
        // Each icon is square at a third of the dialog width minus 20 px, so a 972 px dialog gives
        // 304x304.
        firstImageView.getLayoutParams().width = dialogWidth / 3 - 20;
        firstImageView.getLayoutParams().height = dialogWidth / 3 - 20;

        final ImageView secondImageView = (ImageView) exitDialog.findViewById(R.id.secondImage);
        secondImageView.getLayoutParams().width = dialogWidth / 3 - 20;
        secondImageView.getLayoutParams().height = dialogWidth / 3 - 20;

        final ImageView thirdImageView = (ImageView) exitDialog.findViewById(R.id.thirdImage);
        thirdImageView.getLayoutParams().width = dialogWidth / 3 - 20;
        thirdImageView.getLayoutParams().height = dialogWidth / 3 - 20;

        final ImageView fourthImageView = (ImageView) exitDialog.findViewById(R.id.fourthImage);
        fourthImageView.getLayoutParams().width = dialogWidth / 3 - 20;
        fourthImageView.getLayoutParams().height = dialogWidth / 3 - 20;
        Button exitButton = (Button) exitDialog.findViewById(R.id.exitImage);

        // Both buttons are a quarter of the dialog width wide and a sixth of it tall, so a 972 px
        // dialog gives 243x162.
        exitButton.getLayoutParams().width = dialogWidth / 4;
        exitButton.getLayoutParams().height = dialogWidth / 6;
        Button cancelButton = (Button) exitDialog.findViewById(R.id.cancelImage);
        cancelButton.getLayoutParams().width = dialogWidth / 4;

        cancelButton.getLayoutParams().height = dialogWidth / 6;
        // The pulse starts even without feed data, so the layout's default images also animate.
        firstImageView.startAnimation(pulseAnimation);
        secondImageView.startAnimation(pulseAnimation);
        thirdImageView.startAnimation(pulseAnimation);
        fourthImageView.startAnimation(pulseAnimation);

        TextView firstText = (TextView) exitDialog.findViewById(R.id.firstText);
        TextView secondText = (TextView) exitDialog.findViewById(R.id.secondText);
        TextView thirdText = (TextView) exitDialog.findViewById(R.id.thirdText);
        TextView fourthText = (TextView) exitDialog.findViewById(R.id.fourthText);

        // Texts and images are replaced only when there are at least four entries; with fewer, the
        // layout defaults stay.
        if (exitAppsList != null && exitAppsList.size() >= 4) {
            firstText.setText(exitAppsList.get(0).getAppName());
            secondText.setText(exitAppsList.get(1).getAppName());
            thirdText.setText(exitAppsList.get(2).getAppName());
            fourthText.setText(exitAppsList.get(3).getAppName());
        }
        if (exitAppsList != null && exitAppsList.size() >= 4) {
            // Glide shows ic_stub while the image loads and the launcher icon if the load fails.
            Glide.with(getApplicationContext()).load(exitAppsList.get(0).getImgUrl()).placeholder(R.drawable.ic_stub).error(R.mipmap.ic_launcher).into(firstImageView);
            Glide.with(getApplicationContext()).load(exitAppsList.get(1).getImgUrl()).placeholder(R.drawable.ic_stub).error(R.mipmap.ic_launcher).into(secondImageView);
            Glide.with(getApplicationContext()).load(exitAppsList.get(2).getImgUrl()).placeholder(R.drawable.ic_stub).error(R.mipmap.ic_launcher).into(thirdImageView);
            Glide.with(getApplicationContext()).load(exitAppsList.get(3).getImgUrl()).placeholder(R.drawable.ic_stub).error(R.mipmap.ic_launcher).into(fourthImageView);
            firstImageView.startAnimation(pulseAnimation);
            secondImageView.startAnimation(pulseAnimation);
            thirdImageView.startAnimation(pulseAnimation);
            fourthImageView.startAnimation(pulseAnimation);
        }

        // Icons get click handlers only when the online snapshot holds and four entries exist.
        // Each handler checks the list size again at click time, because the static list can be
        // cleared and refilled by a later response.
        if (isOnline && exitAppsList != null && exitAppsList.size() >= 4) {

            firstImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ACTION_VIEW on the feed's app URL lets whichever app handles that URI open
                    // it.
                    if (exitAppsList != null && exitAppsList.size() >= 1)
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(exitAppsList.get(0).getAppUrl())));
                }

            });
            secondImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (exitAppsList != null && exitAppsList.size() >= 2)
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(exitAppsList.get(1).getAppUrl())));
                }

            });
            thirdImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (exitAppsList != null && exitAppsList.size() >= 3)
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(exitAppsList.get(2).getAppUrl())));
                }

            });
            fourthImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (exitAppsList != null && exitAppsList.size() >= 4)
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(exitAppsList.get(3).getAppUrl())));
                }

            });
        }

        // Cancel only dismisses the dialog; because the dialog is not cancellable, back and
        // outside taps do not close it.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish() so it is not left attached to a
                // finishing activity.
                exitDialog.dismiss();
                MainActivity.this.finish();
            }
        });

        exitDialog.setCancelable(false);

        exitDialog.show();

    }

    /**
     * Holds the names of non-system packages, captured once in init.
     */
    ArrayList<String> installedPackageNames = new ArrayList<>();

    /**
     * Passing flag 0 asks for basic package info only; each non-system package name is logged and
     * collected in platform order.
     */
    public ArrayList<String> getInstalledApps(Context context) {
        PackageInfo packageInfo;
        List<PackageInfo> packList = context.getPackageManager().getInstalledPackages(0);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < packList.size(); i++) {
            packageInfo = packList.get(i);
            if (!isSystemPackage(packageInfo)) {
                String packageName = packageInfo.packageName;
                Log.e("       PackageName   ", " info  " + packageName);
                list.add(packageName);
            }
        }
        return list;
    }

    /**
     * Keeps, in order, only the apps whose package is not installed. The package is the text after
     * the first '=' in the app URL, so a URL ending in id=com.a.b yields com.a.b. A URL without
     * '=' throws, and the caller's catch drops the feed. An empty input returns an empty list.
     */
    public ArrayList<App> loadUndowloadedApp(ArrayList<App> applist) {
        ArrayList<App> alist = new ArrayList<>();
        if (applist.size() > 0) {
            for (int i = 0; i < applist.size(); i++) {
                String urlArray[] = applist.get(i).getAppUrl().split("=");
                String pkgName = urlArray[1];
                Log.e("info ", "URl==>" + pkgName);
                if (!installedPackageNames.contains(pkgName)) {
                    alist.add(applist.get(i));
                }
            }
        }
        return alist;
    }

    /**
     * While online, a back press shows the exit dialog instead of closing; offline, it finishes
     * straight away.
     */
    @Override
    public void onBackPressed() {

        if (isOnline) {
            exit();
        } else {
            finish();
        }
    }

    /**
     * Maps each tile id to an Intent; any other id returns without starting anything.
     */
    @Override
    public void onClick(View v) {
        Intent videoEditorIntent;
        switch (v.getId()) {
            case R.id.edit_lay:
                videoEditorIntent = new Intent(MainActivity.this, VideoGalleryActivity.class);
                break;

            case R.id.album_lay:
                videoEditorIntent = new Intent(MainActivity.this, RecentWorksActivity.class);
                break;

            case R.id.more_lay:
                // The market: search URI is handed to whatever app on the device handles that
                // scheme.
                videoEditorIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Studio"));
                break;
            default:
                return;
        }
        startActivity(videoEditorIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later, FLAG_LAYOUT_NO_LIMITS lets the window extend under the system bars
        // behind the video.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        setContentView(R.layout.activity_main);
        // Screen size is read once here; the tile sizing below and exit() both depend on it.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        relative_video_lay = (RelativeLayout) findViewById(R.id.relative_video_lay);
        linear_content_lay = (LinearLayout) findViewById(R.id.linear_content_lay);
        RelativeLayout.LayoutParams linear_content_lay_params = (RelativeLayout.LayoutParams) linear_content_lay.getLayoutParams();
        // The bottom margin is an eighth of the screen height: for 1920, (1920/4)*0.5=240 px.
        linear_content_lay_params.setMargins(0, 0, 0, (int) (((screenHeight / 4) * 0.5f)));
        linear_content_lay.setLayoutParams(linear_content_lay_params);
        albumIcon = (ImageView) findViewById(R.id.img_album);
        // Each tile icon is a square a fifth of the screen width, so a 1080 px width gives 216 px.
        albumIcon.getLayoutParams().width = screenWidth / 5;
        albumIcon.getLayoutParams().height = screenWidth / 5;
        editIcon = (ImageView) findViewById(R.id.img_edit);
        editIcon.getLayoutParams().width = screenWidth / 5;
        editIcon.getLayoutParams().height = screenWidth / 5;
        moreIcon = (ImageView) findViewById(R.id.img_more);
        moreIcon.getLayoutParams().width = screenWidth / 5;
        moreIcon.getLayoutParams().height = screenWidth / 5;


        edit_lay = (RelativeLayout) findViewById(R.id.edit_lay);
        edit_lay.setOnClickListener(this);
        album_lay = (RelativeLayout) findViewById(R.id.album_lay);
        album_lay.setOnClickListener(this);
        more_lay = (RelativeLayout) findViewById(R.id.more_lay);
        more_lay.setOnClickListener(this);

        sdkVersion = android.os.Build.VERSION.SDK_INT;
        // From Marshmallow on, storage access is a runtime permission; below that it is granted at
        // install, so init runs directly.
        if (sdkVersion >= android.os.Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // videoView is created only in init, which may not have run yet while permission is
        // pending, hence the null check here and in onPause and onResume.
        if (videoView != null) {
            videoView.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // An empty grantResults array, as from an interrupted request, is treated as a
                // denial and shows the settings dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();

                } else {
                    permssiondialog();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.onResume();
        }
        // When the user comes back from settings, a permission that is still missing shows the
        // dialog again; this repeats until the permission is granted or the user taps Exit.
        if (returnedFromSettings) {
            returnedFromSettings = false;
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permssiondialog();
            } else
                init();

        }
    }

    /**
     * Address of the first feed, used by init and reLoadAppList.
     */
    String appsXmlUrl = "https://promo-feed.example/pf2.xml";
    /**
     * A value of 0 routes a response to the exit list and 1 to the more-apps list; 1 is also the
     * only value at which labels are parsed.
     */
    public static int xmlCount;

    /**
     * Does not reset xmlCount, so once the chain has run its value is 1 and a reload lands in the
     * more-apps branch.
     */
    public void reLoadAppList() {
        xmlParsingUsingVolley(appsXmlUrl);
    }

    /**
     * Queues a GET request on the shared AppController queue; Volley delivers the response or
     * error callback on the main thread. The parameter shadows the appsXmlUrl field.
     */
    public void xmlParsingUsingVolley(String appsXmlUrl) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, appsXmlUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            DocumentBuilderFactory factory = DocumentBuilderFactory
                                    .newInstance();
                            // keep DOCTYPE and external entities out of the downloaded feed
                            try {
                                // If the parser rejects this feature, the exception is ignored and
                                // parsing continues with only entity expansion turned off.
                                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                            } catch (ParserConfigurationException ignored) {
                            }
                            factory.setExpandEntityReferences(false);
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(response));

                            Document doc = builder.parse(is);
                            // Matches every app element at any depth, in document order;
                            // getElementsByTagName returns only elements, so the cast holds.
                            NodeList nList = doc.getElementsByTagName("app");
                            ArrayList<App> xmlAppList = new ArrayList<>();
                            for (int i = 0; i < nList.getLength(); i++) {
                                Node node = nList.item(i);
                                Element eElement = (Element) node;
                                App app = new App();
                                app.setAppName(getNode("name", eElement));
                                app.setAppUrl(getNode("url", eElement));
                                app.setImgUrl(getNode("image", eElement));

                                // Only the second feed carries labels, so label is read only when
                                // xmlCount is 1.
                                if (xmlCount == 1) {
                                    app.setappLabel(getNode("label", eElement));
                                }
                                xmlAppList.add(app);
                            }
                            // The filtered list is built on both passes but is used only by the
                            // first case.
                            ArrayList<App> applistWithoutInstalledApps = loadUndowloadedApp(xmlAppList);
                            // the first feed fills the exit dialog list, then the second feed is requested
                            switch (xmlCount) {

                                case 0:
                                    // With four or more uninstalled apps, the filtered list is
                                    // used; otherwise the full feed is used so the dialog can
                                    // still fill. For example, a six-app feed with five installed
                                    // leaves 1, fewer than 4, so all six go in.
                                    if (applistWithoutInstalledApps.size() >= 4) {
                                        exitAppsList.clear();
                                        exitAppsList.addAll(applistWithoutInstalledApps);
                                    } else {
                                        exitAppsList.clear();
                                        exitAppsList.addAll(xmlAppList);
                                    }
                                    Log.e("info", " Info size Applist  " + exitAppsList.size());
                                    // xmlCount is incremented before the second request, so its
                                    // response lands in case 1; case 1 does not increment it,
                                    // which ends the chain.
                                    xmlCount++;
                                    xmlParsingUsingVolley("https://promo-feed.example/update.xml");
                                    break;

                                case 1:
                                    // The more-apps list takes the whole second feed, without
                                    // removing installed apps.
                                    moreAppsList.clear();
                                    moreAppsList.addAll(xmlAppList);
                                    break;

                            }

                        } catch (Exception e) {
                            // Any parse or lookup error drops this response; on the first feed,
                            // the second feed is then never requested.
                            e.printStackTrace();
                        }


                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only timeouts and missing connections show the toast, whose text is this literal
                // string; other errors are ignored.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(MainActivity.this, "error_network_timeout", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The request is tagged "AppList" when it is added to the shared queue.
        AppController.getInstance().addToRequestQueue(stringRequest, "AppList");
    }

}
