package norviRel.query.FormQueries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Stack;

import norviRel.common.main.Main;
import norviRel.common.main.TabCreate;
import norviRel.query.Print.PrintOperator;
import norviRel.query.Print.QueryWriteToFile;

/**
 * Writes numQueries random queries of each type to select.txt, update.txt and insert.txt, and
 * forms the current transaction's two deadlock queries.
 */
public class QueryInput {

	// Query type ("select", "update", "insert") to the keyword its queries start with.
	private HashMap<String, String> hmapQueryTypes;
	private int numQueries;
	private Random rand = new Random();
	private PrintOperator printOperator = new PrintOperator();

	public QueryInput(HashMap<String, String> hmapQueryTypes, int numQueries) {
		this.hmapQueryTypes = hmapQueryTypes;
		this.numQueries = numQueries;
	}

	public void GenerateQueries() {
		QueryWriteToFile writeFile = new QueryWriteToFile();
		String[] queryTypes = { "select", "update", "insert" };
		for (String queryType : queryTypes) {
			Stack<String> queries = new Stack<String>();
			for (int i = 0; i < numQueries; i++)
				queries.push(FormQuery(queryType, 1 + rand.nextInt(Main.numTables)));
			writeFile.WriteToFile(queries, queryType);
		}

		// At cycle position k the transaction holds table resources(k) and waits for
		// resources(k-1), which the transaction before it holds. Both stay null outside the cycle.
		Main.twoDeadlockQueriesInaTransaction.put("first", null);
		Main.twoDeadlockQueriesInaTransaction.put("second", null);
		int currentTransaction = Integer.parseInt(Main.globalValues.get("currentTransaction"));
		int n = Main.transactions.size();
		for (int k = 0; k < n; k++) {
			if (Main.transactions.get(k) == currentTransaction) {
				Main.twoDeadlockQueriesInaTransaction.put("first",
						FormQuery(Main.globalValues.get("LeftQueryTypeOfTransaction"), Main.resources.get(k)));
				Main.twoDeadlockQueriesInaTransaction.put("second",
						FormQuery(Main.globalValues.get("RightQueryTypeOfTransaction"), Main.resources.get((k - 1 + n) % n)));
			}
		}
	}

	// One query of the given type on table T_<table>, ending with ';'.
	private String FormQuery(String queryType, int table) {
		String tableName = "T_" + table;
		ArrayList<String> attributes = TabCreate.tables.get(tableName);
		StringBuilder query = new StringBuilder(hmapQueryTypes.get(queryType) + " ");
		if (queryType.equals("select")) {
			query.append("* FROM " + tableName + " WHERE ");
			printOperator.printSimpleOperator(query, RandomAttribute(attributes), null, RandomValue(), "=");
		} else if (queryType.equals("update")) {
			query.append(tableName + " SET ");
			printOperator.printSimpleOperator(query, RandomAttribute(attributes), null, RandomValue(), "=");
			query.append("WHERE ");
			printOperator.printSimpleOperator(query, RandomAttribute(attributes), null, RandomValue(), "=");
		} else {
			query.append(tableName + " VALUES (");
			for (int a = 0; a < attributes.size(); a++)
				query.append((a > 0 ? ", " : "") + RandomValue());
			query.append(")");
		}
		return query.toString().trim() + ";";
	}

	private String RandomAttribute(ArrayList<String> attributes) {
		return attributes.get(rand.nextInt(attributes.size()));
	}

	private String RandomValue() {
		return String.valueOf(rand.nextInt(1000));
	}
}
