// Stand-in for MediaPlayer-Extended's MediaSource (not served by a registry).
package net.protyposis.android.mediaplayer;

public interface MediaSource {
}
