// Replacement for servers that cannot be had here: the app's REST backend (/api/v2/), Strava's API
// (/strava/api/v3/) and sign-in (/strava/oauth/), and a Parse server (/parse/). It is not any of
// those services: it keeps accounts, bikes and their records, photos, sign-in codes and tokens and
// Parse installations in memory and answers from what it is sent; Strava's bikes come from an
// editable data file (stubs/server/strava-bikes.json, or the file named by -Dstubserver.strava.bikes),
// re-read on every request. Start: main(port, default 8089) on 127.0.0.1, or start(port) from tests.
package com.valrivan.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class StubServer {
	public static final int DEFAULT_PORT = 8089;
	public static final String STRAVA_BIKES_PROPERTY = "stubserver.strava.bikes";
	public static final String STRAVA_BIKES_FILE = "stubs/server/strava-bikes.json";

	private static final List<String> BIKE_RECORDS = Arrays.asList("components", "maintenances", "mileage_entries", "reminders");
	private static final DateTimeFormatter PARSE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	private static final int THUMB_SIZE = 200;

	private final HttpServer mServer;
	private final Gson mGson = new Gson();
	private final AtomicLong mNextId = new AtomicLong(1);

	// backend: users by id (public fields only), passwords, auth tokens -> user id
	private final Map<Long, JsonObject> mUsers = new LinkedHashMap<>();
	private final Map<Long, String> mPasswords = new HashMap<>();
	private final Map<String, Long> mTokens = new HashMap<>();
	// bikes per user id; records per bike id, then per kind (components, ...)
	private final Map<Long, Map<Long, JsonObject>> mBikes = new HashMap<>();
	private final Map<Long, Map<String, Map<Long, JsonObject>>> mRecords = new HashMap<>();
	private final Map<String, byte[]> mFiles = new HashMap<>();
	// Strava sign-in: code -> client id it was issued for; access tokens issued
	private final Map<String, String> mStravaCodes = new HashMap<>();
	private final List<String> mStravaTokens = new ArrayList<>();
	// Parse: objects per class name, by objectId
	private final Map<String, Map<String, JsonObject>> mParseObjects = new HashMap<>();

	private static class Reply {
		final int mStatus;
		final String mType;
		final byte[] mBody;
		String mLocation;

		Reply(int status, String type, byte[] body) {
			mStatus = status;
			mType = type;
			mBody = body;
		}
	}

	public static void main(String[] args) throws IOException {
		int lPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(lPort);
		System.out.println("Replacement server (backend, Strava, Parse) listening on http://127.0.0.1:" + lPort);
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	private StubServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	// ---- state for tests (copies) ----

	public synchronized JsonObject user(String email) {
		Long lId = userIdForEmail(email);
		return lId == null ? null : mUsers.get(lId).deepCopy();
	}

	public synchronized List<JsonObject> bikes(String email) {
		Long lId = userIdForEmail(email);
		return copies(lId == null ? null : mBikes.get(lId));
	}

	/** kind: components, maintenances, mileage_entries or reminders */
	public synchronized List<JsonObject> records(long bikeId, String kind) {
		Map<String, Map<Long, JsonObject>> lKinds = mRecords.get(bikeId);
		return copies(lKinds == null ? null : lKinds.get(kind));
	}

	/** name: the last part of a /files/ URL */
	public synchronized byte[] file(String name) {
		return mFiles.get(name);
	}

	public synchronized List<String> stravaTokens() {
		return new ArrayList<>(mStravaTokens);
	}

	public synchronized List<JsonObject> parseObjects(String className) {
		return copies(mParseObjects.get(className));
	}

	/** Creates an account as POST /users does; null if the e-mail is taken. */
	public synchronized JsonObject addUser(String email, String password, String firstName, String lastName) {
		JsonObject lFields = new JsonObject();
		lFields.addProperty("first_name", firstName);
		lFields.addProperty("last_name", lastName);
		lFields.addProperty("email", email);
		lFields.addProperty("password", password);
		return createUser(lFields);
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		Reply lReply;
		try {
			byte[] lBody = exchange.getRequestBody().readAllBytes();
			String lPath = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			Map<String, String> lParams = form(exchange.getRequestURI().getRawQuery());
			String lMethod = exchange.getRequestMethod();
			synchronized (this) {
				if (lPath.startsWith("/api/v2/")) {
					String lHost = exchange.getRequestHeaders().getFirst("Host");
					lReply = backend(lMethod, segments(lPath, "/api/v2/"), lParams.get("user_token"), json(lBody), lHost != null ? lHost : "127.0.0.1:" + mServer.getAddress().getPort());
				} else if (lPath.startsWith("/strava/api/v3/")) {
					lReply = strava(lMethod, segments(lPath, "/strava/api/v3/"), exchange.getRequestHeaders().getFirst("Authorization"));
				} else if (lPath.startsWith("/strava/oauth/")) {
					lParams.putAll(form(new String(lBody, StandardCharsets.UTF_8)));
					lReply = stravaOAuth(segments(lPath, "/strava/oauth/"), lParams);
				} else if (lPath.startsWith("/parse/") || lPath.equals("/parse")) {
					lReply = parse(lMethod, segments(lPath, "/parse"), json(lBody));
				} else if (lPath.startsWith("/files/") && mFiles.containsKey(lPath.substring(7))) {
					byte[] lData = mFiles.get(lPath.substring(7));
					lReply = new Reply(200, isPng(lData) ? "image/png" : "image/jpeg", lData);
				} else {
					lReply = error(404, "Not found");
				}
			}
		} catch (IllegalArgumentException | JsonParseException e) {
			lReply = error(400, "Bad request: " + e.getMessage());
		} catch (RuntimeException e) {
			lReply = error(500, "Server error: " + e);
		}
		if (lReply.mLocation != null) exchange.getResponseHeaders().set("Location", lReply.mLocation);
		exchange.getResponseHeaders().set("Content-Type", lReply.mType);
		exchange.sendResponseHeaders(lReply.mStatus, lReply.mBody.length == 0 ? -1 : lReply.mBody.length);
		if (lReply.mBody.length > 0) exchange.getResponseBody().write(lReply.mBody);
		exchange.close();
	}

	// ---- backend ----

	private Reply backend(String method, String[] s, String token, JsonElement body, String host) {
		JsonObject lBody = object(body);
		if (s.length == 1 && s[0].equals("users") && method.equals("POST")) {
			JsonObject lFields = unwrapUser(lBody);
			String lEmail = text(lFields, "email");
			if (lEmail.isEmpty() || text(lFields, "password").isEmpty()) return reply(200, result(false, "E-mail and password are required"));
			JsonObject lUser = createUser(lFields);
			if (lUser == null) return reply(200, result(false, "The e-mail " + lEmail + " has already been taken"));
			return reply(201, session(result(true, "Account created"), lUser));
		}
		if (s.length == 2 && s[0].equals("users") && s[1].equals("emailcheck") && method.equals("POST")) {
			boolean lFree = userIdForEmail(text(lBody, "email")) == null;
			return reply(200, result(lFree, lFree ? "E-mail is available" : "The e-mail " + text(lBody, "email") + " has already been taken"));
		}
		if (s.length == 2 && s[0].equals("users") && s[1].equals("reset_password") && method.equals("POST")) {
			boolean lKnown = userIdForEmail(text(lBody, "email")) != null;
			return reply(200, result(lKnown, lKnown ? "Password reset instructions have been sent to " + text(lBody, "email") : "No account found for " + text(lBody, "email")));
		}
		if (s.length == 1 && s[0].equals("sessions") && method.equals("POST")) {
			Long lId = userIdForEmail(text(lBody, "email"));
			if (lId == null || !mPasswords.get(lId).equals(text(lBody, "password"))) return reply(200, result(false, "Invalid e-mail or password"));
			return reply(200, session(result(true, "Logged in"), mUsers.get(lId)));
		}

		Long lUserId = token == null ? null : mTokens.get(token);
		if (lUserId == null) return error(401, "A valid user_token is required");
		if (s.length == 2 && s[0].equals("users")) {
			if (s[1].equals("me") && method.equals("GET")) return reply(200, mUsers.get(lUserId));
			if (method.equals("PUT")) return updateUser(lUserId, s[1], lBody);
		}
		if (s.length >= 1 && s[0].equals("bikes")) {
			Map<Long, JsonObject> lBikes = mBikes.computeIfAbsent(lUserId, k -> new LinkedHashMap<>());
			if (s.length <= 2) {
				Reply lReply = crud(lBikes, method, s.length == 2 ? s[1] : null, lBody, host);
				if (s.length == 2 && method.equals("DELETE") && lReply.mStatus == 200) mRecords.remove(Long.parseLong(s[1]));
				return lReply;
			}
			Long lBikeId = number(s[1]);
			if (lBikeId == null || !lBikes.containsKey(lBikeId)) return error(404, "No bike " + s[1]);
			if (s.length <= 4 && BIKE_RECORDS.contains(s[2])) {
				Map<Long, JsonObject> lStore = mRecords.computeIfAbsent(lBikeId, k -> new HashMap<>()).computeIfAbsent(s[2], k -> new LinkedHashMap<>());
				return crud(lStore, method, s.length == 4 ? s[3] : null, lBody, host);
			}
		}
		return error(404, "Not found");
	}

	private JsonObject createUser(JsonObject fields) {
		if (userIdForEmail(text(fields, "email")) != null) return null;
		long lId = mNextId.getAndIncrement();
		JsonObject lUser = new JsonObject();
		lUser.addProperty("id", lId);
		lUser.addProperty("push_notifications", true);
		lUser.addProperty("email_notifications", true);
		mUsers.put(lId, lUser);
		mPasswords.put(lId, text(fields, "password"));
		mergeUser(lUser, fields);
		return lUser;
	}

	private void mergeUser(JsonObject user, JsonObject fields) {
		for (Map.Entry<String, JsonElement> lEntry : fields.entrySet()) {
			String lKey = lEntry.getKey();
			if (lKey.equals("password") && !text(fields, "password").isEmpty()) {
				mPasswords.put(user.get("id").getAsLong(), text(fields, "password"));
			} else if (!lKey.equals("id") && !lKey.startsWith("password") && !lEntry.getValue().isJsonNull()) user.add(lKey, lEntry.getValue());
		}
	}

	private Reply updateUser(long userId, String pathId, JsonObject body) {
		if (!String.valueOf(userId).equals(pathId)) return error(403, "user_token does not belong to user " + pathId);
		JsonObject lFields = unwrapUser(body);
		Long lOwner = userIdForEmail(text(lFields, "email"));
		JsonObject lReply;
		if (lOwner != null && lOwner != userId) {
			lReply = result(false, "The e-mail " + text(lFields, "email") + " has already been taken");
		} else {
			mergeUser(mUsers.get(userId), lFields);
			lReply = result(true, "Account updated");
		}
		JsonObject lUser = mUsers.get(userId);
		lReply.add("user", lUser.deepCopy());
		for (Map.Entry<String, JsonElement> lEntry : lUser.entrySet()) lReply.add(lEntry.getKey(), lEntry.getValue().deepCopy());
		return reply(200, lReply);
	}

	private JsonObject session(JsonObject reply, JsonObject user) {
		String lToken = newToken();
		mTokens.put(lToken, user.get("id").getAsLong());
		reply.addProperty("auth_token", lToken);
		reply.add("user", user.deepCopy());
		return reply;
	}

	/** list (GET) / add (POST) without id; get (GET) / update (PUT) / delete (DELETE) with id */
	private Reply crud(Map<Long, JsonObject> store, String method, String idText, JsonObject body, String host) {
		if (idText == null) {
			if (method.equals("GET")) {
				JsonArray lList = new JsonArray();
				store.values().forEach(lList::add);
				return reply(200, lList);
			}
			if (method.equals("POST")) {
				long lId = mNextId.getAndIncrement();
				JsonObject lObject = new JsonObject();
				lObject.addProperty("id", lId);
				mergeRecord(lObject, body, host);
				store.put(lId, lObject);
				return reply(201, lObject);
			}
			return error(405, "Method not allowed");
		}
		Long lId = number(idText);
		JsonObject lObject = lId == null ? null : store.get(lId);
		if (lObject == null) return error(404, "No record " + idText);
		if (method.equals("PUT")) mergeRecord(lObject, body, host);
		if (method.equals("DELETE")) return reply(200, new JsonPrimitive(store.remove(lId) != null));
		return method.equals("GET") || method.equals("PUT") ? reply(200, lObject) : error(405, "Method not allowed");
	}

	/** Stores the fields as sent (nulls clear them); photo_data becomes a stored image and a photo map. */
	private void mergeRecord(JsonObject record, JsonObject body, String host) {
		for (Map.Entry<String, JsonElement> lEntry : body.entrySet()) {
			String lKey = lEntry.getKey();
			if (lKey.equals("photo_data") && !text(body, lKey).isEmpty()) {
				storePhoto(record, Base64.getMimeDecoder().decode(text(body, lKey)), host);
			} else if (!lKey.equals("id") && !lKey.equals("photo") && !lKey.equals("photo_data")) record.add(lKey, lEntry.getValue());
		}
	}

	private void storePhoto(JsonObject record, byte[] data, String host) {
		String lName = "bike-" + record.get("id").getAsLong() + "-" + mNextId.getAndIncrement();
		String lFull = lName + (isPng(data) ? ".png" : ".jpg");
		String lThumb = lName + "-thumb.png";
		byte[] lThumbData = thumbnail(data);
		mFiles.put(lFull, data);
		mFiles.put(lThumb, lThumbData);
		JsonObject lPhoto = new JsonObject();
		lPhoto.addProperty("full", "http://" + host + "/files/" + lFull);
		lPhoto.addProperty("thumb", "http://" + host + "/files/" + lThumb);
		record.add("photo", lPhoto);
	}

	private static byte[] thumbnail(byte[] data) {
		try {
			BufferedImage lImage = ImageIO.read(new ByteArrayInputStream(data));
			if (lImage == null) throw new IllegalArgumentException("photo_data is not an image");
			double lScale = Math.min(1.0, (double) THUMB_SIZE / Math.max(lImage.getWidth(), lImage.getHeight()));
			int lWidth = Math.max(1, (int) (lImage.getWidth() * lScale));
			int lHeight = Math.max(1, (int) (lImage.getHeight() * lScale));
			BufferedImage lThumb = new BufferedImage(lWidth, lHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D lGraphics = lThumb.createGraphics();
			lGraphics.drawImage(lImage, 0, 0, lWidth, lHeight, null);
			lGraphics.dispose();
			ByteArrayOutputStream lOut = new ByteArrayOutputStream();
			ImageIO.write(lThumb, "png", lOut);
			return lOut.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException("photo_data is not an image");
		}
	}

	// ---- Strava API and sign-in ----

	private Reply strava(String method, String[] s, String authorization) {
		// Only the token's presence is checked, not its scope; an unknown or missing token gives
		// 401.
		if (authorization == null || !authorization.startsWith("Bearer ") || !mStravaTokens.contains(authorization.substring(7).trim())) {
			return error(401, "Authorization Error");
		}
		JsonObject lData = stravaData();
		JsonArray lBikes = lData.has("bikes") ? lData.getAsJsonArray("bikes") : new JsonArray();
		if (method.equals("GET") && s.length == 1 && s[0].equals("athlete")) {
			JsonObject lAthlete = athlete(lData);
			lAthlete.add("bikes", lBikes);
			return reply(200, lAthlete);
		}
		if (method.equals("GET") && s.length == 2 && s[0].equals("gear")) {
			for (JsonElement lBike : lBikes) {
				if (s[1].equals(text(lBike.getAsJsonObject(), "id"))) return reply(200, lBike);
			}
			return error(404, "Record Not Found");
		}
		return error(404, "Record Not Found");
	}

	/**
	 * The last path segment is the action, so both /strava/oauth/authorize and
	 * /strava/oauth/mobile/authorize reach the same branch.
	 */
	private Reply stravaOAuth(String[] s, Map<String, String> params) {
		String lAction = s.length > 0 ? s[s.length - 1] : "";
		// The reply is an immediate 302 to redirect_uri with a fresh code, and any client_id is
		// accepted. Strava instead shows the athlete a sign-in and consent page and accepts only
		// the client_id of a registered application.
		if (lAction.equals("authorize")) {
			String lRedirect = params.get("redirect_uri");
			if (lRedirect == null || params.get("client_id") == null || !"code".equals(params.get("response_type"))) {
				return error(400, "client_id, redirect_uri and response_type=code are required");
			}
			String lCode = newToken();
			mStravaCodes.put(lCode, params.get("client_id"));
			String lLocation = lRedirect + (lRedirect.contains("?") ? "&" : "?") + "code=" + lCode;
			for (String lName : new String[] {"state", "scope"}) {
				if (params.get(lName) != null) lLocation += "&" + lName + "=" + URLEncoder.encode(params.get(lName), StandardCharsets.UTF_8);
			}
			Reply lReply = new Reply(302, "text/plain", new byte[0]);
			lReply.mLocation = lLocation;
			return lReply;
		}
		if (lAction.equals("token")) {
			String lCode = params.get("code");
			String lClientId = lCode == null ? null : mStravaCodes.get(lCode);
			// Any non-empty client_secret passes and redirect_uri is not compared. Strava rejects
			// a secret that does not belong to the application. A missing grant_type counts as
			// authorization_code.
			if (lClientId == null || !lClientId.equals(params.get("client_id")) || params.get("client_secret") == null
					|| params.get("client_secret").isEmpty() || !"authorization_code".equals(params.getOrDefault("grant_type", "authorization_code"))) {
				return error(400, "Bad Request: invalid code, client_id, client_secret or grant_type");
			}
			// Removing the code makes it single-use, so a second exchange of the same code gets
			// 400.
			mStravaCodes.remove(lCode);
			String lToken = newToken();
			mStravaTokens.add(lToken);
			// The reply carries only token_type, access_token and athlete. Strava also returns
			// refresh_token, expires_at and expires_in. Tokens kept in mStravaTokens never expire
			// and are accepted until the server stops.
			JsonObject lReply = new JsonObject();
			lReply.addProperty("token_type", "Bearer");
			lReply.addProperty("access_token", lToken);
			lReply.add("athlete", athlete(stravaData()));
			return reply(200, lReply);
		}
		return error(404, "Not found");
	}

	/**
	 * The file is read again on every Strava request, so edits show at once. A missing or
	 * unreadable file becomes an IllegalStateException, which handle turns into a 500.
	 */
	private static JsonObject stravaData() {
		try {
			String lFile = System.getProperty(STRAVA_BIKES_PROPERTY, STRAVA_BIKES_FILE);
			return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(lFile)), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the Strava bikes file: " + e.getMessage());
		}
	}

	private static JsonObject athlete(JsonObject data) {
		return data.has("athlete") ? data.getAsJsonObject("athlete").deepCopy() : new JsonObject();
	}

	// ---- Parse ----

	private Reply parse(String method, String[] s, JsonElement body) {
		if (method.equals("POST") && s.length == 1 && s[0].equals("batch")) {
			JsonArray lResults = new JsonArray();
			for (JsonElement lRequest : object(body).getAsJsonArray("requests")) {
				JsonObject lOne = lRequest.getAsJsonObject();
				String lPath = text(lOne, "path");
				String[] lParts = lPath.contains("classes/") ? segments(lPath.substring(lPath.indexOf("classes/")), "") : new String[0];
				JsonObject lObject = parseObject(text(lOne, "method"), lParts, object(lOne.get("body")));
				JsonObject lResult = new JsonObject();
				lResult.add(lObject != null ? "success" : "error", lObject != null ? lObject : parseNotFound());
				lResults.add(lResult);
			}
			return reply(200, lResults);
		}
		if (s.length >= 2 && s.length <= 3 && s[0].equals("classes")) {
			JsonObject lResult = parseObject(method, s, object(body));
			return reply(lResult == null ? 404 : method.equals("POST") ? 201 : 200, lResult == null ? parseNotFound() : lResult);
		}
		// Any other Parse path answers 200 with an empty object, where Parse Server would either
		// answer the route or return an error.
		return reply(200, new JsonObject());
	}

	private static JsonObject parseNotFound() {
		JsonObject lError = new JsonObject();
		lError.addProperty("code", 101);
		lError.addProperty("error", "object not found");
		return lError;
	}

	/** classes/{name} POST creates; classes/{name}/{id} PUT updates, GET reads; others answer {} */
	private JsonObject parseObject(String method, String[] s, JsonObject body) {
		// A GET on classes/{name} falls through every branch and returns the empty lReply, so a
		// query gets {} instead of Parse Server's object with a results array.
		if (s.length < 2) return new JsonObject();
		Map<String, JsonObject> lClass = mParseObjects.computeIfAbsent(s[1], k -> new LinkedHashMap<>());
		String lNow = PARSE_DATE.format(ZonedDateTime.now(ZoneOffset.UTC));
		JsonObject lReply = new JsonObject();
		// The create reply also holds updatedAt, beside the objectId and createdAt that Parse
		// Server returns for a create.
		if (method.equals("POST") && s.length == 2) {
			String lId = newToken().substring(0, 10);
			JsonObject lObject = new JsonObject();
			lObject.addProperty("objectId", lId);
			lObject.addProperty("createdAt", lNow);
			applyParseOperations(lObject, body, lNow);
			lClass.put(lId, lObject);
			lReply.addProperty("objectId", lId);
			lReply.addProperty("createdAt", lNow);
			lReply.addProperty("updatedAt", lNow);
		} else if (method.equals("PUT") && s.length == 3) {
			JsonObject lObject = lClass.get(s[2]);
			if (lObject == null) return null;
			applyParseOperations(lObject, body, lNow);
			lReply.addProperty("updatedAt", lNow);
		} else if (method.equals("GET") && s.length == 3) return lClass.get(s[2]) == null ? null : lClass.get(s[2]).deepCopy();
		return lReply;
	}

	/** Sets plain values; applies Parse's Delete, Add, AddUnique and Remove operations. */
	private static void applyParseOperations(JsonObject object, JsonObject body, String now) {
		for (Map.Entry<String, JsonElement> lEntry : body.entrySet()) {
			if (!Arrays.asList("objectId", "createdAt", "updatedAt").contains(lEntry.getKey())) {
				applyParseOperation(object, lEntry.getKey(), lEntry.getValue());
			}
		}
		object.addProperty("updatedAt", now);
	}

	/**
	 * Parse Server also applies Increment, AddRelation and RemoveRelation. Here any __op other
	 * than Delete, Add and Remove is handled as AddUnique, which needs an objects array in the
	 * value.
	 */
	private static void applyParseOperation(JsonObject object, String key, JsonElement value) {
		String lOp = value.isJsonObject() ? text(value.getAsJsonObject(), "__op") : "";
		if (lOp.isEmpty()) {
			object.add(key, value);
		} else if (lOp.equals("Delete")) {
			object.remove(key);
		} else {
			JsonArray lList = object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
			for (JsonElement lItem : value.getAsJsonObject().getAsJsonArray("objects")) {
				if (lOp.equals("Remove")) {
					while (lList.remove(lItem)) { }
				} else if (lOp.equals("Add") || !lList.contains(lItem)) lList.add(lItem);
			}
			object.add(key, lList);
		}
	}

	// ---- helpers ----

	private Long userIdForEmail(String email) {
		for (JsonObject lUser : mUsers.values()) {
			if (email != null && text(lUser, "email").trim().equalsIgnoreCase(email.trim())) return lUser.get("id").getAsLong();
		}
		return null;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static JsonObject unwrapUser(JsonObject body) {
		return body.has("user") && body.get("user").isJsonObject() ? body.getAsJsonObject("user") : body;
	}

	private static List<JsonObject> copies(Map<?, JsonObject> store) {
		List<JsonObject> lList = new ArrayList<>();
		if (store != null) store.values().forEach(o -> lList.add(o.deepCopy()));
		return lList;
	}

	private static JsonObject result(boolean success, String message) {
		JsonObject lResult = new JsonObject();
		lResult.addProperty("success", success);
		lResult.addProperty("message", message);
		return lResult;
	}

	private Reply reply(int status, JsonElement body) {
		return new Reply(status, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private Reply error(int status, String message) {
		JsonObject lBody = new JsonObject();
		lBody.addProperty("message", message);
		return reply(status, lBody);
	}

	private static String text(JsonObject object, String key) {
		JsonElement lValue = object.get(key);
		return lValue == null || lValue.isJsonNull() ? "" : lValue.getAsString();
	}

	private static Long number(String text) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static JsonElement json(byte[] body) {
		String lText = new String(body, StandardCharsets.UTF_8).trim();
		return lText.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(lText);
	}

	private static JsonObject object(JsonElement element) {
		return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
	}

	/** "/api/v2/bikes/3/" after prefix "/api/v2/" -> [bikes, 3] */
	private static String[] segments(String path, String prefix) {
		String lRest = path.substring(prefix.length()).replaceAll("^/+|/+$", "");
		return lRest.isEmpty() ? new String[0] : lRest.split("/");
	}

	private static Map<String, String> form(String text) {
		Map<String, String> lParams = new HashMap<>();
		for (String lPair : text == null || text.trim().isEmpty() ? new String[0] : text.trim().split("&")) {
			int lEquals = lPair.indexOf('=');
			String lName = URLDecoder.decode(lEquals < 0 ? lPair : lPair.substring(0, lEquals), StandardCharsets.UTF_8);
			lParams.put(lName, lEquals < 0 ? "" : URLDecoder.decode(lPair.substring(lEquals + 1), StandardCharsets.UTF_8));
		}
		return lParams;
	}

	private static boolean isPng(byte[] data) {
		return data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
	}
}
