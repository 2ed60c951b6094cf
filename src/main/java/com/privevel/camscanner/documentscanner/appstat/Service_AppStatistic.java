/*
 * Reports app usage events as JSON POST requests sent through a Volley request queue to a fixed
 * endpoint. A single shared instance is created lazily in getInstance. Its constructor sets up the
 * queue and loads the user id after the first-run setup. Each overload passes its arguments to the
 * three-argument sendUserEvent. That method builds the JSON body and queues the request without
 * waiting. Responses and errors trigger no action, and any exception while building the request is
 * printed and dropped, so callers never see a failure.
 */
package com.privevel.camscanner.documentscanner.appstat;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.privevel.camscanner.documentscanner.appstat.enums.Stat_Events;
import com.privevel.camscanner.documentscanner.pdf_Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class Service_AppStatistic {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static Service_AppStatistic INSTANCE;
    private RequestQueue requestQueue;
    private String userId;

    public static Service_AppStatistic getInstance(Context context) {
        // The null check and the creation run together under the class lock, so two threads cannot
        // each build an instance. Only the context from the first call is used.
        synchronized (Service_AppStatistic.class) {
            if (INSTANCE == null) {
                INSTANCE = new Service_AppStatistic(context);
            }

            return INSTANCE;
        }
    }

    private Service_AppStatistic(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        // First-run setup runs before the user id is read, so the id is taken after that setup.
        pdf_Utils.setFirstRunIfNeeded(context);
        userId = pdf_Utils.getUserId(context);
    }

    public void sendUserEvent(Stat_Events event) {
        sendUserEvent(event, null, null);
    }

    public void sendUserEvent(Stat_Events event, String extraData) {
        sendUserEvent(event, extraData, null);
    }

    public void sendUserEvent(Stat_Events event, Exception exception) {
        sendUserEvent(event, null, exception);
    }

    public void sendUserEvent(Stat_Events event, String extraData, Exception exception) {
        try {
            JSONObject json = new JSONObject();
            json.put("userId", userId);
            json.put("eventId", event.getId());
            // eventName is the enum constant's toString, and eventId and eventDescription come
            // from the event's own getters.
            json.put("eventName", event.toString());
            json.put("eventDescription", event.getDescription());

            // TextUtils.isEmpty treats null and "" alike, so the extraData key is left out in both
            // cases.
            if (!TextUtils.isEmpty(extraData)) {
                json.put("extraData", extraData);
            }

            if (exception != null) {
                // Only the exception's message is sent, never its stack trace.
                json.put("exceptionMessage", exception.getMessage());
            }

            String jsonString = json.toString();

            // The request is a POST to EVENT_URL. Both listeners have empty bodies, so the
            // server's reply is discarded.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Service_AppStatistic.AppStatConstants.EVENT_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // The body is the JSON text encoded as UTF-8 bytes. If that encoding is
                        // unsupported, the request is sent with no body.
                        return jsonString == null ? null : jsonString.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        return null;
                    }
                }

                @Override
                public Response<String> parseNetworkResponse(NetworkResponse response) {
                    String responseString = "";

                    // The raw response bytes are decoded as UTF-8, and the cache headers come from
                    // the same response. A null response gives an empty string.
                    if (response != null) {
                        try {
                            responseString = new String(response.data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            responseString = null;
                        }
                    }

                    return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                public String getBodyContentType() {
                    // This header tells the server that the body is UTF-8 JSON.
                    return "application/json; charset=utf-8";
                }
            };

            requestQueue.add(stringRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds the endpoint constant. Fields in an interface are implicitly public, static and final.
     */
    private interface AppStatConstants {
        String EVENT_URL = "https://vpn.example/vpn/stat";
    }
}
