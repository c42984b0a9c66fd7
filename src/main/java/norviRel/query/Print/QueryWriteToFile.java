/*
 * Writes a stack of query strings to a text file chosen by query type, one per line, and ends the
 * process on an unknown type or any write failure.
 */
package norviRel.query.Print;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Stack;

public class QueryWriteToFile {

	public void WriteToFile(Stack<String> queries,String queryType) {
		DataOutputStream dos = null;
		try {
			// create a File
			File file = null;

			// Each known type maps to a same-named file in the working directory, and an existing
			// file is overwritten.
			if (queryType.equals("select")) {
				file = new File("select.txt");
			} else if (queryType.equals("update")) {
				file = new File("update.txt");
			} else if (queryType.equals("insert")) {
				file = new File("insert.txt");
			}else if (queryType.equals("deadlockqueries")) {
				file = new File("deadlockqueries.txt");
			} else {
				System.out.println("Error: Text output cannot be written");
				System.exit(1);
			}

			// Create a new fileOuputsStream
			FileOutputStream fos = new FileOutputStream(file);

			// Creata a new DataOuputStiream
			dos = new DataOutputStream(fos);

			// Write into file
			for (String query : queries) {
				// Iteration runs from the bottom of the stack to the top, and writeBytes keeps
				// only the low byte of each char.
				dos.writeBytes(query + "\n");
			}

			// Close output stream
			dos.close();
			fos.close();

		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}

	}
	

}
