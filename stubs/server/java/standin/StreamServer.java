package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the stations' Icecast/SHOUTcast stream hosts and their playlist links, on
 * http://127.0.0.1:8766/.
 * <ul>
 * <li>{@code /stream/<id>}: a live, endless 8 kHz mono PCM WAV stream (a tone per song). When the
 * request asks {@code Icy-MetaData: 1} the reply carries {@code icy-metaint} and, after every
 * {@link #META_INT} audio bytes, a metadata block: the {@code StreamTitle} when the song has
 * changed, else an empty one. The song changes every {@link #SONG_SECONDS} seconds of audio. The
 * first seconds go out at once (a player buffers them before it starts), the rest at the
 * real-time rate.</li>
 * <li>{@code /playlist/<id>.m3u} and {@code /playlist/<id>.pls}: playlists whose first entry is
 * {@code /stream/<id>}; the id {@code empty} gives a playlist with no entry.</li>
 * <li>anything else: 404.</li>
 * </ul>
 * A plain socket server, not the JDK's HttpServer: ICY players look the {@code icy-*} headers up
 * in lower case, as stream hosts send them, and HttpServer would capitalise them.
 */
public final class StreamServer {
    public static final int PORT = 8766;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT + "/";
    private static final int SAMPLE_RATE = 8000;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    private static final int META_INT = BYTES_PER_SECOND / 4;
    private static final int SONG_SECONDS = 2;
    private static final int BURST_SECONDS = 4;

    private static StreamServer sInstance;

    private final ServerSocket mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stream-server");
        t.setDaemon(true);
        return t;
    });

    private StreamServer() throws IOException {
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        mExecutor.execute(() -> {
            while (!mServer.isClosed()) {
                try {
                    Socket socket = mServer.accept();
                    mExecutor.execute(() -> handle(socket));
                } catch (IOException closed) {
                    return;
                }
            }
        });
    }

    public static synchronized StreamServer start() {
        if (sInstance == null) {
            ApiServer.takeOver("standin.StreamServer", StreamServer::stop);
            try {
                sInstance = new StreamServer();
            } catch (IOException e) {
                throw new IllegalStateException("stream server can't listen on " + PORT, e);
            }
        }
        return sInstance;
    }

    public static synchronized void stop() {
        if (sInstance != null) {
            try {
                sInstance.mServer.close();
            } catch (IOException ignored) {
            }
            sInstance.mExecutor.shutdownNow();
            sInstance = null;
        }
    }

    /** The title the stream sends during the given song (0-based) of station {@code id}. */
    public static String songTitle(String id, int song) {
        return "Stand-in Radio " + id + " - Song " + (song + 1);
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            boolean icy = false;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                icy |= line.toLowerCase().replace(" ", "").equals("icy-metadata:1");
            }
            OutputStream out = s.getOutputStream();
            String path = request.length > 1 ? URI.create(request[1]).getPath() : "";
            if (!request[0].equals("GET") || path == null) {
                send(out, "405 Method Not Allowed", "text/plain", "GET only\n");
            } else if (path.startsWith("/stream/") && path.length() > 8) {
                stream(out, path.substring(8), icy);
            } else if (path.startsWith("/playlist/") && path.endsWith(".m3u")) {
                String id = path.substring(10, path.length() - 4);
                String body = "#EXTM3U\n\n# stand-in playlist\n";
                if (!id.equals("empty")) {
                    body += "#EXTINF:-1," + id + "\n" + BASE_URL + "stream/" + id + "\n\n"
                            + BASE_URL + "stream/" + id + "-backup\n";
                }
                send(out, "200 OK", "audio/x-mpegurl", body);
            } else if (path.startsWith("/playlist/") && path.endsWith(".pls")) {
                String id = path.substring(10, path.length() - 4);
                String body = "[playlist]\n";
                if (id.equals("empty")) {
                    body += "NumberOfEntries=0\n";
                } else {
                    body += "NumberOfEntries=2\nFile2=" + BASE_URL + "stream/" + id + "-backup\n"
                            + "File1=" + BASE_URL + "stream/" + id + "\nTitle1=" + id + "\nLength1=-1\n";
                }
                send(out, "200 OK", "audio/x-scpls", body + "Version=2\n");
            } else {
                send(out, "404 Not Found", "text/plain", "not found: " + path + "\n");
            }
        } catch (IOException | IllegalArgumentException listenerLeft) {
            // the client closed the connection, sent no valid request, or the server stops
        }
    }

    private static void send(OutputStream out, String status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private static void stream(OutputStream out, String id, boolean icy) throws IOException {
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/wav\r\nicy-name: Stand-in Radio " + id
                + "\r\nicy-genre: Test\r\nicy-br: " + BYTES_PER_SECOND * 8 / 1000
                + (icy ? "\r\nicy-metaint: " + META_INT : "")
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        long started = System.nanoTime();
        long audioSent = 0;
        int lastSong = -1;
        byte[] chunk = new byte[META_INT];
        System.arraycopy(wavHeader(), 0, chunk, 0, 44);
        int filled = 44;
        try {
            while (true) {
                while (filled < META_INT) {
                    byte[] pcm = tone(audioSent);
                    int c = Math.min(pcm.length, META_INT - filled);
                    System.arraycopy(pcm, 0, chunk, filled, c);
                    audioSent += c;
                    filled += c;
                }
                out.write(chunk);
                filled = 0;
                if (icy) {
                    int song = (int) (audioSent / ((long) BYTES_PER_SECOND * SONG_SECONDS));
                    out.write(song == lastSong ? new byte[1] : metadataBlock(songTitle(id, song)));
                    lastSong = song;
                }
                out.flush();
                long dueNanos = (audioSent / BYTES_PER_SECOND - BURST_SECONDS) * 1_000_000_000L;
                long sleepMs = (dueNanos - (System.nanoTime() - started)) / 1_000_000L;
                if (sleepMs > 0) {
                    Thread.sleep(sleepMs);
                }
            }
        } catch (InterruptedException serverStops) {
            Thread.currentThread().interrupt();
        }
    }

    private static byte[] wavHeader() {
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, 0xFFFFFFFF);
        putAscii(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = 1;
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, BYTES_PER_SECOND);
        h[32] = 2;
        h[34] = 16;
        putAscii(h, 36, "data");
        putInt(h, 40, 0xFFFFFFFF);
        return h;
    }

    /** Up to a quarter second of a quiet sine tone whose pitch tells the songs apart. */
    private static byte[] tone(long audioOffset) {
        int song = (int) (audioOffset / ((long) BYTES_PER_SECOND * SONG_SECONDS));
        double hz = 220 * (1 + song % 4);
        long first = audioOffset / 2;
        byte[] pcm = new byte[META_INT];
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (3000 * Math.sin(2 * Math.PI * hz * (first + i) / SAMPLE_RATE));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    private static byte[] metadataBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';StreamUrl='';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }
}
