/*
 * Declares nothing of its own; its members are exactly those of KBaseError.
 */
package itm.nr.util;

public interface ErrorMessages extends KBaseError
{
}
