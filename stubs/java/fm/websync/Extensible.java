// Stand-in for fm.websync.Extensible of the WebSync client library: base of the argument classes,
// with the record helpers they share.
package fm.websync;

import fm.Dynamic;

public abstract class Extensible extends Dynamic
{
	protected Extensible()
	{
	}

	/**
	 * The key of the first record, or null without records.
	 */
	public static String sharedGetKey(Record[] records)
	{
		Record record = sharedGetRecord(records);
		return record == null ? null : record.getKey();
	}

	/**
	 * The keys of all records, or null without records.
	 */
	public static String[] sharedGetKeys(Record[] records)
	{
		if (records == null)
			return null;
		String[] keys = new String[records.length];
		for (int i = 0; i < records.length; i++)
			keys[i] = records[i].getKey();
		return keys;
	}

	/**
	 * The first record, or null without records.
	 */
	public static Record sharedGetRecord(Record[] records)
	{
		if (records == null || records.length == 0)
			return null;
		return records[0];
	}

	public static Record[] sharedGetRecords(Record[] records)
	{
		return records;
	}

	/**
	 * A one-record array, or null for a null record.
	 */
	public static Record[] sharedSetRecord(Record record) throws Exception
	{
		if (record == null)
			return null;
		return sharedSetRecords(new Record[] { record });
	}

	public static Record[] sharedSetRecords(Record[] records) throws Exception
	{
		return records;
	}
}
