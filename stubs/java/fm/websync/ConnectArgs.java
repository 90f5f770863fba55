// Stand-in for fm.websync.ConnectArgs of the WebSync client library: input for Client.connect, with
// its success callback.
package fm.websync;

import fm.SingleAction;

public class ConnectArgs extends BaseInputArgs
{
	private SingleAction<ConnectSuccessArgs> _onSuccess;

	public ConnectArgs()
	{
	}

	public SingleAction<ConnectSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public void setOnSuccess(SingleAction<ConnectSuccessArgs> value)
	{
		_onSuccess = value;
	}
}
