package fm.websync;

/**
 * Defines the properties for a bind success event.
 */
public class BindSuccessArgs extends BaseSuccessArgs
{
	/**
	 * Like the failure args, the rebind flag here can be set only from within the package and
	 * defaults to false.
	 */
	private boolean _isRebind;

	// List properies.
	Record[] __records;

	/**
	 * A channel of the first record in a response.
	 * 
	 * @return A channel of the first record in a response.
	 */
	public String getKey()
	{
		// All four accessors read __records through the shared helpers, so they always reflect the
		// same array.
		return Extensible.sharedGetKey(__records);
	}

	/**
	 * The keys from all records in the response.
	 * 
	 * @return An String[] representing all keys from records in the response.
	 */
	public String[] getKeys()
	{
		return Extensible.sharedGetKeys(__records);
	}

	/**
	 * The first record in a response.
	 * 
	 * @return The first record in a response.
	 */
	public Record getRecord()
	{
		return Extensible.sharedGetRecord(__records);
	}

	/**
	 * The records from a response.
	 * 
	 * @return An Record[] representing records from a response.
	 */
	public Record[] getRecords()
	{
		return Extensible.sharedGetRecords(__records);
	}

	/**
	 * Indicates whether the current set of bindings represent a rebind
	 * operation performed after reconnecting a disconnected client.
	 * 
	 * @return A boolean indicating whether this bind request is being performed
	 *         as a rebind operation.
	 */
	public boolean getIsRebind()
	{
		return _isRebind;
	}

	/**
	 * Indicates whether the current set of bindings represent a rebind
	 * operation performed after reconnecting a disconnected client.
	 * 
	 * @param value
	 *            A boolean indicating whether this bind request is being
	 *            performed as a rebind operation.
	 */
	void setIsRebind(boolean value)
	{
		_isRebind = value;
	}
}
