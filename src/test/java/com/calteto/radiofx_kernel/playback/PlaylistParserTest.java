/*
 * Checks M3uParser and PlsParser against playlists served by StreamServer: each turns a playlist
 * URL into one stream URL through StreamParser.Callback, or reports failure. resolve() starts a
 * parser and drains the main looper until an answer arrives or 15 seconds pass. It then waits 200
 * ms more, so a second, unwanted answer would also appear in the list. Answers are prefixed when
 * they arrive off the main looper, so an exact match with no prefix also shows the callback ran on
 * the main thread.
 */
package com.calteto.radiofx_kernel.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calteto.radiofx_kernel.utils.M3uParser;
import com.calteto.radiofx_kernel.utils.PlsParser;
import com.calteto.radiofx_kernel.utils.StreamParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistParserTest {
    private static final String BASE = StreamServer.BASE_URL;

    @BeforeClass
    public static void startServer() {
        StreamServer.start();
    }

    @Test
    public void m3uSkipsCommentsAndBlankLinesAndAnswersTheFirstEntry() {
        List<String> answers = resolve(true, BASE + "playlist/kxyz.m3u");
        assertEquals("[" + BASE + "stream/kxyz]", answers.toString());
    }

    @Test
    public void plsAnswersTheLowestFileEntryWhateverItsLine() {
        // The query "?sid=1" must not stop the file from being read as a .pls.
        List<String> answers = resolve(false, BASE + "playlist/kxyz.pls?sid=1");
        assertEquals("[" + BASE + "stream/kxyz]", answers.toString());
    }

    @Test
    public void playlistsWithoutEntriesFail() {
        assertEquals("[failed]", resolve(true, BASE + "playlist/empty.m3u").toString());
        assertEquals("[failed]", resolve(false, BASE + "playlist/empty.pls").toString());
    }

    @Test
    public void httpErrorsAndUnreachableHostsFail() {
        assertEquals("[failed]", resolve(true, BASE + "missing/kxyz.m3u").toString());
        assertEquals("[failed]", resolve(false, BASE + "missing/kxyz.pls").toString());
        // An unreachable host must also end in a single failure rather than in no answer.
        assertEquals("[failed]", resolve(true, "http://127.0.0.1:9/kxyz.m3u").toString());
    }

    /** Runs one parser and returns every answer it gives, each marked if not on the main looper. */
    private static List<String> resolve(boolean m3u, String url) {
        List<String> answers = new ArrayList<>();
        StreamParser.Callback callback = new StreamParser.Callback() {
            @Override
            public void onUrlParsed(String stream) {
                answers.add(thread() + stream);
            }

            @Override
            public void failedToParseUrl() {
                answers.add(thread() + "failed");
            }
        };
        StreamParser parser = m3u ? new M3uParser(url, callback) : new PlsParser(url, callback);
        parser.getStreamFromStationUrl();
        long deadline = System.currentTimeMillis() + 15000;
        // The loop stops at the first answer or after 15 seconds, and returns an empty list if
        // nothing ever came.
        while (answers.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        // The extra wait after the first answer lets a duplicate callback reach the list before it
        // is returned.
        sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    private static String thread() {
        return Looper.myLooper() == Looper.getMainLooper() ? "" : "off the main thread: ";
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
