/*
 * Runs the entry point on the example files with standard output captured and checks the exact
 * text: a header of nine numbered field lines, then three nine-value records.
 */
package jsonformatter;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class JSONFormatterTest {

	@Test
	public void mainPrintsHeaderThenRecords() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			JSONFormatter.main(new String[] { "example/structure.json", "example/data.json" });
		} finally {
			// Restored even when main throws, so later tests print normally.
			System.setOut(out);
		}

		assertEquals("#\n# 0 Title\n# 1 Level\n# 2 Speed\n# 3 Hidden\n# 4 Color\n# 5 Tags[0]\n# 6 Tags[1]\n# 7 Position.X\n# 8 Position.Y\n#\n"
				+ "Town\n1\n1.0\n0\n1\nstart\nsafe\n0\n0\n"
				+ "Cave\n5\n2.5\n1\n2\ndark\nwet\n4\n7\n"
				+ "Shop\n2\n0.5\n0\n0\nbusy\ndry\n3\n1\n", buffer.toString("UTF-8"));
	}
}
