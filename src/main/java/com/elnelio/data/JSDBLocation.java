/*
 * Finds Location rows near a point by running a spatialite query over bigx_location joined to
 * bigx_user_info through the jsqlite Database passed in. Optional profile filters are appended to
 * the WHERE text as literal values, and a zero or out-of-range filter adds nothing. The inner
 * query keeps one row per user; the outer query re-sorts by updatetime and cuts one page with
 * LIMIT. A jsqlite error is printed, and whatever rows were collected so far are returned.
 */
package com.elnelio.data;

import java.util.ArrayList;
import java.util.List;

import jsqlite.Database;
import jsqlite.Stmt;

public class JSDBLocation {
	private Database db = null;

	public JSDBLocation(Database theDatabase) {
		db = theDatabase;
	}

	public List<Location> getListByPlace(double latitude, double longitude,
			double maxLatitude, double minLatitude, double maxLongtitude,
			double minLongtitude, int radius, int gender, int minage,
			int maxage, int minheight, int maxheight, int edu, int marry,
			int begin, int offset) {
		
		List<Location> locationArr = new ArrayList<>();
		
		try {
			// A negative start or a page size of zero or less returns an empty list without
			// touching the database.
			if (begin < 0 || offset <= 0) {
	            return locationArr;
	        }

			String wherestr = "";
			// Only 1 or 2 adds a gender filter; any other value matches both.
			if(gender == 1 || gender == 2){
		        wherestr = wherestr + " AND bigx_user_info.gender=" + gender;
		    }
		    
		    String agestr = "";
		    if(maxage > 0){
		        // Keeps birthdays on or after the date maxage+1 years ago. For example, maxage 30
		        // compares against 31 years ago, so someone who is still 30 passes.
		        agestr = agestr + " AND CAST(strftime('%s', bigx_user_info.birthday) AS INTEGER)>=CAST(strftime('%s', date('now', '-" + (maxage + 1) + " YEAR')) AS INTEGER)";
		    }
		    if(minage > 0){
		        // Keeps birthdays strictly before the date minage years ago. For example, minage
		        // 18 passes only people whose eighteenth birthday was before today.
		        agestr = agestr + " AND CAST(strftime('%s', bigx_user_info.birthday) AS INTEGER)<CAST(strftime('%s', date('now', '-" + minage + " YEAR')) AS INTEGER)";
		    }
		    if(!agestr.equals("")){
		    	wherestr = wherestr + agestr;
		    }
		    
		    String heightstr = "";
		    // Both height bounds are inclusive and can be set separately.
		    if (minheight > 0)
		        heightstr = heightstr + " AND bigx_user_info.height>=" + minheight;
		    if (maxheight > 0)
		        heightstr = heightstr + " AND bigx_user_info.height<=" + maxheight;
		    if(!heightstr.equals("")){
		        wherestr = wherestr + heightstr;
		    }
		    
		    if(edu > 0){
		        // Keeps users whose edu value is at or above the given level.
		        wherestr = wherestr + " AND bigx_user_info.edu>=" + edu;
		    }
		    
		    // Only the value 1 filters; any other marry value adds no condition.
		    if(marry == 1){
		        wherestr = wherestr + " AND bigx_user_info.marry=1";
		    }
		    
		    // MakePoint takes longitude first, then latitude. The planar distance in coordinate
		    // units is multiplied by 100000, so points 0.01 apart score 1000. The bounding box,
		    // applied with inclusive limits, narrows the rows before the distance test.
		    String subsql = "SELECT bigx_location.*, ST_Distance(MakePoint(bigx_location.longitude, bigx_location.latitude), MakePoint(" + longitude + ", " + latitude +"))*100000 AS distance"
			+ " FROM bigx_location,bigx_user_info"
			+ " WHERE bigx_location.userprimid=bigx_user_info.userprimid"
			+ " AND bigx_location.latitude>=" + minLatitude
			+ " AND bigx_location.latitude<=" + maxLatitude
			+ " AND bigx_location.longitude>=" + minLongtitude
			+ " AND bigx_location.longitude<=" + maxLongtitude
			+ " AND distance<radius+" + radius 
			+ wherestr
			+ " GROUP BY bigx_location.userprimid"
			+ " ORDER BY bigx_location.updatetime ASC";
				
			// LIMIT takes begin as the number of rows to skip and offset as the page size. For
			// example, begin 20 and offset 10 returns the 21st to 30th rows.
			Stmt stmt = db.prepare("SELECT * FROM ("+subsql+") AS tbl ORDER BY tbl.updatetime LIMIT "+begin+","+offset);
			while(stmt.step()){
				Location location = new Location();
				// Columns are read by position and so depend on bigx_location's column order. The
				// computed distance column, which follows bigx_location.*, is not read.
				location.primid = stmt.column_int(0);
				location.userprimid = stmt.column_int(1);
				location.createtime = stmt.column_string(2);
	            location.name = stmt.column_string(3);
	            location.latitude = stmt.column_double(4);
	            location.longitude = stmt.column_double(5);
	            location.radius = stmt.column_int(6);
	            location.provincename = stmt.column_string(7);
            location.cityname = stmt.column_string(8);
            location.districtname = stmt.column_string(9);
            location.address = stmt.column_string(10);
            location.instant = stmt.column_int(11);
            location.byinstanttime = stmt.column_string(12);
            location.type = stmt.column_int(13);
            location.thumb = stmt.column_int(14);
            location.status = stmt.column_int(15);
			location.updatetime = stmt.column_string(16);
			location.toptime = stmt.column_string(17);
            location.begintime = stmt.column_string(18);
			location.endtime = stmt.column_string(19);

            locationArr.add(location);
			}
			stmt.close();
			
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
		
		return locationArr;
		
	}
	
	/**
	 * Closes the Database given to the constructor directly, outside JSDBHelper's count.
	 */
	public void closeDB() {
		try {
			db.close();
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
	}

}
