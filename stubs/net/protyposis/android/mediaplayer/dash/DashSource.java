// Stand-in for MediaPlayer-Extended's DashSource (not served by a registry): a plain holder of
// what it is given.
package net.protyposis.android.mediaplayer.dash;

import android.content.Context;
import android.net.Uri;

import net.protyposis.android.mediaplayer.UriSource;

public class DashSource extends UriSource {
    private final SimpleRateBasedAdaptationLogic adaptationLogic;

    public DashSource(Context context, Uri uri, SimpleRateBasedAdaptationLogic adaptationLogic) {
        super(context, uri);
        this.adaptationLogic = adaptationLogic;
    }
}
