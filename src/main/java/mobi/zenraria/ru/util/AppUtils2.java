/*
 * Turns an AppException into a localized title and message pair, and formats byte counts with
 * localized unit labels. It also picks a target resolution from fixed tables and works out where
 * to place it on the screen. The screen methods chain: getCenterOffset calls getBestResolution,
 * which calls getScreenSize, and each call queries the default display again. The unit labels are
 * read from app string resources during static initialization, so the application context must be
 * available when this class first loads.
 */
package mobi.zenraria.ru.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.text.DecimalFormat;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;

public class AppUtils2 {


    /**
     * Uses grouping separators and at most one fraction digit, so 1.5 stays "1.5" and 2.0 becomes
     * "2"; separators follow the default locale.
     */
    private static final DecimalFormat sizeFormat = new DecimalFormat("#,##0.#");
    /**
     * Index n is the label for 1024 to the power n, since formatSize picks the entry by its digit
     * group count.
     */
    private static final String[] sizeUnits = new String[]{AssistantApplication.getAppContext().getString(R.string.label_byte),
                                                           AssistantApplication.getAppContext().getString(R.string.label_kb),
                                                           AssistantApplication.getAppContext().getString(R.string.label_mb),
                                                           AssistantApplication.getAppContext().getString(R.string.label_gb),
                                                           AssistantApplication.getAppContext().getString(R.string.label_tb)};

    /**
     * Returns empty title and message when e is null. Types 8, 12, 13 and unknown types share the
     * request-error title; types 2 and 4 differ only in title, and type 1 uses its own connection
     * message. Each of these builds the two-line "not performed" plus "try again" message.
     */
    public static Pair<String, String> errorMessage(AppException e) {
        Context c = AssistantApplication.getAppContext();
        StringBuilder title = new StringBuilder();
        StringBuilder message = new StringBuilder();
        if (e != null) {
            // The prefix is read before the switch but is only applied after the title is known.
            int prefixCode = e.getPrefixCode();
            switch (e.getType()) {
                case 12:
                    title.append(c.getString(R.string.error_title_request_error));
                    message.append(c.getString(R.string.error_message_part_action_not_performed));
                    message.append('\n');
                    message.append(c.getString(R.string.error_message_part_please_try_again));
                    break;
                case 17:
                    title.append(c.getString(R.string.error_title_common));
                    message.append(c.getString(R.string.error_message_sd_card));
                    break;

                case 1:
                    title.append(c.getString(R.string.error_title_connection_error));
                    message.append(c.getString(R.string.error_message_connection_error));
                    break;

                // With details, the title stays empty, so the prefix step below adds nothing;
                // without details, only a title is produced and the message stays empty.
                case 14:
                    if (e.getDetails() != null) {
                        message.append(e.getDetails());
                    }
                    else {
                        title.append(c.getString(R.string.error_title_unspecified));
                    }
                    break;

                case 2:
                    title.append(c.getString(R.string.error_title_connection_error));
                    message.append(c.getString(R.string.error_message_part_action_not_performed));
                    message.append('\n');
                    message.append(c.getString(R.string.error_message_part_please_try_again));
                    break;

                case 13:
                    title.append(c.getString(R.string.error_title_request_error));
                    message.append(c.getString(R.string.error_message_part_action_not_performed));
                    message.append('\n');
                    message.append(c.getString(R.string.error_message_part_please_try_again));
                    break;

                case 8:
                    title.append(c.getString(R.string.error_title_request_error));
                    message.append(c.getString(R.string.error_message_part_action_not_performed));
                    message.append('\n');
                    message.append(c.getString(R.string.error_message_part_please_try_again));
                    break;

                case 4:
                    title.append(c.getString(R.string.error_title_database_error));
                    message.append(c.getString(R.string.error_message_part_action_not_performed));
                    message.append('\n');
                    message.append(c.getString(R.string.error_message_part_please_try_again));
                    break;

                default:
                    title.append(c.getString(R.string.error_title_request_error));
                    message.append(c.getString(R.string.error_message_part_action_not_performed));
                    message.append('\n');
                    message.append(c.getString(R.string.error_message_part_please_try_again));
            }

            // Two inserts at 0 run in reverse order, so prefix 42 with title "Error" gives "42 -
            // Error"; an empty title, or a code of -1 or 0, gets no prefix.
            if ((prefixCode != -1) && (prefixCode != 0) && (title.length() > 0)) {
                title.insert(0, " - ");
                title.insert(0, prefixCode);
            }
        }
        return new Pair<>(title.toString(), message.toString());
    }

    /**
     * Zero or negative sizes return a bare "0" with no unit. Otherwise digitGroups is floor(log
     * base 1024 of bytes), so 1536 gives 1.058, which becomes 1; 1536 / 1024 is 1.5, and the
     * result is "1.5", a no-break space, then the KB label.
     */
    public static String formatSize(long bytes) {
        String result;
        if (bytes <= 0) {
            result = String.valueOf(0);
        }
        else {
            int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
            StringBuilder builder = new StringBuilder(sizeFormat.format(bytes / Math.pow(1024, digitGroups)));
            // The no-break space keeps the number and its unit on one line.
            builder.append('\u00A0').append(sizeUnits[digitGroups]);
            result = builder.toString();
        }
        return result;
    }


    /**
     * Известные разрешения.
     * 0 - width
     * 1 - height
     */
    private static final int[][] resolutions = new int[][]{
            {240, 360}, {320, 480}, {480, 854}, {640, 960}, {800, 1280}};

    /**
     * Unlike the phone table, this single entry is landscape, with width greater than height; it
     * is only used when isTablet is true.
     */
    private static final int[][] tabletResolutions = new int[][]{
            {1280, 800}};

    /**
     * Returns {width, height} in pixels. On API 13 and later it uses Display.getSize, and the
     * runtime check on isHoneycombMr2OrLater keeps that call off older devices, which use the
     * deprecated getters instead.
     */
    @TargetApi(13)
    public static int[] getScreenSize() {

        Display display = ((WindowManager) AssistantApplication.getAppContext().getSystemService(Context
                                                                                                         .WINDOW_SERVICE)).getDefaultDisplay();
        int width;
        int height;

        if (AssistantApplication.isHoneycombMr2OrLater()) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        }
        else {
            width = display.getWidth();  // deprecated
            height = display.getHeight();  // deprecated
        }

        return new int[]{width, height};
    }

    /**
     * Подобрать наиболее подходящее разрешение для устройства
     *
     * @return массив: 0 - ширина, 1 - высота
     */
    public static int[] getBestResolution() {
        int[] screenSize = getScreenSize();
        int width = screenSize[0];
        int height = screenSize[1];

        int[] result;
        if (!AssistantApplication.isTablet()) {
            int correctIndex = 0;
            int match = 0;
            int maxKnownIndex = 0;
            // The scan stops at the first phone entry whose width equals the screen width or whose
            // height equals the screen height. Along the way it remembers the last entry narrower
            // than the screen.
            for (int i = 0; i < resolutions.length; i ++) {
                int[] resolution = resolutions[i];
                if ((resolution[0] == width) || (resolution[1] == height)) {
                    correctIndex = i;
                    match = 1;
                    break;
                }
                else {
                    if (resolution[0] < width) {
                        maxKnownIndex = i;
                    }
                }
            }
            // With no match, it steps one entry above the last narrower one, capped at the table
            // end. A 600x1000 screen has narrower entries up to index 2, so the result is index 3,
            // {640, 960}. A 200x300 screen has none narrower, so it goes from index 0 to {320,
            // 480}.
            if (match == 0) {
                correctIndex = maxKnownIndex;
                if (correctIndex + 1 < resolutions.length) {
                    correctIndex ++;
                }
            }
            result = resolutions[correctIndex];
        }
        else {
            result = tabletResolutions[0];
        }

        // Only the chosen width is logged.
        TraceLog.debug(128, "best resolution =", result[0]);

        return result;
    }

    /**
     * Returns {horizontal, vertical}. A non-negative width difference is returned unhalved, with
     * vertical 0. When the target is wider than the screen, a phone halves the negative difference
     * (600 wide against 640 gives -20), while a tablet keeps it whole and adds half the height
     * difference.
     */
    public static int[] getCenterOffset() {
        int[] bestResolution = getBestResolution();
        int[] screenSize = getScreenSize();
        int horizontalOffset = screenSize[0] - bestResolution[0];
        int verticalOffset = 0;
        if (horizontalOffset < 0) {
            if (AssistantApplication.isTablet()) {
                verticalOffset = (screenSize[1] - bestResolution[1]) / 2;
            }
            else {
                horizontalOffset = horizontalOffset / 2;
            }
        }
        return new int[]{horizontalOffset, verticalOffset};
    }
}
