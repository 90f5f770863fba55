// Stand-in for fm.websync.UnbindArgs of the WebSync client library: input for Client.unbind, the
// records whose keys are released.
package fm.websync;

public class UnbindArgs extends BaseInputArgs
{
	private Record[] __records;

	public UnbindArgs(Record record) throws Exception
	{
		__records = Extensible.sharedSetRecord(record);
	}

	public UnbindArgs(Record[] records) throws Exception
	{
		__records = Extensible.sharedSetRecords(records);
	}

	public Record[] getRecords()
	{
		return Extensible.sharedGetRecords(__records);
	}
}
