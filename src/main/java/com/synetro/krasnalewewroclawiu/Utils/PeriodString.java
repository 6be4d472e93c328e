/*
 * Turns second-based timestamps into readable time ranges, and maps short period codes to
 * localized names from string resources.
 */
package com.synetro.krasnalewewroclawiu.Utils;

import android.content.Context;

import com.synetro.krasnalewewroclawiu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PeriodString {
    public static String get(int start, int end) {
        Date start_date = new Date(start*1000L);
        Date stop_date = new Date(end*1000L);
        SimpleDateFormat df_date = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat df_time = new SimpleDateFormat("HH:mm");
        SimpleDateFormat df_full = new SimpleDateFormat("dd.MM.yyyy HH:mm");

        // Only the formatted day parts are compared, so a range inside one calendar day shows the
        // end as time only, while a range crossing midnight shows date and time on both ends.
        if(df_date.format(start_date).equals(df_date.format(stop_date))) {
            return df_full.format(start_date) + " - " + df_time.format(stop_date);
        } else {
            return df_full.format(start_date) + " - " + df_full.format(stop_date);
        }
    }

    public static String periodCodeToHuman(Context c, String period) {
        // Any code other than the three handled, including the empty string, keeps this all-time
        // text.
        String textPeriod = c.getString(R.string.all_time_long);
        switch(period) {
            case "1w": textPeriod = c.getString(R.string.week_long); break;
            case "1m": textPeriod = c.getString(R.string.month_long); break;
            case "1y": textPeriod = c.getString(R.string.year_long); break;
        }
        return textPeriod;
    }

}
