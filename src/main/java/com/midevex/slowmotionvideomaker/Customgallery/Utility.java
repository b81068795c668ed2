/*
 * Static helpers for the gallery and player: making, checking and deleting folders, turning
 * MediaStore cursors into MediaObject lists, grabbing and saving video frames, checking for an
 * audio track, formatting times and progress, and building media-player sources either directly or
 * on an AsyncTask that reports through MediaSourceAsyncCallbackHandler. One instance method
 * fetches an XML list of apps with Volley, turns each app element into an App, and reports the
 * result to the CompleteListener set by setListener. The listener and the request tag are the only
 * per-instance state. Every extract method closes the cursor it is given, so callers must not
 * reuse it.
 */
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


    /**
     * False both when nothing exists at the path and when a plain file is there.
     */
    public static boolean checkIfFolderExists(String path) {
        File file = new File(path);
        return file.exists() && file.isDirectory();
    }

    /**
     * mkdirs also creates any missing parents. It returns false when the directory already exists,
     * so false alone does not mean creation failed.
     */
    public static boolean createFolder(String path) {
        return new File(path).mkdirs();
    }

    /**
     * Deletes depth-first, since a directory can only be removed once it is empty. It stops at the
     * first child that fails and returns false, leaving the files deleted so far gone and the rest
     * in place. A plain file, or a directory whose listing is null, goes straight to the final
     * delete.
     */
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

    /**
     * The path comes from the DATA column looked up by name, the id from column 0 and the duration
     * from the DURATION column, so the query must project all three. Rows with a null path are
     * skipped. The date stored is the file's last-modified time, not a MediaStore value.
     */
    public static List<MediaObject> extractAllMediaList(Cursor cursor, MediaType mediaType) {
        List<MediaObject> mediaList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                if (path != null) {
                    MediaObject mediaObject = new MediaObject(cursor.getInt(0), path, getCreationDate(path), cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)), mediaType);
                    mediaList.add(mediaObject);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return mediaList;
    }

    /**
     * Like extractAllMediaList, but uses the Images DATA column and reads no duration column, so
     * image cursors work here.
     */
    public static List<MediaObject> extractImageList(Cursor cursor, MediaType mediaType) {
        List<MediaObject> mediaList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (path != null) {
                    // Case-sensitive suffix test: a name ending in "GIF" is kept.
                    if (!path.endsWith("gif")) {
                        // Every image gets the same fixed duration string. ImageAdapter never
                        // shows it for items whose type is PHOTO.
                        MediaObject mediaObject = new MediaObject(cursor.getInt(0), path, getCreationDate(path), "123000", mediaType);
                        mediaList.add(mediaObject);
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return mediaList;
    }

    /**
     * Reads the path by position from column 1, not by name, so the query must put the path
     * second, after the id.
     */
    public static List<MediaObject> extractMediaList(Cursor cursor, MediaType mediaType) {
        List<MediaObject> mediaList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(1);
                if (path != null) {
                    MediaObject mediaObject = new MediaObject(cursor.getInt(0), path, getCreationDate(path), cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)), mediaType);
                    mediaList.add(mediaObject);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return mediaList;
    }

    /**
     * timeDuration is in milliseconds. It is scaled to the microseconds that getFrameAtTime takes,
     * and the nearest sync frame is returned, which may differ from the exact time. The result can
     * be null if no frame is decoded.
     */
    public static Bitmap getBitmap(String videoPath, int timeDuration) throws IOException {
        File file = new File(videoPath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getPath());
        // The product is computed in int before widening, so times above 2,147,483 ms wrap around.
        Bitmap bitmap = retriever.getFrameAtTime(timeDuration * 1000,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        retriever.release();
        return bitmap;
    }


    /**
     * File.lastModified returns 0 for a missing file, so such items get a timestamp of 0.
     */
    private static long getCreationDate(String path) {
        return new File(path).lastModified();
    }

    /**
     * Fixed-width 13-character stamp (day, month, two-digit year, underscore, 24-hour time), in
     * the default locale and time zone.
     */
    public static String getDateAndTime() {
        return new SimpleDateFormat("ddMMyy_HHmmss").format(new Date());
    }

    /**
     * Joins the messages of the cause chain, outermost first: an exception with message "a" caused
     * by one with "b" gives "a <- b". Null messages are skipped, so a null top message with a
     * non-null cause gives " <- b".
     */
    public static String getExceptionMessageHistory(Throwable throwable) {
        String history = "";
        String message = throwable.getMessage();
        if (message != null) {
            history = history + message;
        }
        while (true) {
            throwable = throwable.getCause();
            if (throwable != null) {
                String causeMessage = throwable.getMessage();
                if (causeMessage != null) {
                    history = history + " <- " + causeMessage;
                }
            } else {
                return history;
            }
        }
    }

    /**
     * Returns the text of the first child of the first element with that tag. A missing tag or an
     * empty element makes this throw, which the caller in xmlParsingUsingVolley catches and
     * reports through onFailed.
     */
    private static String getNode(String tagName, Element element) {
        return element.getElementsByTagName(tagName).item(0).getChildNodes().item(0).getNodeValue();
    }


    /**
     * Both values are cut to whole tenths of a second before dividing: 45,000 of 90,000 ms gives
     * 450 / 900, so 50. A total under 100 ms makes the divisor 0, and the int cast turns the
     * resulting NaN or infinity into 0 or Integer.MAX_VALUE.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        int currentTenths = (int) (currentDuration / 100);
        int totalTenths = (int) (totalDuration / 100);
        return (int) (((double) currentTenths / totalTenths) * 100.0d);
    }

    /**
     * True only when the metadata value for HAS_AUDIO is exactly "yes". The retriever is released
     * even when setDataSource throws.
     */
    public static boolean isVideoHaveAudioTrack(String videoPath) throws IOException {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            String hasAudio = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            return hasAudio != null && hasAudio.equals("yes");
        } finally {
            mediaMetadataRetriever.release();
        }
    }


    /**
     * Minutes get a leading zero only when hours are shown, and seconds always get one. For
     * example, 3,725,000 ms gives "1:02:05" and 65,000 ms gives "1:05".
     */
    public static String milliSecondsToTimer(long milliSeconds) {
        String timer = "";
        int hours = (int) (milliSeconds / 3600000);
        milliSeconds %= 3600000;
        int minutes = ((int) milliSeconds) / 60000;
        milliSeconds %= 60000;
        int seconds = (int) (milliSeconds / 1000);
        if (hours > 0) {
            timer = timer + hours + (minutes < 10 ? ":0" : ":");
        }
        if (seconds < 10) {
            timer = timer + minutes + ":0" + seconds;
        } else {
            timer = timer + minutes + ":" + seconds;
        }
        return timer;
    }

    /**
     * Inverse of getProgressPercentage at one-second steps: progress 50 of 90,500 ms uses 90 whole
     * seconds, so 45 seconds and a result of 45,000 ms.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        // whole seconds of the total duration
        int totalSeconds = totalDuration / 1000;
        return ((int) ((progress / 100.0d) * totalSeconds)) * 1000;
    }


    /**
     * Writes the bitmap as PNG and returns false, with a log entry, only on IOException. The file
     * is created or overwritten.
     */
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


    /**
     * Looks up the platform's internal action_bar_subtitle view by name, so the activity must be
     * showing an action bar with that view.
     */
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

    /**
     * Builds the source off the main thread and answers on the main thread through the handler. An
     * exception thrown while starting the task is only logged, and the handler is never called in
     * that case.
     */
    public static void uriToMediaSourceAsync(Context context, Uri uri, MediaSourceAsyncCallbackHandler mediaSourceAsyncCallbackHandler) {
        LoadMediaSourceAsyncTask loadMediaSourceAsyncTask = new LoadMediaSourceAsyncTask(context, mediaSourceAsyncCallbackHandler);
        try {
            loadMediaSourceAsyncTask.execute(uri);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Must be set before the Volley response arrives; without a listener, results and errors are
     * dropped.
     */
    public void setListener(CompleteListener completeListener) {
        this.listener = completeListener;
    }


    /**
     * Exactly one of the two methods is called per load, from onPostExecute.
     */
    public interface MediaSourceAsyncCallbackHandler {
        void onException(Exception exception);

        void onMediaSourceLoaded(MediaSource mediaSource);
    }

    /**
     * Keeps any exception from the background step so that onPostExecute, which runs on the main
     * thread, can deliver it. Only the first URI passed to execute is used.
     */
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

        /**
         * Checks the stored exception first, so a failed load never reaches onMediaSourceLoaded.
         */
        @Override
        protected void onPostExecute(MediaSource mediaSource) {
            if (this.mException != null) {
                this.mCallbackHandler.onException(this.mException);
            } else {
                this.mCallbackHandler.onMediaSourceLoaded(this.mMediaSource);
            }
        }
    }

    /**
     * onFailed gets "timed out" for timeouts and missing connections, and the exception or error
     * as text otherwise.
     */
    public interface CompleteListener {
        void onSuccess(ArrayList<App> apps);

        void onFailed(String error);
    }

    /**
     * Sends a GET to the URL and turns each app element into an App from its name, url, image and
     * label children. The whole list, or one failure, goes to the listener. The response listener
     * is called on Volley's delivery thread, which is the main thread by default, so the XML is
     * parsed there.
     */
    public void xmlParsingUsingVolley(String url) {

        StringRequest stringReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A null response ends with no listener call at all.
                if (response != null) {

                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = factory.newDocumentBuilder();
                        InputSource inStream = new InputSource();
                        inStream.setCharacterStream(new StringReader(response));
                        Document doc = db.parse(inStream);
                        // Finds app elements at any depth in the document, in document order.
                        NodeList nodeLst = doc.getElementsByTagName("app");
                        ArrayList<App> appList = new ArrayList<>();
                        for (int s = 0; s < nodeLst.getLength(); s++) {

                            Element fstElmnt = (Element) nodeLst.item(s);

                            App app = new App();
                            // A missing child tag in any app element throws from getNode, so one
                            // bad entry fails the whole list rather than being skipped.
                            app.setAppName(getNode("name", fstElmnt));
                            app.setAppUrl(getNode("url", fstElmnt));
                            app.setImgUrl(getNode("image", fstElmnt));
                            app.setappLabel(getNode("label", fstElmnt));
                            appList.add(app);

                        }

                        // Called even when no app elements were found, with an empty list.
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


                // Both network-level failures are reported with the same text, so callers cannot
                // tell them apart.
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
