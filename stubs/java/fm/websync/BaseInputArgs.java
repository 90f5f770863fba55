// Stand-in for fm.websync.BaseInputArgs of the WebSync client library: base of request arguments.
package fm.websync;

public abstract class BaseInputArgs extends Extensible
{
	protected BaseInputArgs()
	{
	}
}
