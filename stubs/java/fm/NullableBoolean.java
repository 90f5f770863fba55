// Stand-in for fm.NullableBoolean of the WebSync client library: a boolean that may have no value.
package fm;

public class NullableBoolean
{
	private boolean _hasValue;
	private boolean _value;

	/**
	 * Creates a NullableBoolean without a value.
	 */
	public NullableBoolean()
	{
	}

	public NullableBoolean(boolean value)
	{
		_hasValue = true;
		_value = value;
	}

	public boolean getHasValue()
	{
		return _hasValue;
	}

	/**
	 * The value; false when there is none.
	 */
	public boolean getValue()
	{
		return _value;
	}
}
