// Stand-in for the Android support library's Fragment (not served by a registry). Nothing uses it:
// javac needs it to choose among Glide.with's overloads.
package android.support.v4.app;

public class Fragment {
}
