package org.talend.transform.io.flat;

/**
 * Evaluates the expressions tied to an element while flat input is read, and receives parsed
 * values with their parse location. Every method may fail with FlatSaxReaderException.
 */
public interface FlatExprInterpreter {

	/**
	 * execute loop count processing for given loop start point, return total loop count
	 * @param loopStartElem
	 * @return loop count
	 * @throws FlatSaxReaderException
	 */
	public int evalLoopCount(FlatElemNode loopStartElem) throws FlatSaxReaderException;
	/**
	 * 
	 * @param elem 
	 * @return offset
	 * @throws FlatSaxReaderException 
	 */
	public int evalOffset(FlatElemNode elem) throws FlatSaxReaderException;
	/**
	 * 
	 * @param elem 
	 * @return length
	 * @throws FlatSaxReaderException 
	 */
	public int evalLength(FlatElemNode elem) throws FlatSaxReaderException;
	/**
	 * 
	 * @param elem 
	 * @return true or false
	 * @throws FlatSaxReaderException 
	 */
	public boolean evalIsPresent(FlatElemNode elem) throws FlatSaxReaderException;

	/**
	 * 
	 * @param elem
	 * @param parseLocation
	 * @param nodeValue
	 * @throws FlatSaxReaderException
	 */
	public void recordValue(FlatElemNode elem, int parseLocation, String nodeValue) throws FlatSaxReaderException;

}
