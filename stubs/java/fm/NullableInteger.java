// Stand-in for fm.NullableInteger of the WebSync client library: an int that may have no value.
package fm;

public class NullableInteger
{
	private boolean _hasValue;
	private int _value;

	/**
	 * Creates a NullableInteger without a value.
	 */
	public NullableInteger()
	{
	}

	public NullableInteger(int value)
	{
		_hasValue = true;
		_value = value;
	}

	public boolean getHasValue()
	{
		return _hasValue;
	}

	/**
	 * The value; 0 when there is none.
	 */
	public int getValue()
	{
		return _value;
	}
}
