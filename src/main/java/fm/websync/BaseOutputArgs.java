package fm.websync;

import fm.NullableDate;

/**
 * Base properties for all output arguments.
 */
public abstract class BaseOutputArgs extends Extensible
{
	private Client _client;
	private NullableDate __timestamp;

	/**
	 * Instantiates an instance of the BaseOutputArgs class.
	 */
	protected BaseOutputArgs()
	{
		// The timestamp starts as an empty wrapper, so getTimestamp never returns null unless a
		// subclass replaces the field.
		__timestamp = new NullableDate();
	}

	/**
	 * A timestamp representing the time at which an operation was processed by
	 * the server.
	 * 
	 * @param value 
	 */
	public void setTimestamp(NullableDate value)
	{
		// A fresh wrapper is stored, so the caller's instance is never shared. A null argument
		// throws NullPointerException here.
		if (value.getHasValue())
			__timestamp = new NullableDate(value.getValue());
		else
			__timestamp = new NullableDate(null);
	}

	/**
	 * The unique identifier of the client used to identify a client connection.
	 * This is automatically set by the server.
	 * 
	 * @return A Client object.
	 */
	public Client getClient()
	{
		return _client;
	}

	/**
	 * 
	 * @return A NullableDate containing the date and time of the args.
	 */
	public NullableDate getTimestamp()
	{
		return __timestamp;
	}

	/**
	 * Set the client object.
	 * 
	 * @param value A Client object.
	 */
	public void setClient(Client value)
	{
		_client = value;
	}
}
