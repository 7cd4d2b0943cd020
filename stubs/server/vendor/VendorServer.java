/*
 * STAND-IN for the dictionary vendor's servers, which can't be had here. One HTTP server does the
 * work of both hosts that the app calls (stubs/hosts points them at this machine):
 *  - POST /LVADL/AndroidDLService.asmx: the SOAP 1.2 GetDownloadFolder call, answered with the
 *    download folder of the product code sent, on this server's own address;
 *  - GET /dl/<folder>/<name>: the file <name> from the files folder given at the start;
 *  - POST /dic/Default.aspx: the multipart UserFile upload, kept in the upload folder given at the
 *    start under the name it was sent with.
 * Start: java -cp target/test-classes vendor.VendorServer FILES_DIR UPLOAD_DIR [PORT, default 80]
 */
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class VendorServer {
	private static final Pattern PRODUCT_CODE = Pattern.compile("<productCode>([^<]*)</productCode>");
	private static final Pattern USER_FILE = Pattern.compile("name=\"UserFile\"; filename=\"([^\"]*)\"");

	private final HttpServer server;
	private final File files;
	private final File uploads;

	public VendorServer(File files, File uploads, int port) throws IOException {
		this.files = files;
		this.uploads = uploads;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/LVADL/AndroidDLService.asmx", this::downloadFolder);
		server.createContext("/dl/", this::file);
		server.createContext("/dic/Default.aspx", this::upload);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;
		new VendorServer(new File(args[0]), new File(args[1]), port);
		System.out.println("vendor stand-in on 127.0.0.1:" + port);
	}

	private void downloadFolder(HttpExchange exchange) throws IOException {
		Matcher code = PRODUCT_CODE.matcher(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
		if (!"POST".equals(exchange.getRequestMethod()) || !code.find()) {
			reply(exchange, 400, "no GetDownloadFolder request".getBytes(UTF_8));
			return;
		}
		String folder = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/dl/"
				+ URLDecoder.decode(code.group(1), UTF_8);
		String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
				+ "<GetDownloadFolderResponse xmlns=\"http://www.dictvendor.example/LVEADL\"><GetDownloadFolderResult>"
				+ URLEncoder.encode(folder, UTF_8)
				+ "</GetDownloadFolderResult></GetDownloadFolderResponse></soap12:Body></soap12:Envelope>";
		exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		reply(exchange, 200, soap.getBytes(UTF_8));
	}

	private void file(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(files, path.substring(path.lastIndexOf('/') + 1));
		if (!file.isFile()) {
			reply(exchange, 404, ("not found: " + path).getBytes(UTF_8));
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file.toPath(), out);
		} catch (IOException e) {
			// the app cancelled the download
		}
	}

	private void upload(HttpExchange exchange) throws IOException {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
		if (at >= 0) {
			String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
			for (String part : body.split(Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher name = USER_FILE.matcher(head < 0 ? "" : part.substring(0, head));
				if (name.find()) {
					// the part's content ends with the line break before the next boundary
					byte[] content = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
					Files.write(new File(uploads, new File(name.group(1)).getName()).toPath(), content);
					reply(exchange, 200, "OK".getBytes(UTF_8));
					return;
				}
			}
		}
		reply(exchange, 400, "no UserFile part".getBytes(UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
