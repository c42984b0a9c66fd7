/*
 * Counts the lines of A0.txt, the first file that generateApplicationInput writes, and prints the
 * total.
 */
package norviRel.common.main;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class wordcount {

	public static void main(String[] args) throws IOException {
		int linecount=0;
		BufferedReader readInput = new BufferedReader(new FileReader("A0.txt"));
		while(readInput.readLine() != null)
		{
			linecount++;
		}
		System.out.println(linecount+ " lines.");
	}

}
