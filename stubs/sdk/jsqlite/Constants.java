// Stand-in for the jsqlite (SpatiaLite Java binding) class of this name: only the member the app
// calls. Backed by org.xerial:sqlite-jdbc, see Database.
package jsqlite;

public class Constants {
	public static final int SQLITE_OPEN_READONLY = 1;
	public static final int SQLITE_OPEN_READWRITE = 2;
}
