package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * Stand-in for the update server that com.JaldaLor.UpdateCheck asks. It answers
 * /version.php?app=<package>&... with the latest versionCode of that package, as plain text, from a
 * versions file of "package=versionCode" lines; a package that the file lacks gets "unknown".
 * Requests reach it as an HTTP proxy (http.proxyHost/http.proxyPort), since the app names a host
 * that doesn't exist here.
 *
 * Run: java stubs/update-server/UpdateServer.java [port] [versions file]
 */
public class UpdateServer {
	/** How many version.php requests it has answered. */
	public static final AtomicInteger requests = new AtomicInteger();

	public static HttpServer start(int port, Path versions) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, versions));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path versions) throws IOException {
		String app = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
			if (pair.startsWith("app="))
				app = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
		int status = 404;
		String body = "not found";
		if (exchange.getRequestURI().getPath().equals("/version.php")) {
			status = 200;
			body = "unknown";
			for (String line : Files.readAllLines(versions))
				if (line.startsWith(app + "="))
					body = line.substring(app.length() + 1).trim();
			requests.incrementAndGet();
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path versions = Paths.get(args.length > 1 ? args[1] : "stubs/update-server/versions.txt");
		start(port, versions);
		System.out.println("Update server on 127.0.0.1:" + port + ", versions from " + versions);
	}
}
