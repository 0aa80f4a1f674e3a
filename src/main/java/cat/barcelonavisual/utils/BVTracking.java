/*
 * Sends one Google Analytics app-view hit whose screen name field (&cd) is set to the given tag,
 * using the tracker id from the ga_trackingId string resource.
 */
package cat.barcelonavisual.utils;

import android.content.Context;

import cat.barcelonavisual.R;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;


public class BVTracking {

    public static void sendTag(Context ctx, String tag) {
        Tracker mTracker = GoogleAnalytics.getInstance(ctx).
                getTracker(ctx.getResources().getString(R.string.ga_trackingId));
        mTracker.set("&cd", tag);

        mTracker.send(MapBuilder.createAppView().build());
    }
}
