// Stand-in for fm.websync.ConnectSuccessArgs of the WebSync client library: passed to a connect
// request's onSuccess callback.
package fm.websync;

public class ConnectSuccessArgs extends BaseSuccessArgs
{
}
