/*
 * Sends HTTP commands to a speaker on port 8090 through the app's shared Volley queue and reports
 * each outcome to the single ReponseListener given at construction. Each public method builds a
 * URL from the IP and a path, then hands it to a private request method. Replies arrive
 * asynchronously and are parsed from XML by XmlParser or matched with a regex before reaching the
 * listener. The now_playing, volume and zone requests cancel any pending request with their own
 * tag before queueing, so only the newest of each kind reports; info requests and POSTs are never
 * cancelled. Fetching now_playing also toggles playback by posting a key press back to the same
 * speaker.
 */
package com.belbetra.bixi.helper;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belbetra.bixi.BixiApplication;
import com.belbetra.bixi.bose.bean.Key;
import com.belbetra.bixi.bose.bean.Member;
import com.belbetra.bixi.bose.bean.TrackInfo;
import com.belbetra.bixi.bose.bean.Volume;
import com.belbetra.bixi.bose.bean.Zone;
import com.belbetra.bixi.utils.XmlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BoseRequest {
    /**
     * Lazy match of the text inside each <name> element; within this class only getTagValues reads
     * it.
     */
    static Pattern TAG_REGEX = Pattern.compile("<name>(.+?)</name>");
    private static final String KEY = "/key";
    private static final String VOLUME = "/volume";
    private static final String COLON = ":";
    private static final String INFO = "/info";
    private static final String HTTP = "http://";
    private static final String PORT = "8090";
    /**
     * Receives every callback from every request, so a null listener makes the first reply throw.
     */
    private ReponseListener mListener;
    private static final String NOW_PLAYING = "/now_playing";
    private static final String GET_ZONE = "/getZone";
    /**
     * Key and volume POSTs and now_playing use onResponse/onError, info uses
     * onResponseInfo/onErrorInfo, a volume GET uses onResponseVolume, and zone uses
     * onResponseZone.
     */
    public interface ReponseListener {
        void onResponse();
        void onError();
        void onResponseInfo(String name, String IP);
        void onErrorInfo();
        void onResponseVolume(int mVolume);
        void onResponseZone(List<Member> members);
    }

    public BoseRequest(ReponseListener listener) {
        mListener = listener;
    }

    public void keyCommand(String IP, final String body) {
        Log.d("BOSE_IP", IP);
        final String url = HTTP + IP + COLON +PORT + KEY;
        postWithBody(url, body);
    }

    /**
     * Same URL as getVolume but sent as a POST, so the result comes back as onResponse or onError,
     * never as onResponseVolume.
     */
    public void updateVolume(String IP, final String body) {
        final String url = HTTP + IP + COLON +PORT + VOLUME;
        postWithBody(url, body);
    }

    /**
     * Info lookups are never cancelled, so several IPs can be probed at once, and each reply
     * carries its own IP back to the listener.
     */
    public void getInfo(String IP) {
        final String url = HTTP + IP + COLON +PORT + INFO;
        requestGetInfo(url, IP);
    }
    public void getZone(String IP) {
        final String url = HTTP + IP + COLON +PORT + GET_ZONE;
        requestGetZone(url);
    }

    /**
     * Besides fetching the state, this ends by pressing a key that toggles playback; see
     * requestNowPlaying.
     */
    public void getNowPlaying(String IP) {
        final String url =  HTTP + IP + COLON +PORT + NOW_PLAYING;
        requestNowPlaying(url);
    }

    public void getVolume(String IP) {
        final String url =  HTTP + IP + COLON +PORT + VOLUME;
        requestGetVolume(url);
    }

    /**
     * Any 2xx-style success gives onResponse() without reading the reply; any Volley failure gives
     * onError().
     */
    private void postWithBody(final String url, final String body) {
        RequestQueue queue = BixiApplication.getInstance().getRequestQueue();
        final StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("get_REPONSE", response);
                mListener.onResponse();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mListener.onError();
            }
        }
        ) {
            // The body is encoded with the platform default charset and sent with Volley's default
            // content type, since getBodyContentType is not overridden; a null body throws here.
            @Override
            public byte[] getBody() throws AuthFailureError {
                Log.d("getBody", body);
                return body.getBytes();
            }
        };

        // Nothing cancels this tag, so every queued post runs until it succeeds or fails.
        strReq.setTag("postWithBody");
        queue.add(strReq);
    }


    private void requestNowPlaying(final String url) {
        RequestQueue queue = BixiApplication.getInstance().getRequestQueue();
        // A cancelled older request delivers nothing, which keeps rapid repeated calls from each
        // toggling playback off a stale state.
        queue.cancelAll("getTrackInfo");
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("get_REPONSE", response);
                TrackInfo ti = XmlParser.getInstance().unparse(TrackInfo.class, response);
                if (ti == null) {
                    // A reply that cannot be read is a failed request.
                    mListener.onError();
                    return;
                }
                // Toggle playback on the same speaker
                final String keyUrl = url.replace(NOW_PLAYING, KEY);
                // PLAY_STATE sends PAUSE and PAUSE_STATE sends PLAY; any other status sends no key
                // but still reports onResponse.
                if (ti.getPlayStatus().equals("PLAY_STATE")) {
                    final Key data = new Key("press", "Marlo", "PAUSE");
                    postWithBody(keyUrl, XmlParser.getInstance().parse(data));
                } else if (ti.getPlayStatus().equals("PAUSE_STATE")) {
                    final Key data = new Key("press", "Marlo", "PLAY");
                    postWithBody(keyUrl, XmlParser.getInstance().parse(data));
                }
                // This fires as soon as the key post is queued, not when it finishes; that post
                // then calls onResponse or onError itself, so a toggle produces two callbacks.
                mListener.onResponse();
                Log.d("TrackInfo", ti.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mListener.onError();
            }


        });
        strReq.setTag("getTrackInfo");
        queue.add(strReq);
    }


    private void requestGetVolume(final String url) {
        RequestQueue queue = BixiApplication.getInstance().getRequestQueue();
        // Only the newest volume request can report.
        queue.cancelAll("getVolume");
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("get_REPONSE", response);
                Volume volume = XmlParser.getInstance().unparse(Volume.class, response);
                // An unreadable reply produces no callback at all.
                if (volume != null) {
                    Log.d("TrackInfo", volume.toString());
                    mListener.onResponseVolume(volume.getActualVolume());
                }
            }
        }, new Response.ErrorListener() {

            // Failures are only printed; the listener is not told.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }


        });
        strReq.setTag("getVolume");
        queue.add(strReq);
    }


    private void requestGetZone(final String url) {
        RequestQueue queue = BixiApplication.getInstance().getRequestQueue();
        // Only the newest zone request can report; a parse failure or an error produces no
        // callback.
        queue.cancelAll("getZone");
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("get_REPONSE_Zone", response);

                Zone zone= XmlParser.getInstance().unparse(Zone.class, response);
                if (zone != null) {
                    Log.d("Zone", "IS_MASTER:" + zone.isSenderIsMaster() +" " + zone.toString());
                    // Members are passed only when the queried speaker is the zone master;
                    // otherwise null tells the listener it is not a master.
                    if (zone.isSenderIsMaster()) {
                        mListener.onResponseZone(zone.getMembers());
                    } else {
                        mListener.onResponseZone(null);
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }


        });
        strReq.setTag("getZone");
        queue.add(strReq);

    }

    /**
     * Returns the text of every <name> element in order, for example
     * "<name>A</name><name>B</name>" gives [A, B], and an empty list when none match; without
     * DOTALL, names spanning a line break are not matched.
     */
    private static List<String> getTagValues(final String str) {
        final List<String> tagValues = new ArrayList<>();
        final Matcher matcher = TAG_REGEX.matcher(str);
        while (matcher.find()) {
            tagValues.add(matcher.group(1));
        }
        return tagValues;
    }

    private void requestGetInfo(final String url, final String IP) {
        RequestQueue queue = BixiApplication.getInstance().getRequestQueue();
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("get_REPONSE_INFO", response);
                Pattern p = Pattern.compile("<name>(.+?)</name>");
                Matcher m = p.matcher(response);
                // Only the first <name> in the reply is used as the speaker name.
                if (!m.find()) {
                    // A reply without a name names no speaker.
                    mListener.onErrorInfo();
                    return;
                }
                Log.d("NAME_", m.group(1));
                mListener.onResponseInfo(m.group(1), IP);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mListener.onErrorInfo();
            }


        });
        strReq.setTag("getInfo");
        queue.add(strReq);

    }

}
