/*
 * Date helpers built on Calendar. DateData holds year, month, day, weekday and time and converts
 * to and from Calendar. Holiday lookups search holiday_list, whose HOLIDAY entries are parsed from
 * yyyyMMdd strings. Static methods format and parse dates with SimpleDateFormat patterns.
 */
package com.renvimex.walkertouch;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

class DateUtl {
	public static final int  HOLIDAY_NONE			= 0;		//ホリデーに該当しない
	public static final int  HOLIDAY_HURIKAE		= 1;		//振替
	public static final int  HOLIDAY_KOKUMIN		= 2;		//国民の休日
	public static final int  HOLIDAY_JAPAN			= 3;		//その他の祝日のオフセット
		
	/**
	 * month runs from 1 to 12 and weekday uses Calendar's numbering, Sunday 1 to Saturday 7; the
	 * default constructor sets year to -1 and, through the chained assignment, every other field
	 * to 0.
	 */
	public static class DateData {
		public int	year;
		public int	month;
		public int	day;
		public int	weekday;
		public int	hour;
		public int	minute;
		public int	second;
		
		public DateData() {
			year		= -1;
			month		=
			day			=
			weekday		= 
			hour		=
			minute		=
			second		= 0;
		}
		
		public DateData(DateData  dd2) {
			year	= dd2.year;
			month	= dd2.month;
			day		= dd2.day;
			weekday	= dd2.weekday;
			hour	= dd2.hour;
			minute	= dd2.minute;
			second	= dd2.second;
		}
		
		//現在日時をセット
		public void setCurrent() {
			fromCalendar(GregorianCalendar.getInstance());
		}
		
		//Calendarから変換
		public void fromCalendar(Calendar cal) {
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DATE);
			weekday = cal.get(Calendar.DAY_OF_WEEK);

			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
			second = cal.get(Calendar.SECOND);
		}

		//Calendarに変換
		public Calendar toCalendar() {
			// Only the date is carried over; the time fields are dropped.
			return new GregorianCalendar(year, month-1, day);
		}
		
		//日付を進める
		public void advanceDay(int day) {
			// Calendar normalises overflow, so day 31 of a 31-day month advanced by 1 becomes day
			// 1 of the next month; the time fields come back as 0 because the calendar holds only
			// the date.
			Calendar cal = new GregorianCalendar(year, month-1, this.day);
			cal.add(Calendar.DAY_OF_MONTH, day);
			fromCalendar(cal);
		}
		
		//日付をセット
		public void setDate(int year, int month, int day) {
			// Going through Calendar fills in weekday and normalises out-of-range input, so day 0
			// becomes the last day of the previous month.
			fromCalendar(new GregorianCalendar(year, month-1, day));
		}
		
		//日付をセット
		public void setDate(DateData  dd2) {
			year	= dd2.year;
			month	= dd2.month;
			day		= dd2.day;
			weekday	= dd2.weekday;
			hour	= dd2.hour;
			minute	= dd2.minute;
			second	= dd2.second;
		}
		
		//日付が等しいか
		public boolean isEqualDate(DateData  dd2) {
			if(year != dd2.year) return false;
			if(month != dd2.month) return false;
			if(day != dd2.day) return false;
			return true;
		}

		//日時が等しいか
		public boolean isEqualTime(DateData  dd2) {
			if(!isEqualDate(dd2)) return false;
			if(hour != dd2.hour) return false;
			if(minute != dd2.minute) return false;
			if(second != dd2.second) return false;
			return true;
		}
	}
		
	public static class HOLIDAY {
		public int					year, month, day;
		public int					weekday;
		public String				name;
		private Calendar			cal = Calendar.getInstance();
		
		/**
		 * On a parse error it returns false and leaves the fields unchanged; name is never set
		 * here.
		 */
		public boolean set(String  date_str) {
			try {
				Date  date = holiday_format.parse(date_str);
				cal.setTime(date);
				
				year					= cal.get(Calendar.YEAR);
				month					= cal.get(Calendar.MONTH) + 1;
				day						= cal.get(Calendar.DATE);
				weekday					= cal.get(Calendar.DAY_OF_WEEK);
				return true;
			} catch(ParseException _e) {
				return false;
			}
		}
	}

	private static SimpleDateFormat						holiday_format	= new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
	private static String[]								holiday_name	= { "", "", "" };
	private static String[]								week_name		= { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", };
	static {
		// Replaces the English defaults with what C.getStr returns for each weekday resource, with
		// index 0 being Sunday.
		week_name[0] = C.getStr(R.string.weekday_sun); 
		week_name[1] = C.getStr(R.string.weekday_mon); 
		week_name[2] = C.getStr(R.string.weekday_tue); 
		week_name[3] = C.getStr(R.string.weekday_wed); 
		week_name[4] = C.getStr(R.string.weekday_thu); 
		week_name[5] = C.getStr(R.string.weekday_fri); 
		week_name[6] = C.getStr(R.string.weekday_sat); 
	}
	public static ArrayList<HOLIDAY>	holiday_list	= new ArrayList<>();
	
	/**
	 * Returns the day of month of the key_weekday-th Monday. The loop counts from the 1st until
	 * the weekday is Monday, wrapping Saturday 7 to Sunday 1. If the 1st is a Wednesday (4), it
	 * stops at day 6, so key_weekday 2 gives 13. The result is not checked against the length of
	 * the month.
	 */
	public static int getMonthMonday(int  year, int  month, int  key_weekday) {
		DateData	dd = new DateData();
		dd.setDate(year, month, 1);

		//最初の月曜日までの日数を算出
		int		day = 1;
		for(int  weekday = dd.weekday;;++day) {
			if(weekday == Calendar.MONDAY) break;
			weekday = weekday % 7 + 1;
		}
		
		//第Nマンデーを算出
		return day + (key_weekday-1)*7;
	}

	//日付を進める
	public static DateData getAdvanceDay(int year, int month, int day, int advance_day) {
		DateData dd = new DateData();
		dd.setDate(year, month, day);
		dd.advanceDay(advance_day);

		return dd;
	}

	/**
	 * Returns 0 when no entry has this year, month and day; otherwise it returns HOLIDAY_JAPAN
	 * plus the index of the first match, which getHolidayName maps back. weekday is not used.
	 */
	private static int holiday_check2_sub(int year, int month, int day, int weekday) {
		//指定日がホリデーかチェック
		int		pos = 0;
		for(HOLIDAY h : holiday_list) {
			if(h.year == year && h.month == month && h.day == day) return 3+pos;
			++pos;
		}
		return 0;
	}
	
	public static String getWeekdayName(int weekday) {
		// weekday must be 1 to 7 as Calendar numbers it; other values throw.
		return week_name[weekday-1];
	}
	
	public static String getHolidayName(int year, int month, int day, int weekday) {
		int		holiday = holiday_check2_sub(year, month, day, weekday);
		if(holiday < 3) return holiday_name[holiday];
		return holiday_list.get(holiday-3).name;
	}
	
	public static String getHolidayName(DateData  dd) {
		return getHolidayName(dd.year, dd.month, dd.day, dd.weekday);
	}
	
	private static int holidayCheck2(int  year, int  month, int  day, int  weekday) {
		return holiday_check2_sub(year, month, day, weekday);
	}
	
	private static int holidayCheck2(DateData  dd) {
		return holidayCheck2(dd.year, dd.month, dd.day, dd.weekday);
	}
	
	public static boolean holidayCheck(int  year, int  month, int  day, int  weekday) {
		return holidayCheck2(year, month, day, weekday) > 0;
	}
	
	public static boolean holidayCheck(DateData  dd) {
		return holidayCheck(dd.year, dd.month, dd.day, dd.weekday);
	}

	/**
	 * dateToStr, longToStr and strToCal use the default locale, while calToStr always formats with
	 * English names.
	 */
	public static String dateToStr(Date date, String format_str) {
		return new SimpleDateFormat(format_str).format(date);
	}
	public static String calToStr(Calendar cal, String format_str) {
		return new SimpleDateFormat(format_str, Locale.ENGLISH).format(cal.getTime());
	}
	/**
	 * long型で渡されたミリ秒をCalendar型に変換し、
	 * SimpleDateFormat形式でフォーマットします
	 *
	 * @param milliSec	ミリ秒
	 * @param format_str	SimpleDateFormat形式でのフォーマット
	 * @return					フォーマット済みの文字列
	 */
	public static String longToStr(long milliSec, String format_str) {
		SimpleDateFormat sdf = new SimpleDateFormat(format_str);
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTimeInMillis(milliSec);

		return sdf.format(cal.getTime());
	}
	public static Calendar strToCal(String str, String format_str) {
		SimpleDateFormat sdf = new SimpleDateFormat(format_str);
		Calendar cal = GregorianCalendar.getInstance();
		// On failure the current time is kept, so strToMillis then returns the current time rather
		// than signalling an error.
		try {
			cal.setTime(sdf.parse(str));
		}
		catch(ParseException  e) {
			// 解析に失敗した場合は現在日時のまま返す
		}

		return cal;
	}

	/**
	 * 文字列よりミリ秒を取得します
	 */
	public static long strToMillis(String str, String format_str) {
		return strToCal(str, format_str).getTimeInMillis();
	}

	/**
	 * 年、月、日が指定されたカレンダーと等しいか判定します。
	 * ※時分秒は考慮しません
	 *
	 * @param cal_1		カレンダー1
	 * @param cal_2		カレンダー2
	 * @return	true: 等しい/false: 異なる
	 */
	public static boolean isSameDay(Calendar cal_1, Calendar cal_2) {
		// Fields are read in each calendar's own time zone; the time of day is not compared.
		if(cal_1.get(Calendar.YEAR) == cal_2.get(Calendar.YEAR)) {
			if(cal_1.get(Calendar.MONTH) == cal_2.get(Calendar.MONTH)) {
				if(cal_1.get(Calendar.DAY_OF_MONTH) == cal_2.get(Calendar.DAY_OF_MONTH)) {
					return true;
				}
			}
		}

		return false;
	}
}
