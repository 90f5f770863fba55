// Stand-in for fm.websync.Reconnect of the WebSync client library: how the server advises a client to
// reconnect, with the Bayeux advice names.
package fm.websync;

public enum Reconnect
{
	Retry("retry"),
	Handshake("handshake"),
	None("none");

	private final String _name;

	Reconnect(String name)
	{
		_name = name;
	}

	String getJsonName()
	{
		return _name;
	}

	static Reconnect fromJsonName(String name)
	{
		for (Reconnect r : values())
			if (r._name.equals(name))
				return r;
		return null;
	}
}
