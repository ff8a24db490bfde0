/*
 * Stand-in for the radio station's HTTP side (yayin2.canliyayin.org:8854), which no machine here
 * reaches. It serves only what the app reads, the status page GET /index.html, on 127.0.0.1:8854,
 * built from the station name and song it is given; the stream itself is not served.
 * Run: java stubs/RadioStation.java "Artist - Song" ["Station name"]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class RadioStation {

	private final HttpServer server;

	public RadioStation(String station, String song) throws IOException {
		byte[] page = ("<html><body><table>" + row("Stream Title", station)
				+ row("Current Song", song) + "</table></body></html>").getBytes("ISO-8859-9");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8854), 0);
		server.createContext("/index.html", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-9");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		server.start();
	}

	private static String row(String label, String value) {
		return "<tr><td><font class=default>" + label + ": </font></td><td><font class=default><b>"
				+ value + "</b></td></tr>";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new RadioStation(args.length > 1 ? args[1] : "Radyo", args[0]);
		System.out.println("http://127.0.0.1:8854/index.html");
	}
}
