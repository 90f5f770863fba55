package fm.websync;

import fm.NullableInteger;

/**
 * Holds information which can be used to advise clients on how they should
 * behave.
 */
public class BaseAdvice extends fm.Serializable
{
	private String[] __hosts;
	private NullableInteger __interval;
	private NullableReconnect __reconnect;

	/**
	 * Instantiates an instance of the BaseAdvice class.
	 */
	public BaseAdvice()
	{
		// Interval and reconnect start as empty wrappers, so their getters return null only if a
		// setter was given null. Hosts has no default and stays null until set.
		__interval = new NullableInteger();
		__reconnect = new NullableReconnect();
	}

	/**
	 * Deserializes a BaseAdvice from its JSON representation.
	 * 
	 * @param value The JSON representation of the Base Advice.
	 * @return The deserialized Base Advice.
	 * @throws Exception 
	 */
	public static BaseAdvice fromJson(String value) throws Exception
	{
		return fm.websync.Serializer.deserializeBaseAdvice(value);
	}

	/**
	 * The caller's array is stored as is, not copied, so later edits to it show through getHosts.
	 */
	public void setHosts(String[] value)
	{
		__hosts = value;
		
		// Every setter flags the instance dirty through the base class. A new settable field
		// should do the same.
		super.setIsDirty(true);
	}

	public void setInterval(NullableInteger value)
	{
		__interval = value;
		
		super.setIsDirty(true);
	}

	public void setReconnect(NullableReconnect value)
	{
		__reconnect = value;
		
		super.setIsDirty(true);
	}

	/**
	 * Serializes the BaseAdvice as a valid JSON string.
	 * 
	 *@return The JSON representation of the BaseAdvice.
	 */
	public String toJson()
	{
		// This delegates to the static overload, so both paths share one serializer.
		return toJson(this);
	}

	/**
	 * Serializes the BaseAdvice as a valid JSON string.
	 * 
	 *@param value The BaseAdvice to serialize to JSON.
	 *@return The JSON string representation of the BaseAdvice.
	 */
	public static String toJson(BaseAdvice value)
	{
		return fm.websync.Serializer.serializeBaseAdvice(value);
	}

	/**
	 * A list of one or more host addresses to use when communicating with the
	 * server.
	 * 
	 * @return An String[] representing one or more host addresses.
	 */
	public String[] getHosts()
	{
		return __hosts;
	}

	/**
	 * The recommended time interval between successive client transmissions.
	 * 
	 * @return An NullableInteger representing a time interval in milliseconds.
	 */
	public NullableInteger getInterval()
	{
		return __interval;
	}

	/**
	 * Advises the client on how to reconnect to the server.
	 * 
	 * @return A NullableReconnect representing one of the Reconnect enumeration
	 *         values.
	 */
	public NullableReconnect getReconnect()
	{
		return __reconnect;
	}
}
