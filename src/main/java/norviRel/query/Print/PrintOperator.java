/*
 * Appends one comparison to the caller's builder and returns that same builder, with operand,
 * operator and operand each followed by a space.
 */
package norviRel.query.Print;

public class PrintOperator {

	public StringBuilder printSimpleOperator( StringBuilder query, String paramOne, String paramTwo,
			String value, String operator)
	{
		if (paramOne!=null){
			paramOne=paramOne.replace('[',' ').replace(']',' ').trim();
		}
		if (paramTwo!=null){
			paramTwo=paramTwo.replace('[',' ').replace(']',' ').trim();
		}	
		// A non-null value replaces paramTwo, so "[age]", ">", "5" appends "age > 5 ".
		if (value!=null){
				query.append(paramOne+" ").append(operator+" ")
				.append(value+" ");
		}
		else
		{
			query.append(paramOne+" ")
			.append(operator+" ")
			.append(paramTwo+" ");
		}

		return query;
	}
}
