/*
 * Command-line entry point that loads a field structure and a record array from two JSON files,
 * then prints the structure's numbered header followed by each record's values, one per line.
 */
package jsonformatter;

import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONTokener;

public class JSONFormatter {

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("Usage: java -jar jsonformatter.jar <structure.json> <data.json>");
			System.exit(1);
		}

		SLFStructure structure = new SLFStructure(new JSONArray(new JSONTokener(new FileInputStream(args[0]))));
		JSONArray data = new JSONArray(new JSONTokener(new FileInputStream(args[1])));

		System.out.print(structure.generateComments() + structure.parseAll(data));
	}
}
