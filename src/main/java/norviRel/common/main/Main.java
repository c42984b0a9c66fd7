package norviRel.common.main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.Stack;

import norviRel.query.FormQueries.QueryInput;
import norviRel.query.Print.QueryWriteToFile;

/**
 * Generates random tables and queries for each transaction and writes each transaction to
 * output/T<n>.txt. The detected deadlock cycle and its queries are collected in
 * allDeadlockQueries.
 */
public class Main {
	
	static int numQueries;
	public static int numTables;
	private static int transactionNumber;
	
	
	// Variables for generating deadlock
	public static HashMap<Integer, Integer> transactions;
	/**
	 * Keyed by cycle position 0..n-1. Values are table numbers 1..NumOfTables. transactions uses
	 * the same keys, with transaction indexes 0..NumOfTransactions-1 as values.
	 */
	public static HashMap<Integer, Integer> resources;
	//Store all the values selected for the query
	public static HashMap<String, String> globalValues;
	//Stack that will have all the queryies involved in a deadlock
	public static Stack<String> allDeadlockQueries;
	//Map holding the two queries of a transaction involved in a deadlock ("first" and "second")
	public static HashMap<String,String> twoDeadlockQueriesInaTransaction;
	
	public static Properties pro;
	
	public static void main(String[] args)  {
		
		//Shared collections
		globalValues=new HashMap<String,String>();
		allDeadlockQueries=new Stack<String>();
		transactionNumber=0;
		twoDeadlockQueriesInaTransaction=new HashMap<String,String>();
		
		//Read properties from config.properties file
		pro =new Properties();
		try {
			File f=new File("config.properties");
			FileInputStream in=new FileInputStream(f); // Opens the config file
			try {
				pro.load(in); // loads all property into 'pro' object
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException fnfe) {
			System.out.println("Please set the config file before proceeding or use the interface");
			System.exit(1);
		}
		
		// Empties output so files from an earlier run with more transactions do not remain.
		new File("output").mkdir();
		File directory=new File("output");
		File[] files=directory.listFiles();
		
		for(File file:files)
		{
			if(!file.delete())
				System.out.println("Failed to delete "+file+" from ouput directory.");
		}
		
		int ResourceInvolvedInDeadlock=Integer.parseInt(pro.getProperty("ResourceInvolvedInDeadlock"));
		int NumberOfTransaction=Integer.parseInt(pro.getProperty("NumOfTransactions"));
		int NumberOfTables=Integer.parseInt(pro.getProperty("NumOfTables"));

		// Transactions and tables in the cycle must be distinct, so the retry loops in
		// GenerateDeadLockCycle only finish when enough of each exist.
		if(ResourceInvolvedInDeadlock>NumberOfTransaction ||ResourceInvolvedInDeadlock>NumberOfTables){
			System.out.println("Insufficient Resources.");
			System.exit(1);
		}
		
		
		// Must run before the loop, which checks transactions to decide which transactions get
		// query types.
		GenerateDeadLockCycle(ResourceInvolvedInDeadlock,NumberOfTransaction,NumberOfTables);
		
		int temp=0;
		Random randNumber=new Random();
		System.out.println("Please wait while Transactions are generating...");
		//Loop for generating multiple Transactions
		for(int i=0;i<NumberOfTransaction;i++){
			int leftposition=randNumber.nextInt(Integer.parseInt(pro.getProperty("NumOfQueries")));
			int rightposition=randNumber.nextInt(Integer.parseInt(pro.getProperty("NumOfQueries")));
			// Keeps the two positions apart. For example, both 4 become left 5 and right 4, so
			// leftposition can reach NumOfQueries.
			if(leftposition==rightposition)
				leftposition+=1;
			
			//swapping leftposition and right position so that leftposition will always be
			//larger than rightposition
			if(rightposition>leftposition){
				temp=rightposition;
				rightposition=leftposition;
				leftposition=temp;
			}
			
			// Published for the query generators. From here on leftposition is always greater than
			// rightposition.
			globalValues.put("leftposition", String.valueOf(leftposition));
			globalValues.put("rightposition", String.valueOf(rightposition));
			globalValues.put("currentTransaction", String.valueOf(i));
			
			Random typeSelector=new Random();
			
			//Checking if this transaction is involved in a deadlock
			if(transactions.containsValue(i)){
				//Randomnly selecting leftQueryType of the transaction
				int Qtype=typeSelector.nextInt(3);
				// Only transactions in the cycle get a left and right query type. All others get
				// empty strings.
				if(Qtype==0)
					globalValues.put("LeftQueryTypeOfTransaction","select");
				else if(Qtype==1)
					globalValues.put("LeftQueryTypeOfTransaction","update");
				else
					globalValues.put("LeftQueryTypeOfTransaction","insert");

				//Randomnly selecting rightQueryType of the transaction
				Qtype=typeSelector.nextInt(3);
				if(Qtype==0)
					globalValues.put("RightQueryTypeOfTransaction","select");
				else if(Qtype==1)
					globalValues.put("RightQueryTypeOfTransaction","update");
				else
					globalValues.put("RightQueryTypeOfTransaction","insert");

			}
			else{
				globalValues.put("LeftQueryTypeOfTransaction","");
				globalValues.put("RightQueryTypeOfTransaction","");
			}
			
			//Generate Tables and Query
			domain();
			
			// Stays equal to i while domain() runs. MixUpQueryOfAllTypes uses it to name the
			// output file.
			transactionNumber += 1;
		}
		
		QueryWriteToFile writeFile=new QueryWriteToFile();
		writeFile.WriteToFile(allDeadlockQueries,"deadlockqueries");
		System.out.println("Job complete! Check the current directory for output files.");
	}
	
	// Picks distinct random transactions and tables for the given number of resources
	// and records the resulting deadlock cycle
	public static void GenerateDeadLockCycle(int noOfResources,int totalNoOfTransactions,int totalNoOfTables){
			transactions=new HashMap<Integer,Integer>();
			resources=new HashMap<Integer,Integer>();
			Random transactionID=new Random();
			Random resourcesID=new Random();
			
		//Select n-number of random Transactions
		for(int i=0;i<noOfResources;i++){
			// Redraws on duplicates until n distinct transactions are picked.
			int selectedtransaction=transactionID.nextInt(totalNoOfTransactions);
			if(transactions.containsValue(selectedtransaction)){
				//if the selected value is already in transaction than try again
				i--;
			}else{
				transactions.put(i, selectedtransaction);
			}
		}
		
		//Select n-number of random Resources
		for(int j=0;j<noOfResources;j++){
			// Tables are numbered from 1, hence the +1.
			int selectedresource=resourcesID.nextInt(totalNoOfTables);
			if(resources.containsValue(selectedresource+1)){
				//if the selected value is already in resource than try again
				j--;
			}else{
				resources.put(j, selectedresource+1);
			}
		}
		
		String cycle="";
		for(int k=0;k<noOfResources;k++){
			// For transactions {0:2, 1:5} and resources {0:3, 1:1} this gives
			// TRAN_2--->[T_3]--->TRAN_5--->[T_1]--->TRAN_2.
			cycle+="TRAN_"+transactions.get(k)+"--->[T_"+resources.get(k)+"]--->";
		}
		cycle+="TRAN_"+transactions.get(0);
		// Reversing the pieces gives TRAN_2--->[T_1]--->TRAN_5--->[T_3]--->TRAN_2 with a leading
		// arrow.
		String[] reverse=cycle.split("--->");
		String reverseCycle="";
		for(int r=reverse.length-1;r>=0;r--){
			reverseCycle+="--->"+reverse[r];
		}
		
		// Drops the leading four-character arrow. The cycle line is pushed before any query line.
		reverseCycle=reverseCycle.substring(4);
		//This will store all the deadlock queries
		allDeadlockQueries.push("Cycle: "+reverseCycle);
	}
	
		
		
	/**
	 * Reads the config again, creates the tables, generates queries into select/update/insert.txt,
	 * then merges them.
	 */
	public static void domain(){				
		// Removed so each transaction starts from fresh files. The last transaction's files stay
		// after main returns, for generateApplicationInput.
		new File("select.txt").delete();
		new File("update.txt").delete();
		new File("insert.txt").delete();
		
		try{
			Properties pro=new Properties();

			try {
				File f=new File("config.properties");
				FileInputStream in=new FileInputStream(f);
				pro.load(in);
				in.close();
			} catch (FileNotFoundException fnfe) {
				System.out.println("Please set the config file before proceeding or use the interface");
				System.exit(1);
			}
			
			HashMap<String, String> hmapQueryTypes = new HashMap<String, String>();
			
			numTables = Integer.parseInt(pro.getProperty("NumOfTables")); 
			
			int maxParameters = 0;
			int minParameters = 0;
			while (minParameters == 0 || maxParameters == 0){
				
				minParameters = Integer.parseInt(pro.getProperty("MinAttributes"));
				maxParameters = Integer.parseInt(pro.getProperty("MaxAttributes"));			
				if (minParameters == 0 || maxParameters == 0)
					throw new IllegalArgumentException("MinAttributes and MaxAttributes must not be 0");
			}
				
			numQueries = Integer.parseInt(pro.getProperty("NumOfQueries"));

			hmapQueryTypes.put("select", pro.getProperty("selectQ"));
			hmapQueryTypes.put("update", pro.getProperty("updateQ"));
			hmapQueryTypes.put("insert", pro.getProperty("insertQ"));

			TabCreate tabCreation = new TabCreate(numTables, minParameters,maxParameters);
			boolean success = tabCreation.ReturnTables();
			if (success) {
				QueryInput queryinput = new QueryInput(hmapQueryTypes, numQueries);
				queryinput.GenerateQueries();
			} else {
				System.out.println("Error: Main.java<Tables not created>");
				System.exit(1);
			}
		}
		catch(Exception e){
			System.out.println("Error: Main.java<Tables not created>");
			e.printStackTrace();
			System.exit(1);
		}
		
		
	try {
			MixUpQueryOfAllTypes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
}		

/**
 * Interleaves lines of the three query files in random order. The transaction's two deadlock
 * queries go at loop positions first and second.
 */
static void MixUpQueryOfAllTypes() throws Exception{
	RandomAccessFile selectfile=new RandomAccessFile("select.txt","r");
	RandomAccessFile updatefile=new RandomAccessFile("update.txt","r");
	RandomAccessFile insertfile=new RandomAccessFile("insert.txt","r");
	

	Random randNum=new Random();
	// The range is 0..3*NumOfQueries-1, and second+1 can reach 3*NumOfQueries.
	int first=randNum.nextInt(Integer.parseInt(pro.getProperty("NumOfQueries"))*3);
	int second=randNum.nextInt(Integer.parseInt(pro.getProperty("NumOfQueries"))*3);
	if(first==second)
		second+=1;
	if(first>second){
		int temp=second;
		second=first;
		first=temp;
	}
	
	String outputfile=System.getProperty("user.dir")+"/output/"+"T"+transactionNumber+".txt";
	File f=new File(outputfile);
	// A "rw" RandomAccessFile does not truncate, so deleting first stops leftover bytes from an
	// older file.
	f.delete();
	RandomAccessFile writetofile=new RandomAccessFile(outputfile,"rw");
	
	String aLine="";
	Random filechooser=new Random();
	// Digits of query files not yet at end of file. The loop ends once all three are exhausted.
	String ChoiceString="123";
	int count=0;


	while(!(ChoiceString.isEmpty())){
		int randnumber=filechooser.nextInt(ChoiceString.length());
		int choice=Integer.parseInt(ChoiceString.substring(randnumber, randnumber+1)); //if it returns 1 or 2 or 3 
		
		//place the two deadlock queries at positions first and second
		if(count==first){
			// count counts loop iterations, including ones that hit end of file. On these two
			// iterations no query file is read.
			aLine=twoDeadlockQueriesInaTransaction.get("first");
			// Only transactions in the cycle record their holding and waiting queries.
			if(transactions.containsValue(transactionNumber))
				allDeadlockQueries.push("T"+transactionNumber+" Holding Query: "+aLine);
		}
		
		else if(count==second){
			aLine=twoDeadlockQueriesInaTransaction.get("second");
			if(transactions.containsValue(transactionNumber))
				allDeadlockQueries.push("T"+transactionNumber+" Waiting Query: "+aLine);
		}
		
		
		else if(choice==1){ //For select
			aLine=selectfile.readLine();
			if(aLine==null){ //End of file
				ChoiceString=ChoiceString.replace("1", "");  //eliminates 1 from choice list
			}
		}
		else if(choice==2){ //For update
			aLine=updatefile.readLine();
			if(aLine==null){ //End of file
				ChoiceString=ChoiceString.replace("2", "");	//eliminates 2 from choice list
			}
		}
		else if(choice==3){ //For insert
			aLine=insertfile.readLine();
			if(aLine==null){ //End of file
				ChoiceString=ChoiceString.replace("3", "");	//eliminates 3 from choice list
			}
		}
		// A null from end of file is not written. Semicolons are stripped from every line.
		if(aLine!=null){
			aLine=aLine.replaceAll(";","");
			writetofile.writeBytes(aLine+"\n");
		}
		
		count++;
		
	}


	selectfile.close();
	updatefile.close();
	insertfile.close();
	
	writetofile.close();
	
}


}
