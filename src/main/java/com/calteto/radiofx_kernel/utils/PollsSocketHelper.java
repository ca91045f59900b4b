/*
 * Keeps at most one WebSocket per helper for a station chat and turns its frames into
 * NowPlayingView calls. connect closes any open client, builds the URL from the socket_url
 * resource, "polls?chat=" and the encoded chat id, and starts a new client. disconnect closes that
 * client. Each text message is parsed as JSON and, by its event name, converted with Gson into a
 * poll (Datum) or an answer (Datum_) and passed to the matching view method. Unreadable frames are
 * logged and dropped, opening and closing are not reported, and errors are only logged.
 */
package com.calteto.radiofx_kernel.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * Live poll events of one station chat over a WebSocket (URL: the socket_url string). The chat is
 * joined through the "chat" query parameter. Each text frame is {"event": name, "data": object}:
 * poll_started / poll_stopped / poll_updated carry a poll or contest, answer_created /
 * answer_updated / answer_deleted an answer. The view is called on the socket's own thread.
 */
public class PollsSocketHelper {

    private static final String TAG = "PollsSocketHelper";

    /**
     * Fixed at construction; every connect joins this same chat.
     */
    private final String mStationChatId;
    private final Gson mGson = new Gson();
    /**
     * The current client, or null before connect and after disconnect.
     */
    private WebSocketClient mClient;

    public PollsSocketHelper(String stationChatId) {
        mStationChatId = stationChatId;
    }

    public void connect(NowPlayingView view) throws URISyntaxException {
        // Closing the previous client first stops a repeated connect from leaving an older socket
        // running and still feeding the old view.
        disconnect();
        String chat;
        try {
            // A null id is sent as an empty parameter. Encoding keeps spaces or '&' in the id from
            // breaking the query, so "a b" becomes "a+b". UTF-8 is always available in Java, so
            // the catch only satisfies the checked exception.
            chat = URLEncoder.encode(mStationChatId == null ? "" : mStationChatId, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // The resource is joined directly to "polls", so it must end with a path separator. A
        // malformed result throws URISyntaxException to the caller before any client exists.
        URI uri = new URI(LibCore.getCore().getString(R.string.socket_url) + "polls?chat=" + chat);
        mClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                // The current view is captured here, so the messages of this client always go to
                // the view given to this connect call.
                dispatch(view, message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
                // Errors are only logged; no reconnect is attempted here.
                Log.w(TAG, "poll socket: " + ex);
            }
        };
        // Returns at once while the handshake runs on the client's own thread.
        mClient.connect();
    }

    /**
     * Does nothing when no client exists, and afterwards connect can be called again.
     */
    public void disconnect() {
        if (mClient != null) {
            mClient.close();
            mClient = null;
        }
    }

    private void dispatch(NowPlayingView view, String message) {
        JsonObject frame;
        try {
            // Malformed JSON, or JSON that is not an object such as an array, throws and the frame
            // is skipped.
            frame = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            Log.w(TAG, "bad frame: " + message);
            return;
        }
        // A frame without "event" becomes "" and, like any unlisted name, matches no case, so it
        // is ignored.
        String event = frame.has("event") ? frame.get("event").getAsString() : "";
        switch (event) {
            case "poll_started":
                // If "data" is missing, Gson returns null and the view receives null.
                view.onPollStarted(mGson.fromJson(frame.get("data"), Datum.class));
                break;
            case "poll_stopped":
                view.onPollStopped(mGson.fromJson(frame.get("data"), Datum.class));
                break;
            case "poll_updated":
                view.onPollUpdated(mGson.fromJson(frame.get("data"), Datum.class));
                break;
            case "answer_created":
                view.onPollAnswerCreated(mGson.fromJson(frame.get("data"), Datum_.class));
                break;
            case "answer_updated":
                view.onPollAnswerUpdated(mGson.fromJson(frame.get("data"), Datum_.class));
                break;
            case "answer_deleted":
                view.onPollAnswerDeleted(mGson.fromJson(frame.get("data"), Datum_.class));
                break;
        }
    }
}
