// Stand-in for fm.ArrayExtensions of the WebSync client library: array helpers.
package fm;

public class ArrayExtensions
{
	/**
	 * The number of elements in the array.
	 */
	public static <T> int getLength(T[] array)
	{
		return array.length;
	}
}
