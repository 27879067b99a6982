/*
 * Builds the VK OAuth authorize URL for the configured app id, and reads the cookies that a web
 * view's CookieManager holds for the two VK hosts.
 */
package mobi.zenraria.ru.serverapi.vk;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.util.AppUtils;

public class VkAuth {

    private static final String[] scopes = new String[] {"groups",
            "friends", "photos", "wall"};

    public static String getAuthUrl() {
        Bundle params = new Bundle();
        params.putString("client_id", AppConfig.getInstance().getAppId());
        params.putString("display", "touch");
        params.putString("redirect_uri", "http://oauth.vk.com/blank.html");
        // The token response type makes VK return the access token in the redirect to the blank
        // page rather than returning a code.
        params.putString("response_type", "token");
        if (scopes != null && scopes.length > 0) {
            // The scopes are joined with commas, giving groups,friends,photos,wall.
            String perms = TextUtils.join(",", scopes);
            params.putString("scope", perms);
        }
        return "https://oauth.vk.com/oauth/authorize?" + AppUtils.buildQueryString(params);
    }
    public static  String getCookies(CookieManager manager) {
        // Joins the cookies of both hosts with "; ", the separator used between cookies in a
        // Cookie header.
        return manager.getCookie("api.vk.com") + "; " + manager.getCookie("oauth.vk.com");
    }
}
