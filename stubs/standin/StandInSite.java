/*
 * Stand-in web site for the app's remote sources (whatsapp.com, the Play Store pages and the
 * more-apps list), which this machine can't reach. It serves the files of one folder on
 * 127.0.0.1: a path maps to the file of that name (index.html for a folder), and an "id" query
 * parameter names a file inside that path's folder, so /store/apps/details?id=X reads
 * store/apps/details/X. Anything else is a 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StandInSite implements HttpHandler {

	private final File root;

	private StandInSite(File root) {
		this.root = root;
	}

	/**
	 * Serves the folder on a free port of 127.0.0.1 until the server is stopped.
	 */
	public static HttpServer start(File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new StandInSite(root));
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		if (query != null)
			for (String param : query.split("&"))
				if (param.startsWith("id="))
					path += "/" + param.substring(3);
		File file = new File(root, path);
		if (file.isDirectory())
			file = new File(file, "index.html");
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		String name = file.getName();
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
				: name.endsWith(".json") ? "application/json" : "text/html; charset=utf-8");
		exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
