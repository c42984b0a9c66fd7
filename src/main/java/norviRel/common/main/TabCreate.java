package norviRel.common.main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Creates the random tables T_1..T_numTables, each with a random number of attributes
 * between minAttributes and maxAttributes.
 */
public class TabCreate {

	// Table name ("T_1") to its attribute names ("A1", "A2", ...). Read by QueryInput.
	public static HashMap<String, ArrayList<String>> tables;

	private int numTables;
	private int minAttributes;
	private int maxAttributes;

	public TabCreate(int numTables, int minAttributes, int maxAttributes) {
		this.numTables = numTables;
		this.minAttributes = minAttributes;
		this.maxAttributes = maxAttributes;
	}

	// Returns false, making no tables, when there is no table or the attribute range is empty.
	public boolean ReturnTables() {
		if (numTables < 1 || minAttributes > maxAttributes)
			return false;
		tables = new HashMap<String, ArrayList<String>>();
		Random rand = new Random();
		for (int i = 1; i <= numTables; i++) {
			int numAttributes = minAttributes + rand.nextInt(maxAttributes - minAttributes + 1);
			ArrayList<String> attributes = new ArrayList<String>();
			for (int a = 1; a <= numAttributes; a++)
				attributes.add("A" + a);
			tables.put("T_" + i, attributes);
		}
		return true;
	}
}
