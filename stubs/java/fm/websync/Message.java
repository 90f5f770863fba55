// Stand-in for fm.websync.Message of the WebSync client library: one message of a transmit
// response (used as a type only).
package fm.websync;

public class Message
{
}
