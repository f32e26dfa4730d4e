/*
 * Sends a new record named E to a local HTTP server, which the game reaches through the http proxy
 * system properties. The tests run in name order because each one builds on the screen and server
 * state left by the one before. The class setup makes the record and opens the password dialog.
 * The tests then send with no server, with a wrong password and with the right one, then
 * synchronize the table, and last use a server that gives an empty answer for positions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * A new record named E goes to the score server stand-in, reached through the http proxy setting:
 * first with no server, then with a wrong password, then sent, then the table synchronized.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineScoresTest {
    static int port;
    static HttpServer server;
    static int score;

    @BeforeClass
    public static void aNewRecordNamedE() throws Exception {
        // Binding port 0 lets the system pick a free port. The socket is closed at once so the
        // HTTP server can bind that port later; until test b starts the server, connections to it
        // fail.
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Game.toMainMenu();
        score = Game.diveToARecord();
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> Game.current() == X.scoreCanvas);
        // Enters the picker's starting letter E as the name and confirms it with the left soft
        // key.
        Game.pressScore(Canvas.KEY_NUM5);
        Game.pressScore(Game.LEFT_SOFT);
        assertEquals(ScoreCanvas.MODE_SHOW_SCORES, X.scoreCanvas.mode);
        Game.pressScore(Game.RIGHT_SOFT);
        assertEquals("no password yet", ScoreCanvas.MODE_ENTER_PASS_DLG, X.scoreCanvas.mode);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** From the password dialog: picks the letter steps to the right, enters it and sends. */
    static void sendWithPassword(int steps) {
        Game.pressScore(Game.RIGHT_SOFT);
        assertEquals(ScoreCanvas.MODE_GET_NAME_PASS, X.scoreCanvas.mode);
        // Each step presses 6 once and waits until the letter has changed and all keys are
        // released. So 0 steps sends E and 1 step sends F.
        for (int i = 0; i < steps; i++) {
            char letter = VKey.getChar();
            Game.pressScore(Canvas.KEY_NUM6);
            Game.waitFor(() -> VKey.getChar() != letter && VKey.allKeysReleased);
        }
        Game.pressScore(Canvas.KEY_NUM5);
        Game.pressScore(Game.LEFT_SOFT);
    }

    @Test
    public void a_withoutAServerTheCannotConnectDialogShows() {
        sendWithPassword(0);
        Game.waitFor(() -> X.scoreCanvas.mode == ScoreCanvas.MODE_ERROR_CONNECT);
        Game.pressScore(Game.RIGHT_SOFT);
        assertEquals(ScoreCanvas.MODE_SHOW_SCORES, X.scoreCanvas.mode);
    }

    @Test
    public void b_aWrongPasswordShowsItsDialog() throws Exception {
        server = ScoreServer.start(port);
        // Registers a row for name E with password F on the server, in the same encoded form the
        // game sends. Because the proxy properties point at the local port, the request reaches
        // that server whatever host the URL names.
        String add = ScoreCanvas.chars2Hex(ScoreCanvas.encodeString("add,E,F,danny_danger,5".toCharArray()));
        InputStream in = new URL("http://scores.example/scoreservice.php?a=" + add).openStream();
        assertEquals("ss:OK1", new String(in.readAllBytes()));

        Game.pressScore(Game.RIGHT_SOFT);
        sendWithPassword(0);
        Game.waitFor(() -> X.scoreCanvas.mode == ScoreCanvas.MODE_WRONG_PASS);
        Game.pressScore(Game.RIGHT_SOFT);
        assertEquals(ScoreCanvas.MODE_ENTER_PASS_DLG, X.scoreCanvas.mode);
    }

    @Test
    public void c_theRightPasswordSendsTheRecord() throws Exception {
        sendWithPassword(1);
        Game.waitFor(() -> X.scoreCanvas.mode == ScoreCanvas.MODE_SHOW_SCORES);
        assertTrue(Game.savedScores().contains("2,E," + score + ",true,true"));
    }

    @Test
    public void d_synchronizingBringsTheServerRows() throws Exception {
        Game.pressScore(Game.RIGHT_SOFT);
        Game.waitFor(() -> X.scoreCanvas.mode == ScoreCanvas.MODE_SHOW_SCORES);
        // Synchronizing brings in the server's row for E with score 5, which is not local, next to
        // the sent record.
        assertTrue(Game.savedScores().contains("1,E,5,false,true"));
        assertTrue(Game.savedScores().contains("2,E," + score + ",true,true"));
    }

    @Test
    public void e_anEmptyAnswerForThePositionsEndsTheSynchronizing() throws Exception {
        StringBuilder rows = new StringBuilder("ss:OK");
        // Builds eight rows with ids 11 to 18 and scores 900 down to 893, joined by | after the
        // ss:OK prefix.
        for (int i = 0; i < 8; i++)
            rows.append(i == 0 ? "" : "|").append(11 + i).append(",A,").append(900 - i);
        server.stop(0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ScoreServer() {
            @Override
            String answer(String request) {
                // Every request except the position query gets the eight rows; the position query
                // gets an empty body.
                return request.startsWith("getpos") ? "" : rows.toString();
            }
        });
        server.start();
        Game.pressScore(Game.RIGHT_SOFT);
        Game.waitFor(() -> X.scoreCanvas.mode == ScoreCanvas.MODE_SHOW_SCORES);
        assertTrue("the record asks for its position", Game.savedScores().get(8).startsWith("2,E,"));
    }
}
