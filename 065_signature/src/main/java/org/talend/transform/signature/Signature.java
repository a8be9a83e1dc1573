package org.talend.transform.signature;

/**
 * This Signature interface is used to match a signature 1 byte at a time and get a boolean answer of the match (even if a
 * longer signature cannot be matched but part of it can)<br>
 * Once the last byte of a signature creates a match (see the <tt>add()</tt> method), we have the position where it was found
 * 
 * 
 */
public interface Signature {

	/**
	 * Methods to reinitialize signature to be read.
	 */
	void init();

	/**
	 * Methods for checking if the current byte belongs to the signature.
	 * 
	 * @return true if this byte belongs to the signature or is the end of it, false otherwise
	 */
	boolean add(byte b);

	/**
	 * Use to know if the signature is fully complete for this signature.
	 * 
	 * @see Signature#getPosition()
	 * @return true if the signature has been fully read, false otherwise.
	 */
	boolean isComplete();

	/**
	 * Indicate the exact position where the signature ends, so the copy of the bytes before or after the signature is correct
	 * 
	 * @return the position counted from the beginning of this signature (see @link {@link Signature#getLength()} )
	 */
	int getPosition();

	/**
	 * In AbstractSignature this is the buffer size, and isComplete() is true once getPosition()
	 * reaches it.
	 */
	int getLength();

	/**
	 * Only the first getPosition() bytes belong to the current partial or complete match.
	 */
	byte[] getBuffer();
}
