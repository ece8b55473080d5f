// Stand-in for jsqlite.Stmt (SpatiaLite Java binding) over a sqlite-jdbc PreparedStatement: only
// the members the app calls. The query runs at the first step(); column indexes are 0-based.
package jsqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Stmt {
	private final PreparedStatement ps;
	private ResultSet rs = null;

	Stmt(PreparedStatement ps) {
		this.ps = ps;
	}

	public boolean step() throws jsqlite.Exception {
		try {
			if (rs == null) rs = ps.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			throw new jsqlite.Exception(e);
		}
	}

	public int column_int(int col) throws jsqlite.Exception {
		try {
			return rs.getInt(col + 1);
		} catch (SQLException e) {
			throw new jsqlite.Exception(e);
		}
	}

	public double column_double(int col) throws jsqlite.Exception {
		try {
			return rs.getDouble(col + 1);
		} catch (SQLException e) {
			throw new jsqlite.Exception(e);
		}
	}

	public String column_string(int col) throws jsqlite.Exception {
		try {
			return rs.getString(col + 1);
		} catch (SQLException e) {
			throw new jsqlite.Exception(e);
		}
	}

	public void close() throws jsqlite.Exception {
		try {
			ps.close();
		} catch (SQLException e) {
			throw new jsqlite.Exception(e);
		}
	}
}
