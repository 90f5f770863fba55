package fm.websync;

/**
 * Defines the properties for a bind failure event.
 */
public class BindFailureArgs extends BaseFailureArgs
{
	/**
	 * This has a public read but a package-private write, so only code in the package can mark a
	 * failure as a rebind.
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
		// Key, keys, record and records are all derived from __records. That field has no setter
		// here and is filled from within the package.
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
