// Stand-in for fm.websync.BaseSuccessArgs of the WebSync client library: base of success callback
// arguments.
package fm.websync;

public abstract class BaseSuccessArgs extends BaseOutputArgs
{
	protected BaseSuccessArgs()
	{
	}
}
