/*
 * Wraps one shared AsyncHttpClient for the app's requests. get and post prefix
 * StringConstant.BASE_URL to a relative path and add device and app parameters; basicPost sends to
 * the given URL unchanged. The JSON post sends a StringEntity with a JSON accept header, and
 * because the client is static that header stays on every later request. appendAdditionParam
 * builds a URL string with device parameters instead of sending anything.
 */
package com.meldavo.httpclient;

import android.app.Activity;
import android.os.Build;

import com.meldavo.models.AppPref;
import com.meldavo.util.FunctionsHelper;
import com.meldavo.util.StringConstant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;

public class MeldavoHttpClient {

    /**
     * This is in milliseconds (20 s) and is passed to setTimeout on every call.
     */
    private static int timeoutConnection = 20000;

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        // String.replace with the literal "\\\\" removes each two-backslash sequence from the
        // system user agent.
        String sUserAgent = System.getProperty("http.agent").replace("\\\\","");

        client.setUserAgent(sUserAgent);

        // The caller's RequestParams object is changed in place, and any of these keys it already
        // held are overwritten.
        params.put("version", StringConstant.VERSION_API_LATEST);
        params.put("arch", "android");
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("deviceType", Build.MODEL);
        params.put("protocol", StringConstant.sProtocol);
        params.put("carrier", StringConstant.sCarrier);
        params.put("screen", StringConstant.sScreen);
        params.put("maid", AppPref.getInstance().getIDFA());
        client.get(getAbsoluteUrl(url), params, responseHandler);

        client.setTimeout(timeoutConnection);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        String sUserAgent = System.getProperty("http.agent").replace("\\\\","");
        client.setUserAgent(sUserAgent);
        params.put("version", StringConstant.VERSION_API_LATEST);
        params.put("arch", "android");
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("deviceType", Build.MODEL);
        params.put("protocol", StringConstant.sProtocol);
        params.put("carrier", StringConstant.sCarrier);
        params.put("screen", StringConstant.sScreen);
        params.put("maid", AppPref.getInstance().getIDFA());
        client.post(getAbsoluteUrl(url), params, responseHandler);
        client.setTimeout(timeoutConnection);
    }

    public static void basicPost(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        String sUserAgent = System.getProperty("http.agent").replace("\\\\","");
        client.setUserAgent(sUserAgent);
        client.post(url, params, responseHandler);
        client.setTimeout(timeoutConnection);
    }

    // Post Request for Nativex Offer
    public static void nativexPopostOfferRequest(String url, StringEntity params,
                                                 AsyncHttpResponseHandler responseHandler) {

        params.setContentType("application/json;charset=UTF-8");
        client.addHeader("accept", "application/json");
        // The first argument is a null Android context; the body is sent as "application/json".
        client.post(null, StringConstant.nativexUrl(url), params, "application/json", responseHandler);
        client.setTimeout(timeoutConnection);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return StringConstant.BASE_URL + relativeUrl;
    }

    public static String appendAdditionParam(Activity activity, String sUrl){

        String sBaseUrl = "";
        // The separator depends on whether the URL already has a query: "page" becomes
        // "page?OSOpenUDID=<id>", while "page?a=1" becomes "page?a=1&OSOpenUDID=<id>".
        if(sUrl.indexOf("?") == -1)
            sBaseUrl = sUrl + "?OSOpenUDID="+ FunctionsHelper.getAndroidID(activity);
        else
            sBaseUrl = sUrl + "&OSOpenUDID=" + FunctionsHelper.getAndroidID(activity);
        try {
            // If an exception is thrown partway through, the URL returned keeps only the parts
            // appended before it.
            sBaseUrl += "&arch=android&iOSIDFA=" + AppPref.getInstance().getIDFA()
                    + "&uuid=" + AppPref.getInstance().getUUID()
                    + "&OSVersion=" + Build.VERSION.RELEASE
                    + "&isOnCellular=" + (StringConstant.sProtocol.equals("cell")?"true":"false")
                    + "&deviceGenerationInfo=" + URLEncoder.encode(Build.MODEL, "utf-8");
            sBaseUrl += "&maid=" + AppPref.getInstance().getIDFA()
                    + "&osVersion=" + Build.VERSION.RELEASE
                    + "&deviceType=" + URLEncoder.encode(Build.MODEL, "utf-8");
        }
        catch (Exception ex)
        {
        }
        return sBaseUrl;
    }
}
