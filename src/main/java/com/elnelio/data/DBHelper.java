/*
 * Keeps one process-wide SQLite helper and hands out a shared connection that stays open while any
 * caller still holds it. Callers get the helper from getInstance, then pair each openDB with a
 * closeDB; a counter tracks how many opens are outstanding. The first time the database file has
 * no schema, onCreate creates every table and then calls initData, which loads cities from a
 * bundled text asset and inserts fixed rows for question types and an administrator account.
 * onOpen then turns on foreign-key enforcement for each writable connection, and onUpgrade leaves
 * existing data untouched.
 */
package com.elnelio.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnelio.lib.Functions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every public method is synchronized on this helper, so opening, closing and the create and open
 * callbacks never overlap on the shared instance.
 */
public class DBHelper extends SQLiteOpenHelper{
    /**
     * Set by the first getInstance call; the name, version and context of that first call fix the
     * database for the rest of the process.
     */
    private static DBHelper instance = null;
    /**
     * Counts openDB calls not yet matched by closeDB; the shared connection exists only while this
     * is above zero.
     */
    private AtomicInteger atomicInteger = new AtomicInteger();
    /**
     * The one connection returned to every caller between the first open and the last close.
     */
    private SQLiteDatabase db = null;
    /**
     * Kept so initData can reach the application assets when onCreate runs.
     */
    private Context context = null;

    /**
     * The factory argument is not passed on; the superclass always gets null, so cursors use the
     * default implementation.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, null, version);
        this.context = context;
    }

    /**
     * Creates the helper lazily on the first call and returns that same object on every later
     * call, even if the name or version differs. For example, getInstance("a.db", 2, c) followed
     * by getInstance("b.db", 3, c) returns the helper for "a.db" at version 2.
     */
    public static synchronized DBHelper getInstance(String dbName, int version, Context context){
        if(instance == null) instance = new DBHelper(context, dbName, null, version);
        return instance;
    }

    /**
     * Only the call that moves the counter from 0 to 1 opens the database; later calls reuse the
     * stored handle. If getting a writable database throws, it falls back to a readable one and
     * prints the first error. For example, open, open, close leaves the count at 1, so the handle
     * stays open for the remaining holder.
     */
    public synchronized SQLiteDatabase openDB(){
        if(atomicInteger.incrementAndGet()==1){
            try{db = getWritableDatabase();}catch (Exception e){
                db = getReadableDatabase();e.printStackTrace();
            }
        }
        return db;
    }

    /**
     * Each call must follow a matching openDB. Only the call that brings the counter back to 0
     * closes the shared handle, so open, open, close, close closes it once, on the fourth call.
     */
    public synchronized void closeDB(){
        if(atomicInteger.decrementAndGet()==0){
            db.close();
        }
    }

    /**
     * SQLiteOpenHelper calls this once, when the database has no version yet, and wraps it in a
     * transaction. The seed rows from initData are therefore committed together with the schema.
     * Each statement uses IF NOT EXISTS, so a table that already exists is left as it is. SQLite
     * does not enforce the VARCHAR(n) lengths declared here. The bigx_ tables declare primid as a
     * plain INTEGER with no key or uniqueness, while the sys_ tables use an AUTOINCREMENT primary
     * key.
     */
    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        //城市信息
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_city(primid INTEGER, name VARCHAR(100), parentid INTEGER, longitude DOUBLE, latitude DOUBLE)");
        //用户
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_user_account(primid INTEGER, userid VARCHAR(100), mobile VARCHAR(30), passwd VARCHAR(100), registertime VARCHAR(50), registerip VARCHAR(50), lastlogintime VARCHAR(50), lastloginip VARCHAR(50), logintimes INTEGER, active INTEGER, status INTEGER, useragent VARCHAR(500), friendnums INTEGER, fansnums INTEGER, follownums INTEGER, refusenums INTEGER, refusednums INTEGER, updatetime VARCHAR(50), type INTEGER)");
        // initData inserts into this table by position, so its seed row must list values in
        // exactly this column order. The last column, parentid, receives the account primid 10000.
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_user_im(primid INTEGER, userid VARCHAR(100), passwd VARCHAR(100), servicename VARCHAR(50), createtime VARCHAR(50), usertype INTEGER, parentid INTEGER)");
        // The seed row in initData supplies all 41 of these columns by position. Adding, removing
        // or reordering a column here means changing that INSERT as well.
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_user_info(primid INTEGER, userprimid INTEGER, username VARCHAR(200), realname VARCHAR(100), gender INTEGER, avatar INTEGER, birthday VARCHAR(30), animalsign INTEGER, constellation INTEGER, live INTEGER, hometown INTEGER, height INTEGER, weight FLOAT, blood INTEGER, description VARCHAR(300), marry INTEGER, edu INTEGER, industry INTEGER, occupation INTEGER, position INTEGER, title INTEGER, portait VARCHAR(300), nationalist INTEGER, car INTEGER, house INTEGER, incoming FLOAT, id VARCHAR(50), idphoto INTEGER, finding INTEGER, sortkey CHAR(1), updatetime VARCHAR(50), onlinetime VARCHAR(50), onlinenums INTEGER, locationid INTEGER, latitude DOUBLE, longitude DOUBLE, locationdesc VARCHAR(300), lockfriend INTEGER, visitnums INTEGER, isopenverify INTEGER, isopenverifyupdatetime VARCHAR(50))");
        // The seed avatar row gives all ten columns by position, with userprimid set to the
        // administrator account 10000.
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_user_photo(primid INTEGER, userprimid INTEGER, createtime VARCHAR(50), filename VARCHAR(300), path VARCHAR(300), encodepath VARCHAR(300), thumbpath VARCHAR(300), ext VARCHAR(10), size INTEGER, storein INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_user_requirement(primid INTEGER, userprimid INTEGER, createtime VARCHAR(50), incoming INTEGER, car INTEGER, house INTEGER, minage INTEGER, maxage INTEGER, minheight INTEGER, maxheight INTEGER, edu INTEGER, marry INTEGER, description VARCHAR(300), updatetime VARCHAR(30), must INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_location(primid INTEGER, userprimid INTEGER, createtime VARCHAR(50), name VARHCAR(100), latitude DOUBLE, longitude DOUBLE, radius INTEGER, provincename VARCHAR(50), cityname VARCHAR(50), districtname VARCHAR(50), address VARCHAR(300), instant INTEGER, byinstanttime VARCHAR(50), type INTEGER, thumb INTEGER, status INTEGER, updatetime VARCHAR(50), toptime VARCHAR(50), begintime VARCHAR(50), endtime VARCHAR(50))");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_id_verify(primid INTEGER, userprimid INTEGER, createtime VARCHAR(50), realname VARCHAR(100), idno VARCHAR(50), photoprimid INTEGER, verify INTEGER, verifytime VARCHAR(50), description VARCHAR(300), status INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_credit(primid INTEGER, userprimid INTEGER, createtime VARCHAR(50), type INTEGER, content VARCHAR(1000), status INTEGER, updatetime VARCHAR(50))");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_location(primid INTEGER, userprimid INTEGER, createtime VARCHAR(50), name VARCHAR(300), latitude DOUBLE, longitude DOUBLE, radius INTEGER, provincename VARCHAR(50), cityname VARCHAR(50), districtname VARCHAR(50), address VARCHAR(500), instant INTEGER, byinstanttime VARCHAR(50), type INTEGER, thumb INTEGER, status INTEGER, updatetime VARCHAR(50), toptime VARCHAR(50), begintime VARCHAR(50), endtime VARCHAR(50))");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_friend(primid INTEGER, userprimid INTEGER, fans INTEGER, createtime VARCHAR(50), toptime VARCHAR(50), description VARCHAR(300), isfriend INTEGER, comefrom INTEGER, updatetime VARCHAR(50), status INTEGER, lockfriend INTEGER, lastactivetime VARCHAR(50), lastactiveuserprimid, activetype INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_friend_request(primid INTEGER, userprimid INTEGER, requested INTEGER, createtime VARCHAR(50), content VARCHAR(300), status INTEGER, permit INTEGER, type INTEGER, updatetime VARCHAR(50), comefrom INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_friend_lost(primid INTEGER, userprimid INTEGER, createtime VARCHAR(50), fans INTEGER, type INTEGER, description VARCHAR(500), updatetime VARCHAR(50), status INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_block_list(primid INTEGER, userprimid INTEGER, blockuserprimid INTEGER, createtime VARCHAR(50), updatetime VARCHAR(50), status INTEGER)");
        //问答
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_qa_lib_type(primid INTEGER, name VARCHAR(30), toptime VARCHAR(50), nums INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_qa_lib_question(primid INTEGER, userprimid INTEGER, type INTEGER, createtime VARCHAR(50), content VARCHAR(300), asknums INTEGER, replynums INTEGER, refusenums INTEGER, toptime VARCHAR(50), status INTEGER, updatetime VARCHAR(50))");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_qa(primid INTEGER, userprimid INTEGER, askuserprimid INTEGER, createtime VARCHAR(50), content TEXT, libprimid INTEGER, asknums INTEGER, isrefuse INTEGER, commentnums INTEGER, follownums INTEGER, likenums INTEGER, messagenums INTEGER, status INTEGER, updatetime VARCHAR(50))");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_qa_answer(primid INTEGER, userprimid INTEGER, createtime VARCHAR(50), qaprimid INTEGER, content TEXT, contenttype INTEGER, messagetype INTEGER, atuserprimid INTEGER, status INTEGER, updatetime VARCHAR(50), type INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_qa_ask_user(primid INTEGER, qaprimid INTEGER, userprimid INTEGER, createtime VARCHAR(50), status INTEGER, updatetime VARCHAR(50))");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_qa_comment(primid INTEGER, userprimid INTEGER, qaprimid INTEGER, createtime VARCHAR(50), content TEXT, status INTEGER, updatetime VARCHAR(50), at INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_qa_like_user(primid INTEGER, qaprimid INTEGER, userprimid INTEGER, createtime VARCHAR(50), status INTEGER, updatetime VARCHAR(50))");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_qa_user(primid INTEGER, userprimid INTEGER, createtime VARCHAR(50), qaprimid INTEGER, type INTEGER, updatetime VARCHAR(50), status INTEGER, isfollow INTEGER, isnotification INTEGER, newnums INTEGER, newmessagenums INTEGER, newcommentnums INTEGER, newfollownums INTEGER, newlikenums INTEGER, toptime VARCHAR(50))");
        //分享
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_share(primid INTEGER, userprimid INTEGER, createtime VARCHAR(50), content TEXT, contenttype INTEGER, messagetype INTEGER, type INTEGER, photonums INTEGER, locationid INTEGER, provincename VARCHAR(100), cityname VARCHAR(100), districtname VARCHAR(100), latitude DOUBLE, longitude DOUBLE, radius INTEGER, commentnums INTEGER, viewnums INTEGER, likenums INTEGER, updatetime VARCHAR(50), poslatitude DOUBLE, poslongitude DOUBLE, status INTEGER, adddesc VARCHAR(100))");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_share_comment(primid INTEGER, userprimid INTEGER, createtime VARCHAR(50), shareprimid INTEGER, content TEXT, contenttype INTEGER, messagetype INTEGER, atuserprimid INTEGER, latitude DOUBLE, longitude DOUBLE, updatetime VARCHAR(50), status INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_share_like(primid INTEGER, userprimid INTEGER, shareprimid INTEGER, createtime VARCHAR(50), latitude DOUBLE, longitude DOUBLE, updatetime VARCHAR(50), status INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_share_photo(primid INTEGER, userprimid INTEGER, shareprimid INTEGER, createtime VARCHAR(50), filename VARHCAR(500), path VARCHAR(500), encodepath VARCHAR(500), thumbpath VARCHAR(500), ext VARCHAR(10), size INTEGER, storein INTEGER, status INTEGER, updatetime VARCHCAR(50), orderby INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_share_feed(primid INTEGER, userprimid INTEGER, createtime VARCHAR(50), shareprimid INTEGER, type INTEGER, updatetime VARCHAR(50), status INTEGER, isnotification INTEGER, newnums INTEGER, newcommentnums INTEGER, newlikenums INTEGER, toptime VARCHAR(50), contenttime VARCHAR(50))");
        //访问
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_profile_visit(primid INTEGER, userprimid INTEGER, visituserprimid INTEGER, createtime VARCHAR(50), latestvisit VARCHAR(50), visitnums INTEGER, isnew INTEGER, updatetime VARCHAR(50), status INTEGER)");
        //活动
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_promotion(primid INTEGER, name VARCHAR(100), createtime VARCHAR(50), phase INTEGER, registerbegintime VARCHAR(50), registerendtime VARCHAR(50), maxfemale INTEGER, maxmale INTEGER, openbegintime VARCHAR(50), openendtime VARCHAR(50), registerfemalenums INTEGER, registermalenums INTEGER, femalenums INTEGER, malenums INTEGER, description VARCHAR(300), requirement VARCHAR(300), descriptiontip VARCHAR(100), tip VARCHAR(100), photo INTEGER, toptime VARCHAR(50), islocation INTEGER, latitude DOUBLE, longitude DOUBLE, radius INTEGER, updatetime VARCHAR(50), status INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_promotion_audio(primid INTEGER, userprimid INTEGER, createtime VARCHAR(50), filename VARCHAR(300), path VARCHAR(500), ext VARCHAR(10), size INTEGER, storein INTEGER, playtime INTEGER, status INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_promotion_photo(primid INTEGER, userprimid INTEGER, createtime VARCHAR(50), filename VARCHAR(300), path VARCHAR(500), encodepath VARCHAR(500), thumbpath VARCHAR(500), ext VARCHAR(10), size INTEGER, storein INTEGER, status INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_promotion_register(primid INTEGER, userprimid INTEGER, promotionprimid INTEGER, createtime VARCHAR(50), content VARCHAR(400), userdescription VARCHAR(100), verify INTEGER, verifycontent VARCHAR(500), updatetime VARCHAR(50), status INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_promotion_subscription(primid INTEGER, userprimid INTEGER, promotionprimid INTEGER, createtime VARCHAR(50), promotioncreatetime VARCHAR(50), isfollow INTEGER, isuser INTEGER, newnums INTEGER, newverifynums INTEGER, updatetime VARCHAR(50), status INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_promotion_user(primid INTEGER, promotionprimid INTEGER, userprimid INTEGER, createtime VARCHAR(50), verifydescription VARCHAR(300), verify INTEGER, verifycontent VARCHAR(300), verifytime VARCHAR(50), description VARCHAR(100), top INTEGER, visitnums INTEGER, yesnums INTEGER, nonums INTEGER, forwardnums INTEGER, updatetime VARCHAR(50), status INTEGER)");
        //浏览
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_verify_view(primid INTEGER, userprimid INTEGER, viewuserprimid INTEGER, createtime VARCHAR(50), viewnums INTEGER, status INTEGER, updatetime VARCHAR(50))");
        //版本
        db.execSQL("CREATE TABLE IF NOT EXISTS bigx_version(primid INTEGER, createtime VARCHAR(50), internalversion INTEGER, version VARCHAR(20), description VARCHAR(200), downloadurl VARCHAR(300), forceupdate INTEGER, filesize INTEGER, downloadsize INTEGER, downloadupdatetime VARCHAR(50), downloadsavepath VARCHAR(300), downloadfinish INTEGER)");

        //系统
        //IM聊天历史消息记录表
        db.execSQL("CREATE TABLE IF NOT EXISTS sys_im_message(primid INTEGER PRIMARY KEY AUTOINCREMENT, id VARCHAR(100), userprimid INTEGER, imuserid VARCHAR(100), messageimuserid VARCHAR(100), chatuserprimid INTEGER, chatimuserid VARCHAR(100), messagechatimuserid VARHCAR(100), createtime VARCHAR(50), contenttime VARCHAR(50), content VARCHAR(1000), messagetype INTEGER, contenttype INTEGER, status INTEGER, read INTEGER, type INTEGER, send INTEGER, sendnums INTEGER, lastsendtime LONG, receipt INTEGER, receipttime VARCHAR(50), invisible INTEGER, app INTEGER, dialog INTEGER)");
        //IM会话表
        db.execSQL("CREATE TABLE IF NOT EXISTS sys_im_dialog(primid INTEGER PRIMARY KEY AUTOINCREMENT, userprimid INTEGER, type INTEGER, parentid INTEGER, createtime VARCHAR(50), updatetime VARCHAR(50), toptime VARCHAR(50), nums INTEGER, newnums INTEGER, app INTEGER, isnotification INTEGER, background VARCHAR(300), invisible INTEGER)");
        //系统设置表
        db.execSQL("CREATE TABLE IF NOT EXISTS sys_setting(primid INTEGER PRIMARY KEY AUTOINCREMENT, userprimid INTEGER, key VARCHAR(50), val VARCHAR(100), createtime VARCHAR(30), updatetime VARCHAR(30), status INTEGER)");
        //系统通知类型
        db.execSQL("CREATE TABLE IF NOT EXISTS sys_notification(primid INTEGER PRIMARY KEY AUTOINCREMENT, userprimid INTEGER, name VARCHAR, nums INTEGER)");
        //系统同步数据信息表
        db.execSQL("CREATE TABLE IF NOT EXISTS sys_data_syncinfo(primid INTEGER PRIMARY KEY AUTOINCREMENT, userprimid INTEGER, name VARCHAR(300), val VARCHAR(300), updatetime VARCHAR(50), begintime VARCHAR(50), endtime VARCHAR(50))");
        //不感兴趣的用户
        db.execSQL("CREATE TABLE IF NOT EXISTS sys_unisfriend(primid INTEGER PRIMARY KEY AUTOINCREMENT, userprimid INTEGER, fans INTEGER, createtime VARCHAR(50), expiretime VARCHAR(50))");
        //初始化
        initData(db);
    }

    /**
     * Seeds a new database. The city asset is read line by line as UTF-8 and split on commas, and
     * each line with exactly five fields becomes one bigx_city row in column order (primid, name,
     * parentid, longitude, latitude). Any exception jumps to the catch, which ends seeding right
     * there. Rows already inserted stay, and everything after the failing step is skipped.
     */
    private void initData(SQLiteDatabase db){
        //城市文件
        try{
            // Uses the context stored when the singleton was created. If the asset is missing,
            // open throws, and no city, question-type or administrator rows are inserted.
            InputStream inputStream = context.getResources().getAssets().open("city.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String lineString = null;
            String[] strings = null;
            // readLine strips the line terminator, so the last field carries no newline before it
            // is trimmed.
            while((lineString=bufferedReader.readLine())!=null){
                // Lines that Functions.isStringEmpty reports as empty are skipped before
                // splitting.
                if(Functions.isStringEmpty(lineString)) continue;
                strings = lineString.split(",");
                // String.split drops trailing empty fields, so "5,x,1,," yields three parts and is
                // skipped. A name containing a comma yields six parts and is skipped too.
                if(strings.length==5){
                    // The id and parent id go through Integer.parseInt, so a non-numeric id throws
                    // and stops all further seeding. Coordinates that fail Functions.isDouble are
                    // stored as -1000.0. For example, "12, A, 3, 116.4, n/a" inserts (12, "A", 3,
                    // 116.4, -1000.0).
                    db.execSQL("INSERT INTO bigx_city VALUES(?,?,?,?,?)", new Object[]{
                            Integer.parseInt(strings[0].trim()),
                            strings[1].trim(),
                            Integer.parseInt(strings[2].trim()),
                            Functions.isDouble(strings[3].trim())?Double.parseDouble(strings[3].trim()):-1000.0,
                            Functions.isDouble(strings[4].trim())?Double.parseDouble(strings[4].trim()):-1000.0
                    });
                }
            }
            // These closes run only after every city line has been handled; an exception earlier
            // in the loop skips them.
            bufferedReader.close();
            inputStream.close();
            //问答库类型
            db.execSQL("INSERT INTO bigx_qa_lib_type VALUES (1, '条件', '0000-00-00 00:00:00', 0)");
            // Question-type rows use fixed ids 1 to 8 with a zero-filled time and a count of 0;
            // bigx_qa_lib_type has no key, so these ids are unique only because they are inserted
            // once.
            db.execSQL("INSERT INTO bigx_qa_lib_type VALUES (2, '要求', '0000-00-00 00:00:00', 0)");
            db.execSQL("INSERT INTO bigx_qa_lib_type VALUES (3, '过往', '0000-00-00 00:00:00', 0)");
            db.execSQL("INSERT INTO bigx_qa_lib_type VALUES (4, '现状', '0000-00-00 00:00:00', 0)");
            db.execSQL("INSERT INTO bigx_qa_lib_type VALUES (5, '婚前', '0000-00-00 00:00:00', 0)");
            db.execSQL("INSERT INTO bigx_qa_lib_type VALUES (6, '婚后', '0000-00-00 00:00:00', 0)");
            db.execSQL("INSERT INTO bigx_qa_lib_type VALUES (7, '文化', '0000-00-00 00:00:00', 0)");
            db.execSQL("INSERT INTO bigx_qa_lib_type VALUES (8, '观点', '0000-00-00 00:00:00', 0)");
            //管理员
            db.execSQL("INSERT INTO bigx_user_account VALUES(10000, '', '', '', '0000-00-00 00:00:00', '0.0.0.0', '0000-00-00 00:00:00', '0.0.0.0', 0, 0, 1, '', 0, 0, 0, 0, 0, '0000-00-00 00:00:00', 3)");
            // The usertype value 3 matches the type value 3 given to account 10000 just above, and
            // parentid ties this row to that account.
            db.execSQL("INSERT INTO bigx_user_im VALUES(1, 'bigxin_im_10000_3_216d9dd2fc', '', 'hdriver', '0000-00-00 00:00:00', 3, 10000)");
            // Uses the same -1000 latitude and longitude values that the city import stores for
            // unparsable coordinates. The avatar column holds 1, the same value as the primid of
            // the photo row inserted next.
            db.execSQL("INSERT INTO bigx_user_info VALUES(1, 10000, '\u7695\u4fe1','\u7695\u4fe1', 1, 1, '0000-00-00', 0, 0, 0, 0, 0, 0, 0, '', 0, 0, 0, 0, 0, 0, '', 0, 0, 0, 0, '', 0, 1, '', '0000-00-00 00:00:00', '0000-00-00 00:00:00', 3, 0, -1000, -1000, '', 0, 0, 1, '0000-00-00 00:00:00')");
            //管理头像
            db.execSQL("INSERT INTO bigx_user_photo VALUES(1, 10000, '0000-00-00 00:00:00', 'elnelio', 'http://file.sample.example/avatar/000/010/000/elnelio.png', 'http://file.sample.example/avatar/000/010/000/elnelio.png', 'http://file.sample.example/avatar/000/010/000/elnelio.png', 'png', 192230, 1)");
        }catch (Exception e){
            // The exception is only printed, so onCreate returns normally. The framework then
            // commits the schema together with whatever seed rows were inserted before the
            // failure.
            e.printStackTrace();
        }
    }

    /**
     * Runs each time a connection is opened, after any create or upgrade step. SQLite's
     * foreign_keys setting applies to one connection only, so it has to be issued again on every
     * open.
     */
    @Override
    public synchronized void onOpen(SQLiteDatabase db) {
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys = ON;");
        }
        super.onOpen(db);
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is lower than the requested one and then
     * records the new version. With an empty body, existing tables and rows stay as they are, and
     * onCreate is not rerun. Schema changes in onCreate therefore reach only newly created
     * databases.
     */
    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
