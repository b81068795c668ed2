package com.midevex.slowmotionvideomaker.Customgallery;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.midevex.slowmotionvideomaker.connection.App;
import com.midevex.slowmotionvideomaker.connection.AppController;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.UriSource;
import net.protyposis.android.mediaplayer.dash.DashSource;
import net.protyposis.android.mediaplayer.dash.SimpleRateBasedAdaptationLogic;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Utility {

    public static Boolean splashbool = false;

    public static ArrayList<App> lastAppList = new ArrayList<>();
    private static final String TAG = Utility.class.getSimpleName();
    private CompleteListener listener;

    private final String appListReqTag = "AppList";


    public static boolean checkIfFolderExists(String str) {
        File file = new File(str);
        return file.exists() && file.isDirectory();
    }

    public static boolean createFolder(String str) {
        return new File(str).mkdirs();
    }

    public static boolean deleteDir(File file) {
        if (file.isDirectory()) {
            String[] list = file.list();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    if (!deleteDir(new File(file, list[i]))) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    public static List<MediaObject> extractAllMediaList(Cursor cursor, MediaType mediaType) {
        List<MediaObject> arrayList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String string = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                if (string != null) {
                    MediaObject mediaObject = new MediaObject(cursor.getInt(0), string, getCreationDate(string), cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)), mediaType);
                    arrayList.add(mediaObject);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    public static List<MediaObject> extractImageList(Cursor cursor, MediaType mediaType) {
        List<MediaObject> arrayList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String string = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                if (string != null) {
                    if (!string.endsWith("gif")) {
                        MediaObject mediaObject = new MediaObject(cursor.getInt(0), string, getCreationDate(string), "123000", mediaType);
                        arrayList.add(mediaObject);
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    public static List<MediaObject> extractMediaList(Cursor cursor, MediaType mediaType) {
        List<MediaObject> arrayList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String string = cursor.getString(1);
                if (string != null) {
                    MediaObject mediaObject = new MediaObject(cursor.getInt(0), string, getCreationDate(string), cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)), mediaType);
                    arrayList.add(mediaObject);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    public static Bitmap getBitmap(String mVideoPath, int timeDuration) throws IOException {
        File file = new File(mVideoPath);
        MediaMetadataRetriever mMMR = new MediaMetadataRetriever();
        mMMR.setDataSource(file.getPath());
        Bitmap bitmap = mMMR.getFrameAtTime(timeDuration * 1000,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        mMMR.release();

        if (bitmap != null) {
            return bitmap;
        } else {
            return null;
        }
    }


    private static long getCreationDate(String str) {
        return new File(str).lastModified();
    }

    public static String getDateAndTime() {
        return new SimpleDateFormat("ddMMyy_HHmmss").format(new Date());
    }

    public static String getExceptionMessageHistory(Throwable th) {
        String str = "";
        String message = th.getMessage();
        if (message != null) {
            str = str + message;
        }
        while (true) {
            th = th.getCause();
            if (th != null) {
                String message2 = th.getMessage();
                if (message2 != null) {
                    str = str + " <- " + message2;
                }
            } else {
                return str;
            }
        }
    }

    private static String getNode(String str, Element element) {
        return element.getElementsByTagName(str).item(0).getChildNodes().item(0).getNodeValue();
    }


    public static int getProgressPercentage(long j, long j2) {
        double d = 0.0d;
        int i = (int) (j / 100);
        int i2 = (int) (j2 / 100);
        double d2 = (double) i;
        double d3 = (double) i2;
        Double Valueof = Double.valueOf(d);
        d = (d2 / d3) * 100.0d;
        Valueof = Double.valueOf(d);
        return Valueof.intValue();
    }

    public static boolean isVideoHaveAudioTrack(String str) throws IOException {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(str);
            String extractMetadata = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            return extractMetadata != null && extractMetadata.equals("yes");
        } finally {
            mediaMetadataRetriever.release();
        }
    }


    public static String milliSecondsToTimer(long j) {
        String str = "";
        int i = (int) (j / 3600000);
        j %= 3600000;
        int i2 = ((int) j) / 60000;
        j %= 60000;
        int i3 = (int) (j / 1000);
        if (i > 0) {
            str = str + i + (i2 < 10 ? ":0" : ":");
        }
        if (i3 < 10) {
            str = str + i2 + ":0" + i3;
        } else {
            str = str + i2 + ":" + i3;
        }
        return str;
    }

    public static int progressToTimer(int i, int i2) {
        // whole seconds of the total duration
        int i3 = i2 / 1000;
        double d = (double) i3;
        double d2 = (double) i;
        return ((int) ((d2 / 100.0d) * d)) * 1000;
    }


    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        try {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, bufferedOutputStream);
            bufferedOutputStream.close();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "failed to save frame", e);
            return false;
        }
    }


    public static void setActionBarSubtitleEllipsizeMiddle(Activity activity) {
        ((TextView) activity.findViewById(activity.getResources().getIdentifier("action_bar_subtitle", "id", "android"))).setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }


    public static MediaSource uriToMediaSource(Context context, Uri uri) {
        UriSource uriSource = null;
        if (uri.toString().endsWith(".mpd") || uri.toString().startsWith("dash://")) {
            if (uri.toString().startsWith("dash://")) {
                uri = Uri.parse(uri.toString().substring(7));
            }
            uriSource = new DashSource(context, uri, new SimpleRateBasedAdaptationLogic());
        } else {
            uriSource = new UriSource(context, uri);
        }
        return uriSource;
    }

    public static void uriToMediaSourceAsync(Context context, Uri uri, MediaSourceAsyncCallbackHandler mediaSourceAsyncCallbackHandler) {
        LoadMediaSourceAsyncTask loadMediaSourceAsyncTask = new LoadMediaSourceAsyncTask(context, mediaSourceAsyncCallbackHandler);
        try {
            loadMediaSourceAsyncTask.execute(new Uri[]{uri});
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void setListener(CompleteListener completeListener) {
        this.listener = completeListener;
    }


    public interface MediaSourceAsyncCallbackHandler {
        void onException(Exception exception);

        void onMediaSourceLoaded(MediaSource mediaSource);
    }

    private static class LoadMediaSourceAsyncTask extends AsyncTask<Uri, Void, MediaSource> {
        private Exception mException;
        private MediaSourceAsyncCallbackHandler mCallbackHandler;
        private Context mContext;
        private MediaSource mMediaSource;

        public LoadMediaSourceAsyncTask(Context context, MediaSourceAsyncCallbackHandler mediaSourceAsyncCallbackHandler) {
            this.mContext = context;
            this.mCallbackHandler = mediaSourceAsyncCallbackHandler;
        }

        @Override
        protected MediaSource doInBackground(Uri... uris) {
            try {
                this.mMediaSource = Utility.uriToMediaSource(this.mContext, uris[0]);
                return this.mMediaSource;
            } catch (Exception exception) {
                this.mException = exception;
                return null;
            }
        }

        @Override
        protected void onPostExecute(MediaSource mediaSource) {
            if (this.mException != null) {
                this.mCallbackHandler.onException(this.mException);
            } else {
                this.mCallbackHandler.onMediaSourceLoaded(this.mMediaSource);
            }
        }
    }

    public interface CompleteListener {
        void onSuccess(ArrayList<App> apps);

        void onFailed(String error);
    }

    public void xmlParsingUsingVolley(String url) {

        StringRequest stringReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response != null) {

                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = factory.newDocumentBuilder();
                        InputSource inStream = new InputSource();
                        inStream.setCharacterStream(new StringReader(response));
                        Document doc = db.parse(inStream);
                        NodeList nodeLst = doc.getElementsByTagName("app");
                        ArrayList<App> appList = new ArrayList<>();
                        appList.clear();
                        for (int s = 0; s < nodeLst.getLength(); s++) {

                            Element fstElmnt = (Element) nodeLst.item(s);

                            App app = new App();
                            app.setAppName(getNode("name", fstElmnt));
                            app.setAppUrl(getNode("url", fstElmnt));
                            app.setImgUrl(getNode("image", fstElmnt));
                            app.setappLabel(getNode("label", fstElmnt));
                            appList.add(app);

                        }

                        if (listener != null) {
                            listener.onSuccess(appList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onFailed(String.valueOf(e));
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    if (listener != null) {
                        listener.onFailed("timed out");
                    }
                } else if (listener != null) {
                    listener.onFailed(String.valueOf(error));
                }
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringReq, appListReqTag);
    }


}
