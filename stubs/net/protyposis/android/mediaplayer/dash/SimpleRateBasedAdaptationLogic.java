// Stand-in for MediaPlayer-Extended's SimpleRateBasedAdaptationLogic (not served by a registry).
package net.protyposis.android.mediaplayer.dash;

public class SimpleRateBasedAdaptationLogic {
}
