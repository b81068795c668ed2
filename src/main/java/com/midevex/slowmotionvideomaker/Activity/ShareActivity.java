/*
 * Shows a finished video in a player that fills the top third of the screen and offers ways to
 * share it. The player starts on its first prepare; a confirmed single tap toggles play and pause,
 * and scrolling far enough down the page pauses it. A grid lists up to three installed apps,
 * matched by label against a fixed name list, followed by a final "More" entry; tapping an entry
 * sends the video through a FileProvider content URI together with a link to this app's store
 * page. When the device is online and MainActivity.moreAppsList has entries, a vertical list of
 * those apps is shown below. onCreate must set the layout before initViews, because initViews
 * looks up views and stores the screen size that both adapters read when they size their rows.
 */
package com.midevex.slowmotionvideomaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.midevex.slowmotionvideomaker.R;
import com.midevex.slowmotionvideomaker.connection.App;
import com.midevex.slowmotionvideomaker.connection.ConnectionDetector;
import com.midevex.slowmotionvideomaker.connection.ShareApps;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "ShareActivity";
    private final boolean isDebugging = false;
    private VideoView videoView;
    private RelativeLayout player_content_view;
    private ImageView mPlayView;
    private String videoPath;
    private int screenHeight;
    private int screenWidth;
    private final int RUNNABLE_TIME = 100;

    /**
     * Filled once by getShareApps and passed by reference to ShareAppsAdapter, so grid positions
     * match list indexes; onItemClick relies on the "More" entry always being last.
     */
    ArrayList<ShareApps> shareApps = new ArrayList<ShareApps>();
    GridView shareGrid;
    RecyclerView moreAppsGrid;
    MoreAppsAdapter moreAppsAdapter;

    private void actionBarSetUp() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Share");
    }

    /**
     * Sums getTop() of the view and of each ancestor until the parent is the root view. For
     * example, tops of 40, 200 and 0 on the way up give 240.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    private void getShareApps()
    {

        String appNames[] = {"WhatsApp", "Facebook", "Gmail", "Instagram", "Twitter", "Pinterest","LinkedIn","Skype","Hike","SHAREit"};

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        Uri videoUri = Uri.parse(videoPath);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);


        // Entries end up in appNames order, not in the order the package manager returns them.
        // A label that starts with several names is picked up once for each name it matches.
        for (int i = 0; i < appNames.length; i++)
        {
            for (ResolveInfo ri : resInfos)
            {
                if (ri.activityInfo.loadLabel(getPackageManager()).toString().toLowerCase().startsWith(appNames[i].toLowerCase()))
                {
                    ShareApps sa = new ShareApps();
                    sa.setAppName(ri.activityInfo.loadLabel(getPackageManager()).toString());
                    sa.setPackName(ri.activityInfo.packageName);
                    sa.setIcon(ri.activityInfo.loadIcon(getPackageManager()));

                    // The break only ends the inner loop; the outer loop goes on, and each later
                    // name breaks at its first match. The list therefore never holds more than
                    // three matched apps before "More" is added.
                    if(shareApps.size()>=3)
                        break;

                    shareApps.add(sa);
                }
            }
        }

        // The "More" entry gets no package name; onItemClick picks it out by its last position
        // instead.
        ShareApps sa = new ShareApps();
        sa.setAppName("More");

        sa.setIcon(getResources().getDrawable(R.drawable.ic_apps_black_24dp));
        shareApps.add(sa);
    }

    /**
     * Reads the screen size first because the player, the play icon and both adapters' rows are
     * sized from it. The intent must carry the "output_video" extra, since the path feeds the
     * player, the query for share targets and the FileProvider URI.
     */
    private void initViews()
    {
        actionBarSetUp();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;

        screenWidth =displayMetrics.widthPixels;

        Bundle extras = getIntent().getExtras();
        videoPath = extras.getString("output_video");
        player_content_view = (RelativeLayout) findViewById(R.id.player_content_view);
        // For example, a 1920-pixel-tall screen gives a 640-pixel player area.
        player_content_view.getLayoutParams().height = screenHeight/3;
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setVideoPath(videoPath);

        final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClickVideoPlayPause();
                return true;
            }
        });
        // Returning true consumes every touch, so the gesture detector receives the whole down/up
        // sequence. Only a confirmed single tap, not the first half of a double tap, toggles
        // playback.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, @NonNull MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        mPlayView = (ImageView)findViewById(R.id.icon_video_play);
        // For example, a 1080-pixel-wide screen gives a 180-by-180 play icon.
        mPlayView.getLayoutParams().width = screenWidth/6;
        mPlayView.getLayoutParams().height = screenWidth/6;
        mPlayView.setVisibility(View.GONE);


        // Must run before the adapter is created, because the adapter shows the list as it is at
        // that moment.
        getShareApps();

        shareGrid = (GridView) findViewById(R.id.share_grid);
        ShareAppsAdapter shareAppsAdapter = new ShareAppsAdapter(getApplicationContext(),shareApps);

        shareGrid.setAdapter(shareAppsAdapter);

        shareGrid.setOnItemClickListener(this);


        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());

        // The "more apps" list is shown only when the device reports a connection and the shared
        // list from MainActivity is non-empty; otherwise its views keep their layout visibility.
        if(connectionDetector.isConnectingToInternet()&&MainActivity.moreAppsList.size()>0)
        {
            (findViewById(R.id.moreappstext)).setVisibility(View.VISIBLE);

            moreAppsGrid = (RecyclerView)findViewById(R.id.appgrid);

            // One span with orientation 1 (vertical) and no reversed layout, so the rows stack as
            // a single vertical column.
            RecyclerView.LayoutManager layoutManager =new GridLayoutManager(this, 1, 1,false);

            moreAppsGrid.setLayoutManager(layoutManager);

            moreAppsGrid.setVisibility(View.VISIBLE);
            moreAppsAdapter = new MoreAppsAdapter();

            moreAppsGrid.setAdapter(moreAppsAdapter);
        }


        final RelativeLayout rootlayout = (RelativeLayout)findViewById(R.id.root_scroll);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged() {

                int scrollY = scrollView.getScrollY();

                Log.e("fgfg",getRelativeTop(videoView)+"  "+scrollView.getScrollY());

                Log.e("Focused",videoView.isFocusable()+"  "+videoView.isFocused());

                // Pauses only while playing, so scrolling cannot restart the video. For example,
                // with a 1920-pixel screen and a 168-pixel action bar, the threshold is the
                // player's x position plus 792 pixels of scroll.
                if(((scrollY>videoView.getX()+(screenHeight/2-getActionBarHeight()))&&videoView.isPlaying())) {
                    onClickVideoPlayPause();
                }
            }
        });

    }


    /**
     * The play icon is visible exactly while the video is paused, so it doubles as a tap hint over
     * the stopped player.
     */
    private void onClickVideoPlayPause()
    {
        if (videoView.isPlaying())
        {
            videoView.pause();
            mPlayView.setVisibility(View.VISIBLE);
        }
        else
        {
            videoView.start();
            mPlayView.setVisibility(View.GONE);

        }
    }

    /**
     * Resolves the theme's actionBarSize attribute into pixels for the current display. It returns
     * 0 below Honeycomb or when the theme does not define the attribute.
     */
    public int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    @Override
    public void onClick(View view)
    {

    }

    /**
     * Playback ends without restarting, so the play icon is shown; the next tap starts the video
     * again from the beginning.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stopping playback releases the player behind the VideoView when the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }

    /**
     * Any grid position shares the same video and text. Positions other than the last limit the
     * intent to that app's package, so the chooser lists only its share targets; the last, "More",
     * leaves the package unset so every video handler appears.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

        String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The receiving app gets a content URI rather than a file path, and this flag lets it read
        // that URI.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setType("video/*");
        // The authority string has to match the provider declared for this package, or
        // getUriForFile throws.
        Uri videoURI = FileProvider.getUriForFile(this, "com.midevex.slowmotionvideomaker.provider", new File(videoPath));
        sendIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Try this app : " + url);
        if (pos != shareApps.size() - 1)
            sendIntent.setPackage(shareApps.get(pos).getPackName());
        startActivity(Intent.createChooser(sendIntent, "Share video using " + shareApps.get(pos).getAppName()));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        if(menuItem.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Rewinding to the start on every pause means the video starts over from zero when it is next
     * played.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        videoView.pause();
        videoView.seekTo(0);
    }

    // To play video automatically on activity create.
    boolean autoPlayOnPrepare = true;
    /**
     * The flag is cleared after the first prepare, so later prepares do not start playback on
     * their own.
     */
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        if (autoPlayOnPrepare)
            videoView.start();
        autoPlayOnPrepare = false;
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Shows the entries of MainActivity.moreAppsList, read live at each call rather than copied,
     * with two alternating row layouts.
     */
    public class MoreAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        public MoreAppsAdapter()
        {
        }

        @Override
        public int getItemCount() {
            return MainActivity.moreAppsList.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            switch (position% 2) {
                case 0:
                    return 0;
                case 1:
                    return 2;
            }
            return -1;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
        {
            final App app= MainActivity.moreAppsList.get(position);
            // The type is computed again from the position, so it always matches the holder class
            // that onCreateViewHolder made for this position.
            final int type = getItemViewType(position);
            switch (type)
            {
                case 0:


                    ((ViewHolder0)holder).appNameView.setText(app.getAppName());
                    ((ViewHolder0)holder).appLabelView.setText(app.getappLabel());
                    Glide.with(getApplicationContext())
                            .load(app.getImgUrl()).placeholder(R.drawable.ic_stub).into((((ViewHolder0)holder).appIconView));
                    (((ViewHolder0)holder).installButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            // Looks the entry up again by the captured position at click time and
                            // opens its URL with ACTION_VIEW, which goes to whatever app handles
                            // that URI.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.moreAppsList.get(position).getAppUrl())));
                        }
                    });
                    break;

                case 2:

                    ((ViewHolder2)holder).appNameView.setText(app.getAppName());
                    ((ViewHolder2)holder).appLabelView.setText(app.getappLabel());
                    Glide.with(getApplicationContext())
                            .load(app.getImgUrl()).placeholder(R.drawable.ic_stub).into((((ViewHolder2)holder).appIconView));
                    (((ViewHolder2)holder).installButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.moreAppsList.get(position).getAppUrl())));
                        }
                    });
                    break;
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            Log.e("view type....", "  " + viewType);
            View view;
            switch (viewType) {
                case 0:
                    view = View.inflate(getApplicationContext(), R.layout.layout_1, null);
                    return  new ViewHolder0(view);

                case 2:
                    view = View.inflate(getApplicationContext(), R.layout.layout_2, null);
                    return  new ViewHolder2(view);

            }
            return null;
        }

        /**
         * On a 1080-pixel-wide screen the card is 990 by 360 pixels, the icon is 308 pixels square
         * (1080 / 3.5 = 308.57, truncated) and the button is 98 pixels tall.
         */
        class ViewHolder2 extends RecyclerView.ViewHolder
        {
            TextView appNameView;
            TextView appLabelView;
            ImageView appIconView;
            Button installButton;
            RelativeLayout parentLayout;
            public ViewHolder2(View itemView) {
                super(itemView);
                parentLayout = (RelativeLayout)itemView.findViewById(R.id.parent_layout);
                parentLayout.getLayoutParams().width = screenWidth - screenWidth/12;
                parentLayout.getLayoutParams().height = screenWidth/3;
                appNameView = (TextView)itemView.findViewById(R.id.app_name);
                appLabelView = (TextView)itemView.findViewById(R.id.app_label);
                appIconView = (ImageView)itemView.findViewById(R.id.app_icon);
                appIconView.getLayoutParams().height = (int)(screenWidth/3.5f);
                appIconView.getLayoutParams().width = (int)(screenWidth/3.5f);
                installButton = (Button)itemView.findViewById(R.id.install_button);
                installButton.getLayoutParams().height = screenWidth/11;
            }
        }
        /**
         * Sizes its views exactly as ViewHolder2 does, so the two row types differ only in the
         * layout they inflate.
         */
        class ViewHolder0 extends RecyclerView.ViewHolder
        {
            TextView appNameView;
            TextView appLabelView;
            ImageView appIconView;
            Button installButton;
            RelativeLayout parentLayout;
            public ViewHolder0(View itemView)
            {
                super(itemView);

                parentLayout = (RelativeLayout)itemView.findViewById(R.id.parent_layout);
                parentLayout.getLayoutParams().width = screenWidth - screenWidth/12;
                parentLayout.getLayoutParams().height = screenWidth/3;
                appNameView = (TextView)itemView.findViewById(R.id.app_name);
                appLabelView = (TextView)itemView.findViewById(R.id.app_label);
                appIconView = (ImageView)itemView.findViewById(R.id.app_icon);
                appIconView.getLayoutParams().height = (int)(screenWidth/3.5f);
                appIconView.getLayoutParams().width = (int)(screenWidth/3.5f);
                installButton = (Button)itemView.findViewById(R.id.install_button);
                installButton.getLayoutParams().height = screenWidth/11;
            }
        }

    }

    /**
     * Feeds the share grid from the list it was given; getItemId is the position itself.
     */
    public class ShareAppsAdapter extends BaseAdapter
    {

        Context context;
        ArrayList<ShareApps> shareApps;
        LayoutInflater inflater;

        public ShareAppsAdapter(Context context, ArrayList<ShareApps> shareApps) {
            this.context = context;
            this.shareApps = shareApps;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return shareApps.size();
        }

        @Override
        public Object getItem(int i) {
            return shareApps.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates and sizes a row only when no recycled view is offered; a recycled view brings
         * its holder as its tag, and only the icon and name are set again. On a 1080-pixel-wide
         * screen the frame is 180 pixels square and the icon 154 pixels.
         */
        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if(view==null)
            {
                view = inflater.inflate(R.layout.item_layout, null);

                holder = new ViewHolder();
                holder.imageLayout = (RelativeLayout) view.findViewById(R.id.image_layout);
                holder.imageLayout.getLayoutParams().width = screenWidth/6;
                holder.imageLayout.getLayoutParams().height = screenWidth/6;
                holder.icon = (ImageView) view.findViewById(R.id.shareicon);
                holder.icon.getLayoutParams().height = screenWidth/7;
                holder.icon.getLayoutParams().width = screenWidth/7;
                holder.appName = (TextView) view.findViewById(R.id.appnametv);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }
            holder.icon.setImageDrawable(shareApps.get(pos).getIcon());
            holder.appName.setText(shareApps.get(pos).getAppName());

            return view;
        }

        class ViewHolder
        {
            RelativeLayout imageLayout;
            ImageView icon;
            TextView appName;
        }

    }
}
