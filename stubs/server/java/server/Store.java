// Stand-in backend (stands in for the app's server; see Server): its records, kept in memory.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records per entity (a list of JSON objects named like the app's entity fields). An entity's list starts from
 * its seed file {@code <Entity>.json} (a JSON array) in the data folder ({@code -Dserver.data}), read again
 * after each reset. Ids handed out by {@link #nextId()} start above 10000; seeds keep theirs lower.
 * Only the server's one worker thread touches these.
 */
final class Store {

	private static final Map<String, List<JSONObject>> TABLES = new HashMap<String, List<JSONObject>>();
	static final Map<String, byte[]> PICS = new HashMap<String, byte[]>();
	private static long sLastId = 10000;

	private Store() {
	}

	static File data(String name) {
		return new File(System.getProperty("server.data", "stubs/server/data"), name);
	}

	static List<JSONObject> table(String entity) throws IOException, JSONException {
		List<JSONObject> table = TABLES.get(entity);
		if (table == null) {
			table = new ArrayList<JSONObject>();
			File seed = data(entity + ".json");
			if (seed.isFile()) {
				JSONArray records = new JSONArray(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
				for (int i = 0; i < records.length(); i++) {
					table.add(records.getJSONObject(i));
				}
			}
			TABLES.put(entity, table);
		}
		return table;
	}

	/** The first record whose field has the given value (compared as text), or null. */
	static JSONObject find(String entity, String field, Object value) throws IOException, JSONException {
		for (JSONObject record : table(entity)) {
			if (String.valueOf(value).equals(record.optString(field, null))) {
				return record;
			}
		}
		return null;
	}

	static long nextId() {
		return ++sLastId;
	}

	static void reset() {
		TABLES.clear();
		PICS.clear();
		sLastId = 10000;
	}
}
