/*
 * Turns JSON objects into line-oriented text, following a schema that is itself JSON. The
 * constructor reads an array of entry descriptions and builds one typed entry for each through the
 * factory of the matching type constant. It then sorts the entries by "Index", so output order
 * follows the index rather than the schema order. parse walks the sorted entries, and each one
 * appends its value followed by a line break; array and nested-object entries span several lines.
 * parseAll repeats this for a list of objects sorted the same way. generateComments writes a
 * numbered legend of that line layout, continuing the numbering through nested structures.
 */
package jsonformatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SLFStructure {

	/**
	 * The schema must give a "Length". Each element goes on its own line with no break after the
	 * last one, because the base parse appends that final break.
	 */
	public static class SLFStructureEntryArray extends SLFStructureEntry<JSONArray> {

		private int	length;

		public SLFStructureEntryArray(JSONObject obj) throws JSONException {
			super(obj);
			this.length = obj.getInt("Length");

			if (obj.has("Default")) {
				setDefault(obj.getJSONArray("Default"));
			}
		}

		@Override
		public JSONArray getValue(JSONObject obj) throws JSONException {
			return obj.getJSONArray(this.name);
		}

		@Override
		public void addValue(StringBuilder sb, JSONArray value) throws JSONException {
			// An array whose size differs from the schema fails outright; for example, Length 3
			// with a two-element array throws.
			if (value.length() != this.length) {
				throw new JSONException("Length not equal to the specified value.");
			}

			for (int i = 0; i < value.length(); i++) {
				sb.append(value.getString(i));

				if (i != value.length() - 1) {
					sb.append("\n");
				}
			}
		}

		/**
		 * Writes one legend line per element. For example, number 4, Length 2, name "pos" and an
		 * empty prefix give "# 4 pos[0]" and "# 5 pos[1]", and the method returns 2.
		 */
		@Override
		public int generateComment(StringBuilder sb, int number, String prefix) {
			for (int i = 0; i < this.length; i++) {
				sb.append("# " + (number + i) + " " + prefix + this.name + "[" + i + "]\n");
			}

			return this.length;
		}
	}

	/**
	 * Written as "1" for true and "0" for false.
	 */
	public static class SLFStructureEntryBoolean extends SLFStructureEntry<Boolean> {

		public SLFStructureEntryBoolean(JSONObject obj) throws JSONException {
			super(obj);

			if (obj.has("Default")) {
				setDefault(obj.getBoolean("Default"));
			}
		}

		@Override
		public Boolean getValue(JSONObject obj) throws JSONException {
			return obj.getBoolean(this.name);
		}

		@Override
		public void addValue(StringBuilder sb, Boolean value) {
			sb.append(value ? "1" : "0");
		}

	}

	/**
	 * Translates the JSON value into an output string through the "Values" table from the schema.
	 */
	public static class SLFStructureEntryEnum extends SLFStructureEntry<String> {

		private HashMap<String, String>	values;

		public SLFStructureEntryEnum(JSONObject obj) throws JSONException {
			super(obj);
			if (obj.has("Default")) {
				setDefault(obj.getString("Default"));
			}

			// "Values" is required even when a default exists. The default is a key into this
			// table, not an output string, so it is translated again in addValue.
			this.values = new HashMap<String, String>();
			JSONObject valueMap = obj.getJSONObject("Values");
			Iterator<String> keys = valueMap.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				this.values.put(key, valueMap.getString(key));
			}
		}

		@Override
		public String getValue(JSONObject obj) throws JSONException {
			return obj.getString(this.name);
		}

		@Override
		public void addValue(StringBuilder sb, String value) {
			sb.append(this.values.get(value));
		}
	}

	public static class SLFStructureEntryFloat extends SLFStructureEntry<Double> {

		public SLFStructureEntryFloat(JSONObject obj) throws JSONException {
			super(obj);

			if (obj.has("Default")) {
				setDefault(obj.getDouble("Default"));
			}
		}

		@Override
		public Double getValue(JSONObject obj) throws JSONException {
			return obj.getDouble(this.name);
		}

		@Override
		public void addValue(StringBuilder sb, Double value) {
			sb.append(value);
		}
	}

	public static class SLFStructureEntryInt extends SLFStructureEntry<Integer> {

		public SLFStructureEntryInt(JSONObject obj) throws JSONException {
			super(obj);

			if (obj.has("Default")) {
				setDefault(obj.getInt("Default"));
			}
		}

		@Override
		public Integer getValue(JSONObject obj) throws JSONException {
			return obj.getInt(this.name);
		}

		@Override
		public void addValue(StringBuilder sb, Integer value) {
			sb.append(value);
		}
	}

	public static class SLFStructureEntryObject extends SLFStructureEntry<JSONObject> {

		private SLFStructure structure;

		public SLFStructureEntryObject(JSONObject obj) throws JSONException {
			super(obj);

			if (obj.has("Default")) {
				setDefault(obj.getJSONObject("Default"));
			}

			// Builds the nested schema recursively, so objects can nest to any depth the schema
			// describes.
			this.structure = new SLFStructure(obj.getJSONArray("Structure"));
		}

		@Override
		public JSONObject getValue(JSONObject obj) throws JSONException {
			return obj.getJSONObject(this.name);
		}

		@Override
		public void addValue(StringBuilder sb, JSONObject value) throws JSONException {
			// The nested parse ends every entry with a break. For example, two nested ints give
			// "1\n2\n", which is trimmed to "1\n2" before the base parse adds its own break.
			String s = this.structure.parse(value);
			// the caller appends the line break itself
			if (s.endsWith("\n"))
				s = s.substring(0, s.length() - 1);
			sb.append(s);
		}

		/**
		 * The nested call starts at number and returns the next free number. For example, with
		 * number 3 and two nested entries it returns 5, so the method reports 2 lines, labelled
		 * "pos.x" style through the dotted prefix.
		 */
		@Override
		public int generateComment(StringBuilder sb, int number, String prefix) {
			// returns the number of lines the nested structure occupies
			return this.structure.generateComments(sb, number, prefix + this.name + ".") - number;
		}
	}

	/**
	 * Accepts any JSON value and writes its toString form, so numbers and booleans pass through as
	 * text.
	 */
	public static class SLFStructureEntryString extends SLFStructureEntry<String> {

		public SLFStructureEntryString(JSONObject obj) throws JSONException {
			super(obj);

			if (obj.has("Default")) {
				setDefault(obj.get("Default").toString());
			}
		}

		@Override
		public String getValue(JSONObject obj) throws JSONException {
			return obj.get(this.name).toString();
		}

		@Override
		public void addValue(StringBuilder sb, String value) {
			sb.append(value);
		}
	}

	/**
	 * Each constant pairs the schema's "Type" word with a factory for the matching entry class.
	 */
	public static enum SLFStructureEntryType {
		STRING("String", (json) -> new SLFStructureEntryString(json)),
		BOOLEAN("Boolean", (json) -> new SLFStructureEntryBoolean(json)),
		INT("Int", (json) -> new SLFStructureEntryInt(json)),
		FLOAT("Float", (json) -> new SLFStructureEntryFloat(json)),
		ARRAY("Array", (json) -> new SLFStructureEntryArray(json)),
		OBJECT("Object", (json) -> new SLFStructureEntryObject(json)),
		ENUM("Enum", (json) -> new SLFStructureEntryEnum(json));

		public String						typeString;
		public SLFStructureEntryFactory	factory;

		private SLFStructureEntryType(String typeString, SLFStructureEntryFactory factory) {
			this.typeString = typeString;
			this.factory = factory;
		}

		public SLFStructureEntry<?> create(JSONObject obj) throws JSONException {
			return this.factory.create(obj);
		}

		public static SLFStructureEntryType getEntryType(String typeString) {
			for (SLFStructureEntryType type : SLFStructureEntryType.values()) {
				// The match ignores case, so "int" and "INT" both select INT.
				if (type.typeString.equalsIgnoreCase(typeString)) {
					return type;
				}
			}

			// Null marks an unknown type word; the structure constructor turns it into a
			// JSONException that names the type.
			return null;
		}
	}

	/**
	 * Kept in index order after construction. parse and generateComments both walk this same
	 * order, which keeps legend numbers aligned with output lines.
	 */
	private ArrayList<SLFStructureEntry<?>>	entrys;

	public SLFStructure(JSONArray structure) throws JSONException {
		this.entrys = new ArrayList<SLFStructureEntry<?>>();
		for (int i = 0; i < structure.length(); i++) {
			JSONObject entryJSON = structure.getJSONObject(i);

			String typeString = entryJSON.getString("Type");
			SLFStructureEntryType type = SLFStructureEntryType.getEntryType(typeString);
			if (type == null) {
				throw new JSONException("Invalid type '" + typeString + "'");
			}

			SLFStructureEntry<?> entry = type.create(entryJSON);
			this.entrys.add(entry);
		}

		// List.sort is stable, so entries with equal indexes, including those without an "Index",
		// keep their schema order.
		this.entrys.sort((e1, e2) -> Integer.compare(e1.getIndex(), e2.getIndex()));
	}

	/**
	 * Each top-level entry ends with a break, so the result ends with one unless the structure has
	 * no entries.
	 */
	public String parse(JSONObject object) throws JSONException {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < this.entrys.size(); i++) {
			SLFStructureEntry<?> entry = this.entrys.get(i);

			entry.parse(sb, object);
		}

		return sb.toString();
	}

	/**
	 * Concatenates each object's parse output. The stable sort keeps objects with equal or missing
	 * indexes in array order.
	 */
	public String parseAll(JSONArray array) throws JSONException {
		StringBuilder sb = new StringBuilder();

		ArrayList<JSONObject> objects = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			objects.add(array.getJSONObject(i));
		}

		// objects without an "Index" go last
		objects.sort((o1, o2) -> {
			int i1 = o1.has("Index") ? o1.getInt("Index") : Integer.MAX_VALUE;
			int i2 = o2.has("Index") ? o2.getInt("Index") : Integer.MAX_VALUE;

			return Integer.compare(i1, i2);
		});

		for (int i = 0; i < objects.size(); i++) {
			JSONObject object = objects.get(i);
			sb.append(parse(object));
		}

		return sb.toString();
	}

	/**
	 * Numbering starts at 0 and the legend is framed by a bare "#" line above and below.
	 */
	public String generateComments() {
		StringBuilder sb = new StringBuilder();
		generateComments(sb, 0, "");

		return "#\n" + sb + "#\n";
	}

	private int generateComments(StringBuilder sb, int off, String prefix) {
		int number = off;

		for (int i = 0; i < this.entrys.size(); i++) {
			SLFStructureEntry<?> entry = this.entrys.get(i);

			number += entry.generateComment(sb, number, prefix);
		}
		return number;
	}

	public abstract static class SLFStructureEntry<V> {

		protected String	name;
		private V		defaultValue;
		protected int		index;

		public SLFStructureEntry(JSONObject obj) throws JSONException {
			this.name = obj.getString("Name");
			if (obj.has("Index")) {
				this.index = obj.getInt("Index");

			} else {
				// A missing index sorts last, after every explicit index.
				this.index = Integer.MAX_VALUE;
			}
		}

		protected void setDefault(V value) {
			this.defaultValue = value;
		}

		/**
		 * A present value takes priority over the default. A missing value with no default throws
		 * instead of writing an empty line. Every entry ends with a break appended here.
		 */
		public void parse(StringBuilder sb, JSONObject valueJSON) throws JSONException {
			V value;
			if (valueJSON.has(this.name)) {
				value = getValue(valueJSON);

			} else {
				if (this.defaultValue == null) {
					throw new RuntimeException("Missing \"" + this.name + "\" and no default!");
				}

				value = this.defaultValue;
			}
			addValue(sb, value);
			sb.append("\n");
		}

		/**
		 * By default an entry covers a single line and reports a count of 1.
		 */
		public int generateComment(StringBuilder sb, int number, String prefix) {
			sb.append("# " + number + " " + prefix + this.name + "\n");
			return 1;
		}

		protected abstract V getValue(JSONObject obj) throws JSONException;

		protected abstract void addValue(StringBuilder sb, V value) throws JSONException;

		public int getIndex() {
			return this.index;
		}
	}

	public int getEntryCount() {
		return this.entrys.size();
	}

	/**
	 * Implemented by the lambdas in the type constants, which each call one entry constructor.
	 */
	public interface SLFStructureEntryFactory {

		public SLFStructureEntry<?> create(JSONObject obj) throws JSONException;
	}
}
