// Stand-in for the server of the Hijri-day page, which can't be had here: serves
// /solahtimes/hijri-day.php on loopback, a plain page whose text is today's Hijri date.
package solahtimes;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.chrono.HijrahChronology;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class HijriDayServer {

    public static final String PATH = "/solahtimes/hijri-day.php";

    private final HttpServer server;

    /** Starts serving on a free loopback port. */
    public HijriDayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, exchange -> {
            byte[] body = ("<html><body>" + today() + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Today's Hijri date: day, month name and year. */
    public static String today() {
        return DateTimeFormatter.ofPattern("d MMMM y", Locale.ENGLISH)
                .withChronology(HijrahChronology.INSTANCE).format(HijrahDate.now());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }
}
