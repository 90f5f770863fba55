// Stand-in for fm.NullableDate of the WebSync client library: a date that may have no value.
package fm;

import java.util.Date;

public class NullableDate
{
	private Date _value;

	/**
	 * Creates a NullableDate without a value.
	 */
	public NullableDate()
	{
	}

	/**
	 * @param value The date, or null for no value.
	 */
	public NullableDate(Date value)
	{
		_value = value;
	}

	public boolean getHasValue()
	{
		return _value != null;
	}

	/**
	 * The date, or null when there is none.
	 */
	public Date getValue()
	{
		return _value;
	}
}
