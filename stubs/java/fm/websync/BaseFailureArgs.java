// Stand-in for fm.websync.BaseFailureArgs of the WebSync client library: base of failure callback
// arguments, holding the exception; errors follow Bayeux's "code:args:message" form.
package fm.websync;

public abstract class BaseFailureArgs extends BaseOutputArgs
{
	private Exception _exception;

	protected BaseFailureArgs()
	{
	}

	public Exception getException()
	{
		return _exception;
	}

	void setException(Exception value)
	{
		_exception = value;
	}

	/**
	 * The error code of a "code:args:message" exception message, or -1 if it has none.
	 */
	public static int getErrorCode(Exception exception) throws Exception
	{
		String[] parts = splitError(exception);
		if (parts == null)
			return -1;
		try
		{
			return Integer.parseInt(parts[0]);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * The message part of a "code:args:message" exception message, else the whole message.
	 */
	public static String getErrorMessage(Exception exception) throws Exception
	{
		if (exception == null)
			return null;
		String[] parts = splitError(exception);
		return parts == null ? exception.getMessage() : parts[2];
	}

	private static String[] splitError(Exception exception)
	{
		if (exception == null || exception.getMessage() == null)
			return null;
		String[] parts = exception.getMessage().split(":", 3);
		return parts.length == 3 ? parts : null;
	}
}
