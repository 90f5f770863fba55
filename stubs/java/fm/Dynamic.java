// Stand-in for fm.Dynamic of the WebSync client library: the base class of argument objects.
package fm;

public abstract class Dynamic
{
	protected Dynamic()
	{
	}
}
