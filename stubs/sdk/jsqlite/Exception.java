// Stand-in for jsqlite.Exception (SpatiaLite Java binding): a checked exception, as the app's catch
// blocks need. Wraps the sqlite-jdbc SQLException behind it.
package jsqlite;

public class Exception extends java.lang.Exception {
	public Exception(String message) {
		super(message);
	}

	public Exception(Throwable cause) {
		super(cause);
	}
}
