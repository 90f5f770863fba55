// Stand-in for fm.websync.NullableReconnect of the WebSync client library: a Reconnect that may have
// no value.
package fm.websync;

public class NullableReconnect
{
	private Reconnect _value;

	/**
	 * Creates a NullableReconnect without a value.
	 */
	public NullableReconnect()
	{
	}

	public NullableReconnect(Reconnect value)
	{
		_value = value;
	}

	public boolean getHasValue()
	{
		return _value != null;
	}

	public Reconnect getValue()
	{
		return _value;
	}
}
