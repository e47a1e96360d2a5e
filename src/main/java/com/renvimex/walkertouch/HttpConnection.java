/*
 * Performs one HTTP(S), local-file or asset request per instance and reports the result as an
 * HTTP_STATE code that getStatus returns. Callers set a URI, headers, query values and a POST
 * mode, then call a download, header or delete method. Network requests go through the inner
 * Connection, which applies TLS factories and Basic credentials from static tables, writes any
 * POST body and retries connects. download passes the response stream to a CopyStream that writes
 * into memory or a temporary file. File downloads to one path are serialized through a
 * reference-counted lock map, and static async helpers run them on AsyncTask.
 */
package com.renvimex.walkertouch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.net.SSLCertificateSocketFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpConnection  {

	private static final String LOGPREFIX = "HttpConnection: ";
	private static final int LOGLV0 = 0;
	private static final int LOGLV1 = 1;
	private static final int LOGLV2 = 2;

	/**
	 * Returned by download, downloadHeader and delete and kept in _status; getStatusString turns
	 * each one into its name for logging.
	 */
	public static final int HTTP_STATE_OK = 0;
	public static final int HTTP_STATE_CANCEL= 1;
	public static final int HTTP_STATE_NOTFOUND = 2;
	public static final int HTTP_STATE_FILE_ERROR = -99;
	public static final int HTTP_STATE_NETWORK_ERROR = -100;
	/**
	 * Selects how pre_connect builds the body: POST_NONE sends GET with queries in the URL,
	 * POST_QUERY form-encodes _queryMap, POST_BINARY streams one upload entry, and POST_MULTI
	 * writes a multipart body; every mode except POST_NONE makes download use POST.
	 */
	public static final int POST_NONE = 0;
	public static final int POST_QUERY = 1;
	public static final int POST_BINARY = 2;
	public static final int POST_MULTI = 3;
	/**
	 * pre_connect sets Accept-Encoding only for COMPRESS_GZIP ("gzip") and COMPRESS_DISABLE
	 * ("identity"); the default mode leaves that header to the connection.
	 */
	public static final int COMPRESS_DEFAULT = 0; // システムの自動選択
	public static final int COMPRESS_GZIP = 1;
	public static final int COMPRESS_DISABLE = 2;

	/**
	 * The constructor copies this into each new instance, so a change affects only instances
	 * created afterwards.
	 */
	private static int _defaultCompressMode = COMPRESS_DEFAULT;

	/**
	 * Read-buffer size for downloadStream; the 1024-byte upload size is also used when memory mode
	 * reads the finished file back.
	 */
	private static int _bufferSize = 10 * 1024;  // copyバッファ
	private static int _uploadBufferSize = 1024;  // upload時のcopyバッファ
	/**
	 * A message prints only when its level is between 0 and this value, so at the default LOGLV1
	 * the LOGLV2 messages (user agent, status, header dumps) stay hidden.
	 */
	private static int _logLevel = LOGLV1;
	private static String _extra_ua;

	/**
	 * connect makes a first attempt plus up to this many retries on plain IOExceptions, sleeping
	 * HTTP_RETRY_INTERVAL ms between them; urlConnection allows this many attempts in total.
	 */
	private static final int HTTP_RETRY_COUNT = 5;
	private static final int HTTP_RETRY_INTERVAL = 1000;

	/**
	 * Called with progress 0 before the first read and again after each chunk; returning false
	 * stops the copy with HTTP_STATE_CANCEL. maxProgress is -1 when the length is unknown, as for
	 * assets.
	 */
	public interface DownloadListener
	{
		public boolean onProgress(HttpConnection loader,long progress,long maxProgress);
	}

	/**
	 * Receives the opened response or file stream and returns an HTTP_STATE value that download
	 * stores as the final status; download closes the stream after copy returns.
	 */
	public interface CopyStream
	{
		public int copy(HttpConnection loader,InputStream stream,long maxProgress);
	}

	/**
	 * setParam appends this after a space to the system http.agent value; null or empty leaves the
	 * agent unchanged.
	 */
	public static void setExtraUA(String extra_ua)
	{
		_extra_ua = extra_ua;
	}

	public static void setLogLevel(int level)
	{
		_logLevel = level;
	}

	/**
	 * Negative levels never print, whatever _logLevel is.
	 */
	private static void log(int level,String s)
	{
		if (level >= 0 && level <= _logLevel)
			log.i(LOGPREFIX + s);
	}

	private static void log(String s)
	{
		log(LOGLV1,s);
	}

	// 参照カウント付きmutex
	static class RefObject{
		/**
		 * Starts at 1 for the caller that creates the entry; each later getMutex adds one and each
		 * releaseMutex subtracts one, with both changes made under the _mutex_map lock.
		 */
		public volatile int count = 1;
	}
	/**
	 * Maps a key such as a file path to the lock object callers synchronize on; an entry exists
	 * only while some holder has not released it.
	 */
	static volatile HashMap<String,RefObject> _mutex_map = new HashMap<>();

	/**
	 * Each call must be paired with releaseMutex for the same key, or the entry stays in the map.
	 * Callers that arrive while another holder exists get the same object, so their synchronized
	 * blocks wait on each other.
	 */
	public static RefObject getMutex(String key)
	{
		synchronized(_mutex_map)
		{
			RefObject mutex = _mutex_map.get(key);
			if(mutex != null){
				mutex.count++;
			}
			else{
				mutex = new RefObject();
				_mutex_map.put(key,mutex);
			}
			return mutex;
		}
	}

	/**
	 * Drops the entry when the count reaches zero and ignores unknown keys. Example: two getMutex
	 * calls leave count 2, two releases bring it to 0 and remove the key, and the next getMutex
	 * creates a fresh object.
	 */
	public static void releaseMutex(String key){
		synchronized(_mutex_map)
		{
			RefObject mutex = _mutex_map.get(key);
			if(mutex != null && --(mutex.count) == 0){
				_mutex_map.remove(key);
			}
		}
	}

	/**
	 * Runs the runnable while holding the shared lock for key, then gives up this caller's
	 * reference.
	 */
	public static void lockedRunnable(String key,Runnable runnable)
	{
		synchronized(getMutex(key))
		{
			runnable.run();
		}
		releaseMutex(key);
	}

	// 全ホスト自己証明書
	private static TrustManager[] INSECURE_TRUST_MANAGER = new TrustManager[] {
		new X509TrustManager() {
		public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
		}
		public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {
		}
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}};

	/**
	 * Host names registered through addSelfSignedHost; sslConfig checks them before every HTTPS
	 * request.
	 */
	private static ArrayList<String> _self_signed_hosts = new ArrayList<>();

	// 自己証明書対応
	// 　ホスト名の一致、またはそのサブドメインで判定
	public static void addSelfSignedHost(String host) {
		// A duplicate is added again; matching happens later in isSelfSignedHost.
		_self_signed_hosts.add(host);
	}

	/**
	 * Matches case-insensitively either the exact name or a subdomain: with "example.com"
	 * registered, "API.example.com" matches but "badexample.com" does not, because the suffix test
	 * includes the leading dot.
	 */
	public static boolean isSelfSignedHost(String host) {
		for (String key : _self_signed_hosts)
			if (host.equalsIgnoreCase(key) || host.toLowerCase().endsWith("." + key.toLowerCase())) return true;

		return false;
	}


	/**
	 * One id and password pair, stored per host in _basic_auth_table.
	 */
	private static class BASIC_AUTH{
		String id;
		String pw;

		public BASIC_AUTH(String id,String pw){
			this.id = id;
			this.pw = pw;
		}
	}

	/**
	 * Keyed by the exact host string, so lookups in getCredentialsStringFromHost are
	 * case-sensitive, and a later add for the same host replaces the earlier pair.
	 */
	private static HashMap<String,BASIC_AUTH> _basic_auth_table = new HashMap<>();

	private static void addBasicAuth(String hostname,BASIC_AUTH auth){
		_basic_auth_table.put(hostname, auth);
	}

	public static void addBasicAuth(String hostname, String id, String pw){
		addBasicAuth(hostname, new BASIC_AUTH(id, pw));
	}

	public static void addBasicAuth(String urlstr)
	{
		if (!TextUtils.isEmpty(urlstr))
		{
			Uri uri = Uri.parse(urlstr);
			String info = uri.getUserInfo(); // id:pw
			String hostname = uri.getHost();
			if (info != null && hostname != null)
			{
				int n = info.indexOf(":");
				if (n != -1)
				{
					String id = info.substring(0, n);
					String pw = info.substring(n + 1);
					HttpConnection.addBasicAuth(hostname, id, pw);
				}

			}
		}

	}

	/**
	 * Installs a process-wide java.net.Authenticator, replacing any previous default, that answers
	 * authentication challenges from _basic_auth_table.
	 */
	static void setupBasicAuthHandler(){
		Authenticator.setDefault(new Authenticator()
		{
			@Override
			protected PasswordAuthentication getPasswordAuthentication()
			{
				log("getPasswordAuthentication");
				String hostName= null;
				try {
					InetAddress addr = getRequestingSite();
					log("addr=" + addr);
					log("URL=" + getRequestingURL());
					// The host comes from the requesting address first and from the requesting URL
					// only when that gives none; an exception leaves hostName null, which returns
					// null and supplies no credentials.
					if (addr != null) hostName= addr.getHostName();
					if (hostName == null)
					{
						URL url = getRequestingURL();
						log("url=" + url);
						if (url != null) hostName = url.getHost();
					}
				} catch (Exception e) { }

				if (hostName == null) return null;
				log("hostName=" + hostName);
				String []auth = getCredentialsStringFromHost(hostName);
				if (auth == null) return null;
				return new PasswordAuthentication (auth[0], auth[1].toCharArray());
			}
		});

	}

	/**
	 * Builds a separate map of host to "id:pw" strings, so changes to the returned map do not
	 * touch the table.
	 */
	static HashMap<String,String> createAuthMap(){
		HashMap<String,String> map = new HashMap<>();
		for(Map.Entry<String,BASIC_AUTH> entry : _basic_auth_table.entrySet()){
			String key = entry.getKey();
			BASIC_AUTH basic = entry.getValue();
			map.put(key, basic.id + ":" + basic.pw);
		}
		return map;
	}

	static String[] getCredentialsStringFromHost(String host)
	{
		log("getCredentialsStringFromHost " + host);
		BASIC_AUTH auth= _basic_auth_table.get(host);
		if(auth == null) return null;
		return new String[]{ auth.id, auth.pw };
	}

	// basic認証用
	static String[] getCredentials(String url)
	{
		// Only the host part is used, so every scheme and path on a registered host gets the same
		// credentials.
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		String[] res = getCredentialsStringFromHost(host);
		return res;
	}


	/**
	 * Starts from the static default compression mode; setCompressMode can override it for this
	 * instance.
	 */
	public HttpConnection()
	{
		_compressMode = _defaultCompressMode;
	}

	/**
	 * pre_connect applies these after Connection and Accept-Charset, so they can replace those
	 * two, but Accept-Encoding in GZIP or DISABLE mode and the POST Content-Type are set later and
	 * win over them.
	 */
	private HashMap<String,String> _headerMap = new HashMap<>();
	/**
	 * Sent as URL query parameters for POST_NONE, as a form body for POST_QUERY and as text parts
	 * for POST_MULTI; POST_BINARY sends none of them.
	 */
	private HashMap<String,String> _queryMap = new HashMap<>();
	/**
	 * Volatile because cancel may run on another thread, such as a dialog's cancel listener, while
	 * a request is in progress; nothing resets it, so a cancelled instance stays cancelled.
	 */
	private volatile boolean _cancelFlag = false;
	private String _lastModified = "";
	private String _contentType = "";
	private boolean _contentZipped = false;
	/**
	 * -1 means unknown; it is reset before every request and passed to the CopyStream as
	 * maxProgress for HTTP responses.
	 */
	private long _contentLength = -1;
	/**
	 * Overwritten by each download, downloadHeader or delete call; a cache-mode hit in
	 * downloadFile leaves it unchanged.
	 */
	private int _status = HTTP_STATE_OK;
	private boolean _remove_if_failed = false;
	private int _postMode = POST_NONE;
	/**
	 * Read only in POST_BINARY (first entry) and POST_MULTI; the entries' streams are read to the
	 * end when the body is written.
	 */
	private UploadEntry []_uploadEntries = null;  // POST用
	private Uri _uri;
	private int _compressMode = COMPRESS_DEFAULT;
	/**
	 * Set on the calling thread at the start of download, downloadHeader and delete and not
	 * restored afterwards.
	 */
	private int _threadPriority = Thread.NORM_PRIORITY;

	private DownloadListener _listener;

	public void setThreadPriority(int priority)
	{
		_threadPriority = priority;
	}

	public void setRemoveFile(boolean remove)
	{
		_remove_if_failed = remove;
	}

	public void setListener(DownloadListener listener)
	{
		_listener = listener;
	}

	public void cancel()
	{
		_cancelFlag = true;
	}

	public void setUrl(String url)
	{
		_uri = Uri.parse(url);
	}

	private boolean _cacheMode = false;   // ファイルが存在すれば、リクエストしない
	private boolean _updateMode = false;  // ファイルのLast-Modifiedより新しければ、リクエストしない
	private boolean _updateResult = false; // _updateMode でダウンロードしたら、falseになる。未ダウンロードなら、true
	private boolean _memoryMode = false;  // ファイルに落とした後、メモリに読み込む

	/**
	 * Enabling update mode clears cache mode and setCacheMode does the reverse, so enabling either
	 * leaves only one active; disabling one leaves the other as it was.
	 */
	public void setUpdateMode(boolean updateMode)
	{
		_updateMode = updateMode;
		if( _updateMode ) _cacheMode = false;
	}

	public void setCacheMode(boolean cacheMode)
	{
		_cacheMode = cacheMode;
		if( _cacheMode ) _updateMode = false;
	}

	public void setMemoryMode(boolean b){
		_memoryMode = b;
	}
	
	/**
	 * downloadMemory sets this to null before it starts, so it stays null when that download
	 * fails.
	 */
	private byte []_memoryData = null;

	public byte[] getData(){
		return _memoryData;
	}

	public void purgeMemoryData(){
		_memoryData = null;
	}

	/**
	 * Zero means no local time is known, which turns off the not-newer check in download.
	 */
	private long _updateTargetTime = 0;  // UpdateModeでは、現在のファイルのLast-Modified値を取得、ここに格納

	private String _filename;
	public void setFilename(String filename)
	{
		_filename = filename;
	}
	public String getFilename()
	{
		return _filename;
	}

	/**
	 * Switches only between GET with URL queries and a form-encoded POST; upload entries set
	 * earlier are kept but not sent in POST_QUERY.
	 */
	public void setPostMode(boolean post)
	{
		_postMode = (post ? POST_QUERY : POST_NONE);
	}

	/**
	 * The text parts come from _queryMap and each entry becomes one file part in the multipart
	 * body.
	 */
	public void setUploadMode(UploadEntry []entries)
	{
		_postMode = POST_MULTI;
		_uploadEntries = entries;;
	}

	public void setUploadMode(InputStream stream, String contentType,String paramName, String filename)
	{
		setUploadMode(new UploadEntry[]{new UploadEntry(stream,contentType,paramName,filename)});
	}


	/**
	 * The entry's stream becomes the raw body with its content type, and _queryMap is not sent in
	 * this mode.
	 */
	public void setBinaryMode(UploadEntry entry)
	{
		_postMode = POST_BINARY;
		_uploadEntries = new UploadEntry[]{entry};
	}

	public static void setDefaultCompressMode(int mode)
	{
		_defaultCompressMode = mode;
	}

	public void setCompressMode(int mode)
	{
		_compressMode = mode;
	}

	//
    // Upload File 関連
	//

	public static class UploadEntry{

		/**
		 * The upload code reads this stream to its end but does not close it, so closing stays
		 * with the caller.
		 */
		InputStream stream;
		String contentType;
		String paramName;
		String fileName;

		public UploadEntry() {}

		public UploadEntry(InputStream stream, String type) {
			this(stream, type, null, null);
		}

		public UploadEntry(InputStream stream, String type, String paramName) {
			this(stream, type, paramName, null);
		}

		public UploadEntry(InputStream stream,
				String contentType,
				String paramName,
				String fileName) {

			this.stream = stream;
			this.contentType = contentType;
			this.paramName = paramName;
			this.fileName = fileName;
		}
	}

	/**
	 * Sleeps only for positive times; an interrupt ends the sleep early and is not rethrown.
	 */
	private static void SafeSleep(long tm) {
		if (tm > 0) {
			try {
				Thread.sleep(tm);
			} catch (InterruptedException e) {
			}

		}

	}


	public void addPath(String path)
	{
		if(_uri == null) _uri = Uri.parse("");
		Uri.Builder builder = _uri.buildUpon();
		builder.appendPath(path);
		_uri = builder.build();
	}

	public void addHeader(String key,String value)
	{
		_headerMap.put(key, value);
	}

	public void addHeader(Map<String,String> map) {
		if(map == null) return;
		for(Map.Entry<String,String> entry : map.entrySet()) {
			_headerMap.put(entry.getKey(), entry.getValue());
		}
	}

	public void addQuery(String key, String value) {
		_queryMap.put(key, value);
	}

	public void addQuery(Map<String,String> map) {
		if(map == null) return;
		for(Map.Entry<String,String> entry : map.entrySet()){
			_queryMap.put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Builds the request URI without changing _uri, adding query values only for POST_NONE because
	 * the POST modes carry them in the body; each call starts from a fresh builder, so repeated
	 * calls give the same result.
	 */
	public Uri getUri() {
		Uri.Builder builder = _uri.buildUpon();
		if( _postMode == POST_NONE ){
			for(Map.Entry<String,String> entry : _queryMap.entrySet()) {
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
		}
		return builder.build();
	}

	public String getLastModified()
	{
		return _lastModified;
	}

	public long getContentLength()
	{
		return _contentLength;
	}

	public String getContentType()
	{
		return _contentType;
	}

	public boolean getContentZipped()
	{
		return _contentZipped;
	}

	public int getStatus()
	{
		return _status;
	}

	public boolean isCanceled()
	{
		return _cancelFlag;
	}

	/**
	 * Clears update-mode state from an earlier run so a stale target time or result cannot affect
	 * this one.
	 */
	private void init() {

		_updateTargetTime = 0;
		_updateResult = false;
	}

	/**
	 * Copies until read returns -1 and returns the number of bytes copied; neither stream is
	 * closed or flushed here.
	 */
	private static long stream_copy( InputStream input, OutputStream output,int bufsize) throws IOException{

		byte[] buffer = new byte[bufsize];

		int n;
		long cnt = 0;
		while(true){
			n = input.read(buffer);
			if(n < 0)break;
			output.write(buffer, 0, n);
			cnt += n;

		}
		return cnt;
	}

	// メモリにダウンロードし、文字列で返す

	public String downloadString()
	{
		// The body is decoded with the platform default charset by
		// ByteArrayOutputStream.toString(); any status other than HTTP_STATE_OK returns null, and
		// the status stays readable through getStatus.
		log("downloadString " + getUri().toString());
		String res = null;
		init();
		OutputStream output = new ByteArrayOutputStream();
		if(downloadStream( output ) == HttpConnection.HTTP_STATE_OK) {
			res = output.toString();
		}
		try {
			output.close();
		} catch (IOException e) {
		}
		return res;
	}

	public byte[] downloadMemory()
	{
		log("downloadMemory " + getUri().toString());
		// Cleared first so a failed download never leaves the previous body in _memoryData.
		_memoryData = null;
		init();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		if(downloadStream( output ) == HttpConnection.HTTP_STATE_OK) {
			_memoryData = output.toByteArray();
		}
		try {
			output.close();
		} catch (IOException e) {
		}

		return _memoryData;
	}	
	
	
	// 	ファイルダウンロード
	// true => ok

	public boolean downloadFile(boolean remove_if_failed)
	{
		log("downloadFile " + getUri().toString() + " file=" + _filename);
		boolean flag = false;
		init();
		// 同じファイルへのダウンロードを排他
		synchronized(HttpConnection.getMutex(_filename))
		{
			// getMutex hands out one shared object per filename while it is held, so this blocks
			// while another instance downloads to the same path.
			flag = inner_downloadFile(_filename, remove_if_failed);
		}
		// Released only after the synchronized block has exited, so the count never drops while
		// this thread still holds the lock.
		HttpConnection.releaseMutex(_filename);

		// Zeroed so the local file time from this run does not stay in the instance.
		_updateTargetTime = 0; // 無効化
	
		// In memory mode the finished file is read back into _memoryData; a read error leaves
		// _memoryData as it was, but the method still returns true.
		if(flag && _memoryMode){
			log("memorymode: " + _filename);
			InputStream input = null;
			try {
				input = new FileInputStream(_filename);
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				HttpConnection.stream_copy(input, output, _uploadBufferSize);
				_memoryData = output.toByteArray();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					try { input.close(); } catch (IOException e) {}
				}
			}
		}
		
		return flag;
	}

	public boolean downloadFile()
	{
		return downloadFile(_remove_if_failed);
	}

	/**
	 * Writes into filename plus "_download" and moves it over filename only on success, so a
	 * failed or cancelled request leaves the existing file as it was unless remove_if_failed
	 * removes it. Returns true for a cache hit, a fresh download, or an update check that found
	 * nothing newer.
	 */
	private boolean inner_downloadFile(String filename,boolean remove_if_failed)
	{
		boolean flag = false;
		String tmpfile = filename + "_download";

		// A cache hit returns before any request, so _status keeps its previous value, which is
		// HTTP_STATE_OK on a new instance.
		if(_cacheMode && !_updateMode && C.existsFile(filename)){
			log("cache mode: " + _filename);
			return true;
		}

		// The local file's time becomes the threshold that download compares with the server's
		// Last-Modified; when no time is available the threshold stays 0 and the body is
		// downloaded.
		if( _updateMode ){
			// 現在のファイルの Last-Modified 値を取得
			Calendar ical = C.getFileTime(filename);
			if(ical != null){
				_updateTargetTime = ical.getTimeInMillis();
			}
		}

		C.mkdirsParent(tmpfile);
		File file = new File(tmpfile);
		int res = HTTP_STATE_NETWORK_ERROR;
		try {
			FileOutputStream output = new FileOutputStream(file);
			res = downloadStream(output);
			output.close();
			if(res == HTTP_STATE_OK){
				flag = true;
				// _updateResult means download skipped the body because the server copy is not
				// newer, so the empty temporary file is dropped and the existing file is kept.
				if(_updateResult){
					// update : 破棄
					C.removeFile(tmpfile);
				}
				else {
					// The server's Last-Modified is stamped on the file before the rename, so a
					// later update-mode run compares against the server time rather than the local
					// write time.
					String sLastModified = getLastModified();
					if (!TextUtils.isEmpty(sLastModified)) {
						C.setFileTime(tmpfile, C.serverDateToCalendar(sLastModified));
					}
					C.renameFile(tmpfile, filename);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// On failure the temporary file is removed in every case, and the target only when
		// remove_if_failed is set.
		if(!flag){
			if(remove_if_failed)
				C.removeFile(filename);
			C.removeFile(tmpfile);
		}
		return flag;
	}

	/**
	 * Fills length, type, Last-Modified and the gzip flag without fetching a body, and returns OK
	 * only for HTTP 200, NOTFOUND for 404 and a network error for any other code. For file URIs
	 * the local size and modification time are used instead, while assets report length -1 and the
	 * current time.
	 */
	public int downloadHeader()
	{
		Thread.currentThread().setPriority(_threadPriority);

		if(_cancelFlag) {
			_status = HTTP_STATE_CANCEL;
			return _status;
		}

		if( TextUtils.isEmpty( _uri.toString() ) ){
			_status = HTTP_STATE_NOTFOUND;
			return _status;
		}

		String url = getUri().toString();
		log("downloadHeader url=" + url );
		initResponseHeader();
		_status = HTTP_STATE_OK;

		if( _uri.getScheme().equals("file")){
			int n = url.indexOf("///android_asset/");
			if(n != - 1){ // asset
				String filename = url.substring(n+"///android_asset/".length());
				log.i("asset filename=" + filename);
				AssetManager am = C.app.getResources().getAssets();
				_contentLength = -1;
				InputStream stream = null;
				try {
					stream = am.open(filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(stream == null){
					_status = HTTP_STATE_NOTFOUND;
					return _status;
				}
				// The asset is opened only to prove that it exists, then closed.
				_lastModified = C.calendarToServerDate(Calendar.getInstance());
				if(stream != null){
					try{ stream.close(); }catch(IOException e){}
				}
				_status = HTTP_STATE_OK;
				return _status;
			}
			else {
				File file = new File(_uri.getPath()); 
				if(!file.exists()){
					_status = HTTP_STATE_NOTFOUND;
					return _status;
				}
				_contentLength = file.length();
				Calendar ical = Calendar.getInstance();
				ical.setTimeInMillis(file.lastModified());
				_lastModified = C.calendarToServerDate(ical);
				_status = HTTP_STATE_OK;
				return _status;
			}
		}

		// HEADリクエスト
		Connection connection = makeConnection();
		// HEAD goes through the same connect path as GET, so it gets the same credentials,
		// headers, TLS setup and retries.
		_status = connection.connect("HEAD",getUri());
		log(LOGLV2,"_status=" + getStatusString(_status));
		if(_status != HTTP_STATE_OK) return _status;

		int response_code = connection.getResponseCode();
		log("response=" + response_code + " " + connection.getReason());
		connection.dumpResponseHeaders();
		getResponseHeader(connection);
		// The headers have already been copied into the fields by this point, because shutdown
		// disconnects the connection.
		connection.shutdown();
		switch(response_code){
		case HttpURLConnection.HTTP_OK:
			_status = HTTP_STATE_OK;
			break;
		case HttpURLConnection.HTTP_NOT_FOUND:
			_status = HTTP_STATE_NOTFOUND;
			break;
		default:
			_status = HTTP_STATE_NETWORK_ERROR;
		}
		return _status;
	}

	/**
	 * Copies the response into the caller's stream in _bufferSize chunks, checking the cancel flag
	 * before every read and reporting progress to the listener; the caller's stream is written but
	 * not closed.
	 */
	public int downloadStream(final OutputStream stream)
	{
		return download( new CopyStream(){
			@Override
			public int copy(HttpConnection loader, InputStream input, long maxProgress) {
				try{
					long sofar = 0;
					int n;
					byte []buffer = new byte[_bufferSize];
					if(_listener != null){
						if( !_listener.onProgress(loader, 0, maxProgress) ) return HttpConnection.HTTP_STATE_CANCEL;
					}
					for(;;){
						if(loader.isCanceled()) return HttpConnection.HTTP_STATE_CANCEL;
						n = input.read(buffer,0,buffer.length);
						if(n < 0) break;
						stream.write(buffer,0,n);
						sofar += n;
						if(_listener != null){
							if(!_listener.onProgress(loader, sofar, maxProgress)) return HttpConnection.HTTP_STATE_CANCEL;
						}
					}
					log("copy size=" + sofar);
				} catch (IOException e) {
					e.printStackTrace();
					return HttpConnection.HTTP_STATE_NETWORK_ERROR;
				}
				// A cancel that arrives after the last read still turns a complete copy into
				// HTTP_STATE_CANCEL.
				if(loader.isCanceled())return HttpConnection.HTTP_STATE_CANCEL;
				return HttpConnection.HTTP_STATE_OK;
			}
		});
	}

	/**
	 * The user agent is the "http.agent" system property plus the optional extra string; the 10 s
	 * connect and 5-minute read timeouts are longer than the 5 s and 10 s used by urlConnection.
	 */
	private void setParam(URLConnection connection)
	{
		String ua = System.getProperty("http.agent");
		if(! TextUtils.isEmpty(_extra_ua)) ua += " " + _extra_ua;
		log(LOGLV2,"UA=" + ua);
		connection.setRequestProperty("User-Agent",ua);
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(5*60*1000);
	}

	//
	// ダウンロード本体
	//

	public int download(CopyStream copy)
	{
		// Rejects a cancelled instance, then an empty URI or one without a scheme as NOTFOUND,
		// serves file and asset URIs from local storage, and otherwise sends GET or POST and
		// passes a 200 body to copy; the result is also stored in _status.
		Thread.currentThread().setPriority(_threadPriority);

		if(_cancelFlag) {
			_status = HTTP_STATE_CANCEL;
			return _status;
		}

		if(TextUtils.isEmpty(_uri.toString())){
			_status = HTTP_STATE_NOTFOUND;
			return _status;
		}

		if(TextUtils.isEmpty( _uri.getScheme() )){
			_status = HTTP_STATE_NOTFOUND;
			return _status;
		}

		String url = getUri().toString();
		initResponseHeader();
		_status = HTTP_STATE_OK;

		// File URIs pass the local file length as maxProgress and leave Last-Modified empty, while
		// assets get the current time and length -1.
		if( _uri.getScheme().equals("file")){
			int n = url.indexOf("///android_asset/");
			if(n != - 1){ // asset
				String filename = url.substring(n+"///android_asset/".length());
				log.i("asset filename=" + filename);
				AssetManager am = C.app.getResources().getAssets();
				InputStream input = null;
				_lastModified = C.calendarToServerDate(Calendar.getInstance());
				try {
					input = am.open(filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(input == null){
					_status = HTTP_STATE_NOTFOUND;
					return _status;
				}
				_status = copy.copy( this , input, -1);
				if(input != null){
					try{ input.close(); }catch(IOException e){}
				}
				return _status;
			}
			else {

				File file = new File(_uri.getPath()); 
				long length = file.length();
				InputStream input;
				try{
					input = new FileInputStream(file);
				}catch(IOException e){
					_status = HTTP_STATE_NOTFOUND;
					return _status;
				}
				_status = copy.copy( this , input, length);
				try{
					input.close();
				}catch(IOException e){}
				return _status;
			}
		}

		// The POST body is written inside connect, before the response is read.
		Connection connection = makeConnection();
		if(_postMode != POST_NONE)
			_status = connection.connect("POST",getUri());
		else
			_status = connection.connect("GET",getUri());
		log(LOGLV2,"_status=" + getStatusString(_status));
		if(_status != HTTP_STATE_OK) return _status;

		int response_code = connection.getResponseCode();
		log("response=" + response_code + " " + connection.getReason());
		connection.dumpResponseHeaders();
		getResponseHeader(connection);

		// With a known local time, a 200 whose Last-Modified is not later than that time ends
		// without reading the body and sets _updateResult. Example: a server time equal to the
		// local time skips the body; one second later downloads it.
		if(response_code == HttpURLConnection.HTTP_OK 
				&& _updateMode && _updateTargetTime != 0 && !TextUtils.isEmpty(_lastModified)){

			Calendar dlcal = C.serverDateToCalendar(_lastModified);
			if(dlcal != null && dlcal.getTimeInMillis() <= _updateTargetTime){
				log("update: nothing download");
				connection.shutdown();
				_updateResult = true;
				_status = HTTP_STATE_OK;
				return _status;
			}
		}

		// The loop exists so that a 404 with an XML body can go through the 200 branch again by
		// continue; every other path returns on its first pass.
		for(;;){
			switch(response_code){
			case HttpURLConnection.HTTP_OK:{
				InputStream input;
				try {
					if(_cancelFlag){
						connection.shutdown();
						_status =  HTTP_STATE_CANCEL;
						return _status;
					}
					input = connection.getContent();
				} catch (IOException e) {
					e.printStackTrace();
					connection.shutdown();
					_status = HTTP_STATE_NETWORK_ERROR;
					return _status;
				}
				// The copy's status becomes the result; the connection is shut down in the finally
				// block once the stream is closed.
				_status = copy.copy( this , input, getContentLength());
				if(input != null){
					try{
						input.close();
					}
					catch(IOException e){
						e.printStackTrace();
						_status =  HTTP_STATE_NETWORK_ERROR;
						return _status;
					}
					finally{connection.shutdown();}
				}
				break;
				}
			case HttpURLConnection.HTTP_NOT_FOUND: {
				// A 404 whose Content-Type contains "application/xml" is handled as 200, so the
				// error body reaches the caller's stream with status OK.
				if(_contentType.indexOf("application/xml") != -1){
					// XMLのエラー本文はそのまま受信する
					log("body==xml: change to HTTP_OK");
					response_code = HttpURLConnection.HTTP_OK;
					continue;
				}
				_status = HTTP_STATE_NOTFOUND;
				break;
				}
			default: {
				_status = HTTP_STATE_NETWORK_ERROR;
				break;
				}
			}
			connection.shutdown();
			return _status;
		}
	}

	//　同期のみ
	public int delete(){
		Thread.currentThread().setPriority(_threadPriority);

		if(_cancelFlag) {
			_status = HTTP_STATE_CANCEL;
			return _status;
		}

		String url = getUri().toString();
		log("delete url=" + url );
		initResponseHeader();
		_status = HTTP_STATE_OK;

		if( _uri.getScheme().equals("file")){
			File file = new File(_uri.getPath());
			file.delete();
			_status = HTTP_STATE_OK;
			return _status;
		}

		Connection connection = makeConnection();
		_status = connection.connect("DELETE",getUri());
		log(LOGLV2,"_status=" + getStatusString(_status));
		if(_status != HTTP_STATE_OK) return _status;

		int response_code = connection.getResponseCode();
		log("response=" + response_code + " " + connection.getReason());
		connection.dumpResponseHeaders();
		getResponseHeader(connection);
		switch(response_code){
		case HttpURLConnection.HTTP_OK:
			_status = HTTP_STATE_OK;
			break;
		case HttpURLConnection.HTTP_NOT_FOUND:
			_status = HTTP_STATE_NOTFOUND;
			break;
		default:
			_status = HTTP_STATE_NETWORK_ERROR;
		}
		connection.shutdown();
		return _status;
	}


	//
	// Common ResponseHeader
	//


	private void initResponseHeader() {

		// Reset before each request so values from an earlier call do not remain when a request
		// stops before headers arrive.
		_contentLength = -1;
		_contentType = "";
		_lastModified = "";
		_contentZipped = false;

	}

	private void getResponseHeader(Connection connection){

		_lastModified = connection.getFirstHeader("Last-Modified","");
		_contentLength = connection.getContentLength();
		_contentType = connection.getFirstHeader("Content-Type","");
		// The raw header is only a default; HttpURLConnection's own getContentType takes priority
		// when it returns a value.
		_contentType = connection.getContentType(_contentType);
		_contentZipped = connection.getZipped();
		log("Last-Modified: " + _lastModified);
		log("Content-Length: " + _contentLength);
		log("Content-Type: " + _contentType);

	}


	//
	// Connection Class
	//

	protected Connection  makeConnection(){
		// Subclasses can override this to return a Connection subclass with its own
		// connectFromURL, sslConfig or recoverSSLConnection.
		return new Connection();
	}

	/**
	 * Holds one HttpURLConnection at a time: pre_connect rebuilds it for each connect attempt, and
	 * the response code, message and gzip flag are recorded once connect succeeds.
	 */
	protected class Connection{

		private URL connection_url = null;
		private HttpURLConnection connection = null;
		private int _response_code = 0;
		private String _response_text = "";
		private boolean _zipped = false;

		/**
		 * Prepares one attempt: TLS factory, method, credentials and headers, and for POST also
		 * writes the body, which opens the connection through getOutputStream. It returns a
		 * network error only when the URL or connection cannot be created; errors while writing
		 * the body are logged and OK is still returned.
		 */
		private int pre_connect(String method,Uri uri)
		{

			try {
				connection_url = new URL( uri.toString() );
				connection = connectFromURL( connection_url );
				if( connection == null ){
					return HTTP_STATE_NETWORK_ERROR;
				}

				if(connection instanceof HttpsURLConnection){
					sslConfig((HttpsURLConnection)connection,uri);
				}

				connection.setRequestMethod(method);

			} catch (MalformedURLException e) {
				e.printStackTrace();
				return HTTP_STATE_NETWORK_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return HTTP_STATE_NETWORK_ERROR;
			}

			// Known credentials are sent up front as an Authorization header holding the Base64 of
			// "id:pw" with no line wrapping.
			String []auth = getCredentials( uri.toString() );
			if( auth != null ) connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString( (auth[0] + ":" + auth[1]).getBytes(), Base64.NO_WRAP) );

			setParam(connection);

			// 通信規約の設定
			connection.setRequestProperty("Connection", "close");
			// Custom headers from _headerMap are applied after these two lines, so a caller can
			// replace either of them.
			connection.setRequestProperty("Accept-Charset","UTF-8,*;q=0.5");
			for(Map.Entry<String,String> entry : _headerMap.entrySet()){
				connection.setRequestProperty(entry.getKey(),entry.getValue());
			}


			// Content-Encoding Compress 圧縮指定
			switch(_compressMode)
			{
			case COMPRESS_GZIP:
				connection.setRequestProperty("Accept-Encoding","gzip");  // if you want to compress
				break;
			case COMPRESS_DISABLE:
				connection.setRequestProperty("Accept-Encoding","identity"); // if you want  not compress
				break;
			}

			dumpRequestHeaders();

			// postの設定
			if(method.equals("POST")){
				StringBuilder result = new StringBuilder();

				switch(_postMode)
				{
				case POST_QUERY:
				{
					// Each pair is written as "&key=value" and the leading "&" is removed
					// afterwards; only values are URL-encoded. Example: {a="1", b="x y"} gives
					// "a=1&b=x+y", in HashMap order.
					for (Map.Entry<String, String> entry : _queryMap.entrySet()) {
						result.append("&");
						result.append(entry.getKey());
						result.append("=");
						try{
							result.append(URLEncoder.encode(entry.getValue(), "utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							// If encoding fails, the partial body is discarded and the loop stops,
							// so an empty body is sent.
							result.setLength(0);
							break;
						}
					}
					if( result.length() > 0) result.deleteCharAt(0);

					connection.setDoOutput(true);
					String postData = result.toString();
					try{
						byte []data = postData.getBytes("utf-8");
						// Fixed-length streaming expects exactly this many bytes, matching the
						// data written below.
						connection.setFixedLengthStreamingMode(data.length);
						connection.setRequestProperty("Content-Length", String.valueOf( data.length ) );
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;");
						log("postData=" + postData);
						OutputStream output = connection.getOutputStream();
						output.write(data);
						output.close();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
				case HttpConnection.POST_BINARY:
				{
					// Only the first entry is used; setBinaryMode stores exactly one.
					UploadEntry entry = _uploadEntries[0]; // 単独
					connection.setRequestProperty("Content-Type", entry.contentType);
					connection.setDoOutput(true);
					try {
						// available() is only what the stream can report without blocking;
						// Content-Length is set only when it is above zero, otherwise the length
						// is left to the connection.
						int len = entry.stream.available();
						if(len > 0) connection.setRequestProperty("Content-Length",String.valueOf(len));
						OutputStream output = new BufferedOutputStream(connection.getOutputStream());
						HttpConnection.stream_copy(entry.stream, output, _uploadBufferSize);
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
				case HttpConnection.POST_MULTI:
				{
					// The boundary places the current time in milliseconds between two fixed
					// markers, so it changes from one attempt to the next.
					String mark = "SwA" + Long.toString(System.currentTimeMillis()) + "SwA";
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type","multipart/form-data; boundary=" + mark);

					try {
						OutputStream output = new BufferedOutputStream( connection.getOutputStream() );
						// The text fields from _queryMap come first, each as a text/plain part,
						// with values written as they are.
						for (Map.Entry<String, String> entry : _queryMap.entrySet()) {
							String key = entry.getKey();
							String value  = entry.getValue();
							result.append("--" + mark+ "\r\n");
							result.append("Content-Type: text/plain" + "\r\n");
							result.append("Content-Disposition: form-data; name=\"" + key+"\"\r\n"); 
							result.append("\r\n" + value + "\r\n");
						}
						output.write(result.toString().getBytes("utf-8"));

						// Each entry becomes a part with its name, optional filename and content
						// type, followed by the raw stream bytes and a CRLF; the closing boundary
						// is written only when entries exist.
						if(_uploadEntries != null){
							for(UploadEntry entry : _uploadEntries){
								result.setLength(0);
								result.append("--" + mark + "\r\n"); 
								if(entry.fileName != null){
									result.append("Content-Disposition: form-data; name=\"" + entry.paramName +"\"; filename=\"" + entry.fileName + "\"\r\n"); 
								}else {
									result.append("Content-Disposition: form-data; name=\"" + entry.paramName +"\"\r\n"); 
								}
								result.append("Content-Type: " +  entry.contentType + "\r\n"); 
								result.append("Content-Transfer-Encoding: binary" + "\r\n"); 
								result.append("\r\n"); 
								output.write(result.toString().getBytes("utf-8"));
								HttpConnection.stream_copy(entry.stream, output, _uploadBufferSize);

								output.write("\r\n".getBytes());
							}
							output.write(("--" + mark + "--\r\n").getBytes()); //ストリームの終りを明示
						}
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
				default:
					break;
				}
			}
			return HTTP_STATE_OK;
		}

		/**
		 * Zero until connect succeeds.
		 */
		public int getResponseCode()
		{
			return _response_code;
		}

		//
		// SSL
		//
		SSLSocketFactory _socketFactory = null;
		
		/**
		 * For an HTTPS connection this stores a new SSLSocketFactoryEx for sslConfig to use on the
		 * next attempt and returns true; any other connection type, or an exception creating the
		 * factory, returns false and makes connect give up.
		 */
		protected boolean recoverSSLConnection(URLConnection connection,IOException e){
			log.i("recoverSSLConnection " + connection);
			if(connection instanceof HttpsURLConnection){
				try {
					_socketFactory = new SSLSocketFactoryEx(null, null, null);
				}catch (NoSuchAlgorithmException ex) {
					ex.printStackTrace();
					return false;
				}catch (KeyManagementException ex) {
					ex.printStackTrace();
					return false;
				}
				return true;
			}
			else return false;
		}

		/**
		 * Chooses the socket factory in a fixed order: registered self-signed hosts get an
		 * SSLCertificateSocketFactory with the class's own trust managers and a 1000 ms handshake
		 * timeout, then a factory from recoverSSLConnection, then the platform default.
		 */
		protected void sslConfig(HttpsURLConnection connection,Uri uri){
			if (HttpConnection.isSelfSignedHost(uri.getHost()))
			{
				log("self signed host: " + uri.getHost() );
				SSLSocketFactory fa = SSLCertificateSocketFactory.getDefault(1000, null);
				((SSLCertificateSocketFactory)fa).setTrustManagers(HttpConnection.INSECURE_TRUST_MANAGER);
				connection.setSSLSocketFactory(fa);
			}
			else if(_socketFactory != null) 
				connection.setSSLSocketFactory(_socketFactory);
			else connection.setSSLSocketFactory((SSLSocketFactory)SSLSocketFactory.getDefault());
		}


		/**
		 * A plain IOException is retried after a one-second sleep, for up to six attempts in all.
		 * An SSL error installs a recovered factory and allows exactly one more attempt, and a
		 * second SSL error gives up with HTTP_STATE_NETWORK_ERROR. Clearing _socketFactory first
		 * keeps a factory from an earlier call out of this one.
		 */
		int connect(String method,Uri uri){
			_response_code = 0;
			_response_text = "";
			_socketFactory = null;
			log("connect method=" + method);
			int retryCount = HTTP_RETRY_COUNT;
			boolean giveup = false;
			for(;;){
				int res = pre_connect(method,uri);
				if( res != HTTP_STATE_OK ){
					return res;
				}
				try{
					connection.connect();
					_response_code = connection.getResponseCode();
					_response_text = connection.getResponseMessage();
					// Only an exact "gzip" Content-Encoding marks the body as compressed;
					// getContent then unwraps it.
					_zipped = getFirstHeader("Content-Encoding","").equals("gzip");
					break;
				}
				catch(SSLHandshakeException e){
					log.i("SSLHandshakeException");
					log.e(e);
					if(retryCount == 0){
						giveup = true;
						break;
					}
					connection.disconnect();
					if(!recoverSSLConnection(connection, e)){
						giveup = true;
						break;
					}
					// Setting the count to 1 lets the decrement below take it to 0, so the next
					// SSL failure reaches the give-up branch.
					retryCount = 1;  // 再設定したファクトリで再試行
				}
				catch(SSLException  e){
					log.i("SSLException");
					log.e(e);
					if(retryCount == 0){
						giveup = true;
						break;
					}
					connection.disconnect();
					if(!recoverSSLConnection(connection, e)){
						giveup = true;
						break;
					}
					retryCount = 1;  // 再設定したファクトリで再試行
				}
				catch (IOException e) {
					log.i("IOException");
					log.e(e);
				}
				// The cancel flag is checked only after a failed attempt, just before the sleep.
				if(HttpConnection.this._cancelFlag){
					shutdown();
					return HTTP_STATE_CANCEL;
				}
				SafeSleep(HTTP_RETRY_INTERVAL);
				log("connect retry " + uri.toString());
				// When the retries run out after plain IOExceptions, the loop ends with giveup
				// still false, so the method returns HTTP_STATE_OK with a response code of 0.
				if(retryCount-- == 0) break;
			}

			if(giveup){
				log("!!! connect giveup !!!");
				shutdown();
				return HTTP_STATE_NETWORK_ERROR;
			}
			return HTTP_STATE_OK;
		}

		private void dumpHeaders(Map<String,List<String>> headers) {
			if(headers != null){
				for(Map.Entry<String, List<String>> entry : headers.entrySet()){
					log(" " + entry.getKey() + "=" + entry.getValue());
				}
			}
		}

		/**
		 * The request and response dumps run only when the log level is LOGLV2 or higher.
		 */
		void dumpRequestHeaders() {
			if(_logLevel < LOGLV2) return;
			if(connection != null){
				log("dump Request headers:");
				dumpHeaders(connection.getRequestProperties());
			}
		}
		void dumpResponseHeaders()
		{
			if(_logLevel < LOGLV2) return;
			if(connection != null){
				log("dump Response headers:");
				dumpHeaders(connection.getHeaderFields());
			}
		}


		/**
		 * The body is wrapped in a GZIPInputStream when the response was marked gzip, otherwise in
		 * a BufferedInputStream.
		 */
		InputStream getContent() throws IOException
		{
			if(_zipped)
				return new GZIPInputStream(connection.getInputStream());
			else
				return new BufferedInputStream(connection.getInputStream());
		}

		/**
		 * Returns null when opening fails, which pre_connect reports as a network error; the cast
		 * expects an http or https URL.
		 */
		protected HttpURLConnection connectFromURL(URL url)
		{
			try {
				return (HttpURLConnection)url.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

		}

		/**
		 * Returns defval when there is no connection yet or the header is absent.
		 */
		String getFirstHeader(String key,String defval){
			String res = defval;
			if(connection != null){
				String val = connection.getHeaderField(key);
				if(val != null) res = val;
			}
			return res;
		}

		/**
		 * Returns -1 without a connection, the same value HttpURLConnection gives for an unknown
		 * length.
		 */
		long getContentLength(){
			if(connection != null)
				return connection.getContentLength();
			return -1;
		}

		String getContentType(String defval){
			String res = defval;
			if(connection != null){
				String val = connection.getContentType();
				if(val != null) res = val;
			}
			return res;
		}

		String getReason(){
			return _response_text;
		}

		boolean getZipped(){
			return _zipped;
		}

		/**
		 * Does nothing before pre_connect has created a connection.
		 */
		void shutdown() {
			if(connection != null)
				connection.disconnect();
		}

	}

	/**
	 * Cancelling the dialog sets the cancel flag; the running request sees it at its next check,
	 * not at once.
	 */
	void attachCanceller(Dialog dialog)
	{
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				HttpConnection.this.cancel();
			}
		});
	}

	/**
	 * The async helpers set this before the task is launched and clear it after the listener's
	 * onFinish has run.
	 */
	private boolean _downloadingFlag = false;

	public void setDownloadingFlag(boolean flag){
		_downloadingFlag = flag;
	}
	public boolean isDownloading(){
		return _downloadingFlag;
	}
	
	/**
	 * onPrepare runs on the calling thread before the task starts, so it can still change the
	 * loader; onFinish receives the final status on the UI thread.
	 */
	public static abstract class DownloadFileAsyncListener{
		public void onPrepare(HttpConnection loader){}
		public abstract void onFinish(HttpConnection loader, int status);
	}

	// 非同期ファイルダウンロード(CACHEMode)
	public static HttpConnection downloadCacheAsync(String urlstr, String filepath, final DownloadFileAsyncListener listener,ExecutorService service){
		// In cache mode an existing file at filepath is reported without any request.
		final HttpConnection _loader = new HttpConnection();
		_loader.setUrl(urlstr);
		_loader.setFilename(filepath);
		_loader.setCacheMode(true);

		if(listener != null)
			listener.onPrepare(_loader);

		_loader.setDownloadingFlag(true);

		AsyncTask<Void,Void,Integer> task = new AsyncTask<Void,Void,Integer> ()
		{

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Integer doInBackground(Void... arg0) {
				_loader.downloadFile();
				// A cache hit leaves _status unchanged, which for this new loader is
				// HTTP_STATE_OK.
				return (Integer) _loader.getStatus();
			}

			@Override
			protected void onPostExecute(Integer status) {
				if(listener != null) listener.onFinish(_loader, status);
				_loader.setDownloadingFlag(false);
			}

			@Override
			protected void onCancelled(Integer result) {
				// A cancelled task reports HTTP_STATE_CANCEL through the same path; the loader's
				// own cancel flag is separate and is not set here.
				onPostExecute(HTTP_STATE_CANCEL);
			}

		};
		// From API 11 the task runs on the given executor or the shared thread pool; earlier
		// versions use execute().
		if(Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(service != null ? service : AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();

		return _loader;
	}

	// ファイルダウンロード(UpdateMode)
	public static HttpConnection downloadUpdateAsync(String urlstr, String filepath, final DownloadFileAsyncListener listener, ExecutorService service){

		// Works like downloadCacheAsync but in update mode, so the file is replaced only when the
		// server's Last-Modified is later than the local file time.
		final HttpConnection _loader = new HttpConnection();
		_loader.setUrl(urlstr);
		_loader.setFilename(filepath);
		_loader.setUpdateMode(true);

		if(listener != null)
			listener.onPrepare(_loader);

		_loader.setDownloadingFlag(true);

		AsyncTask<Void,Void,Integer> task = new AsyncTask<Void,Void,Integer> ()
		{

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Integer doInBackground(Void... arg0) {
				_loader.downloadFile();
				return (Integer) _loader.getStatus();
			}

			@Override
			protected void onPostExecute(Integer status) {
				if(listener != null) listener.onFinish(_loader, status);
				_loader.setDownloadingFlag(false);
			}

			@Override
			protected void onCancelled(Integer result) {
				onPostExecute(HTTP_STATE_CANCEL);
			}

		};

		if(Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(service != null ? service : AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();

		return _loader;
	}
	
	//　非同期メモリダウンロード
	public static HttpConnection downloadMemoryAsync(String urlstr,final DownloadFileAsyncListener listener,ExecutorService service){
		// Downloads into memory; in onFinish the body is available through getData() when the
		// status is HTTP_STATE_OK.
		final HttpConnection _loader = new HttpConnection();
		_loader.setUrl(urlstr);

		if(listener != null)
			listener.onPrepare(_loader);

		_loader.setDownloadingFlag(true);

		AsyncTask<Void,Void,Integer> task = new AsyncTask<Void,Void,Integer> ()
		{

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Integer doInBackground(Void... arg0) {
				_loader.downloadMemory();
				return (Integer) _loader.getStatus();
			}

			@Override
			protected void onPostExecute(Integer status) {
				if(listener != null) listener.onFinish(_loader, status);
				_loader.setDownloadingFlag(false);
			}

			@Override
			protected void onCancelled(Integer result) {
				onPostExecute(HTTP_STATE_CANCEL);
			}

		};
		if(Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(service != null ? service : AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();

		return _loader;
	}

	//
	// 独自のURLConnection
	// 独自処理：
	// Connectionリトライ機能
	//

	public static InputStream urlConnection(String urlstr) throws MalformedURLException, IOException
	{
		return urlConnection( new URL(urlstr) );

	}

	/**
	 * Plain GET that retries only on ConnectException, with up to five attempts on fresh
	 * URLConnections using 5 s connect and 10 s read timeouts and a one-second sleep between them;
	 * any other IOException is rethrown at once. The instance headers and the up-front
	 * Authorization header are not applied here.
	 */
	public static InputStream urlConnection(URL url) throws MalformedURLException, IOException
	{
		log("urlConnection " + url.toString());
		URLConnection connection;

		try {
			connection = url.openConnection();
		} catch (IOException e) {
			log("HttpConnection#urlConnection (openConnection) error");
			throw e;
		}
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);

		int retry_count = HTTP_RETRY_COUNT;
		while( retry_count != 0 )
		{
			try{
				InputStream res =  connection.getInputStream();
				return res;  // 成功
			}	
			catch(ConnectException e){
				log("HttpConnection#urlConnection retry_count=" + retry_count );
				SafeSleep( HTTP_RETRY_INTERVAL );
				--retry_count;
				// An error while reopening here leaves the method as an IOException.
				connection = url.openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(10000);
			}
			catch(IOException e) {
				log("HttpConnection#urlConnection (getInputStream) error");
				throw e;
			}
		}
		// Reached after five ConnectExceptions in a row.
		throw new ConnectException("retry limit");
	}

	/**
	 * Returns the constant's name for logging, or "unknown" for any other value.
	 */
	public static String getStatusString(int status){
		switch(status)
		{
		case HTTP_STATE_OK:
			return "HTTP_STATE_OK";
		case HTTP_STATE_CANCEL:
			return "HTTP_STATE_CANCEL";
		case HTTP_STATE_NOTFOUND:
			return "HTTP_STATE_NOTFOUND";
		case HTTP_STATE_FILE_ERROR:
			return "HTTP_STATE_FILE_ERROR";
		case HTTP_STATE_NETWORK_ERROR:
			return "HTTP_STATE_NETWORK_ERROR";
		}
		return "unknown";
	}
}
