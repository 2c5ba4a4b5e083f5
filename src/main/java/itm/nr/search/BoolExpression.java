package itm.nr.search;

/**
 * Node of the boolean query tree: a term (BoolTerm), an operator (BoolOperator) or, once
 * solved, the index file holding its result.
 */
public abstract class BoolExpression implements KBoolean {
	public BoolExpression left_, right_;
	/** The term or index file name (String), or the operator (Integer). */
	public Object data_;
	/** One of the OT_ codes of KBoolean. */
	public int objectType_ = OT_NOT_DEFINED;

	/**
	 * Stays OT_NOT_DEFINED until a subclass or the solver sets objectType_.
	 */
	public int getObjectType() {
		return objectType_;
	}
}
