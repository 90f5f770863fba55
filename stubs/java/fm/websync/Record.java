// Stand-in for fm.websync.Record of the WebSync client library: a key/value pair bound to a client.
// Whether a record is private matters only to a WebSync server, which there is none of here.
package fm.websync;

public class Record
{
	private String _key;
	private String _value;

	public Record(String key, String value)
	{
		_key = key;
		_value = value;
	}

	public Record(String key, String value, boolean isPrivate)
	{
		this(key, value);
	}

	public String getKey()
	{
		return _key;
	}

	public String getValue()
	{
		return _value;
	}
}
