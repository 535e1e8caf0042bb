/*
 * Tests how a structure loads and orders field definitions, writes one record as one value per
 * line, orders a record array, and builds its numbered header.
 */
package jsonformatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class SLFStructureTest {

	/**
	 * One field per type; RECORD omits d, so its Default 9 is written, and Enum e maps Red to 7.
	 */
	private static final String	ALL_TYPES	= "[{Type:'Boolean',Name:'on'},{Type:'Boolean',Name:'off'},{Type:'Int',Name:'i'},{Type:'Float',Name:'f'},"
			+ "{Type:'String',Name:'s'},{Type:'Enum',Name:'e',Values:{Red:'7'}},{Type:'Array',Name:'a',Length:2},"
			+ "{Type:'Object',Name:'o',Structure:[{Type:'Int',Name:'x'},{Type:'Int',Name:'y'}]},{Type:'Int',Name:'d',Default:9}]";

	/**
	 * Booleans print as 1 and 0, the whole number given for Float f as 1.0, and number 42 as
	 * String s.
	 */
	private static final String	RECORD		= "{on:true,off:false,i:3,f:1,s:42,e:'Red',a:['p','q'],o:{x:5,y:6}}";

	@Test
	public void loadsTypesWithoutRegardToCaseInIndexOrder() throws JSONException {
		SLFStructure structure = new SLFStructure(new JSONArray("[{Type:'int',Name:'c'},{Type:'STRING',Name:'b',Index:1},{Type:'Int',Name:'a',Index:0}]"));
		// a and b come first in Index order, unindexed c last; type names ignore case.
		assertEquals("1\n2\n3\n", structure.parse(new JSONObject("{a:1,b:2,c:3}")));

		JSONException e = assertThrows(JSONException.class, () -> new SLFStructure(new JSONArray("[{Type:'Text',Name:'a'}]")));
		assertEquals("Invalid type 'Text'", e.getMessage());
	}

	@Test
	public void parseWritesEachTypeAndDefaults() throws JSONException {
		SLFStructure structure = new SLFStructure(new JSONArray(ALL_TYPES));
		assertEquals("1\n0\n3\n1.0\n42\n7\np\nq\n5\n6\n9\n", structure.parse(new JSONObject(RECORD)));
	}

	@Test
	public void parseFailsOnMissingValueOrWrongLength() throws JSONException {
		SLFStructure structure = new SLFStructure(new JSONArray(ALL_TYPES));
		RuntimeException missing = assertThrows(RuntimeException.class, () -> structure.parse(new JSONObject("{}")));
		// The empty record fails at the first field, on, which has no default.
		assertEquals("Missing \"on\" and no default!", missing.getMessage());

		JSONObject shortArray = new JSONObject(RECORD).put("a", new JSONArray("['p']"));
		// Array a declares Length 2, so one element fails.
		assertThrows(JSONException.class, () -> structure.parse(shortArray));
	}

	@Test
	public void parseAllOrdersRecordsByIndexThoseWithoutLast() throws JSONException {
		SLFStructure structure = new SLFStructure(new JSONArray("[{Type:'String',Name:'n'}]"));
		// Indexes put a before b; c has none and goes last.
		assertEquals("a\nb\nc\n", structure.parseAll(new JSONArray("[{n:'c'},{n:'b',Index:2},{n:'a',Index:1}]")));
		// A non-numeric Index fails.
		assertThrows(JSONException.class, () -> structure.parseAll(new JSONArray("[{n:'a',Index:'first'},{n:'b'}]")));
	}

	@Test
	public void generateCommentsNumbersEveryLine() throws JSONException {
		SLFStructure structure = new SLFStructure(new JSONArray("[{Type:'Int',Name:'i'},{Type:'Array',Name:'a',Length:2},"
				+ "{Type:'Object',Name:'o',Structure:[{Type:'Int',Name:'x'}]},{Type:'Int',Name:'j'}]"));
		// Each array element and object member gets its own numbered line.
		assertEquals("#\n# 0 i\n# 1 a[0]\n# 2 a[1]\n# 3 o.x\n# 4 j\n#\n", structure.generateComments());
	}
}
