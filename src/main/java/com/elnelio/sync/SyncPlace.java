/*
 * Runs each place operation (fetch list, top, delete, save) on a new background thread that sends
 * the request through a PlacePage built from the shared homeURL, encoding and context. The thread
 * parses the JSON reply and reads its integer "result". On result 1 it mirrors the returned data
 * into the local DBLocation and DBUserPhoto stores. It then passes the result code to the matching
 * callback field, if one is set. Callbacks are read when the thread finishes and are invoked on
 * that worker thread, so register them before starting an operation. A reply that is not JSON
 * yields -100.
 */
package com.elnelio.sync;

import android.content.Context;

import com.elnelio.base.PlacePage;
import com.elnelio.data.DBLocation;
import com.elnelio.data.DBUserPhoto;
import com.elnelio.data.Location;
import com.elnelio.data.UserPhoto;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SyncPlace {
    /**
     * Both timeouts default to 30 * 1000 and can be replaced through initHttpTimeOut.
     */
    private int httpConnectTimeOut = 30 * 1000;
    private int httpResponseTimeOut = 30 * 1000;
    private String homeURL = "";
    private String encoding = "UTF-8";
    private Context context = null;

    private GetListCallBack getListCallBack = null;
    private TopCallBack topCallBack = null;
    private DeleteCallBack deleteCallBack = null;
    private SetPlaceCallBack setPlaceCallBack = null;

    public SyncPlace(String homeURL, String encoding, Context context) {
        this.homeURL = homeURL;
        this.encoding = encoding;
        this.context = context;
        initHttpTimeOut(httpConnectTimeOut, httpResponseTimeOut);
    }

    public void initHttpTimeOut(int httpConnectTimeOut, int httpResponseTimeOut) {
        this.httpConnectTimeOut = httpConnectTimeOut;
        this.httpResponseTimeOut = httpResponseTimeOut;
    }

    public void setOnGetListCallBack(GetListCallBack getListCallBack) {
        this.getListCallBack = getListCallBack;
    }

    public interface GetListCallBack {
        void OnGetListCallBack(int result, List<Location> locationList);
    }

    /**
     * Forwards the filter and paging arguments unchanged to PlacePage.getList, syncs the returned
     * locations into the local table, and reports through getListCallBack.
     */
    public void getList(final int userPrimid, final String beginTime, final String endTime,
            final int begin, final int offset) {
        new Thread(new Runnable() {
            public void run() {
                // Starts as an empty list, so every callback path, including -100 and result 1
                // with no data, receives a non-null list.
                List<Location> locations = new ArrayList<Location>();

                PlacePage placePage = new PlacePage(homeURL, encoding, context);
                String response = placePage.getList(userPrimid, beginTime, endTime, begin, offset);
                if (Functions.isJson(response)) {
                    try {
                        JSONTokener JsonParser = new JSONTokener(response);
                        JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                        // getInt throws JSONException when "result" is missing or not numeric,
                        // which sends control to the catch and reports -100.
                        int result = JSONObj.getInt("result");

                        if (result == 1) {
                            Gson gson = new Gson();

                            String dataString = JSONObj.optString("data", "");
                            // Payloads of ten characters or fewer are treated as empty and leave
                            // the local table untouched; for example "[]" (length 2) skips the
                            // whole sync block.
                            if (dataString.length() > 10) {
                                List<Location> addLocations = new ArrayList<Location>();
                                locations = gson.fromJson(dataString, new TypeToken<List<Location>>() {
                                }.getType());

                                DBLocation dbLocation = new DBLocation(Setting.getDB(context));
                                // Reconciles each server row. Status 1 rows are updated or queued
                                // for insert, and any other status removes the local copy.
                                for (Location location : locations) {
                                    if (location.status == 1) {
                                        Location theLocation = dbLocation
                                                .getInfoArrByPrimid(location.primid);

                                        // The lookup's primid is tested instead of null, so a
                                        // primid above zero counts as an existing local row.
                                        if (theLocation.primid > 0) {
                                            // Rewrites an existing row only when the server's
                                            // updatetime string differs, so unchanged rows cost no
                                            // write.
                                            if (!location.updatetime.equals(theLocation.updatetime)) {
                                                dbLocation.updateInfo(location);
                                            }
                                        } else {
                                            addLocations.add(location);
                                        }
                                    } else {
                                        dbLocation.deleteByPrimid(location.primid);
                                    }
                                }
                                // New rows are inserted in one batch after the loop, so they are
                                // never looked up or updated within the same pass. The call
                                // happens even when the batch is empty.
                                dbLocation.newLocations(addLocations);
                            }

                            // Thumbnail rows are insert-only: a photo whose primid already exists
                            // locally is skipped, not refreshed.
                            String locationThumbString = JSONObj.optString("locationthumb", "");
                            if (locationThumbString.length() > 10) {
                                DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
                                List<UserPhoto> userPhotos = gson.fromJson(locationThumbString,
                                        new TypeToken<List<UserPhoto>>() {
                                        }.getType());
                                List<UserPhoto> userPhotoList = new ArrayList<UserPhoto>();
                                for (UserPhoto userPhoto : userPhotos) {
                                    if (!dbUserPhoto.isExistByPrimid(userPhoto.primid))
                                        userPhotoList.add(userPhoto);
                                }
                                dbUserPhoto.newUserPhotos(userPhotoList);
                            }
                        }

                        // The server's result is passed through as is, so callers see codes other
                        // than 1 and -100. Only result 1 triggers local writes.
                        if (getListCallBack != null) {
                            getListCallBack.OnGetListCallBack(result, locations);
                        }

                    } catch (JSONException e) {
                        // A body that fails to parse is reported with the same -100 as a response
                        // that was not JSON.
                        e.printStackTrace();
                        if (getListCallBack != null) {
                            getListCallBack.OnGetListCallBack(-100, locations);
                        }
                    }
                } else {
                    if (getListCallBack != null) {
                        getListCallBack.OnGetListCallBack(-100, locations);
                    }
                }

                // Only sets the interrupt flag on this worker thread just before run returns.
                Thread.currentThread().interrupt();
            }
        }).start();
    }

    public void setOnTopCallBack(TopCallBack topCallBack) {
        this.topCallBack = topCallBack;
    }

    public interface TopCallBack {
        void OnTopCallBack(int result);
    }

    /**
     * On success, replaces the local row for id with the location the server returns in "data".
     */
    public void top(final int id) {
        new Thread(new Runnable() {
            public void run() {
                PlacePage placePage = new PlacePage(homeURL, encoding, context);
                String response = placePage.top(id);

                if (Functions.isJson(response)) {
                    try {
                        JSONTokener JsonParser = new JSONTokener(response);
                        JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                        int result = JSONObj.getInt("result");

                        if (result == 1) {
                            String dataString = JSONObj.optString("data", "");
                            Location location = new Gson().fromJson(dataString, Location.class);

                            DBLocation dbLocation = new DBLocation(Setting.getDB(context));
                            // Deleting before inserting keeps a single local row for this primid
                            // instead of a duplicate.
                            dbLocation.deleteByPrimid(id);
                            dbLocation.newLocation(location);
                        }

                        if (topCallBack != null) {
                            topCallBack.OnTopCallBack(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (topCallBack != null) {
                            topCallBack.OnTopCallBack(-100);
                        }
                    }
                } else {
                    if (topCallBack != null) {
                        topCallBack.OnTopCallBack(-100);
                    }
                }

                Thread.currentThread().interrupt();
            }
        }).start();
    }

    public void setOnDeleteCallBack(DeleteCallBack deleteCallBack) {
        this.deleteCallBack = deleteCallBack;
    }

    public interface DeleteCallBack {
        void OnDeleteCallBack(int result);
    }

    /**
     * The local row is removed only after the server confirms with result 1. Any other reply keeps
     * local and remote data consistent by leaving the row in place.
     */
    public void delete(final int id) {
        new Thread(new Runnable() {
            public void run() {
                PlacePage placePage = new PlacePage(homeURL, encoding, context);
                String response = placePage.delete(id);

                if (Functions.isJson(response)) {
                    try {
                        JSONTokener JsonParser = new JSONTokener(response);
                        JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                        int result = JSONObj.getInt("result");

                        if (result == 1) {
                            DBLocation dbLocation = new DBLocation(Setting.getDB(context));
                            dbLocation.deleteByPrimid(id);
                        }

                        if (deleteCallBack != null) {
                            deleteCallBack.OnDeleteCallBack(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (deleteCallBack != null) {
                            deleteCallBack.OnDeleteCallBack(-100);
                        }
                    }
                } else {
                    if (deleteCallBack != null) {
                        deleteCallBack.OnDeleteCallBack(-100);
                    }
                }

                Thread.currentThread().interrupt();
            }
        }).start();
    }

    public void setOnSetPlaceCallBack(SetPlaceCallBack setPlaceCallBack) {
        this.setPlaceCallBack = setPlaceCallBack;
    }

    public interface SetPlaceCallBack {
        void onSetPlaceCallBack(int result, Location loc);
    }

    /**
     * Sends every field unchanged to PlacePage.setPlace. The callback receives the result plus the
     * stored location, or an empty Location when nothing was parsed.
     */
    public void setPlace(final int id, final String name, final String address,
            final double latitude, final double longitude, final int radius, final int instant,
            final String provinceName, final String cityName, final String districtName,
            final int manual, final int type, final String begintime,
            final String endtime) {
        new Thread(new Runnable() {
            public void run() {
                // A fresh Location is the fallback handed to the callback when the reply is not
                // JSON or carries no usable "data".
                Location location = new Location();
                PlacePage placePage = new PlacePage(homeURL, encoding, context);
                String response = placePage.setPlace(id, name, address, latitude, longitude, radius,
                        instant, provinceName, cityName, districtName, manual, type, begintime,
                        endtime);

                if (Functions.isJson(response)) {
                    try {
                        JSONTokener JsonParser = new JSONTokener(response);
                        JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
                        // Unlike the other operations, optInt yields 0 instead of throwing when
                        // "result" is missing, so such a reply reaches the callback as 0 rather
                        // than -100.
                        int result = JSONObj.optInt("result");

                        if (result == 1) {
                            Gson gson = new Gson();
                            String dataString = JSONObj.optString("data");
                            // The location is parsed and stored only when "data" holds JSON.
                            // Otherwise the result 1 callback still fires, but with the empty
                            // Location.
                            if (Functions.isJson(dataString)) {
                                location = gson.fromJson(dataString, Location.class);

                                DBLocation dbLocation = new DBLocation(Setting.getDB(context));
                                // Keys the replacement on the primid from the response rather than
                                // on the id argument, so the row stored locally matches the
                                // server's record.
                                dbLocation.deleteByPrimid(location.primid);
                                dbLocation.newLocation(location);

                            }

                            // Handled independently of "data": a valid thumb is stored even if the
                            // location payload was not JSON.
                            String thumbString = JSONObj.optString("thumb");
                            if (Functions.isJson(thumbString)) {
                                UserPhoto userPhoto = gson.fromJson(thumbString, UserPhoto.class);

                                DBUserPhoto dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
                                // As in getList, an existing photo with the same primid is left
                                // unchanged.
                                if (!dbUserPhoto.isExistByPrimid(userPhoto.primid)) {
                                    dbUserPhoto.newUserPhoto(userPhoto);
                                }
                            }
                        }

                        if (setPlaceCallBack != null) {
                            setPlaceCallBack.onSetPlaceCallBack(result, location);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The callback gets -100 together with the empty Location created at the start
                    // of run.
                    if (setPlaceCallBack != null) {
                        setPlaceCallBack.onSetPlaceCallBack(-100, location);
                    }
                }

                Thread.currentThread().interrupt();
            }
        }).start();
    }

}
