/*
 * Stores, updates, reads, searches and deletes rows of the bigx_user_info table through a
 * SQLiteDatabase handed in by the caller, turning each row into a UserInfo and back. Every method
 * is synchronized on the instance, and each database method first calls isDBOK, directly or
 * through getInfoByUserPrimid. When the handle is null, closed or read-only, writes do nothing and
 * reads return a fresh UserInfo, an empty list or an empty string. The insert methods bind values
 * by position, so they depend on the table's physical column order, while the read methods look
 * columns up by name. getUserName and getUserAvatar build on getInfoByUserPrimid, and
 * getUserAvatar also reads a photo row through a DBUserPhoto that shares the same handle.
 */
package com.elnelio.data;

import com.elnelio.R;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnelio.lib.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Data-access wrapper for user profile rows; it never opens or closes the database itself, so the
 * caller owns the handle's lifetime.
 */
public class DBUserInfo {

    /**
     * Shared handle used by every method; it is set once in the constructor and may be null, which
     * isDBOK treats as unusable.
     */
    private SQLiteDatabase db = null;

    /**
     * Keeps the reference as given, without checking it; a null, closed or read-only handle only
     * shows up later as isDBOK returning false.
     */
    public DBUserInfo(SQLiteDatabase theSQLLiteDatabase) {
        db = theSQLLiteDatabase;

    }

    /**
     * Gate for every query and write: a read-only handle counts as unusable too, so even pure
     * reads return empty results on such a database.
     */
    public synchronized boolean isDBOK() {
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            // Prints the reason to standard output, with db shown as "null" when missing; the null
            // checks inside the message keep the logging itself from throwing.
            System.out.println("DBUserAccount lock:" + db
                    + " isOpen:" + (db != null && db.isOpen())
                    + " isReadOnly:" + (db != null && db.isReadOnly()));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 增加一条用户资料
     *
     * @param theUserInfo 实体
     */
    public synchronized void newUserInfo(final UserInfo theUserInfo) {
        // Rows with primid 0 or below are silently skipped; the short-circuit means a null
        // argument is only dereferenced once isDBOK has passed.
        if (isDBOK() && theUserInfo.primid > 0) {
            // The single insert runs in a transaction so that, if execSQL throws, endTransaction
            // in the finally block rolls it back and the exception still reaches the caller.
            db.beginTransaction();
            try {
            // VALUES has no column list, so each placeholder maps to a table column purely by
            // position; the bound array below must keep exactly the table's column order and
            // count.
            String theSql = "INSERT INTO bigx_user_info VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // The 41 values follow the same field order that updateInfo and the read methods use
            // by name; reordering either the array or the table columns writes data into the wrong
            // columns.
            db.execSQL(theSql, new Object[]{
                    theUserInfo.primid,
                    theUserInfo.userprimid,
                    theUserInfo.username,
                    theUserInfo.realname,
                    theUserInfo.gender,
                    theUserInfo.avatar,
                    theUserInfo.birthday,
                    theUserInfo.animalsign,
                    theUserInfo.constellation,
                    theUserInfo.live,
                    theUserInfo.hometown,
                    theUserInfo.height,
                    theUserInfo.weight,
                    theUserInfo.blood,
                    theUserInfo.description,
                    theUserInfo.marry,
                    theUserInfo.edu,
                    theUserInfo.industry,
                    theUserInfo.occupation,
                    theUserInfo.position,
                    theUserInfo.title,
                    theUserInfo.portait,
                    theUserInfo.nationalist,
                    theUserInfo.car,
                    theUserInfo.house,
                    theUserInfo.incoming,
                    theUserInfo.id,
                    theUserInfo.idphoto,
                    theUserInfo.finding,
                    theUserInfo.sortkey,
                    theUserInfo.updatetime,
                    theUserInfo.onlinetime,
                    theUserInfo.onlinenums,
                    theUserInfo.locationid,
                    theUserInfo.latitude,
                    theUserInfo.longitude,
                    theUserInfo.locationdesc,
                    theUserInfo.lockfriend,
                    theUserInfo.visitnums,
                    theUserInfo.isopenverify,
                    theUserInfo.isopenverifyupdatetime,
            });
            // Marking success is what makes endTransaction commit; without it every insert would
            // be rolled back.
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 增加多条用户资料
     *
     * @param theUserInfos 多个用户信息的列表
     */
    public synchronized void newUserInfos(
            final List<UserInfo> theUserInfos) {
        // An empty list does nothing, and a null list throws once isDBOK has passed; unlike
        // newUserInfo, individual items are not filtered on primid.
        if (isDBOK() && !theUserInfos.isEmpty()) {
            // All inserts share one transaction, so if any row fails (for example on a constraint)
            // the exception propagates and none of the earlier rows in the list are kept.
            db.beginTransaction();
            try {
            for (UserInfo varInfo : theUserInfos) {
                // Same positional insert as newUserInfo, so the same column-order rule applies to
                // every item.
                String theSql = "INSERT INTO bigx_user_info VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                db.execSQL(theSql, new Object[]{
                        varInfo.primid,
                        varInfo.userprimid,
                        varInfo.username,
                        varInfo.realname,
                        varInfo.gender,
                        varInfo.avatar,
                        varInfo.birthday,
                        varInfo.animalsign,
                        varInfo.constellation,
                        varInfo.live,
                        varInfo.hometown,
                        varInfo.height,
                        varInfo.weight,
                        varInfo.blood,
                        varInfo.description,
                        varInfo.marry,
                        varInfo.edu,
                        varInfo.industry,
                        varInfo.occupation,
                        varInfo.position,
                        varInfo.title,
                        varInfo.portait,
                        varInfo.nationalist,
                        varInfo.car,
                        varInfo.house,
                        varInfo.incoming,
                        varInfo.id,
                        varInfo.idphoto,
                        varInfo.finding,
                        varInfo.sortkey,
                        varInfo.updatetime,
                        varInfo.onlinetime,
                        varInfo.onlinenums,
                        varInfo.locationid,
                        varInfo.latitude,
                        varInfo.longitude,
                        varInfo.locationdesc,
                        varInfo.lockfriend,
                        varInfo.visitnums,
                        varInfo.isopenverify,
                        varInfo.isopenverifyupdatetime,
                });
            }
            // Reached only when every insert in the loop succeeded; it commits the whole batch at
            // once.
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 更新用户信息
     *
     * @param theUserInfo 用户信息
     */
    public synchronized void updateInfo(UserInfo theUserInfo) {
        // Updates are keyed by userprimid, not primid; a userprimid of 0 or below does nothing.
        if (isDBOK() && theUserInfo.userprimid > 0) {
            // primid and userprimid are not put, so the key columns of the matched rows stay
            // unchanged.
            ContentValues varItem = new ContentValues();
            varItem.put("username", theUserInfo.username);
            varItem.put("realname", theUserInfo.realname);
            varItem.put("gender", theUserInfo.gender);
            varItem.put("avatar", theUserInfo.avatar);
            varItem.put("birthday", theUserInfo.birthday);
            varItem.put("animalsign", theUserInfo.animalsign);
            varItem.put("constellation", theUserInfo.constellation);
            varItem.put("live", theUserInfo.live);
            varItem.put("hometown", theUserInfo.hometown);
            varItem.put("height", theUserInfo.height);
            varItem.put("weight", theUserInfo.weight);
            varItem.put("blood", theUserInfo.blood);
            varItem.put("description", theUserInfo.description);
            varItem.put("marry", theUserInfo.marry);
            varItem.put("edu", theUserInfo.edu);
            varItem.put("industry", theUserInfo.industry);
            varItem.put("occupation", theUserInfo.occupation);
            varItem.put("position", theUserInfo.position);
            varItem.put("title", theUserInfo.title);
            varItem.put("portait", theUserInfo.portait);
            varItem.put("nationalist", theUserInfo.nationalist);
            varItem.put("car", theUserInfo.car);
            varItem.put("house", theUserInfo.house);
            varItem.put("incoming", theUserInfo.incoming);
            varItem.put("id", theUserInfo.id);
            varItem.put("idphoto", theUserInfo.idphoto);
            varItem.put("finding", theUserInfo.finding);
            varItem.put("sortkey", theUserInfo.sortkey);
            varItem.put("updatetime", theUserInfo.updatetime);
            varItem.put("onlinetime", theUserInfo.onlinetime);
            varItem.put("onlinenums", theUserInfo.onlinenums);
            varItem.put("locationid", theUserInfo.locationid);
            varItem.put("latitude", theUserInfo.latitude);
            varItem.put("longitude", theUserInfo.longitude);
            varItem.put("locationdesc", theUserInfo.locationdesc);
            varItem.put("lockfriend", theUserInfo.lockfriend);
            varItem.put("visitnums", theUserInfo.visitnums);
            varItem.put("isopenverify", theUserInfo.isopenverify);
            varItem.put("isopenverifyupdatetime", theUserInfo.isopenverifyupdatetime);

            // Every row with this userprimid is overwritten; if none match, nothing is inserted,
            // and the affected-row count returned by update is discarded.
            db.update("bigx_user_info", varItem, "userprimid=?", new String[]{
                    String.valueOf(theUserInfo.userprimid)
            });
        }
    }

    /**
     * 根据用户的primid查找用户的基本资料
     *
     * @param theUserPrimid 用户的primid
     * @return 返回用户的基本资料
     */
    public synchronized UserInfo getInfoByUserPrimid(final int theUserPrimid) {
        // A fresh UserInfo is returned whenever the database is unusable, the id is 0 or below, or
        // no row matches, so callers cannot tell "not found" apart from a real row except by
        // inspecting fields.
        UserInfo varInfo = new UserInfo();
        if (isDBOK() && theUserPrimid > 0) {
            // The id is bound as a string argument; SQLite's type affinity lets it match an
            // integer column.
            Cursor cur = db.rawQuery(
                    "SELECT * FROM bigx_user_info WHERE userprimid=?",
                    new String[]{
                            String.valueOf(theUserPrimid)
                    });
            // Only the first row is read if several share the same userprimid.
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                // Columns are fetched by name, so this mapping does not depend on the table's
                // column order, unlike the inserts.
                varInfo.primid = cur.getInt(cur.getColumnIndex("primid"));
                varInfo.userprimid = cur.getInt(cur.getColumnIndex("userprimid"));
                varInfo.username = cur.getString(cur.getColumnIndex("username"));
                varInfo.realname = cur.getString(cur.getColumnIndex("realname"));
                varInfo.gender = cur.getInt(cur.getColumnIndex("gender"));
                varInfo.avatar = cur.getInt(cur.getColumnIndex("avatar"));
                varInfo.birthday = cur.getString(cur.getColumnIndex("birthday"));
                varInfo.animalsign = cur.getInt(cur.getColumnIndex("animalsign"));
                varInfo.constellation = cur.getInt(cur.getColumnIndex("constellation"));
                varInfo.live = cur.getInt(cur.getColumnIndex("live"));
                varInfo.hometown = cur.getInt(cur.getColumnIndex("hometown"));
                varInfo.height = cur.getInt(cur.getColumnIndex("height"));
                // weight is read as a float and latitude/longitude as doubles; all other numeric
                // fields are read as ints.
                varInfo.weight = cur.getFloat(cur.getColumnIndex("weight"));
                varInfo.blood = cur.getInt(cur.getColumnIndex("blood"));
                varInfo.description = cur.getString(cur.getColumnIndex("description"));
                varInfo.marry = cur.getInt(cur.getColumnIndex("marry"));
                varInfo.edu = cur.getInt(cur.getColumnIndex("edu"));
                varInfo.industry = cur.getInt(cur.getColumnIndex("industry"));
                varInfo.occupation = cur.getInt(cur.getColumnIndex("occupation"));
                varInfo.position = cur.getInt(cur.getColumnIndex("position"));
                varInfo.title = cur.getInt(cur.getColumnIndex("title"));
                varInfo.portait = cur.getString(cur.getColumnIndex("portait"));
                varInfo.nationalist = cur.getInt(cur.getColumnIndex("nationalist"));
                varInfo.car = cur.getInt(cur.getColumnIndex("car"));
                varInfo.house = cur.getInt(cur.getColumnIndex("house"));
                varInfo.incoming = cur.getInt(cur.getColumnIndex("incoming"));
                varInfo.id = cur.getString(cur.getColumnIndex("id"));
                varInfo.idphoto = cur.getInt(cur.getColumnIndex("idphoto"));
                varInfo.finding = cur.getInt(cur.getColumnIndex("finding"));
                varInfo.sortkey = cur.getString(cur.getColumnIndex("sortkey"));
                varInfo.updatetime = cur.getString(cur.getColumnIndex("updatetime"));
                varInfo.onlinetime = cur.getString(cur.getColumnIndex("onlinetime"));
                varInfo.onlinenums = cur.getInt(cur.getColumnIndex("onlinenums"));
                varInfo.locationid = cur.getInt(cur.getColumnIndex("locationid"));
                varInfo.latitude = cur.getDouble(cur.getColumnIndex("latitude"));
                varInfo.longitude = cur.getDouble(cur.getColumnIndex("longitude"));
                varInfo.locationdesc = cur.getString(cur.getColumnIndex("locationdesc"));
                varInfo.lockfriend = cur.getInt(cur.getColumnIndex("lockfriend"));
                varInfo.visitnums = cur.getInt(cur.getColumnIndex("visitnums"));
                varInfo.isopenverify = cur.getInt(cur.getColumnIndex("isopenverify"));
                varInfo.isopenverifyupdatetime = cur.getString(cur.getColumnIndex("isopenverifyupdatetime"));
            }
            // The cursor is closed here whether or not a row was found.
            if (cur != null) {
                cur.close();
            }
        }

        return varInfo;
    }

    /**
     * 查找用户
     *
     * @param theKeyword 关键字
     * @param theBegin   起始记录
     * @param theOffset  记录数
     * @param theOrderBy 排序 1 按用户名排序 升序
     * @return 返回关键字检索到的用户列表
     */
    public synchronized List<UserInfo> search(
            final String theKeyword,
            final int theBegin,
            final int theOffset,
            final int theOrderBy
    ) {
        // An empty list is returned when the database is unusable, the keyword is empty, theBegin
        // is negative or theOffset is 0 or below.
        List<UserInfo> theUserInfos = new ArrayList<UserInfo>();
        if (isDBOK()
                && !Functions.isStringEmpty(theKeyword)
                && theBegin >= 0
                && theOffset > 0) {
            String theOrderBySql = "";
            // Only theOrderBy 1 sorts, by username ascending; any other value leaves the row order
            // to SQLite.
            if (theOrderBy == 1) {
                theOrderBySql = " ORDER BY bigx_user_info.username ASC";
            }
            // 关键字作为参数绑定，不直接拼入SQL
            List<String> theArgs = new ArrayList<String>();
            String theWhereSql = "";
            // A numeric keyword is also matched against the account primid and mobile columns, so
            // one placeholder value is added for each.
            if (Functions.isNumeric(theKeyword)) {
                theWhereSql = theWhereSql +
                        " OR bigx_user_account.primid=?" +
                        " OR bigx_user_account.mobile=?";
                theArgs.add(theKeyword);
                theArgs.add(theKeyword);
            }
            // userid is compared case-insensitively by lowering both sides, with the keyword
            // lowered under the Chinese locale.
            theWhereSql = theWhereSql +
                    " OR LOWER(bigx_user_account.userid)=?";
            theArgs.add(theKeyword.toLowerCase(Locale.CHINA));

            theWhereSql = theWhereSql +
                    " OR bigx_user_info.username LIKE ?";
            // The keyword is wrapped as a substring pattern; any % or _ it contains act as LIKE
            // wildcards because they are not escaped.
            theArgs.add("%" + theKeyword + "%");
            // The LIMIT values go last because their placeholders come last in the SQL. For
            // keyword "138", begin 0 and offset 20, the args are "138", "138", "138", "%138%",
            // "0", "20".
            theArgs.add(String.valueOf(theBegin));
            theArgs.add(String.valueOf(theOffset));
            // "1<>1" is always false, so each condition above can start with OR and the bracket
            // matches when any one of them does; the join also keeps only users whose account
            // status is 1.
            Cursor cur = db.rawQuery(
                    "SELECT bigx_user_info.* FROM bigx_user_info,bigx_user_account " +
                            "WHERE bigx_user_account.status=1 " +
                            "AND bigx_user_info.userprimid=bigx_user_account.primid " +
                            "AND (1<>1 " + theWhereSql + ")" + theOrderBySql + " " +
                            "LIMIT ?,?",
                    theArgs.toArray(new String[0]));
            // Each matching row becomes its own UserInfo, built with the same by-name column
            // mapping as getInfoByUserPrimid.
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    UserInfo varInfo = new UserInfo();
                    varInfo.primid = cur.getInt(cur.getColumnIndex("primid"));
                    varInfo.userprimid = cur.getInt(cur.getColumnIndex("userprimid"));
                    varInfo.username = cur.getString(cur.getColumnIndex("username"));
                    varInfo.realname = cur.getString(cur.getColumnIndex("realname"));
                    varInfo.gender = cur.getInt(cur.getColumnIndex("gender"));
                    varInfo.avatar = cur.getInt(cur.getColumnIndex("avatar"));
                    varInfo.birthday = cur.getString(cur.getColumnIndex("birthday"));
                    varInfo.animalsign = cur.getInt(cur.getColumnIndex("animalsign"));
                    varInfo.constellation = cur.getInt(cur.getColumnIndex("constellation"));
                    varInfo.live = cur.getInt(cur.getColumnIndex("live"));
                    varInfo.hometown = cur.getInt(cur.getColumnIndex("hometown"));
                    varInfo.height = cur.getInt(cur.getColumnIndex("height"));
                    varInfo.weight = cur.getFloat(cur.getColumnIndex("weight"));
                    varInfo.blood = cur.getInt(cur.getColumnIndex("blood"));
                    varInfo.description = cur.getString(cur.getColumnIndex("description"));
                    varInfo.marry = cur.getInt(cur.getColumnIndex("marry"));
                    varInfo.edu = cur.getInt(cur.getColumnIndex("edu"));
                    varInfo.industry = cur.getInt(cur.getColumnIndex("industry"));
                    varInfo.occupation = cur.getInt(cur.getColumnIndex("occupation"));
                    varInfo.position = cur.getInt(cur.getColumnIndex("position"));
                    varInfo.title = cur.getInt(cur.getColumnIndex("title"));
                    varInfo.portait = cur.getString(cur.getColumnIndex("portait"));
                    varInfo.nationalist = cur.getInt(cur.getColumnIndex("nationalist"));
                    varInfo.car = cur.getInt(cur.getColumnIndex("car"));
                    varInfo.house = cur.getInt(cur.getColumnIndex("house"));
                    varInfo.incoming = cur.getInt(cur.getColumnIndex("incoming"));
                    varInfo.id = cur.getString(cur.getColumnIndex("id"));
                    varInfo.idphoto = cur.getInt(cur.getColumnIndex("idphoto"));
                    varInfo.finding = cur.getInt(cur.getColumnIndex("finding"));
                    varInfo.sortkey = cur.getString(cur.getColumnIndex("sortkey"));
                    varInfo.updatetime = cur.getString(cur.getColumnIndex("updatetime"));
                    varInfo.onlinetime = cur.getString(cur.getColumnIndex("onlinetime"));
                    varInfo.onlinenums = cur.getInt(cur.getColumnIndex("onlinenums"));
                    varInfo.locationid = cur.getInt(cur.getColumnIndex("locationid"));
                    varInfo.latitude = cur.getDouble(cur.getColumnIndex("latitude"));
                    varInfo.longitude = cur.getDouble(cur.getColumnIndex("longitude"));
                    varInfo.locationdesc = cur.getString(cur.getColumnIndex("locationdesc"));
                    varInfo.lockfriend = cur.getInt(cur.getColumnIndex("lockfriend"));
                    varInfo.visitnums = cur.getInt(cur.getColumnIndex("visitnums"));
                    varInfo.isopenverify = cur.getInt(cur.getColumnIndex("isopenverify"));
                    varInfo.isopenverifyupdatetime = cur.getString(cur.getColumnIndex("isopenverifyupdatetime"));

                    // Results keep the cursor's order, which is sorted only when theOrderBy is 1.
                    theUserInfos.add(varInfo);
                }
            }
            if (cur != null) {
                cur.close();
            }
        }

        return theUserInfos;
    }

    /**
     * 获取用户名
     *
     * @param theUserPrimid 用户的primid
     * @return 返回用户名
     */
    public synchronized String getUserName(final int theUserPrimid) {
        // Starts as the empty string, which is returned when the database is unusable or the id is
        // 0 or below.
        String theUserName = "";
        if (isDBOK() && theUserPrimid > 0) {
            // The nested call takes the same monitor again, which Java allows because synchronized
            // locks are reentrant; if no row exists, the name comes from a fresh UserInfo.
            UserInfo userInfo = getInfoByUserPrimid(theUserPrimid);
            theUserName = userInfo.username;
        }

        return theUserName;
    }

    /**
     * 根据用户primid删除用户信息
     *
     * @param theUserPrimid 用户的primid
     */
    public synchronized void deleteByUserPrimid(final int theUserPrimid) {
        // Removes every row with this userprimid; ids of 0 or below are ignored.
        if (isDBOK() && theUserPrimid > 0) {
            String theSql = "DELETE FROM bigx_user_info WHERE userprimid=?";
            // Bound as an Object, so the id keeps its integer type; execSQL's exceptions are not
            // caught here.
            db.execSQL(theSql, new Object[]{
                    theUserPrimid
            });
        }
    }

    /**
     * 获取用户的头像
     *
     * @param theUserPrimid 用户的primid
     * @param theLevel      返回的级别 1 原图 2 编码图 其他 缩略图
     * @return 返回用户的头像文件路径
     */
    public synchronized String getUserAvatar(int theUserPrimid, int theLevel) {
        // An empty result triggers the gender-based default further down.
        String theAvatarPath = "";
        // isDBOK is checked only inside this call, which returns a fresh UserInfo when the
        // database is unusable.
        UserInfo userInfo = getInfoByUserPrimid(theUserPrimid);
        // The avatar field holds the primid of a photo row; 0 or below means there is no photo to
        // look up.
        if (userInfo.avatar > 0) {
            // The photo lookup reuses this object's handle, so it works on the same database and
            // connection.
            DBUserPhoto dbUserPhoto = new DBUserPhoto(db);
            UserPhoto userPhoto = dbUserPhoto.getInfoByPrimid(userInfo.avatar);
            // theLevel 1 picks the original path, 2 the encoded path, and any other value the
            // thumbnail path.
            if (theLevel == 1) {
                theAvatarPath = userPhoto.path;
            } else if (theLevel == 2) {
                theAvatarPath = userPhoto.encodepath;
            } else {
                theAvatarPath = userPhoto.thumbpath;
            }
        }

        // 没有头像时按性别使用默认头像资源
        if (Functions.isStringEmpty(theAvatarPath)) {
            // gender 1 gets the female default; any other value, including 0, gets the male
            // default.
            if (userInfo.gender == 1) {
                theAvatarPath = "drawable://" + R.drawable.avatar_female;
            } else {
                theAvatarPath = "drawable://" + R.drawable.avatar_male;
            }
        }
        // Never empty: either a photo path or one of the two default drawable strings.
        return theAvatarPath;
    }

    /**
     * 查找朋友
     *
     * @param theUserPrimid   用户的primid
     * @param theGender       性别
     * @param theMinAge       年龄开始
     * @param theMaxAge       年龄结束
     * @param theMinHeight    身高开始
     * @param theMaxHeight    身高结束
     * @param theEdu          学历
     * @param theMarry        婚否
     * @param theLive         居住地点
     * @param theBegin        起始记录
     * @param theOffset       记录数
     * @return 返回用户信息
     */
    public synchronized List<UserInfo> getListByInfo(int theUserPrimid,
                                                     int theGender,
                                                     int theMinAge,
                                                     int theMaxAge,
                                                     int theMinHeight,
                                                     int theMaxHeight,
                                                     int theEdu,
                                                     int theMarry,
                                                     int theLive,
                                                     int theBegin,
                                                     int theOffset) {
        // An empty list is returned when the database is unusable, theBegin is negative or
        // theOffset is 0 or below.
        List<UserInfo> theUserInfos = new ArrayList<UserInfo>();
        if (isDBOK()
                && theBegin >= 0
                && theOffset > 0) {
            String theGenderWhere = "";
            // Only genders 1 and 2 filter; any other value matches every gender.
            if (theGender == 1 || theGender == 2) {
                theGenderWhere = " AND gender=" + theGender;
            }

            String theBirthdayWhere = "";
            // Maximum age becomes a lower bound on birthday: theMaxAge 30 keeps birthdays on or
            // after the date 31 years ago, so people still aged 30 are included. Birthdays that
            // strftime cannot parse give NULL and drop out whenever an age bound is set.
            if (theMaxAge > 0) {
                theBirthdayWhere = theBirthdayWhere + " AND CAST(strftime('%s', birthday) AS INTEGER)>=" +
                        "CAST(strftime('%s', date('now', '-" + (theMaxAge + 1) + " YEAR')) AS INTEGER)";
            }
            // Minimum age becomes an upper bound: theMinAge 20 keeps birthdays strictly before the
            // date 20 years ago, so a birthday exactly on that date is excluded.
            if (theMinAge > 0) {
                theBirthdayWhere = theBirthdayWhere + " AND CAST(strftime('%s', birthday) AS INTEGER)<" +
                        "CAST(strftime('%s', date('now', '-" + (theMinAge) + " YEAR')) AS INTEGER)";
            }

            String theHeightWhere = "";
            // Both height bounds are inclusive and each is applied only when positive, so 0 means
            // no bound.
            if (theMinHeight > 0) {
                theHeightWhere = theHeightWhere + " AND height>=" + theMinHeight;
            }
            if (theMaxHeight > 0) {
                theHeightWhere = theHeightWhere + " AND height<=" + theMaxHeight;
            }

            String theEduWhere = "";
            // Education is a floor: rows with edu equal to or above theEdu match.
            if (theEdu > 0) {
                theEduWhere = theEduWhere + " AND edu>=" + theEdu;
            }

            String theMarryWhere = "";
            // Only theMarry 1 filters, to marry=1; any other value applies no marriage filter.
            if (theMarry == 1) {
                theMarryWhere = " AND marry=1";
            }

            String theLiveWhere = "";
            // Residence is an exact match, applied only when theLive is positive.
            if (theLive > 0) {
                theLiveWhere = " AND live=" + theLive;
            }

            // Only rows with finding=1 are listed, the caller's own userprimid is excluded, and
            // the newest updatetime comes first. The filter values are ints appended to the SQL,
            // while the user id and paging values are bound in placeholder order.
            Cursor cur = db.rawQuery(
                    "SELECT * FROM bigx_user_info " +
                            "WHERE finding=1 " +
                            "AND userprimid<>?" + theGenderWhere +
                            theBirthdayWhere +
                            theHeightWhere +
                            theEduWhere +
                            theMarryWhere +
                            theLiveWhere +
                            " ORDER BY updatetime DESC " +
                            "LIMIT ?,?",
                    new String[]{
                            String.valueOf(theUserPrimid),
                            String.valueOf(theBegin),
                            String.valueOf(theOffset),
                    });
            // Rows are turned into UserInfo objects with the same by-name mapping as the other
            // read methods.
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    UserInfo varInfo = new UserInfo();
                    varInfo.primid = cur.getInt(cur.getColumnIndex("primid"));
                    varInfo.userprimid = cur.getInt(cur.getColumnIndex("userprimid"));
                    varInfo.username = cur.getString(cur.getColumnIndex("username"));
                    varInfo.realname = cur.getString(cur.getColumnIndex("realname"));
                    varInfo.gender = cur.getInt(cur.getColumnIndex("gender"));
                    varInfo.avatar = cur.getInt(cur.getColumnIndex("avatar"));
                    varInfo.birthday = cur.getString(cur.getColumnIndex("birthday"));
                    varInfo.animalsign = cur.getInt(cur.getColumnIndex("animalsign"));
                    varInfo.constellation = cur.getInt(cur.getColumnIndex("constellation"));
                    varInfo.live = cur.getInt(cur.getColumnIndex("live"));
                    varInfo.hometown = cur.getInt(cur.getColumnIndex("hometown"));
                    varInfo.height = cur.getInt(cur.getColumnIndex("height"));
                    varInfo.weight = cur.getFloat(cur.getColumnIndex("weight"));
                    varInfo.blood = cur.getInt(cur.getColumnIndex("blood"));
                    varInfo.description = cur.getString(cur.getColumnIndex("description"));
                    varInfo.marry = cur.getInt(cur.getColumnIndex("marry"));
                    varInfo.edu = cur.getInt(cur.getColumnIndex("edu"));
                    varInfo.industry = cur.getInt(cur.getColumnIndex("industry"));
                    varInfo.occupation = cur.getInt(cur.getColumnIndex("occupation"));
                    varInfo.position = cur.getInt(cur.getColumnIndex("position"));
                    varInfo.title = cur.getInt(cur.getColumnIndex("title"));
                    varInfo.portait = cur.getString(cur.getColumnIndex("portait"));
                    varInfo.nationalist = cur.getInt(cur.getColumnIndex("nationalist"));
                    varInfo.car = cur.getInt(cur.getColumnIndex("car"));
                    varInfo.house = cur.getInt(cur.getColumnIndex("house"));
                    varInfo.incoming = cur.getInt(cur.getColumnIndex("incoming"));
                    varInfo.id = cur.getString(cur.getColumnIndex("id"));
                    varInfo.idphoto = cur.getInt(cur.getColumnIndex("idphoto"));
                    varInfo.finding = cur.getInt(cur.getColumnIndex("finding"));
                    varInfo.sortkey = cur.getString(cur.getColumnIndex("sortkey"));
                    varInfo.updatetime = cur.getString(cur.getColumnIndex("updatetime"));
                    varInfo.onlinetime = cur.getString(cur.getColumnIndex("onlinetime"));
                    varInfo.onlinenums = cur.getInt(cur.getColumnIndex("onlinenums"));
                    varInfo.locationid = cur.getInt(cur.getColumnIndex("locationid"));
                    varInfo.latitude = cur.getDouble(cur.getColumnIndex("latitude"));
                    varInfo.longitude = cur.getDouble(cur.getColumnIndex("longitude"));
                    varInfo.locationdesc = cur.getString(cur.getColumnIndex("locationdesc"));
                    varInfo.lockfriend = cur.getInt(cur.getColumnIndex("lockfriend"));
                    varInfo.visitnums = cur.getInt(cur.getColumnIndex("visitnums"));
                    varInfo.isopenverify = cur.getInt(cur.getColumnIndex("isopenverify"));
                    varInfo.isopenverifyupdatetime = cur.getString(cur.getColumnIndex("isopenverifyupdatetime"));

                    theUserInfos.add(varInfo);
                }
            }
            if (cur != null) {
                cur.close();
            }
        }

        // The list holds at most theOffset entries, starting theBegin rows into the ordered
        // result.
        return theUserInfos;
    }

}
