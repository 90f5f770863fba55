// Stand-in for fm.websync.Client of the WebSync client library. No WebSync server is reachable here,
// so the client works locally: connect always succeeds, bind keeps the records bound to this client
// (and fails while not connected), disconnect drops the connection and every binding. Callbacks run
// on the calling thread.
package fm.websync;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import fm.NullableDate;

public class Client
{
	private final String _requestUrl;
	private boolean _connected;
	private final Map<String, Record> _boundRecords = new LinkedHashMap<String, Record>();

	/**
	 * @param requestUrl The WebSync server's request URL.
	 */
	public Client(String requestUrl)
	{
		_requestUrl = requestUrl;
	}

	public Client connect(ConnectArgs args)
	{
		_connected = true;
		return this;
	}

	/**
	 * Binds the request's records to this client; calls onSuccess, or onFailure while not
	 * connected, and then onComplete.
	 */
	public Client bind(BindArgs args)
	{
		Record[] records = args.getRecords();
		if (_connected)
		{
			if (records != null)
				for (Record record : records)
					_boundRecords.put(record.getKey(), record);
			if (args.getOnSuccess() != null)
			{
				BindSuccessArgs e = new BindSuccessArgs();
				e.__records = records;
				e.setIsRebind(args.getIsRebind());
				stamp(e);
				args.getOnSuccess().invoke(e);
			}
		}
		else if (args.getOnFailure() != null)
		{
			BindFailureArgs e = new BindFailureArgs();
			e.__records = records;
			e.setIsRebind(args.getIsRebind());
			e.setException(new Exception("402::Client is not connected to " + _requestUrl + "."));
			stamp(e);
			args.getOnFailure().invoke(e);
		}
		if (args.getOnComplete() != null)
		{
			BindCompleteArgs e = new BindCompleteArgs();
			stamp(e);
			args.getOnComplete().invoke(e);
		}
		return this;
	}

	/**
	 * Ends the connection and drops every binding.
	 */
	public Client disconnect()
	{
		_connected = false;
		_boundRecords.clear();
		return this;
	}

	private void stamp(BaseOutputArgs e)
	{
		e.setClient(this);
		e.setTimestamp(new NullableDate(new Date()));
	}
}
