// Stand-in for fm.websync.BindCompleteArgs of the WebSync client library: passed to a bind request's
// onComplete callback after its success or failure callback.
package fm.websync;

public class BindCompleteArgs extends BaseOutputArgs
{
}
