// Stand-in for fm.websync.ConnectArgs of the WebSync client library: input for Client.connect.
package fm.websync;

public class ConnectArgs extends BaseInputArgs
{
	public ConnectArgs()
	{
	}
}
