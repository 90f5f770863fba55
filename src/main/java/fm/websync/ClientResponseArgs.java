package fm.websync;

import fm.ArrayExtensions;
import fm.Dynamic;

/**
 * Arguments synchronously returned from a Transmit operation on a client.
 */
class ClientResponseArgs extends Dynamic
{
	private Exception _exception;
	private Message[] _responses;

	/**
	 * Instantiates an instance of the ClientResponseArgs class.
	 */
	public ClientResponseArgs()
	{
	}

	/**
	 * Gets the error code for an exception.
	 * 
	 * @return An integer describing the error.
	 * @throws Exception 
	 */
	public int getErrorCode() throws Exception
	{
		// The code and message are derived from the stored exception on each call, not cached.
		// They change as soon as setException is called.
		return BaseFailureArgs.getErrorCode(getException());
	}

	/**
	 * Gets an error message for an exception.
	 * 
	 * @return A string containing an error message.
	 * @throws Exception 
	 */
	public String getErrorMessage() throws Exception
	{
		return BaseFailureArgs.getErrorMessage(getException());
	}

	public Message getResponse()
	{
		// A null response array and an empty one both give null here, so this cannot tell them
		// apart.
		if (getResponses() == null || ArrayExtensions.getLength(getResponses()) == 0)
			return null;
		else
			return getResponses()[0];
	}

	/**
	 * Sets the first message in the Responses list.
	 * 
	 * @param value
	 *            The first response in the transmit call.
	 */
	public void setResponse(Message value)
	{
		// This replaces the whole list with a one-element array. A null value yields an array
		// holding null: getResponse returns null while getResponses has length 1.
		setResponses(new Message[] { value });
	}

	public Exception getException()
	{
		return _exception;
	}

	/**
	 * The messages returned from the transmit call.
	 * 
	 * @return A list of messages returned from the transmit call.
	 */
	public Message[] getResponses()
	{
		return _responses;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}

	public void setResponses(Message[] value)
	{
		_responses = value;
	}
}
