/*
 * Runs each entry point as a separate java process on the built classes, with a fresh temporary
 * folder as its working directory and, when given, a config.properties written there first. Each
 * test then reads the exit code, the combined console output and the files the program left in
 * that folder. The deadlock test parses deadlockqueries.txt and checks every queried table against
 * the cycle's resources.
 */
package norviRel.common.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts each program as a user does: a java process on the built classes, in a folder holding
 * the test's own config.properties.
 */
public class JobsTest {

	/**
	 * A new folder per test keeps files written by one run out of another test's checks.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String output;

	/**
	 * A null config writes no config.properties, which the bad-setup test relies on.
	 */
	private int run(String program, String config) throws Exception {
		File dir = folder.getRoot();
		if (config != null)
			Files.writeString(new File(dir, "config.properties").toPath(), config);
		// Uses the location Main was loaded from as the classpath, so the child process runs the
		// same compiled classes.
		String classes = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
				"norviRel.common.main." + program).directory(dir).redirectErrorStream(true).start();
		// Output is read fully before waitFor, so the child cannot stall on a full pipe.
		output = new String(p.getInputStream().readAllBytes());
		return p.waitFor();
	}

	/**
	 * For example, config(4, 1, 3, 20, 6, 3) asks for four tables of one to three attributes, 20
	 * queries per type, six transactions and three resources in the deadlock.
	 */
	private static String config(int tables, int min, int max, int queries, int transactions, int resources) {
		return "NumOfTables=" + tables + "\nMinAttributes=" + min + "\nMaxAttributes=" + max + "\nNumOfQueries="
				+ queries + "\nNumOfTransactions=" + transactions + "\nResourceInvolvedInDeadlock=" + resources
				+ "\nselectQ=SELECT\nupdateQ=UPDATE\ninsertQ=INSERT INTO\n";
	}

	private List<String> lines(String name) throws Exception {
		return Files.readAllLines(new File(folder.getRoot(), name).toPath());
	}

	private static int table(String query) {
		// The word boundaries stop T_1 from matching inside a longer name such as T_12.
		Matcher m = Pattern.compile("\\bT_(\\d+)\\b").matcher(query);
		assertTrue(query, m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void mainWritesTransactionsAndMatchingDeadlockCycle() throws Exception {
		int exit = run("Main", config(4, 1, 3, 20, 6, 3));
		assertEquals(output, 0, exit);
		List<String> deadlock = lines("deadlockqueries.txt");
		// One cycle line plus a Holding and a Waiting line for each of the three transactions.
		assertEquals(deadlock.toString(), 7, deadlock.size());
		String cycle = deadlock.get(0);
		assertTrue(cycle, cycle.startsWith("Cycle: TRAN_"));
		HashMap<String, String> queries = new HashMap<String, String>();
		for (String line : deadlock.subList(1, 7)) {
			String[] parts = line.split(" Query: ");
			queries.put(parts[0], parts[1]);
		}
		// In TRAN_a--->[T_x]--->TRAN_b, TRAN_a waits for T_x, which TRAN_b holds.
		String[] steps = cycle.substring(7).split("--->");
		// For steps [TRAN_0, [T_2], TRAN_3, ...], s = 0 checks that TRAN_0's waiting query and
		// TRAN_3's holding query both use T_2.
		for (int s = 0; s + 2 < steps.length; s += 2) {
			int resource = Integer.parseInt(steps[s + 1].replaceAll("\\D", ""));
			String waiting = queries.get("T" + steps[s].substring(5) + " Waiting");
			String holding = queries.get("T" + steps[s + 2].substring(5) + " Holding");
			assertEquals(waiting, resource, table(waiting));
			assertEquals(holding, resource, table(holding));
		}
		for (int t = 0; t < 6; t++) {
			List<String> transaction = lines("output/T" + t + ".txt");
			boolean inCycle = queries.containsKey("T" + t + " Holding");
			// Expects 20 queries times three types, plus the two deadlock queries for a
			// transaction in the cycle.
			assertEquals(60 + (inCycle ? 2 : 0), transaction.size());
			for (String query : transaction) {
				assertTrue(query, query.matches("(SELECT|UPDATE|INSERT INTO) .*T_[1-4]\\b.*") && !query.contains(";"));
			}
			// Transaction files hold queries without ';', so the semicolon is stripped before the
			// lookup.
			if (inCycle)
				assertTrue(transaction.contains(queries.get("T" + t + " Waiting").replace(";", "")));
		}
	}

	@Test
	public void mainStopsOnBadSetup() throws Exception {
		assertEquals(1, run("Main", null));
		assertTrue(output, output.contains("Please set the config file before proceeding"));
		// Two transactions cannot cover three deadlock resources.
		assertEquals(1, run("Main", config(4, 1, 3, 5, 2, 3)));
		assertTrue(output, output.contains("Insufficient Resources."));
		// MinAttributes above MaxAttributes makes TabCreate.ReturnTables return false.
		run("Main", config(4, 3, 2, 5, 3, 2));
		assertTrue(output, output.contains("Error: Main.java<Tables not created>"));
	}

	@Test
	public void generateApplicationInputWritesHundredMixesAfterFullRuns() throws Exception {
		int exit = run("generateApplicationInput", config(3, 1, 2, 5, 3, 2));
		assertEquals(output, 0, exit);
		for (int i = 0; i < 100; i++) {
			List<String> mix = lines("A" + i + ".txt");
			assertTrue("A" + i + ".txt", mix.size() >= 5);
			for (String query : mix)
				assertTrue(query, query.matches("(SELECT|UPDATE|INSERT INTO) .*T_[1-3]\\b.*;"));
		}
		assertTrue(lines("output/T2.txt").size() >= 15);
		// A two-resource cycle gives one cycle line plus four query lines.
		assertEquals(5, lines("deadlockqueries.txt").size());
	}

	@Test
	public void wordcountCountsLinesOfA0() throws Exception {
		// Three newline-terminated lines should be reported as "3 lines.".
		Files.writeString(new File(folder.getRoot(), "A0.txt").toPath(), "a\nb\nc\n");
		assertEquals(0, run("wordcount", null));
		assertEquals("3 lines.", output.trim());
	}
}
