/*
 * Fetches files over HttpConnection and decides, from the server's Last-Modified header, whether a
 * local copy needs downloading again. It also rebuilds URLs without chosen query parameters. A URL
 * starting with C.getAssetPrefix() is served by C.loadAsset instead of the network.
 */
package com.renvimex.walkertouch;

import android.net.Uri;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class NET {

	public static class LoadHttpListener
	{
		public boolean progress(long total, long current)
		{
			return true;
		}
	}

	public static boolean loadHttp(String url, String file)
	{
		return loadHttp(url, file, null);
	}

	public static boolean loadHttp(String url, String file, HttpConnection.DownloadListener listener)
	{
        log.i("loadHttp");
		// indexOf(...) == 0 tests that the URL begins with the prefix; the rest of the string
		// after the prefix names the asset.
		if ( url.indexOf(C.getAssetPrefix()) == 0 ) {
			String asset = url.substring(C.getAssetPrefix().length());
			return C.loadAsset(asset, file);
		}

		HttpConnection http = new HttpConnection();
		http.setUrl(url);
		http.setFilename(file);
		http.setListener(listener);
		http.downloadFile();

		// The download counts as successful only when HttpConnection reports status 0.
		return (http.getStatus() == 0);
	}

	/**
	 * Returns true when a download is needed and, as a side effect, copies the server date into
	 * last_modified when both are non-null. If the local file time and last_modified are both
	 * null, it returns true at once without sending any request. Otherwise the result is true
	 * unless both dates are known and the server date is not newer, e.g. a server date of 10:00
	 * against a file stamped 11:00 gives false.
	 */
	public static boolean HttpUpdateCheckSync(String url, String fname, Calendar last_modified)
	{
		Calendar file_date = C.getFileTime(fname);
		if(file_date == null && last_modified == null)
			return true;

		String gmt_date = HttpUpdateCheckSync(url);
		Calendar url_date = C.serverDateToCalendar(gmt_date);

		if( url_date != null && last_modified != null )
			last_modified.setTime(url_date.getTime());

		// ダウンロード確認
		boolean send_request = true;

		if(url_date != null && file_date != null)
		{
		    log.i("url_date="+C.calendarToServerDate(url_date));
		    log.i("file_date="+C.calendarToServerDate(file_date));
			if( url_date.compareTo(file_date) <= 0 )
				send_request = false;
		}
		return send_request;
	}

	// 更新日付確認
	public static String HttpUpdateCheckSync(String url)
	{
		url = MyApplication.addExtraParam(url, null);
		log.i("HttpUpdateCheckSync "+url);

		HttpConnection http = new HttpConnection();
		http.setUrl(url);
		http.downloadHeader();
		return http.getLastModified();
	}

	public static String removeQueryParameters(String url, List<String> except_names)
	{
		return removeQueryParameters(Uri.parse(url), except_names).toString();
	}

	/**
	 * Names found in except_names are dropped, and every value of the other names is re-appended
	 * in order, so "a=1&b=2&a=3" with ["b"] becomes "a=1&a=3". except_names must not be null.
	 */
	public static Uri removeQueryParameters(Uri uri, List<String> except_names)
	{
	    Set<String> queryNames = uri.getQueryParameterNames();
	    if (queryNames != null)
		{
	        Uri.Builder builder = uri.buildUpon();
	        builder.clearQuery();
	        for (String queryName : queryNames)
	        {
	            if(except_names.contains(queryName))
	            	continue;

	            List<String> values = uri.getQueryParameters(queryName);
	            if (values != null)
	            {
	                for (String value : values) {
	                    builder.appendQueryParameter(queryName, value);
	                }
	            }
	        }
	        uri = builder.build();
	    }
	    return uri;
	}
}
