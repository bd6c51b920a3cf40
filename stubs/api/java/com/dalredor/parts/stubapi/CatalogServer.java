/*
 * Stand-in for the catalog web service the app talks to, which cannot be had here: for the tests
 * (start it in-process on a free port) and the start command (runs on its own). It serves every
 * /api/ path the app calls, computed from the made-up data set in stubs/api/data, and the PNG
 * files its illustration and picture URLs point to. Only the path matters: the app's api.server
 * setting sends the requests here whatever host the app names.
 */
package com.dalredor.parts.stubapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests are signed as NewAPIController.checkHashSignature signs them: Authorization
 * "SPACE KEYID:HASH", HASH = Base64(HMAC-SHA1(secret, "KEYID\nMETHOD\nDATE\n" + CONTENT_MD5)),
 * DATE in x-altovientosolutions-date, and x-altovientosolutions-username = the user name
 * AES-encrypted with the first 16 characters of MD5(lower-case space name). Every /api/ path but
 * HealthCheck, ValidateSpace and PasswordReset needs that signature: a missing or wrong one gets
 * 401 {"Status":3}, a date more than 15 minutes from now 401 {"Status":2} (the codes MainActivity
 * answers by signing in again).
 */
public class CatalogServer {

	static final String CONTENT_MD5 = "D41D8CD98F00B204E9800998ECF8427E";
	static final long DATE_WINDOW_MS = 15 * 60 * 1000L;

	private final CatalogData data;
	private final HttpServer server;
	private final ExecutorService executor;
	private final List<JsonObject> exports = new ArrayList<>();
	private final List<String> passwordResets = new ArrayList<>();

	private CatalogServer(CatalogData data, int port) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	/** Starts the server on port (0 = a free port) with the data folder of stubapi.data (default stubs/api/data). */
	public static CatalogServer start(int port) {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		try {
			return new CatalogServer(new CatalogData(new File(System.getProperty("stubapi.data", "stubs/api/data"))), port);
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the catalog server: " + e, e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The bodies ExportPartsInfo received, oldest first. */
	public synchronized List<JsonObject> exports() {
		List<JsonObject> copy = new ArrayList<>();
		for (JsonObject o : exports) {
			copy.add(o.deepCopy());
		}
		return copy;
	}

	/** The e-mails PasswordReset was asked for, oldest first. */
	public synchronized List<String> passwordResets() {
		return new ArrayList<>(passwordResets);
	}

	/** The current password of the user with that e-mail (ChangePassword changes it), or null. */
	public synchronized String password(String email) {
		JsonObject user = data.usersByEmail.get(CatalogData.lower(email));
		return user == null ? null : CatalogData.str(user, "Password");
	}

	public static void main(String[] args) {
		CatalogServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
		System.out.println("Catalog service stand-in listening on " + s.url());
	}

	//region HTTP

	private static class Reply {
		final int status;
		final JsonElement body;

		Reply(int status, JsonElement body) {
			this.status = status;
			this.body = body;
		}
	}

	private static Reply ok(JsonElement body) {
		return new Reply(200, body);
	}

	private static Reply result(JsonElement result) {
		JsonObject o = new JsonObject();
		o.add("Result", result);
		return ok(o);
	}

	private static Reply results(JsonArray results) {
		JsonObject o = new JsonObject();
		o.add("Results", results);
		return ok(o);
	}

	private static Reply error(int status, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("Message", message);
		return new Reply(status, o);
	}

	private static Reply denied(int code, String message) {
		Reply r = error(401, message);
		((JsonObject) r.body).addProperty("Status", code);
		return r;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith("/files/") && ex.getRequestMethod().equals("GET")) {
				serveFile(ex, path);
				return;
			}
			Reply reply;
			if (path.toLowerCase(Locale.US).startsWith("/api/")) {
				reply = route(ex, path.substring(5));
			} else {
				reply = error(404, "Not found");
			}
			send(ex, reply.status, "application/json; charset=utf-8", reply.body.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", error(500, String.valueOf(e)).body.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				} else if (!pair.isEmpty()) {
					q.put(decode(pair), "");
				}
			}
		}
		return q;
	}

	/** Reads the stream to its end. */
	public static byte[] bytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static JsonObject body(HttpExchange ex) throws IOException {
		byte[] read;
		try (InputStream in = ex.getRequestBody()) {
			read = bytes(in);
		}
		try {
			JsonElement e = JsonParser.parseString(new String(read, StandardCharsets.UTF_8));
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** http://HOST/files/KIND/NAME.png, with the Host the request came to, so it works whatever the port. */
	private String fileUrl(HttpExchange ex, String kind, String name) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.isEmpty()) {
			host = "127.0.0.1:" + port();
		}
		return "http://" + host + "/files/" + kind + "/" + encode(name) + ".png";
	}

	private void serveFile(HttpExchange ex, String rawPath) throws IOException {
		String[] parts = rawPath.split("/");
		byte[] png = null;
		if (parts.length == 4 && parts[3].endsWith(".png")) {
			String name = decode(parts[3].substring(0, parts[3].length() - 4));
			if (parts[2].equals("illustrations")) {
				JsonObject ill = data.illustration(name);
				png = ill == null ? null : data.illustrationPng(ill);
			} else if (parts[2].equals("pictures")) {
				JsonObject picture = data.parts.has(name) ? data.parts.getAsJsonObject(name).getAsJsonObject("Picture") : null;
				png = picture == null ? null : data.png("pic:" + name, picture.get("Width").getAsInt(),
						picture.get("Height").getAsInt(), CatalogData.str(picture, "Color"));
			}
		}
		if (png == null) {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "image/png", png);
		}
	}

	//endregion

	//region signature

	private static String hmacSha1(String secret, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** AES-128/CBC/PKCS5 with the 16 characters of key as key and IV, as StringUtils does. */
	private static byte[] aes(int mode, String key, byte[] input) throws Exception {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
		return cipher.doFinal(input);
	}

	/** The first 16 characters of the lower-case hex MD5 of text. */
	private static String key16(String text) {
		return CatalogData.md5Hex(text.getBytes(StandardCharsets.UTF_8)).substring(0, 16);
	}

	/** null when the request carries a valid signature of this space, else the 401 answer. */
	private Reply checkSignature(HttpExchange ex) throws Exception {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String date = ex.getRequestHeaders().getFirst("x-altovientosolutions-date");
		if (auth == null || date == null) {
			return denied(3, "The request is not signed");
		}
		int space = auth.indexOf(' ');
		int colon = auth.lastIndexOf(':');
		String keyId = CatalogData.str(data.space, "AccessKeyId");
		if (space < 0 || colon < space
				|| !auth.substring(0, space).equals(CatalogData.str(data.space, "SpaceName"))
				|| !auth.substring(space + 1, colon).equals(keyId)) {
			return denied(3, "Unknown space or access key");
		}
		String expected = hmacSha1(CatalogData.str(data.space, "AccessKeySecret"),
				String.format("%s\n%s\n%s\n%s", keyId, ex.getRequestMethod().toUpperCase(Locale.US), date, CONTENT_MD5));
		if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), auth.substring(colon + 1).getBytes(StandardCharsets.UTF_8))) {
			return denied(3, "The signature does not match");
		}
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			if (Math.abs(System.currentTimeMillis() - format.parse(date).getTime()) > DATE_WINDOW_MS) {
				return denied(2, "The signature has expired");
			}
		} catch (ParseException e) {
			return denied(3, "Bad date");
		}
		if (ex.getRequestHeaders().getFirst("x-altovientosolutions-username") != null && user(ex) == null) {
			return denied(3, "Unknown user");
		}
		return null;
	}

	/** The user the x-altovientosolutions-username header names, or null. */
	private JsonObject user(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("x-altovientosolutions-username");
		if (header == null) {
			return null;
		}
		try {
			String key = key16(CatalogData.str(data.space, "SpaceName").toLowerCase(Locale.US));
			byte[] name = aes(Cipher.DECRYPT_MODE, key, Base64.getMimeDecoder().decode(header));
			return data.userByName(new String(name, StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}

	//endregion

	//region API

	private Reply route(HttpExchange ex, String rawPath) throws Exception {
		List<String> seg = new ArrayList<>();
		for (String s : rawPath.split("/")) {
			if (!s.isEmpty()) {
				seg.add(decode(s));
			}
		}
		if (seg.isEmpty()) {
			return error(404, "Not found");
		}
		String name = seg.get(0).toLowerCase(Locale.US) + (seg.size() > 1 ? "/" + seg.get(1).toLowerCase(Locale.US) : "");
		String arg = seg.size() > 2 ? seg.get(2) : null;
		boolean post = ex.getRequestMethod().equals("POST");
		Map<String, String> q = query(ex);

		switch (name) {
			case "healthcheck":
			case "healthcheck/it":
				return healthCheck();
			case "authentication/validatespace":
				return post ? validateSpace(body(ex)) : error(405, "POST only");
			case "authentication/passwordreset":
				return post ? passwordReset(body(ex)) : error(405, "POST only");
		}

		Reply denied = checkSignature(ex);
		if (denied != null) {
			return denied;
		}
		switch (name) {
			case "authentication/index":
				return post ? authenticate(body(ex)) : error(405, "POST only");
			case "authentication/changepassword":
				return post ? changePassword(user(ex), body(ex)) : error(405, "POST only");
			case "authentication/settings":
				return settings();
			case "catalog/lastmodifieddate":
				return lastModifiedDate();
			case "catalog/repositoryindex":
				return repositoryIndex();
			case "catalog/catalognavigation":
			case "catalog/index":
			case "catalog/partslist":
			case "catalog/illustrationss3urls":
				JsonObject catalog = arg == null ? null : data.catalog(arg);
				if (catalog == null) {
					return error(404, "Unknown catalog");
				}
				return catalogAnswer(ex, name, catalog, q.get("pageId"));
			case "resources/s3url":
				JsonObject ill = arg == null ? null : data.illustration(arg);
				return ill == null ? error(404, "Unknown resource") : result(new JsonPrimitive(fileUrl(ex, "illustrations", arg)));
			case "resources/picturebypartnumber":
				return picture(ex, arg);
			case "dealer/getdealerinfo":
				return result(data.dealer.deepCopy());
			case "partinfoservice/testremoteconnection":
				return result(data.settings.get("PartsInformationServiceEnabled"));
			case "partinfoservice/getpartinfo":
				return post ? partInfo(body(ex)) : error(405, "POST only");
			case "partinfoservice/exportpartsinfo":
				return post ? exportPartsInfo(body(ex)) : error(405, "POST only");
			case "search/global":
				return search(q);
			default:
				return error(404, "Not found");
		}
	}

	private Reply healthCheck() {
		JsonObject o = new JsonObject();
		o.addProperty("CanConnectMongo", true);
		o.addProperty("CanConnectS3", true);
		o.addProperty("DatabaseName", "catalog-stand-in");
		return ok(o);
	}

	private synchronized JsonObject checkPassword(JsonObject body) {
		if (body == null) {
			return null;
		}
		JsonObject user = data.usersByEmail.get(CatalogData.lower(CatalogData.str(body, "Username")));
		return user != null && CatalogData.str(user, "Password").equals(CatalogData.str(body, "Password")) ? user : null;
	}

	/** The space JSON, AES-encrypted with the key LoginController.DecryptResponse derives from the same e-mail, password and salt. */
	private Reply validateSpace(JsonObject body) throws Exception {
		if (checkPassword(body) == null) {
			return error(401, "Invalid e-mail or password");
		}
		String key = key16(String.format("%s#%s#%s", data.keySalt, CatalogData.str(body, "Username").toLowerCase(Locale.US),
				CatalogData.str(body, "Password").toLowerCase(Locale.US)));
		byte[] encrypted = aes(Cipher.ENCRYPT_MODE, key, data.space.toString().getBytes(StandardCharsets.UTF_8));
		JsonObject o = new JsonObject();
		o.addProperty("Base64EncryptedResponse", Base64.getEncoder().encodeToString(encrypted));
		return ok(o);
	}

	/** 200 with IsAuthenticated "YES" and the user's names, or 200 with "NO" (the answer both callers handle). */
	private Reply authenticate(JsonObject body) {
		JsonObject user = checkPassword(body);
		JsonObject o = new JsonObject();
		o.addProperty("IsAuthenticated", user != null ? "YES" : "NO");
		if (user != null) {
			o.addProperty("Username", CatalogData.str(user, "Username"));
			o.addProperty("Email", CatalogData.str(user, "Email"));
		}
		return ok(o);
	}

	private synchronized Reply passwordReset(JsonObject body) {
		String email = body == null ? null : CatalogData.str(body, "email");
		if (email == null || !data.usersByEmail.containsKey(CatalogData.lower(email))) {
			return error(404, "Unknown e-mail");
		}
		passwordResets.add(email);
		return result(new JsonPrimitive(true));
	}

	private synchronized Reply changePassword(JsonObject user, JsonObject body) {
		if (user == null) {
			return denied(3, "Unknown user");
		}
		String current = body == null ? null : CatalogData.str(body, "currentPassword");
		String next = body == null ? null : CatalogData.str(body, "newPassword");
		if (next == null || next.isEmpty() || !CatalogData.str(user, "Password").equals(current)) {
			return error(400, "The current password is wrong");
		}
		user.addProperty("Password", next);
		return result(new JsonPrimitive(true));
	}

	private Reply settings() {
		JsonObject s = data.settings.deepCopy();
		JsonObject attrs = data.space.getAsJsonObject("ExtendedAttributes");
		s.add("LocalizedPartNumberFieldName", attrs.get("LocalizedPartNumberFieldName"));
		s.add("LocalizedPartNumberFieldName2", attrs.get("LocalizedPartNumberFieldName2"));
		return result(s);
	}

	/** The latest UploadDate of the catalogs. */
	private Reply lastModifiedDate() {
		String last = null;
		for (JsonObject c : data.catalogs) {
			String d = CatalogData.str(c.getAsJsonObject("Version"), "UploadDate");
			if (last == null || d.compareTo(last) > 0) {
				last = d;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("LastModifiedDate", last);
		return ok(o);
	}

	/** Every catalog, grouped by franchise; each is held in one language, so langcode selects nothing. */
	private Reply repositoryIndex() {
		JsonArray rows = new JsonArray();
		for (JsonObject c : data.catalogs) {
			rows.add(CatalogData.indexRow(c));
		}
		return results(rows);
	}

	private Reply catalogAnswer(HttpExchange ex, String name, JsonObject catalog, String pageId) {
		if (name.equals("catalog/catalognavigation")) {
			return results(CatalogData.navigation(catalog));
		}
		if (name.equals("catalog/index")) {
			JsonObject o = new JsonObject();
			o.add("Catalog", data.completeCatalog(catalog));
			return ok(o);
		}
		if (name.equals("catalog/partslist")) {
			JsonObject page = pageId == null ? null : CatalogData.page(catalog, pageId);
			if (page == null) {
				return error(404, "Unknown page");
			}
			JsonObject o = new JsonObject();
			o.add("Results", data.page(page, CatalogData.sequence(catalog, page), false));
			return ok(o);
		}
		JsonObject urls = new JsonObject();
		for (JsonObject p : CatalogData.allPages(catalog)) {
			JsonObject ill = p.getAsJsonObject("Illustration");
			if (ill != null) {
				urls.addProperty(CatalogData.str(ill, "ID"), fileUrl(ex, "illustrations", CatalogData.str(ill, "ID")));
			}
		}
		return result(urls);
	}

	/** The picture URL of a part, "" for a catalog part without a picture, 404 for an unknown part. */
	private Reply picture(HttpExchange ex, String partNumber) {
		if (partNumber == null) {
			return error(404, "Unknown part");
		}
		JsonObject part = data.parts.has(partNumber) ? data.parts.getAsJsonObject(partNumber) : null;
		if (part != null && part.has("Picture")) {
			return result(new JsonPrimitive(fileUrl(ex, "pictures", partNumber)));
		}
		if (part == null && data.partDescription(partNumber) == null) {
			return error(404, "Unknown part");
		}
		return result(new JsonPrimitive(""));
	}

	/** Result maps each asked part number that has part information to its PartDetails. */
	private Reply partInfo(JsonObject body) {
		if (!data.settings.get("PartsInformationServiceEnabled").getAsBoolean()) {
			return error(503, "The parts information service is off");
		}
		if (body == null || !body.has("Parts") || !body.get("Parts").isJsonArray()) {
			return error(400, "Parts expected");
		}
		JsonObject out = new JsonObject();
		for (JsonElement e : body.getAsJsonArray("Parts")) {
			String number = CatalogData.str(e.getAsJsonObject(), "PartNumber");
			JsonObject part = number != null && data.parts.has(number) ? data.parts.getAsJsonObject(number) : null;
			if (part == null || !part.has("Info")) {
				continue;
			}
			JsonObject details = new JsonObject();
			details.addProperty("PartNumber", number);
			String description = CatalogData.str(e.getAsJsonObject(), "Description");
			details.addProperty("Description", description != null ? description : data.partDescription(number));
			details.addProperty("Quantity", CatalogData.str(e.getAsJsonObject(), "Quantity"));
			for (Map.Entry<String, JsonElement> info : part.getAsJsonObject("Info").entrySet()) {
				details.add(info.getKey(), info.getValue());
			}
			out.add(number, details);
		}
		return result(out);
	}

	private synchronized Reply exportPartsInfo(JsonObject body) {
		if (body == null || !body.has("Parts") || !body.get("Parts").isJsonArray()) {
			return error(400, "Parts expected");
		}
		exports.add(body);
		return result(new JsonPrimitive(true));
	}

	/** q (Base64 when encoded=true), fields and values as CatalogData.search reads them. */
	private Reply search(Map<String, String> q) {
		String text = q.get("q");
		if (text != null && "true".equals(q.get("encoded"))) {
			try {
				text = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return error(400, "q is not Base64");
			}
		}
		String fields = q.containsKey("fields") ? q.get("fields") : "";
		String values = q.containsKey("values") ? q.get("values") : "";
		return results(data.search(text, fields.isEmpty() ? new String[0] : fields.split(","), values.split(",", -1)));
	}

	//endregion
}
