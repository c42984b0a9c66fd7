package norviRel.query.Memory;

/**
 * Untyped stack: elements are Object, so callers cast what top returns.
 */
public interface Stack {
	  public void push(Object e);     // add an element on top of stack
	  public void pop();              // remove the top element of stack
	  public Object top();            // read the top element of stack
	  public Object topAndPop();  // read and remove the top element of stack
	  public boolean isEmpty();      // is the stack empty?
	  public void makeEmpty();
	}
