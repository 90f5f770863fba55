/*
 * Builds bind requests from one record and from an array, checks their records and auto-rebind
 * flag, then binds through a client before and after connecting and checks the callback order.
 */
package fm.websync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import fm.NullableBoolean;

/**
 * A bind request built from one record and from several, carried through a client to its callbacks.
 */
public class BindArgsTest
{
	@Test
	public void bindRequestCarriesRecordsAutoRebindAndCallbacks() throws Exception
	{
		BindArgs single = new BindArgs("user", "/user/42");
		assertEquals("user", single.getRecord().getKey());
		assertEquals(1, single.getRecords().length);
		// A request built from a key and value leaves auto-rebind without a value.
		assertFalse(single.getAutoRebind().getHasValue());

		Record nick = new Record("nick", "anna");
		Record token = new Record("token", "t1", true);
		BindArgs several = new BindArgs(new Record[] { nick, token });
		several.setAutoRebind(new NullableBoolean(true));
		assertTrue(several.getAutoRebind().getValue());
		// With several records, getRecord gives the first one.
		assertEquals(nick, several.getRecord());

		final List<String> calls = new ArrayList<String>();
		several.setOnSuccess(e -> calls.add("success " + String.join(",", e.getKeys())));
		several.setOnFailure(e -> calls.add("failure " + e.getKey()));
		several.setOnComplete(e -> calls.add("complete"));

		Client client = new Client("http://localhost/websync.ashx");
		// The test expects this bind, made before connect, to fail naming only the first key and
		// then complete; after connect, success lists both keys.
		client.bind(several);
		client.connect(new ConnectArgs());
		client.bind(several);

		assertEquals("failure nick", calls.get(0));
		assertEquals("complete", calls.get(1));
		assertEquals("success nick,token", calls.get(2));
		assertEquals("complete", calls.get(3));

		// Clearing the single record makes getRecords null rather than an empty array.
		single.setRecord(null);
		assertNull(single.getRecords());
		assertArrayEquals(new String[] { "nick", "token" }, Extensible.sharedGetKeys(several.getRecords()));
	}
}
