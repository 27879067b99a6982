/*
 * Holds one shared view intent for the mobile site, flagged as a new task so it can start from
 * outside an activity.
 */
package mobi.dorvaza.builtin.sports;

import android.content.Intent;
import android.net.Uri;

public class ChampionatLinks {
    public static final Intent championatIntent = new Intent(Intent.ACTION_VIEW, Uri
            .parse("http://m.championat.com")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
}
