// Stand-in for the Android support library's GridLayoutManager (not served by a registry): it gives
// RecyclerView its orientation; items stand one under another, as in a one-column grid.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        // Ignores spanCount and reverseLayout, unlike the library, which lays out spanCount spans.
        super(orientation);
    }
}
