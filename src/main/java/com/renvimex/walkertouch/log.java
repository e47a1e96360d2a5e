/*
 * Logging helpers on top of android.util.Log under one fixed tag. i writes only when
 * MyApplication.isLoggable() allows, while ii and t always write. c logs a slice of the current
 * call stack, and watch (created by start) reports elapsed milliseconds between laps and since the
 * start through i.
 */
package com.renvimex.walkertouch;

import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

public class log {
  final static String TAG="zeekwat";

  public static void i(String msg){
    if(MyApplication.isLoggable()){
      ii(msg);
    }
  }
  public static void ii(String msg){
    Log.i(TAG,msg);
  }
  /**
   * Always logs through ii, ignoring isLoggable. Calendar.MONTH is zero-based, hence the +1, and
   * milliseconds are not zero-padded, so 7 ms prints as ".7".
   */
  public static void t(String s){
    Calendar cal=Calendar.getInstance();
    String ss=String.format(Locale.US,"%04d/%02d/%02d %02d:%02d:%02d.%d ",
      cal.get(Calendar.YEAR),
      cal.get(Calendar.MONTH)+1,
      cal.get(Calendar.DAY_OF_MONTH),
      cal.get(Calendar.HOUR_OF_DAY),
      cal.get(Calendar.MINUTE),
      cal.get(Calendar.SECOND),
      cal.get(Calendar.MILLISECOND)
      );
    ii(ss+s);
  }
  public static void c(){
    _c(null,5);
  }
  public static void c(String msg){
    _c(msg,5);
  }
  public static void c(String msg,int max){
    _c(msg,max);
  }
  /**
   * Frames come from a fresh Throwable, so index 0 is _c and index 1 is the public c overload. At
   * most max frames from index 2 onward are logged, joined by " ==> " and newlines, stopping early
   * at the end of the stack. Example: max 5 logs frames 2 through 6.
   */
  private static void _c(String msg,int max){
    StackTraceElement[]ste=(new Throwable()).getStackTrace();
    StringBuffer sb=new StringBuffer();
    if(msg!=null)sb.append(msg+"\n");
    // skip this method and its caller inside log
    for(int n=2;n<=2+max&&n!=ste.length;n++){
      if(n==2)sb.append(ste[n].toString());
      else sb.append(" ==> "+ste[n].toString());
      if(n+1==ste.length||n==2+max-1)break;
      sb.append("\n");
    }
    log.i(sb.toString());
  }
  static public void e(Exception e){
  }

  public static class watch{
    public long start_time;
    public long start_time_lap;

    public watch(){
      this(System.currentTimeMillis());
    }
    public watch(long time){
      start_time=time;
      start_time_lap=start_time;
    }

    /**
     * Reports the time since the previous lap, or since construction, then restarts the lap clock;
     * goal measures from start_time and resets nothing.
     */
    public void lap(String msg){
      long lap_time=System.currentTimeMillis();
      if(msg!=null){
        log.i(msg+" lap:"+(lap_time-start_time_lap)+"ms");
      }else{
        log.i("lap:"+(lap_time-start_time_lap)+"ms");
      }
      start_time_lap=lap_time;
    }
    public void goal(String msg){
      long lap_time=System.currentTimeMillis();
      if(msg!=null){
        log.i(msg+" goal:"+(lap_time-start_time)+"ms");
      }else{
        log.i("goal:"+(lap_time-start_time)+"ms");
      }
    }
  }

  static log.watch start(String msg){
    log.watch w=new log.watch();
    if(msg!=null)log.i("watch "+msg+" start:");
    return w;
  }



}
