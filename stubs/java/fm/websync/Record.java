// Stand-in for fm.websync.Record of the WebSync client library: a key/value pair bound to a client,
// optionally private (seen only by the server).
package fm.websync;

public class Record
{
	private String _key;
	private String _value;
	private boolean _private;

	public Record(String key, String value)
	{
		this(key, value, false);
	}

	public Record(String key, String value, boolean isPrivate)
	{
		_key = key;
		_value = value;
		_private = isPrivate;
	}

	public String getKey()
	{
		return _key;
	}

	public String getValue()
	{
		return _value;
	}

	public boolean getPrivate()
	{
		return _private;
	}
}
