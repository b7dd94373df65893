/*
 * Keeps each user's play time for the current day and payment amount for the current month in
 * SharedPreferences, and checks dates against a holiday list read from the app's assets. The
 * single instance stores the start of the current day and month in the Common file. Each save
 * compares that stamp with the clock; when the day or month has changed, it wipes the Day or Month
 * file and restamps before writing, so the totals restart at each boundary. An empty user id is
 * stored under Visitor.
 */
package com.lanreLio.PayAgents;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.libVigame.MmChnlManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OppoUtils {
  /**
   * Day holds per-user daily play time, Month holds per-user monthly amounts, and Common holds the
   * day and month stamps.
   */
  private static final String SP_NAME_DAY = "Day";
  
  private static final String SP_NAME_MONTH = "Month";
  
  private static final String SP_NAME_COMMON = "Common";
  
  private Context mContext;
  
  /**
   * Created on the first getInstance call, and that first context is kept; contexts passed in
   * later calls are ignored.
   */
  private static OppoUtils instance;
  
  /**
   * Returns true for any auth value other than "0", a null value included.
   */
  public static boolean isAgeLimited() {
    String auth = MmChnlManager.nativeGetValue("auth");
    return !"0".equals(auth);
  }
  
  private OppoUtils(Context context) {
    this.mContext = context;
    // A first run has no stamp (0), so the current time is stored. Without it, the first save
    // would see a different day or month and reset at once.
    if (getDate() == 0L)
      setDate(System.currentTimeMillis()); 
    if (getMonth() == 0L)
      setMonth(System.currentTimeMillis()); 
  }
  
  public static OppoUtils getInstance(Context context) {
    if (instance == null)
      instance = new OppoUtils(context); 
    return instance;
  }
  
  public long getDate() {
    SharedPreferences sharedPreferences = this.mContext.getSharedPreferences(SP_NAME_COMMON, Context.MODE_PRIVATE);
    return sharedPreferences.getLong("date", 0L);
  }
  
  public void setDate(long timeLong) {
    Log.d("OppoUtils", "setDate, timeLong = " + timeLong);
    SharedPreferences.Editor editor = this.mContext.getSharedPreferences(SP_NAME_COMMON, Context.MODE_PRIVATE).edit();
    editor.putLong("date", timeLong);
    // commit writes synchronously, so the stamp is on disk before the caller goes on.
    editor.commit();
  }
  
  /**
   * For example, with 300 stored for today, saving 120 stores 420; if the stamp is from an earlier
   * day, the Day file is cleared and 120 is stored.
   */
  public void saveTotalGameTimeToday(String userId, long duration) {
    if (userId.equals(""))
      userId = "Visitor"; 
    long total = duration;
    // On a new day the total restarts at the passed duration.
    if (isToday()) {
      total = getTotalGameTimeToday(userId) + duration;
      Log.d("OppoUtils", "isToday = true, duration = " + total);
    } else {
      // a new day started: clear the daily records and start again from this duration
      removeSPByName(SP_NAME_DAY);
      setDate(System.currentTimeMillis());
      Log.d("OppoUtils", "isToday = false, duration = " + total);
    } 
    SharedPreferences.Editor editor = this.mContext.getSharedPreferences(SP_NAME_DAY, Context.MODE_PRIVATE).edit();
    editor.putLong(userId + "GameTimeToday", total);
    editor.commit();
  }
  
  /**
   * Returns 0 when nothing is stored for the user, which includes the state after a daily reset.
   */
  public long getTotalGameTimeToday(String userId) {
    if (userId.equals(""))
      userId = "Visitor"; 
    SharedPreferences sharedPreferences = this.mContext.getSharedPreferences(SP_NAME_DAY, Context.MODE_PRIVATE);
    return sharedPreferences.getLong(userId + "GameTimeToday", 0L);
  }
  
  /**
   * Compares the stamp and now as yyyy-MM-dd strings in the default time zone, so the day changes
   * at local midnight.
   */
  private boolean isToday() {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String today = simpleDateFormat.format(new Date(System.currentTimeMillis()));
    String savedDay = simpleDateFormat.format(new Date(getDate()));
    return savedDay.compareTo(today) == 0;
  }
  
  /**
   * For example, with 600 stored this month, saving 300 stores 900.
   */
  public void saveThisMonthAmount(String userId, int amount) {
    if (userId.equals(""))
      userId = "Visitor"; 
    // Like the daily total, a new month keeps the passed amount as the new total.
    if (isThisMonth()) {
      amount += getThisMonthAmount(userId);
      Log.d("OppoUtils", "isToday = true, amount = " + amount);
    } else {
      // This clears the same Month file that getThisMonthAmount reads, so every user's monthly
      // amount restarts.
      removeSPByName("Month");
      setMonth(System.currentTimeMillis());
      Log.d("OppoUtils", "isToday = false, amount = " + amount);
    } 
    SharedPreferences.Editor editor = this.mContext.getSharedPreferences("Month", 0).edit();
    editor.putInt(userId + "ThisMonthAmount", amount);
    editor.commit();
  }
  
  public int getThisMonthAmount(String userId) {
    if (userId.equals(""))
      userId = "Visitor"; 
    SharedPreferences sharedPreferences = this.mContext.getSharedPreferences("Month", 0);
    return sharedPreferences.getInt(userId + "ThisMonthAmount", 0);
  }
  
  private boolean isThisMonth() {
    // Only year and month are compared, so every day of the same calendar month counts as this
    // month.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
    String str1 = simpleDateFormat.format(new Date(System.currentTimeMillis()));
    String str2 = simpleDateFormat.format(new Date(getMonth()));
    int i = Integer.valueOf(str2.compareTo(str1)).intValue();
    return (i == 0);
  }
  
  public long getMonth() {
    SharedPreferences sharedPreferences = this.mContext.getSharedPreferences("Common", 0);
    return sharedPreferences.getLong("month", 0L);
  }
  
  public void setMonth(long timeLong) {
    SharedPreferences.Editor editor = this.mContext.getSharedPreferences("Common", 0).edit();
    editor.putLong("month", timeLong);
    editor.commit();
  }
  
  /**
   * Calendar's MONTH is zero-based, hence +1.
   */
  public static boolean isHoliday(Date date, Context context) {
    // The key is built without zero padding: month 10, day 1 gives 10-1, which matches only an
    // entry written exactly as 10-1.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    try {
      // The asset is read and parsed on every call. A missing or malformed file gives an empty
      // list, so the result is false.
      List<HolidayEntity> list = parseJSON2List(getJson(context, "holiday.json"));
      if (list == null)
        return false; 
      for (HolidayEntity holidayEntity : list) {
        // Only entries whose year string equals the date's year are searched.
        if (holidayEntity.getYear().equals(String.valueOf(year))) {
          String dates = holidayEntity.getDates();
          System.out.println(dates);
          // dates are stored as "month-day" entries separated by commas
          String[] monthDays = dates.split(",");
          for (int index = 0; index < monthDays.length; index++) {
            System.out.println(monthDays[index]);
            if (monthDays[index].equals(String.valueOf(month) + "-" + String.valueOf(day)))
              return true; 
          } 
        } 
      } 
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
    return false;
  }
  
  /**
   * Joins the asset's lines with no separator and trims the result. On a read error any partial
   * text is dropped and an empty string is returned.
   */
  public static String getJson(Context context, String fileName) {
    StringBuilder stringBuilder = new StringBuilder();
    AssetManager assetManager = context.getAssets();
    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
      String line;
      while ((line = bufferedReader.readLine()) != null)
        stringBuilder.append(line); 
    } catch (IOException iOException) {
      iOException.printStackTrace();
      stringBuilder.delete(0, stringBuilder.length());
    } 
    return stringBuilder.toString().trim();
  }
  
  /**
   * An entry lacking year or dates stops parsing at that point, and the entries read before it are
   * kept.
   */
  private static List<HolidayEntity> parseJSON2List(String json) {
    HolidayEntity holidayEntity = null;
    ArrayList<HolidayEntity> arrayList = new ArrayList<>();
    try {
      JSONArray jSONArray = new JSONArray(json);
      for (int index = 0; index < jSONArray.length(); index++) {
        JSONObject jSONObject = jSONArray.getJSONObject(index);
        holidayEntity = new HolidayEntity();
        holidayEntity.setYear(jSONObject.getString("year"));
        holidayEntity.setDates(jSONObject.getString("dates"));
        arrayList.add(holidayEntity);
      } 
    } catch (JSONException jSONException) {
      jSONException.printStackTrace();
    } 
    return arrayList;
  }
  
  /**
   * Clears the values through an editor first, then deletes the backing file from the app's
   * shared_prefs directory if it exists.
   */
  private void removeSPByName(String name) {
    SharedPreferences sharedPreferences = this.mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    sharedPreferences.edit().clear().commit();
    File file = new File("/data/data/" + this.mContext.getPackageName() + "/shared_prefs", name);
    if (file.exists())
      file.delete(); 
  }
}
