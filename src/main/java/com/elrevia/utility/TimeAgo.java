package com.elrevia.utility;

import android.content.Context;

import com.elrevia.R;

/**
 * Turns a time in milliseconds into relative text such as "5 min ago".
 */
public class TimeAgo {
    private static final long MINUTE_MILLIS = 60 * 1000;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    private Context context;

    public TimeAgo(Context context) {
        this.context = context;
    }

    /**
     * A time less than a minute ago, or in the future, is "just now".
     */
    public String getTimeAgo(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE_MILLIS) {
            return context.getString(R.string.time_ago_just_now);
        } else if (diff < HOUR_MILLIS) {
            return context.getString(R.string.time_ago_minutes, diff / MINUTE_MILLIS);
        } else if (diff < DAY_MILLIS) {
            return context.getString(R.string.time_ago_hours, diff / HOUR_MILLIS);
        } else if (diff < 2 * DAY_MILLIS) {
            return context.getString(R.string.time_ago_yesterday);
        }
        return context.getString(R.string.time_ago_days, diff / DAY_MILLIS);
    }
}
