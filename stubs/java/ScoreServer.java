/*
 * Stand-in for the game's online high-score server (http://scores.example/scoreservice.php), which
 * cannot be had. It listens on 127.0.0.1 and keeps accounts and scores in memory. The game reaches
 * it through the JVM's http.proxyHost/http.proxyPort settings. Run: java ScoreServer <port>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer implements HttpHandler {

    private static final String OK = "ss:OK";
    private static final String NO = "ss:NO";
    private static final String ER = "ss:ER";

    /** password of each name */
    private final Map<String, String> accounts = new HashMap<String, String>();
    /** records as {id, name, game, score}, in the order they came */
    private final List<String[]> records = new ArrayList<String[]>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ScoreServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("score server stand-in on 127.0.0.1:" + args[0]);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String answer = ER;
        try {
            if (query != null && query.startsWith("a=0x")) {
                answer = answer(decode(query.substring(4)));
            }
        } catch (RuntimeException e) {
            // malformed request: answered as an error
        }
        byte[] body = answer.getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Reverses ScoreCanvas.chars2Hex and encodeString: two hex digits a character, each XORed
     * with the previous plain character, the first with the length.
     */
    static String decode(String hex) {
        char[] chars = new char[hex.length() / 2];
        char previous = (char) chars.length;
        for (int i = 0; i < chars.length; i++) {
            char c = (char) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            chars[i] = (char) ((c ^ previous) & 0xFF);
            previous = chars[i];
        }
        return new String(chars);
    }

    synchronized String answer(String request) {
        String[] f = request.split(",", -1);
        if (f[0].equals("valid") && f.length == 3) {
            return passwordFits(f[1], f[2]) ? OK : NO;
        }
        if (f[0].equals("add") && f.length == 5) {
            if (!passwordFits(f[1], f[2])) {
                return NO;
            }
            accounts.put(f[1], f[2]);
            String id = String.valueOf(records.size() + 1);
            records.add(new String[] { id, f[1], f[3], String.valueOf(Integer.parseInt(f[4])) });
            return OK + id;
        }
        if (f[0].equals("synchronize") && f.length == 4) {
            StringBuilder table = new StringBuilder();
            for (String[] r : ranking(f[3])) {
                table.append(table.length() == 0 ? "" : "|").append(r[0]).append(',').append(r[1]).append(',').append(r[3]);
            }
            return OK + table;
        }
        if (f[0].equals("getpos")) {
            StringBuilder positions = new StringBuilder();
            for (int i = 1; i < f.length; i++) {
                int position = 0;
                for (String[] r : records) {
                    if (r[0].equals(f[i])) {
                        position = ranking(r[2]).indexOf(r) + 1;
                    }
                }
                positions.append(i == 1 ? "" : ",").append(position);
            }
            return OK + positions;
        }
        return ER;
    }

    /** a new name fits any password */
    private boolean passwordFits(String name, String pass) {
        String known = accounts.get(name);
        return known == null || known.equals(pass);
    }

    /** the records of one game, best first */
    private List<String[]> ranking(String game) {
        List<String[]> ranking = new ArrayList<String[]>();
        for (String[] r : records) {
            if (r[2].equals(game)) {
                ranking.add(r);
            }
        }
        // a stable sort: of equal scores the earlier stays ahead
        Collections.sort(ranking, (a, b) -> Integer.parseInt(b[3]) - Integer.parseInt(a[3]));
        return ranking;
    }
}
