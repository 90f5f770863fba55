// Stand-in for fm.websync.Serializer of the WebSync client library: (de)serializes BaseAdvice as
// Bayeux advice JSON ({"hosts":[...],"interval":n,"reconnect":"retry|handshake|none"}) with Gson.
package fm.websync;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fm.NullableInteger;

public class Serializer
{
	/**
	 * Parses advice JSON; "null" gives null. Fields left out keep their empty defaults.
	 */
	public static BaseAdvice deserializeBaseAdvice(String value) throws Exception
	{
		JsonElement json = JsonParser.parseString(value);
		if (json.isJsonNull())
			return null;
		JsonObject o = json.getAsJsonObject();
		BaseAdvice advice = new BaseAdvice();
		if (o.has("hosts") && !o.get("hosts").isJsonNull())
		{
			JsonArray a = o.getAsJsonArray("hosts");
			String[] hosts = new String[a.size()];
			for (int i = 0; i < hosts.length; i++)
				hosts[i] = a.get(i).getAsString();
			advice.setHosts(hosts);
		}
		if (o.has("interval") && !o.get("interval").isJsonNull())
			advice.setInterval(new NullableInteger(o.get("interval").getAsInt()));
		if (o.has("reconnect") && !o.get("reconnect").isJsonNull())
		{
			Reconnect reconnect = Reconnect.fromJsonName(o.get("reconnect").getAsString());
			if (reconnect == null)
				throw new Exception("Unknown reconnect advice: " + o.get("reconnect").getAsString());
			advice.setReconnect(new NullableReconnect(reconnect));
		}
		// Freshly read advice matches its JSON.
		advice.setIsDirty(false);
		return advice;
	}

	/**
	 * Writes only the fields that have a value; null gives "null".
	 */
	public static String serializeBaseAdvice(BaseAdvice value)
	{
		if (value == null)
			return "null";
		JsonObject o = new JsonObject();
		if (value.getHosts() != null)
		{
			JsonArray a = new JsonArray();
			for (String host : value.getHosts())
				a.add(host);
			o.add("hosts", a);
		}
		if (value.getInterval() != null && value.getInterval().getHasValue())
			o.addProperty("interval", value.getInterval().getValue());
		if (value.getReconnect() != null && value.getReconnect().getHasValue())
			o.addProperty("reconnect", value.getReconnect().getValue().getJsonName());
		return o.toString();
	}
}
