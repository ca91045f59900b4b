package standin;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the station chats' live poll socket on ws://127.0.0.1:8767/. A client joins one
 * chat with the "chat" query parameter (ws://127.0.0.1:8767/polls?chat=chat-101). When polls or
 * contests change in {@link ApiServer}'s state (started, stopped, retitled, voted on), every client
 * of that chat gets {"event": poll_started | poll_stopped | poll_updated | answer_updated,
 * "data": the poll, contest or answer as the REST lists give it}. Run alone with
 * {@code java standin.PollSocketServer} (it starts the API server too).
 */
public final class PollSocketServer {
    public static final int PORT = 8767;

    private static PollSocketServer sInstance;

    private final CountDownLatch mStarted = new CountDownLatch(1);
    private final ApiServer.PollListener mListener = this::publish;
    private final Socket mSocket = new Socket();
    private ApiServer mApi;

    /** Starts the socket (and the API server whose polls it follows); returns the running one. */
    public static synchronized PollSocketServer start() {
        if (sInstance == null) {
            ApiServer.takeOver("standin.PollSocketServer", PollSocketServer::stop);
            PollSocketServer server = new PollSocketServer();
            server.start0();
            sInstance = server;
        }
        sInstance.follow(ApiServer.start());
        return sInstance;
    }

    public static synchronized void stop() {
        if (sInstance != null) {
            if (sInstance.mApi != null) {
                sInstance.mApi.removePollListener(sInstance.mListener);
            }
            try {
                sInstance.mSocket.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            sInstance = null;
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Poll socket stand-in on ws://127.0.0.1:" + PORT + "/");
    }

    /** How many clients have joined this chat. */
    public int clients(String chatId) {
        int n = 0;
        for (WebSocket socket : mSocket.getConnections()) {
            if (chatId.equals(socket.getAttachment())) {
                n++;
            }
        }
        return n;
    }

    private void start0() {
        mSocket.start();
        try {
            if (!mStarted.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("poll socket did not start on " + PORT);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void follow(ApiServer api) {
        if (mApi != api) {
            if (mApi != null) {
                mApi.removePollListener(mListener);
            }
            api.addPollListener(mListener);
            mApi = api;
        }
    }

    private void publish(String chatId, String event, Object payload) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event.replaceAll("([A-Z])", "_$1").toLowerCase());
        frame.add("data", (JsonObject) payload);
        String text = frame.toString();
        for (WebSocket socket : mSocket.getConnections()) {
            if (chatId.equals(socket.getAttachment()) && socket.isOpen()) {
                socket.send(text);
            }
        }
    }

    private final class Socket extends WebSocketServer {

        Socket() {
            super(new InetSocketAddress("127.0.0.1", PORT));
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String query = URI.create(handshake.getResourceDescriptor()).getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.startsWith("chat=")) {
                        conn.setAttachment(URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8));
                    }
                }
            }
            if (conn.getAttachment() == null) {
                conn.close(1008, "join a chat with ?chat=<chat id>");
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                System.err.println("poll socket: " + ex);
            }
        }

        @Override
        public void onStart() {
            mStarted.countDown();
        }
    }
}
