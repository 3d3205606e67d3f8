/*
 * Kinds of contract check; Contracts maps each one to its own error type.
 */
package app.ads;

enum ContractType
{
	PRECONDITION, POSTCONDITION, ASSERTION, CLASS_INVARIANT;
}
