package itm.nr.search;

/**
 * BoolOperator is a tree node of boolean queries expressed as a tree of Terms and Operators.
 * The operator stored in data_ field is an integer.
 */
public class BoolOperator extends BoolExpression {

	/**
	 * Create an empty BoolOperator.
	 */
	public BoolOperator() {
		this(0);
	}
	/**
	 * Create a BoolOperator with specified operator.
	 */
	public BoolOperator(int aOperator) {
		setOperator(aOperator);
		// Type code 2 marks an operator node; BoolTerm uses 1.
		objectType_ = 2;
	}
	/**
	 * Set the operator.
	 */
	public void setOperator(int aOperator) {
		data_ = new Integer(aOperator);
	}
}
