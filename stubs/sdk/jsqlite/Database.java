// Stand-in for jsqlite.Database (SpatiaLite Java binding) over org.xerial:sqlite-jdbc: only the
// members the app calls. spatialite_create() registers the two SpatiaLite functions the app's SQL
// uses: MakePoint(x, y) builds a point without SRID, and ST_Distance(p1, p2) gives the plane
// distance between two such points in their own units, as SpatiaLite does (for longitude/latitude
// that is degrees; the app's SQL scales it by 100000 to get metres). A NULL argument gives NULL.
package jsqlite;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.SQLException;

import org.sqlite.Function;
import org.sqlite.SQLiteConfig;

public class Database {
	private static final int SQLITE_NULL = 5;
	private Connection conn = null;

	public void open(String path, int mode) throws jsqlite.Exception {
		SQLiteConfig config = new SQLiteConfig();
		config.setReadOnly((mode & Constants.SQLITE_OPEN_READWRITE) == 0);
		try {
			conn = config.createConnection("jdbc:sqlite:" + path);
		} catch (SQLException e) {
			throw new jsqlite.Exception(e);
		}
	}

	public void spatialite_create() throws jsqlite.Exception {
		try {
			Function.create(conn, "MakePoint", new Function() {
				@Override
				protected void xFunc() throws SQLException {
					if (value_type(0) == SQLITE_NULL || value_type(1) == SQLITE_NULL) {
						result();
						return;
					}
					result(ByteBuffer.allocate(16).putDouble(value_double(0)).putDouble(value_double(1)).array());
				}
			});
			Function.create(conn, "ST_Distance", new Function() {
				@Override
				protected void xFunc() throws SQLException {
					if (value_type(0) == SQLITE_NULL || value_type(1) == SQLITE_NULL) {
						result();
						return;
					}
					ByteBuffer a = ByteBuffer.wrap(value_blob(0)), b = ByteBuffer.wrap(value_blob(1));
					result(Math.hypot(a.getDouble(0) - b.getDouble(0), a.getDouble(8) - b.getDouble(8)));
				}
			});
		} catch (SQLException e) {
			throw new jsqlite.Exception(e);
		}
	}

	public Stmt prepare(String sql) throws jsqlite.Exception {
		try {
			return new Stmt(conn.prepareStatement(sql));
		} catch (SQLException e) {
			throw new jsqlite.Exception(e);
		}
	}

	public void close() throws jsqlite.Exception {
		try {
			if (conn != null) conn.close();
		} catch (SQLException e) {
			throw new jsqlite.Exception(e);
		}
	}
}
