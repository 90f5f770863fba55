// Stand-in for fm.Serializable of the WebSync client library: base of objects that serialize to JSON
// and remember whether they were changed since they were built or read.
package fm;

public abstract class Serializable
{
	private boolean _isDirty;

	protected Serializable()
	{
	}

	/**
	 * Marks the object as changed (true) or as matching its JSON form (false).
	 */
	public void setIsDirty(boolean value)
	{
		_isDirty = value;
	}
}
