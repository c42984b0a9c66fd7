/*
 * Runs the whole generator 100 times; after each run it copies randomly picked lines from the
 * select, update and insert files of the final transaction into a numbered A file.
 */
package norviRel.common.main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

public class generateApplicationInput {

	public static void main(String[] args) throws IOException {

		for(int i=0;i<100;i++){
			Main.main(null);
			int linecount=0;
			BufferedReader readSelect = new BufferedReader(new FileReader("select.txt"));
			BufferedReader readUpdate = new BufferedReader(new FileReader("update.txt"));
			BufferedReader readInsert = new BufferedReader(new FileReader("insert.txt"));
			
			BufferedWriter out=new BufferedWriter(new FileWriter("A"+i+".txt"));
		
			Random rand1=new Random();
			// The line target lies in 1000 to 1999; for example, nextInt returning 250 gives at
			// most 1250 lines.
			int totalStatement=1000+rand1.nextInt(1000);
			System.out.println(totalStatement+" lines should be written.");
			do
			{
				String str;
				Random rand=new Random();
				int choice=rand.nextInt(3);
				if(choice==0)
					str=readSelect.readLine();
				else if(choice==1)
					str=readUpdate.readLine();
				else
					str=readInsert.readLine();
				
				// This stops as soon as the randomly chosen file runs out, so fewer lines than the
				// target can be written even if the other files still have lines.
				if(str==null)
					break;
				if(linecount<totalStatement)
				{
					out.write(str+"\n");
					linecount++;
				}
				else
				{
					break;
				}
			}
			while( true);
			
			readSelect.close();
			readUpdate.close();
			readInsert.close();
			out.close();
		}
	}

}
