// Stand-in for fm.SingleAction of the WebSync client library: a callback taking one argument.
package fm;

public interface SingleAction<T>
{
	void invoke(T p);
}
