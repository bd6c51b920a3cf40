/*
 * Stand-in for the catalog web service the app talks to, for the tests and the start command:
 * the made-up data set (stubs/api/data) and what the answers compute from it.
 */
package com.dalredor.parts.stubapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Loads users.json, space.json, settings.json, dealer.json, parts.json and catalogs/*.json from
 * the data folder. Catalogs are listed by franchise, then id. Only the users' passwords change
 * while running (ChangePassword); nothing is written back to the files.
 */
class CatalogData {

	final Map<String, JsonObject> usersByEmail = new LinkedHashMap<>();
	final JsonObject space;
	final String keySalt;
	final JsonObject settings;
	final JsonObject dealer;
	final JsonObject parts;
	final List<JsonObject> catalogs = new ArrayList<>();
	private final Map<String, byte[]> pngs = new HashMap<>();

	CatalogData(File folder) throws IOException {
		for (JsonElement user : read(new File(folder, "users.json")).getAsJsonArray()) {
			usersByEmail.put(lower(str(user.getAsJsonObject(), "Email")), user.getAsJsonObject());
		}
		JsonObject spaceFile = read(new File(folder, "space.json")).getAsJsonObject();
		space = spaceFile.getAsJsonObject("Space");
		keySalt = str(spaceFile, "KeySalt");
		settings = read(new File(folder, "settings.json")).getAsJsonObject();
		dealer = read(new File(folder, "dealer.json")).getAsJsonObject();
		parts = read(new File(folder, "parts.json")).getAsJsonObject();
		File[] files = new File(folder, "catalogs").listFiles((dir, name) -> name.endsWith(".json"));
		if (files == null) {
			throw new IOException("no catalogs folder in " + folder);
		}
		for (File f : files) {
			catalogs.add(read(f).getAsJsonObject());
		}
		catalogs.sort((a, b) -> {
			int c = str(a, "Franchise").compareTo(str(b, "Franchise"));
			return c != 0 ? c : str(a, "CatalogId").compareTo(str(b, "CatalogId"));
		});
	}

	private static JsonElement read(File f) throws IOException {
		try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r);
		}
	}

	static String str(JsonObject o, String name) {
		JsonElement e = o == null ? null : o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static String lower(String s) {
		return s == null ? null : s.toLowerCase(Locale.US);
	}

	JsonObject userByName(String username) {
		for (JsonObject u : usersByEmail.values()) {
			if (str(u, "Username").equals(username)) {
				return u;
			}
		}
		return null;
	}

	JsonObject catalog(String id) {
		for (JsonObject c : catalogs) {
			if (str(c, "CatalogId").equals(id)) {
				return c;
			}
		}
		return null;
	}

	static List<JsonObject> children(JsonObject page) {
		List<JsonObject> list = new ArrayList<>();
		JsonArray pages = page.getAsJsonArray("Pages");
		if (pages != null) {
			for (JsonElement p : pages) {
				list.add(p.getAsJsonObject());
			}
		}
		return list;
	}

	static int count(JsonObject o, String array) {
		JsonArray a = o.getAsJsonArray(array);
		return a == null ? 0 : a.size();
	}

	/** Every page of the catalog, depth first in book order. */
	static List<JsonObject> allPages(JsonObject catalog) {
		List<JsonObject> list = new ArrayList<>();
		addPages(catalog, list);
		return list;
	}

	private static void addPages(JsonObject parent, List<JsonObject> list) {
		for (JsonObject p : children(parent)) {
			list.add(p);
			addPages(p, list);
		}
	}

	/** The place of the page among its siblings, from 1. */
	static int sequence(JsonObject catalog, JsonObject page) {
		List<JsonObject> parents = allPages(catalog);
		parents.add(0, catalog);
		for (JsonObject parent : parents) {
			int i = children(parent).indexOf(page);
			if (i >= 0) {
				return i + 1;
			}
		}
		return 1;
	}

	static JsonObject page(JsonObject catalog, String pageId) {
		for (JsonObject p : allPages(catalog)) {
			if (str(p, "ID").equals(pageId)) {
				return p;
			}
		}
		return null;
	}

	/** The part number the app keeps: the last non-empty value of the space's two part-number fields, else MaterialNumber. */
	String partNumber(JsonObject entry) {
		JsonObject attrs = space.getAsJsonObject("ExtendedAttributes");
		String f1 = str(attrs, "LocalizedPartNumberFieldName");
		String f2 = str(attrs, "LocalizedPartNumberFieldName2");
		String number = str(entry, "MaterialNumber");
		JsonArray fields = entry.getAsJsonArray("Fields");
		if (fields != null) {
			for (JsonElement e : fields) {
				String name = str(e.getAsJsonObject(), "Name");
				String value = str(e.getAsJsonObject(), "Value");
				if (value != null && !value.isEmpty() && (name.equals(f1) || name.equals(f2))) {
					number = value;
				}
			}
		}
		return number;
	}

	/** Description of a part number from the first catalog entry that has it, or null for an unknown part. */
	String partDescription(String partNumber) {
		for (JsonObject c : catalogs) {
			for (JsonObject p : allPages(c)) {
				JsonArray entries = p.getAsJsonArray("Entries");
				if (entries == null) {
					continue;
				}
				for (JsonElement e : entries) {
					if (partNumber.equals(partNumber(e.getAsJsonObject()))) {
						return str(e.getAsJsonObject(), "Description");
					}
				}
			}
		}
		return null;
	}

	/** The illustration of that id in any catalog, or null. */
	JsonObject illustration(String id) {
		for (JsonObject c : catalogs) {
			for (JsonObject p : allPages(c)) {
				JsonObject ill = p.getAsJsonObject("Illustration");
				if (ill != null && str(ill, "ID").equals(id)) {
					return ill;
				}
			}
		}
		return null;
	}

	/** A plain solid-colour PNG of the given size ("#rrggbb"), made once per key. */
	synchronized byte[] png(String key, int width, int height, String color) {
		byte[] bytes = pngs.get(key);
		if (bytes == null) {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.decode(color));
			g.fillRect(0, 0, width, height);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(image, "png", out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			bytes = out.toByteArray();
			pngs.put(key, bytes);
		}
		return bytes;
	}

	byte[] illustrationPng(JsonObject ill) {
		return png("ill:" + str(ill, "ID"), ill.get("Width").getAsInt(), ill.get("Height").getAsInt(), str(ill, "Color"));
	}

	static String md5Hex(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	//region answers

	/** One Results row of Catalog/RepositoryIndex (read by CatalogIndex). */
	static JsonObject indexRow(JsonObject c) {
		JsonObject row = new JsonObject();
		for (String key : Arrays.asList("CatalogId", "LanguageCode", "OriginalLanguageCode", "Title", "Series",
				"Franchise", "DocumentType", "Category", "OriginalCategory")) {
			row.addProperty(key, str(c, key));
		}
		row.add("Model", c.get("Models"));
		row.addProperty("Date", str(c.getAsJsonObject("Version"), "UploadDate"));
		return row;
	}

	/** The Catalog object of Catalog/Index (CompleteCatalog; Jackson-bound, so only its keys). */
	JsonObject completeCatalog(JsonObject c) {
		JsonObject out = new JsonObject();
		out.addProperty("ID", str(c, "CatalogId"));
		out.addProperty("LanguageCode", str(c, "LanguageCode"));
		out.addProperty("Title", str(c, "Title"));
		out.addProperty("Category", str(c, "Category"));
		out.addProperty("Franchise", str(c, "Franchise"));
		out.addProperty("DocumentType", str(c, "DocumentType"));
		out.addProperty("ProductSeries", str(c, "Series"));
		out.add("Version", c.get("Version"));
		out.add("Pages", pages(c, true));
		return out;
	}

	JsonArray pages(JsonObject parent, boolean deep) {
		JsonArray list = new JsonArray();
		int sequence = 1;
		for (JsonObject p : children(parent)) {
			list.add(page(p, sequence++, deep));
		}
		return list;
	}

	/** A page as Page reads it (Jackson-bound without ignoreUnknown: only Page's own keys). */
	JsonObject page(JsonObject p, int sequence, boolean deep) {
		JsonObject out = new JsonObject();
		out.addProperty("ID", str(p, "ID"));
		out.addProperty("Title", str(p, "Title"));
		out.addProperty("PageNumber", str(p, "PageNumber"));
		if (p.has("SuppTitle")) {
			out.addProperty("SuppTitle", str(p, "SuppTitle"));
		}
		out.addProperty("Sequence", sequence);
		out.addProperty("PagesCount", count(p, "Pages"));
		out.addProperty("EntriesCount", count(p, "Entries"));
		out.addProperty("CalloutsCount", count(p, "Callouts"));
		JsonObject ill = p.getAsJsonObject("Illustration");
		if (ill != null) {
			JsonObject i = new JsonObject();
			i.addProperty("ID", str(ill, "ID"));
			i.addProperty("Filename", str(ill, "Filename"));
			i.addProperty("MD5", md5Hex(illustrationPng(ill)));
			i.addProperty("Width", ill.get("Width").getAsInt());
			i.addProperty("Height", ill.get("Height").getAsInt());
			out.add("Illustration", i);
		}
		if (p.has("Entries")) {
			JsonArray entries = new JsonArray();
			int s = 1;
			for (JsonElement e : p.getAsJsonArray("Entries")) {
				JsonObject entry = e.getAsJsonObject().deepCopy();
				entry.addProperty("Sequence", s++);
				entries.add(entry);
			}
			out.add("Entries", entries);
		}
		if (p.has("Callouts")) {
			out.add("Callouts", p.get("Callouts").deepCopy());
		}
		if (deep && p.has("Pages")) {
			out.add("Pages", pages(p, true));
		}
		return out;
	}

	/** Catalog/CatalogNavigation rows: the page tree flattened in book order (read by TocIndex). */
	static JsonArray navigation(JsonObject c) {
		JsonArray rows = new JsonArray();
		addRows(c, str(c, "CatalogId"), str(c, "LanguageCode"), null, null, 1, rows);
		return rows;
	}

	private static void addRows(JsonObject parent, String catalogId, String lang, String parentId, String parentPath,
			int indentation, JsonArray rows) {
		for (JsonObject p : children(parent)) {
			String id = str(p, "ID");
			String path = parentPath == null ? id : parentPath + "/" + id;
			JsonObject row = new JsonObject();
			row.addProperty("CatalogId", catalogId);
			row.addProperty("LangCode", lang);
			row.addProperty("PageId", id);
			row.addProperty("PageNumber", str(p, "PageNumber"));
			row.addProperty("PageTitle", str(p, "Title"));
			if (p.has("SuppTitle")) {
				row.addProperty("SuppTitle", str(p, "SuppTitle"));
			}
			if (p.has("Illustration")) {
				row.addProperty("IllustrationId", str(p.getAsJsonObject("Illustration"), "ID"));
			}
			if (parentId != null) {
				row.addProperty("ParentPageId", parentId);
			}
			row.addProperty("PagePath", path);
			row.addProperty("EntriesCount", count(p, "Entries"));
			row.addProperty("PagesCount", count(p, "Pages"));
			row.addProperty("Indentation", indentation);
			rows.add(row);
			addRows(p, catalogId, lang, id, path, indentation + 1, rows);
		}
	}

	/**
	 * search/global: documents of type serialnumber and muo (one per catalog serial number or
	 * model) and partno and partdesc (one each per entry with a part number). fields[i] must
	 * equal values[i]; the last field may take any of the values left (e.g. fields
	 * "type,catalog_id" and values "partno,A,B"); an empty value sets no condition. q then must
	 * match: serialnumber contains it, muo equals it, partno contains it (letters and digits
	 * only), partdesc holds each of its words; all ignoring case.
	 */
	JsonArray search(String q, String[] fields, String[] values) {
		JsonArray results = new JsonArray();
		String query = lower(q == null ? "" : q.trim());
		if (query.isEmpty()) {
			return results;
		}
		Map<String, Set<String>> filters = new HashMap<>();
		for (int i = 0; i < fields.length && i < values.length; i++) {
			List<String> allowed = i == fields.length - 1
					? Arrays.asList(values).subList(i, values.length) : Arrays.asList(values[i]);
			if (!(allowed.size() == 1 && allowed.get(0).isEmpty())) {
				filters.put(fields[i].trim(), new java.util.HashSet<>(allowed));
			}
		}
		for (JsonObject doc : documents()) {
			boolean ok = true;
			for (Map.Entry<String, Set<String>> f : filters.entrySet()) {
				ok &= f.getValue().contains(str(doc, f.getKey()));
			}
			if (ok && matches(doc, query)) {
				results.add(doc);
			}
		}
		return results;
	}

	private static boolean matches(JsonObject doc, String query) {
		String type = str(doc, "type");
		String title = lower(str(doc, "title"));
		if (type.equals("serialnumber")) {
			return title.contains(query);
		} else if (type.equals("muo")) {
			return title.equals(query);
		} else if (type.equals("partno")) {
			String q = query.replaceAll("[^a-z0-9]", "");
			return !q.isEmpty() && lower(str(doc, "entry_material_number")).replaceAll("[^a-z0-9]", "").contains(q);
		} else {
			String desc = lower(str(doc, "entry_description"));
			for (String word : query.split("\\s+")) {
				if (!desc.contains(word)) {
					return false;
				}
			}
			return true;
		}
	}

	private List<JsonObject> documents() {
		List<JsonObject> docs = new ArrayList<>();
		for (JsonObject c : catalogs) {
			for (JsonElement s : c.getAsJsonArray("SerialNumbers")) {
				docs.add(doc(c, "serialnumber", s.getAsString()));
			}
			for (JsonElement m : c.getAsJsonArray("Models")) {
				docs.add(doc(c, "muo", m.getAsString()));
			}
			for (JsonObject p : allPages(c)) {
				JsonArray entries = p.getAsJsonArray("Entries");
				if (entries == null) {
					continue;
				}
				for (String type : Arrays.asList("partno", "partdesc")) {
					for (JsonElement e : entries) {
						String number = partNumber(e.getAsJsonObject());
						if (number == null) {
							continue;
						}
						String desc = str(e.getAsJsonObject(), "Description");
						JsonObject doc = doc(c, type, number + " " + desc);
						doc.addProperty("page_id", str(p, "ID"));
						doc.addProperty("page_title", str(p, "Title"));
						doc.addProperty("page_number", str(p, "PageNumber"));
						doc.addProperty("entry_material_number", number);
						doc.addProperty("entry_description", desc);
						docs.add(doc);
					}
				}
			}
		}
		return docs;
	}

	private JsonObject doc(JsonObject c, String type, String title) {
		JsonObject doc = new JsonObject();
		doc.addProperty("appplication_space", str(space, "SpaceName"));
		doc.addProperty("catalog_id", str(c, "CatalogId"));
		doc.addProperty("catalog_title", str(c, "Title"));
		doc.addProperty("catalog_category", str(c, "Category"));
		doc.addProperty("franchise", str(c, "Franchise"));
		doc.addProperty("language_code", str(c, "LanguageCode"));
		doc.addProperty("title", title);
		doc.addProperty("type", type);
		return doc;
	}

	//endregion
}
