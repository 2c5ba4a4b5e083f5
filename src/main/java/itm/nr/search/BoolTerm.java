package itm.nr.search;

/**
 * Term of the boolean tree
 */
public class BoolTerm extends BoolExpression {
	/**
	 * Create an empty term.
	 */
	public BoolTerm() {
		data_ = null;
		// Type code 1 marks a term node; BoolOperator uses 2.
		objectType_ = 1;
	}
	/**
	 * Create a boolean term.
	 */
	public BoolTerm(String aTerm) {
		data_ = aTerm;
		objectType_ = 1;
	}
}
