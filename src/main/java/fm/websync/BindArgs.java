package fm.websync;

import fm.NullableBoolean;
import fm.SingleAction;

/**
 * Input for a bind request: one or more records, an optional auto-rebind hint, and callbacks for
 * completion, failure and success.
 */
public class BindArgs extends BaseInputArgs
{
	/**
	 * This flag defaults to false. Its setter is package-private, so code outside the package can
	 * neither set nor read it on the request.
	 */
	private boolean _isRebind;

	// List properies.
	Record[] __records;

	/**
	 * This starts as an empty NullableBoolean, which the docs below treat as leaving rebind
	 * behaviour to the server. It is null only if setAutoRebind is given null.
	 */
	private NullableBoolean _autoRebind = new NullableBoolean();

	/**
	 * All three callbacks stay null until their setters are called.
	 */
	private SingleAction<BindCompleteArgs> _onComplete;
	private SingleAction<BindFailureArgs> _onFailure;
	private SingleAction<BindSuccessArgs> _onSuccess;

	/**
	 * Instantiates an instance of the BindArgs class.
	 * 
	 * @param record 
	 * 
	 * @throws Exception 
	 */
	public BindArgs(Record record) throws Exception
	{
		// The single-record constructors go through setRecord, so getRecord and getRecords read
		// the same field as the array constructor fills.
		setRecord(record);
	}

	/**
	 * Instantiates an instance of the BindArgs class.
	 * 
	 * @param key 
	 * @param channel 
	 * @throws Exception 
	 */
	public BindArgs(String key, String channel) throws Exception
	{
		setRecord(new Record(key, channel));
	}

	/**
	 * Instantiates an instance of the BindArgs class.
	 * 
	 * @param key 
	 * @param channel 
	 * @param ephemeral 
	 * @throws Exception 
	 */
	public BindArgs(String key, String channel, boolean ephemeral) throws Exception
	{
		setRecord(new Record(key, channel, ephemeral));
	}

	/**
	 * Instantiates an instance of the BindArgs class.
	 * 
	 * @param records 
	 * 
	 * @throws Exception 
	 */
	public BindArgs(Record[] records) throws Exception
	{
		setRecords(records);
	}

	/**
	 * Gets the records specified in the bind request. If unspecified, this will
	 * return null.
	 * 
	 * @return The records specified in the bind request.
	 */
	public Record getRecord()
	{
		return Extensible.sharedGetRecord(__records);
	}

	/**
	 * Gets the records specified in the bind request. If unspecified, this will
	 * return null.
	 * 
	 * @return The records specified in the bind request.
	 */
	public Record[] getRecords()
	{
		return Extensible.sharedGetRecords(__records);
	}

	/**
	 * Sets the record in the bind request. If null, no records will be sent.
	 * 
	 * @param value The record in the bind request.
	 * @throws Exception 
	 */
	public void setRecord(Record value) throws Exception
	{
		// setRecord and setRecords assign the same field, so each replaces whatever the other
		// stored earlier.
		__records = Extensible.sharedSetRecord(value);
	}

	/**
	 * Sets the records in the bind request. If null, no records will be sent.
	 * 
	 * @param value The records in the bind request.
	 * @throws Exception 
	 */
	public void setRecords(Record[] value) throws Exception
	{
		__records = Extensible.sharedSetRecords(value);
	}

	/**
	 * Indicates whether the client will be rebound on a reconnection attempt.
	 * 
	 * @return A NullableBoolean which, if true, specifies that the client
	 *         should attempt to rebind any previously bound records upon a
	 *         reconnection. If null, this value is deterined by the server
	 *         implementation.
	 */
	public NullableBoolean getAutoRebind()
	{
		return _autoRebind;
	}

	/**
	 * Indicates whether the current set of bindings represent a rebind
	 * operation performed after reconnecting a disconnected client.
	 * 
	 * @return A boolean indicating whether this bind request is being performed
	 *         as a rebind operation.
	 */
	boolean getIsRebind()
	{
		return _isRebind;
	}

	/**
	 * The OnComplete delegate.
	 * 
	 * @return A delegate accepting BindCompleteArgs arguments.
	 */
	public SingleAction<BindCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	/**
	 * The OnFailure delegate.
	 * 
	 * @return A delegate accepting BindFailureArgs arguments.
	 */
	public SingleAction<BindFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	/**
	 * The OnSuccess delegate.
	 * 
	 * @return A delegate accepting BindSuccessArgs arguments.
	 */
	public SingleAction<BindSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	/**
	 * Indicates whether the client will be rebound on a reconnection attempt.
	 * 
	 * @param value
	 *            A NullableBoolean which, if true, specifies that the client
	 *            should attempt to rebind any previously bound records upon a
	 *            reconnection. If null, this value is deterined by the server
	 *            implementation.
	 */
	public void setAutoRebind(NullableBoolean value)
	{
		// The wrapper is stored without copying, so the caller's instance becomes this request's
		// value.
		_autoRebind = value;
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

	/**
	 * The OnComplete delegate.
	 * 
	 * @param value
	 *            A delegate accepting BindCompleteArgs arguments.
	 */
	public void setOnComplete(SingleAction<BindCompleteArgs> value)
	{
		_onComplete = value;
	}

	/**
	 * The OnFailure delegate.
	 * 
	 * @param value
	 *            A delegate accepting BindFailureArgs arguments.
	 */
	public void setOnFailure(SingleAction<BindFailureArgs> value)
	{
		_onFailure = value;
	}

	/**
	 * The OnSuccess callback.
	 * 
	 * @param value
	 *            A delegate accepting BindSuccessArgs arguments.
	 */
	public void setOnSuccess(SingleAction<BindSuccessArgs> value)
	{
		_onSuccess = value;
	}
}
