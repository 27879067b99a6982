/*
 * Two-way mapping between social action names and int codes. typeOf turns a name into its code and
 * nameOf turns a code back into its name, and both cover the same six pairs, so a round trip
 * returns the starting value.
 */
package mobi.zenraria.ru.serverapi.offerwall;

import android.text.TextUtils;

public class SocialType {

    public static int typeOf(String socialType) {
        // Stays -1 for any name not listed, including null, because TextUtils.equals matches only
        // equal text.
        int type = -1;
        if (TextUtils.equals(socialType, "fb_post")) {
            type = 2;
        } else if (TextUtils.equals(socialType, "tw_post")) {
            type = 4;
        } else if (TextUtils.equals(socialType, "vk_post")) {
            type = 3;
        } else if (TextUtils.equals(socialType, "fb_like")) {
            type = 6;
        } else if (TextUtils.equals(socialType, "tw_follow")) {
            type = 5;
        }
        else if (TextUtils.equals(socialType, "vk_group")) {
            type = 7;
        }
        return type;
    }
    public static String nameOf(int socialType) {
        // Stays null for any code outside 2 to 7. For example, nameOf(3) gives vk_post, and
        // typeOf("vk_post") gives 3 back.
        String type = null;
        switch (socialType) {
            case 2:
                type = "fb_post";
                break;
            case 3:
                type = "vk_post";
                break;
            case 4:
                type = "tw_post";
                break;
            case 5:
                type = "tw_follow";
                break;
            case 6:
                type = "fb_like";
                break;
            case 7:
                type = "vk_group";
                break;
        }
        return type;
    }
}
