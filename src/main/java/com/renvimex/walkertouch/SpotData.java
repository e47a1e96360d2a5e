/*
 * Turns spot list and spot detail XML files into in-memory records, and then turns those records
 * into map pin data. parse_spot_data reads a spot list file and calls parse_spot for each SPOT
 * element. It then moves apart points that share coordinates and fills in missing zoom levels.
 * read_point_data turns the resulting PointParseData list into PointData pins plus map bounds.
 * parseDetailData2 turns a spot detail file into a DetailCommonData whose entries are sorted by
 * action code, and createSimple builds the same shape with only the walking-route entry. The
 * static genreMap and SpotGenreTable map genre id strings to pin icons and to genre tabs;
 * SpotGenreTable stays null until read_genre_tab_data has run.
 */
package com.renvimex.walkertouch;

import android.graphics.Color;
import android.graphics.Point;
import android.webkit.URLUtil;

import com.google.android.maps.GeoPoint;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds only static helpers and nested data types, with no instance state of its own.
 */
public class SpotData {

    /**
     * Orders PointParseData by its sort record, with the mode chosen by setMode: 0 is ascending
     * distance, 1 descending distance, 2 ascending key and 3 ascending degree. Any other mode, and
     * any equal values, give 0, so a stable sort such as Collections.sort keeps input order for
     * those. Every compared point needs a non-null sort field, which PointParseData leaves null
     * until it is set.
     */
    private static class SpotCompare implements java.util.Comparator<PointParseData>
    {
    	/**
    	 * Defaults to 0, so a comparator used without setMode sorts by ascending distance.
    	 */
    	int _mode=0;

        void setMode(int mode)
        {
        	_mode=mode;
        }

        public int compare(PointParseData p1,PointParseData p2)
        {
            if(_mode==0)	// distance
            {
                if(p1.sort.distance<p2.sort.distance)
                	return -1;
                if(p1.sort.distance>p2.sort.distance)
                	return 1;
            }
            else if(_mode==1)	// distance reverse
            {
            	if(p1.sort.distance>p2.sort.distance)
            		return -1;
            	if(p1.sort.distance<p2.sort.distance)
            		return 1;
            }
            else if(_mode==2)	// key
            {
            	if(p1.sort.key<p2.sort.key)
            		return -1;
            	if(p1.sort.key>p2.sort.key)
            		return 1;
            }
            else if(_mode==3)	// degree
            {
            	if(p1.sort.degree<p2.sort.degree)
            		return -1;
            	if(p1.sort.degree>p2.sort.degree)
            		return 1;
            }
            return 0;
        }
    }

	/**
	 * Builds map pins from parsed points in list order. Each point yields one PointData that goes
	 * into both normalPoints and points as the same object. Unless imageRequest is the literal
	 * text "null", it also yields a second PointData with the cached image path, which goes into
	 * imagePoints. The bounds start at SpotPointData's preset values and only ever widen to
	 * include each latitude and longitude. An empty list returns the preset bounds and empty
	 * lists.
	 */
	public static SpotPointData read_point_data(ArrayList<PointParseData> pointList) throws Exception
	{
		SpotPointData spotData=new SpotPointData();

		for(int i=0;i<pointList.size();i++)
		{
			PointParseData point=pointList.get(i);
			String point_name;
			int point_zoom;
			int point_type;
			String point_comment;
			int lat;
			int lon;

			point_name=point.pointName;
			point_zoom=point.pointZoom;
			point_type=point.iconType;
			point_comment=point.pointText;
			lat=point.latitude;
			lon=point.longitude;
			GeoPoint geo_point=new GeoPoint(lat,lon);
			// Latitude widens top and bottom, longitude widens left and right; e.g. with top at
			// its start value 30000000, a point at latitude 35000000 raises top to 35000000.
			if(lat>spotData.topPoint)
			{
				spotData.topPoint=lat;
			}
			if(lat<spotData.bottomPoint)
			{
				spotData.bottomPoint=lat;
			}
			if(lon<spotData.leftPoint)
			{
				spotData.leftPoint=lon;
			}
			if(lon>spotData.rightPoint)
			{
				spotData.rightPoint=lon;
			}

			// The index is the list size before adding, so pins are numbered 0, 1, 2 in the order
			// they enter normalPoints.
			PointData pinPoint=new PointData(geo_point,point_name,point_comment,0);
			pinPoint.setType(point_type);
			pinPoint.setIndex(spotData.normalPoints.size());
			pinPoint.setZoomLevel(point_zoom);
			pinPoint.setStartHour(point.startHour);
			pinPoint.setStartMinute(point.startMinute);
			pinPoint.setEndHour(point.endHour);
			pinPoint.setEndMinute(point.endMinute);
			pinPoint.setEventFlag(point.eventAvailable);
			pinPoint.setPreText(point.preText,point.preTextColor);
			pinPoint.setCategoryId(point.categoryId,point.contentId);
			pinPoint.setGenreId(point.genreId);
			pinPoint.checked=point.checked;

			spotData.normalPoints.add(pinPoint);
			spotData.points.add(pinPoint);

			// Points without an image stop here, so imagePoints can be shorter than normalPoints
			// and the two index sequences differ.
			if("null".equals(point.imageRequest))
				continue;

			String in_file=point.imageCacheName;
			String request=point.imageRequest;

			// The image pin carries the cached file path under the map directory and the request
			// it came from; it gets no opening hours and no checked flag.
			PointData imagePoint=new PointData(geo_point,point_name,point_comment,C.getMapDirName()+"/"+in_file,request);
			imagePoint.setType(point_type);
			imagePoint.setIndex(spotData.imagePoints.size());
			imagePoint.setZoomLevel(point_zoom);
			imagePoint.setEventFlag(point.eventAvailable);
			imagePoint.setPreText(point.preText,point.preTextColor);
			imagePoint.setCategoryId(point.categoryId,point.contentId);
			imagePoint.setGenreId(point.genreId);

			// Set before the add, so imagePoints.size() is exactly the index the image pin is
			// about to take; e.g. if two earlier points had images, this pin links to image index
			// 2.
			spotData.points.get(spotData.points.size()-1).setImageIndex(spotData.imagePoints.size());
			spotData.imagePoints.add(imagePoint);
		}

		return spotData;
	}

	/**
	 * Result of parse_spot_data: header attributes and colours of one spot list file, plus its
	 * parsed points.
	 */
	public static class SpotParseData {
		String id;
		String name;
		String baseUrl;
		String apiVersion;
    	/**
    	 * 1 when the root VERSION attribute is empty.
    	 */
    	int version;
		String logoRequest;
		String logoCacheName;
		int headerTextColor;
		int headerBackColor;
		int listTextColor;
		int listBackColor;
		String expireLimit;
		ArrayList<PointParseData> pointList = new ArrayList<PointParseData>();

		/**
		 * Linear scan returning the first point whose category id and content id both equal the
		 * given ones, or null. A stored point with a null categoryId or contentId makes equals
		 * throw.
		 */
		PointParseData searchPoint(String categoryId, String contentId)
		{
			if(pointList==null)
				return null;

			for(PointParseData point : pointList)
			{
				if(point.categoryId.equals(categoryId)
				&& point.contentId.equals(contentId))
				{
					return point;
				}
			}
			return null;
		}

		/**
		 * Empties the point list in place; the PointParseData objects themselves are untouched.
		 */
		public void purge() {
			pointList.clear();
		}
	}

	/**
	 * One spot as read from a SPOT element or from a stored article row, before it becomes a map
	 * pin.
	 */
	public static class PointParseData {
		/**
		 * Colour values 0–4 and icon kinds 1–28 share the same int range, so a value such as 2
		 * alone doesn't say which scheme is meant.
		 */
		static final int ICON_COLOR_ORANGE=0;
		static final int ICON_COLOR_RED=1;
		static final int ICON_COLOR_BLUE=2;
		static final int ICON_COLOR_PURPLE=3;
		static final int ICON_COLOR_GREEN=4;
		static final int ICON_FOOD=1;
		static final int ICON_FOODTHEMEPARK=2;
		static final int ICON_SHOPPING=3;
		static final int ICON_THEATER=4;
		static final int ICON_AMUSEMENT=5;
		static final int ICON_ZOO=6;
		static final int ICON_AQUARIUM=7;
		static final int ICON_MUSEUM=8;
		static final int ICON_PARK=9;
		static final int ICON_DRIVE=10;
		static final int ICON_CAMP=11;
		static final int ICON_POOL=12;
		static final int ICON_FIREWORKS=13;
		static final int ICON_FESTIVAL=14;
		static final int ICON_AUTUMNLEAVES=15;
		static final int ICON_SKIING=16;
		static final int ICON_PLANT=17;
		static final int ICON_ILLUMINATION=18;
		static final int ICON_SCIENCE=19;
		static final int ICON_ART=20;
		static final int ICON_FARM=21;
		static final int ICON_CHERRY=22;
		static final int ICON_LEASURE1=23;
		static final int ICON_LEASURE2=24;
		static final int ICON_SHRINE=25;
		static final int ICON_SPA=26;
		static final int ICON_HOTSPRING=27;
		static final int ICON_HOTEL=28;

		String pointName;
		/**
		 * -1 means no zoom was given; parse_spot_data replaces it with 15 for the first point, or
		 * with a computed level from 1 to 20.
		 */
		int pointZoom;
		String categoryId;
		String contentId;
		int iconType;
		/**
		 * Latitude and longitude as ints, passed unchanged to GeoPoint.
		 */
		int latitude;
		int longitude;
		String pointText;
		String imageRequest;
		String imageCacheName;
		boolean imageInList;
		/**
		 * All four hour and minute fields are -1 when parse_spot finds no usable TIME element.
		 */
		int startHour;
		int startMinute;
		int endHour;
		int endMinute;

		String genreId;
        
        // banner
		boolean dispBanner = false;
        String bannerId = null;
        String bannerImageUrl = null;
        String bannerTargetUrl = null;
        String bannerName = null;
        String bannerTarget = null;
        String bannerCategoryId = null;
        String bannerContentId = null;
        String bannerSpecialEventId = null;
        String bannerItemId = null;
        String bannerParamName = null;
        String bannerParamValue = null;

		boolean eventAvailable=false;
		String preText=null;
		int preTextColor=0;
    	boolean checked;

		/**
		 * Stays null until sorting code fills it; SpotCompare reads it.
		 */
		SpotSortData sort=null;

		ArrayList<DetailParseData> detailList=null;

		/**
		 * Two points are equal when name, genre id and both coordinates match; category and
		 * content ids are not compared. Throws if this point's name or genre id is null.
		 */
		public boolean isSame(PointParseData p) {
			return pointName.equals(p.pointName)
			&& genreId.equals(p.genreId)
			&& latitude==p.latitude
			&& longitude==p.longitude;
		}
	}

	/**
	 * Per-point values for sorting with SpotCompare: a key, a distance and a degree, plus a screen
	 * Point.
	 */
	static class SpotSortData {
		Point point=new Point();
		int key;
		double distance;
		float degree;
	}

	/**
	 * One entry in a spot's detail menu. The action code decides what selecting the entry does,
	 * and the title, text, url, thumbnail and node fields carry its content.
	 */
	public static class DetailParseData {
		/**
		 * Action codes also set the menu order, because parseDetailData2 sorts entries by
		 * ascending action.
		 */
		static final int ACTION_NONE=0;
		static final int ACTION_ARTICLE=1;
		static final int ACTION_CUSTOM=2;
		static final int ACTION_ATTRACTION=3;
		static final int ACTION_THEATER=4;
		static final int ACTION_SPOTINFO=5;
		static final int ACTION_THEATER_FEE=6;
		static final int ACTION_FEE=7;
		static final int ACTION_THEATER_ACCESS=8;
		static final int ACTION_ACCESS=9;
		static final int ACTION_THEATER_OTHER=10;
		static final int ACTION_OTHER_SERVICE=11;
		static final int ACTION_PHOTO = 12;
		static final int ACTION_WEB = 13;
		static final int ACTION_ROUTE_FROM_GPS = 14;
		static final int ACTION_URL_SCHEME = 15;
		static final int ACTION_CHECK = 16;
		static final int ACTION_STORE = 17;

		int pinIcon = -1;
		int action = ACTION_NONE;
		int type = DetailCommonData.TYPE_COMMON;
		String title;
		String text;
		String url;
		String thumbnailRequest;
		String thumbnailCacheName;
		static class Images {
			String url;
			String caption;
			/**
			 * The new String copies need non-null arguments; a null url or caption throws
			 * NullPointerException.
			 */
			public Images(String url, String caption) {
				this.url = new String(url);
				this.caption = new String(caption);
			}
		}
		Images images[] = null;
		/**
		 * node holds the single source element for per-item entries such as URL_SCHEME and STORE;
		 * nodes holds the element list for section entries.
		 */
		XmlNode node;
		XmlNode []nodes;

		public DetailParseData() {
		}
	}

	/**
	 * Dialog texts for unchecking and checking a spot.
	 */
	public static final String spot_checked_text = "チェックを外すとマイルームからも削除されます。";
	public static final String spot_checked_title = "チェックを外す";
	public static final String spot_unchecked_text = "このスポットをマイルームに保存します。";
	public static final String spot_unchecked_title = "このスポットをチェック";

	/**
	 * Result of parseDetailData2 or createSimple: identity and location of one spot, its kind and
	 * its ordered detail entries.
	 */
	public static class DetailCommonData {
		/**
		 * type is TYPE_THEATER when COMMON_INFO/THEATER_FLAG is "1", TYPE_COMMON when both flags
		 * are "0", and TYPE_FOOD otherwise.
		 */
		static final int TYPE_COMMON = 0;
		static final int TYPE_THEATER = 1;
		static final int TYPE_FOOD = 2;
		String categoryId;
		String contentId;
		String genreId;
		GeoPoint location;
		int type = TYPE_COMMON;
		String name;
		/**
		 * Stays "none" unless the detail file has PURCHASED@BILLING.
		 */
		String purchased_billing="none";

		DetailParseData details[];
	}

	/**
	 * Builds detail data straight from a parsed point, holding only the walking-route entry, so no
	 * detail file is needed. The new String copies require categoryId, contentId, genreId and
	 * pointName to be non-null.
	 */
	public static DetailCommonData createSimple(PointParseData point) {
		DetailCommonData simple = new DetailCommonData();
		simple.categoryId = new String(point.categoryId);
		simple.contentId = new String(point.contentId);
		simple.genreId = new String(point.genreId);
		simple.location = new GeoPoint(point.latitude, point.longitude);
		simple.name = new String(point.pointName);
		ArrayList<SpotData.DetailParseData> list=null;
		list = new ArrayList<SpotData.DetailParseData>();
		SpotData.DetailParseData data=null;
		data = new SpotData.DetailParseData();
		data.action  = SpotData.DetailParseData.ACTION_ROUTE_FROM_GPS;
		data.title = "徒歩でのルート検索";
		data.text = "現在地からのルートを検索しマップに表示します。";
		data.thumbnailRequest="";
		data.thumbnailCacheName=getCacheName(data.thumbnailRequest);
		data.nodes = null;
		list.add(data);
		// A one-element array; with a single entry no sorting is needed.
		simple.details=list.toArray(new SpotData.DetailParseData[0]);
		return simple;
	}
	/**
	 * Genre tabs; null until read_genre_tab_data runs, after which it is always non-null.
	 */
	static SPOT_GENRE_DATA []SpotGenreTable;

	/**
	 * One genre tab: its title, the tag name read from GA_TAG, and the genre ids that belong to
	 * it.
	 */
	static class SPOT_GENRE_DATA {
		String title;
		String ga_name;
		String []genre_list;

		SPOT_GENRE_DATA(String title,String type,String ga_name,String []genre_list) {
			this.title=title;
			this.genre_list=genre_list;
			this.ga_name=ga_name;
		}

		/**
		 * Exact string match against each id; a null genre or an empty genre_list returns false.
		 */
		boolean checkGenre(String genre) {
			for(String s:genre_list) {
				if(s.equals(genre))
					return true;
			}
			return false;
		}
	}

	/**
	 * Fills SpotGenreTable from special_list.data when that file exists and parses, and from the
	 * built-in table otherwise. Only the first SPOT_GENRE_TAB_LIST element is used, and each TAB
	 * supplies NAME, GA_TAG and a comma-separated ID text. Any failure, such as a missing list
	 * element, a TAB without ID, or XML that doesn't parse, is printed. The whole built-in table
	 * is then used, so a partly read file never survives.
	 */
	static public void read_genre_tab_data() {
		SpotGenreTable=null;

		// file read
		final String filename=C.getLocalFileName("special_list.data");
		try
		{
			File file=new File(filename);
			if(file.exists())
			{
				FileInputStream fis=new FileInputStream(file);
				Document doc=null;
				try {
					doc=XmlParser.LoadXmlDocument(fis);
				} finally {
					fis.close();
				}

				if(doc==null)
					throw new Exception("cannot parse xml.");

				Element eMsl=null;
				Element root=doc.getDocumentElement();
				NodeList nl=root.getElementsByTagName("SPOT_GENRE_TAB_LIST");
				if(nl!=null)
				{
					final int s_count=nl.getLength();
					// The loop exits after its first pass, so eMsl is item 0; with no list
					// elements it stays null and the next line throws into the catch below.
					for(int s=0;s<s_count;s++)
					{
						eMsl=(Element)nl.item(s);
						break;
					}

					nl=eMsl.getElementsByTagName("TAB");
					if(nl!=null)
					{
						SpotGenreTable=new SPOT_GENRE_DATA[nl.getLength()];

						final int t_count=nl.getLength();
						for(int i=0;i<t_count;i++)
						{
							final Element eTag=(Element)nl.item(i);
							String title=eTag.getAttribute("NAME");
							String ga_name=eTag.getAttribute("GA_TAG");
							// The split is on commas with no trimming: "113,157" gives
							// {"113","157"}, but "113, 157" keeps " 157", which checkGenre's exact
							// match will not find.
							String []x=eTag.getElementsByTagName("ID").item(0).getTextContent().split(",");
							SpotGenreTable[i]=new SPOT_GENRE_DATA(title,null,ga_name,x);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SpotGenreTable=null;
		}

		// default value if file read failed
		if(SpotGenreTable==null) {
			// Built-in tabs, used whenever the file is missing or fails to load.
			SpotGenreTable=new SPOT_GENRE_DATA[] {
				new SPOT_GENRE_DATA("グルメ","movie","movie",new String[] {"113","157"}),
				new SPOT_GENRE_DATA("ショッピング","movie","movie",new String[] {"116","117","118","119","120","125","156","159"}),
				new SPOT_GENRE_DATA("ミュージアム","movie","movie",new String[] {"121","122","123","124","162","163"}),
				new SPOT_GENRE_DATA("レジャー/アミューズ","movie","movie",new String[] {"101","102","103","104","111","112","114","115","137","160","161","164","167","170","172","173","174","176","177"}),
				new SPOT_GENRE_DATA("映画館/エンタメ","movie","movie",new String[] {"109","126","127","128","129","155","175"}),
				new SPOT_GENRE_DATA("温泉/ホテル","movie","movie",new String[] {"145","146","147","148"}),
				new SPOT_GENRE_DATA("公園/寺社/観光","movie","movie",new String[] {"105","106","107","108","110","130","131","132","133","134","135","136","138","139","140","141","142","143","144","153","154","158","165","166"}),
				new SPOT_GENRE_DATA("その他","movie","movie",new String[] {"178"}),
			};
		}
	}

	/**
	 * Reads one spot list file into a new SpotParseData. Spots whose category and content ids
	 * already appear in map_data_old are left out. Coordinates that clash with earlier points or
	 * with map_data_old are moved, and missing zoom levels are computed from the previous point.
	 * Any exception, such as a missing SPOT_LIST, TEXT or IMAGE element or a bad colour string, is
	 * printed and null is returned rather than a partial result.
	 */
	public static SpotParseData parse_spot_data(String parse_file, SpotParseData map_data_old) {
		SpotParseData map_data=new SpotParseData();
		final ArrayList<PointParseData> mpl = map_data.pointList;
		final File file=new File(parse_file);

		try {
			FileInputStream in = new FileInputStream(file);
			Document doc;
			try {
				doc = XmlParser.LoadXmlDocument(in);
			} finally {
				in.close();
			}
			Element root = doc.getDocumentElement();
			NodeList nl;

			map_data.name = root.getAttribute("NAME");
			// An empty VERSION means 1; a non-numeric one throws NumberFormatException, and the
			// whole parse returns null.
			if(root.getAttribute("VERSION").equals("")){
				map_data.version = 1;
			} else{
				map_data.version=Integer.valueOf(root.getAttribute("VERSION"));
			}
			map_data.expireLimit = root.getAttribute("EXPIRE");
			map_data.id = root.getAttribute("ID");
			// baseUrl is always empty here, so the logo and image URLs pass through C.appendUrl
			// with an empty base.
			map_data.baseUrl = "";

			nl = root.getElementsByTagName("CONFIG");
			if(nl.getLength()>0){
				Element e = (Element) nl.item(0);

				NodeList logoNode=e.getElementsByTagName("LOGO");
				if (logoNode.getLength() > 0){
					Element image=(Element)logoNode.item(0);
					map_data.logoRequest = C.appendUrl(map_data.baseUrl,image.getAttribute("URL"));
					map_data.logoCacheName=C.getStringDigest(map_data.logoRequest);
				}
				NodeList listHeaderNode=e.getElementsByTagName("LISTHEADER");
				if(listHeaderNode.getLength()>0){
					Element listheader=(Element)listHeaderNode.item(0);
					// Color.parseColor throws on text it can't read, which fails the whole parse,
					// so both colour attributes must be present whenever LISTHEADER or LIST is.
					map_data.headerTextColor=Color.parseColor(listheader.getAttribute("TEXTCOLOR"));
					map_data.headerBackColor=Color.parseColor(listheader.getAttribute("BACKCOLOR"));
				}
				NodeList listNode=e.getElementsByTagName("LIST");
				if(listNode.getLength()>0){
					Element list=(Element)listNode.item(0);
					map_data.listTextColor=Color.parseColor(list.getAttribute("TEXTCOLOR"));
					map_data.listBackColor=Color.parseColor(list.getAttribute("BACKCOLOR"));
				}
			}

			NodeList nodes = root.getElementsByTagName("SPOT_LIST");
			Element spot_list = (Element) nodes.item(0);

			nodes = spot_list.getElementsByTagName("SPOT");
			{
				int i,s_count;
				s_count = nodes.getLength();
				for(i=0;i<s_count;++i){
					Element e = (Element) nodes.item(i);
					// parse_spot returns null for spots already in map_data_old; those are dropped
					// here.
					PointParseData point = parse_spot(e,map_data_old,map_data);
					if (point != null){
						mpl.add(point);
					}
				}
			}

			// 同一座標点に対する対策として経度を100ずらす
			if(mpl.size()>1)
			{
				final int s_count=mpl.size();
				// Each point from index 1 on is compared with every earlier point and then with
				// the old list, and its longitude gains 100 for each exact match. The shift
				// happens inside the loop, so later comparisons see the moved value. Three points
				// at (35000000, 139000000) end at longitudes 139000000, 139000100 and 139000200:
				// the third matches the first, moves to 139000100, then matches the second. Point
				// 0 is never moved.
				for(int i=1;i<s_count;i++)
				{
					final PointParseData point=mpl.get(i);
	
					for(int j=0;j<i;j++)
					{
						final PointParseData compare=mpl.get(j);
						if(compare.latitude==point.latitude
						&& compare.longitude==point.longitude)
						{
							point.longitude+=100;
						}
					}
	
					// Matches against map_data_old use the already shifted longitude and can add
					// further steps of 100.
					if(map_data_old!=null)
					{
						for(PointParseData compare : map_data_old.pointList)
						{
							if(compare.latitude==point.latitude
							&& compare.longitude==point.longitude)
								point.longitude+=100;
						}
					}
				}
			}

			{
				int i,s_count=mpl.size();
				for (i = 0; i < s_count; ++i) {
					PointParseData point=mpl.get(i);

					// The first point has no predecessor, so a missing zoom defaults to 15.
					if(i==0)
					{
						if(point.pointZoom==-1)
							point.pointZoom=15;
					}
					else if(point.pointZoom==-1)
					{
						// 前の地点との距離からズームレベルを求める
						int lat1=mpl.get(i-1).latitude;
						int lon1=mpl.get(i-1).longitude;
						int lat2=point.latitude;
						int lon2=point.longitude;
						// The distance is the straight-line length in the raw int units, with
						// latitude and longitude differences weighted equally.
						double dx=((double)(lat1-lat2));
						double dy=((double)(lon1-lon2));
						double ts=(dx*dx+dy*dy);
						ts=Math.sqrt(ts);
						ts=Math.log(ts)/Math.log(2.0);
						// The cast binds before the division, so the log is truncated and then
						// divided by 3 in integers. A distance of 1024 gives log2 10, then 10/3 =
						// 3, so zoom 19. A distance of 1000000 gives log2 about 19.9, then 19/3 =
						// 6, so zoom 16. Larger gaps give smaller zoom levels.
						point.pointZoom=22-(int)ts/3;
						// A zero distance gives a log of negative infinity, which casts to
						// Integer.MIN_VALUE and yields a huge zoom that the clamp below brings to
						// 20; the two clamps bound every result to 1..20.
						if(point.pointZoom<1)
							point.pointZoom=1;
						if(point.pointZoom>20)
							point.pointZoom=20;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}

		return map_data;
	}

	/**
	 * Relative cache path: "cache/" followed by the digest C.getStringDigest returns for the URL,
	 * so equal URLs share one cache name.
	 */
	public static String getCacheName(String url) {
		return "cache/"+C.getStringDigest(url);
	}

	/**
	 * Turns one SPOT element into a PointParseData, or returns null when map_data_old already
	 * holds a point with the same category and content ids. TEXT and IMAGE are read through
	 * item(0) without a length check, so a spot missing either throws and, through
	 * parse_spot_data, fails the whole file. map_data supplies the base URL for the image request.
	 */
	public static PointParseData parse_spot(Element spot,SpotParseData map_data_old,SpotParseData map_data) {
		PointParseData point = new PointParseData();
		NodeList nl;
		Element e;

		point.pointName = spot.getAttribute("NAME");
		// An empty or absent ZOOM attribute (getAttribute returns "" for both) becomes -1 for
		// parse_spot_data to fill in; a non-numeric one throws.
		if (spot.getAttribute("ZOOM").equals("") == false) {
			point.pointZoom = Integer.valueOf(spot.getAttribute("ZOOM"));
		} else {
			point.pointZoom = -1;	// 自動算出
		}
		point.categoryId = spot.getAttribute("CATEGORY_ID");
		point.contentId = spot.getAttribute("CONTENT_ID");
		point.genreId = spot.getAttribute("SPOT_GENRE_ID");

		// With no old data, nothing is skipped.
		if(map_data_old==null)
		{
		}
		else if(map_data_old.searchPoint(point.categoryId,point.contentId)!=null)
		{
			log.i("skip (in tour)");
			return null;
		}

		// Genre ids not in genreMap, such as "151", get ICON_LEASURE2.
		Integer genre=genreMap.get(point.genreId);
		if(genre==null)
			point.iconType=PointParseData.ICON_LEASURE2;
		else
			point.iconType=(int)genre;

		nl = spot.getElementsByTagName("EVENT_F");
		if (nl.getLength() > 0) {
			e = (Element) nl.item(0);
			// Only a first child whose trimmed text is exactly "1" sets the flag; an empty EVENT_F
			// element has no first child and throws.
			if (e.getFirstChild().getNodeValue().trim().equals("1"))
				point.eventAvailable = true;
		}
		nl = spot.getElementsByTagName("TEXT_HEAD");
		if (nl.getLength() > 0) {
			e = (Element) nl.item(0);
			point.preText = e.getAttribute("TEXT");
			// An empty TEXT attribute is stored as null, so preText only needs a null test.
			if (point.preText.length() == 0) {
				point.preText = null;
			}
			String colorText=e.getAttribute("COLOR");
			if (colorText.length() > 0) {
				point.preTextColor = Color.parseColor(colorText);
			}
		}
		
		//バナーの取得
		nl = spot.getElementsByTagName("BANNER");
		// Only the first BANNER is read; attributes it lacks come back as empty strings, not null.
		if (nl.getLength() > 0) {
			e = (Element) nl.item(0);
			point.dispBanner = true;
			point.bannerId = e.getAttribute("ID");
			point.bannerImageUrl = e.getAttribute("IMAGE_URL");
			point.bannerTargetUrl = e.getAttribute("TARGET_URL");
			point.bannerName = e.getAttribute("NAME");
			point.bannerTarget = e.getAttribute("TARGET");
			point.bannerCategoryId = e.getAttribute("CATEGORY_ID");
			point.bannerContentId = e.getAttribute("CONTENT_ID");
			point.bannerSpecialEventId = e.getAttribute("SPECIAL_EVENT_ID");
			point.bannerItemId = e.getAttribute("ITEM_ID");
			// Searched under the banner element, so only a REQUEST inside BANNER counts.
			nl = e.getElementsByTagName("REQUEST");
			if(nl.getLength() > 0){
				e = (Element) nl.item(0);
				point.bannerParamName = e.getAttribute("PARAM_NAME");
				point.bannerParamValue = e.getAttribute("PARAM_VALUE");
			}
		}

		nl = spot.getElementsByTagName("TEXT");
		e = (Element) nl.item(0);
		// After trimming, each line break is replaced by a literal backslash followed by n, so two
		// lines "open" and "daily" are stored as the single line open\ndaily. An empty TEXT
		// element gives an empty string.
		if(e.getFirstChild()!=null) {
		point.pointText = e
				.getFirstChild().getNodeValue().trim().replaceAll("\n$", "")
					.replaceAll("\n", "\\\\n");
		} else {
			point.pointText="";
		}
		nl = spot.getElementsByTagName("GEOPOINT");
		e = (Element) nl.item(0);
		
		point.latitude = 0;
		point.longitude = 0;
	
		nl = spot.getElementsByTagName("TIME");
		if (nl.getLength() > 0) {
			e = (Element) nl.item(0);
			// "10:30" splits into "10" and "30". Non-numeric parts set all four fields to -1. A
			// value with no colon leaves no second element and throws
			// ArrayIndexOutOfBoundsException, which this catch doesn't cover and which fails the
			// file in parse_spot_data.
			String starttime[] = e.getAttribute("START").split(":");
			String endtime[] = e.getAttribute("END").split(":");
			try {
				point.startHour = Integer.parseInt(starttime[0]);
				point.startMinute = Integer.parseInt(starttime[1]);
				point.endHour = Integer.parseInt(endtime[0]);
				point.endMinute = Integer.parseInt(endtime[1]);
			} catch (NumberFormatException err) {
				point.startHour = -1;
				point.startMinute = -1;
				point.endHour = -1;
				point.endMinute = -1;
			}
		} else {
			point.startHour = -1;
			point.startMinute = -1;
			point.endHour = -1;
			point.endMinute = -1;
		}

		nl = spot.getElementsByTagName("IMAGE");
		e=(Element)nl.item(0);
		// The image URL goes through the same digest-based cache naming as other requests, so the
		// cache file name depends only on the URL.
		point.imageRequest=C.appendUrl(map_data.baseUrl,e.getAttribute("URL"));
		point.imageCacheName=getCacheName(point.imageRequest);
		// imageInList is true only when LISTVIEW is exactly "true".
		point.imageInList = e.getAttribute("LISTVIEW").equals("true");
		point.detailList = null;
		{
			// The point counts as checked when the database holds an article row for id 10 with
			// this category and content id.
			final int articleId=10;
			final String categoryId=point.categoryId;
			final String contentId=point.contentId;
			DatabaseDao.ArticleData article=
				DatabaseDao.selectArticleData(
					DatabaseOpenHelper.getInstance(C.app.getApplicationContext()),
					articleId, categoryId, contentId);
			point.checked = article==null ? false : true;
		}
		return point;
	}

	/**
	 * Rebuilds a point from a stored article row. The point is always checked, its opening times
	 * are 0 rather than -1, and the image URL is used with an empty base. Its zoom is -1, and
	 * nothing in this class replaces it on this path.
	 */
	public static PointParseData createSpotDataFromDB(DatabaseDao.ArticleData item)
	{
		PointParseData point = new PointParseData();
		point.pointName = item.title;
		point.pointZoom = -1;
		point.categoryId = item.categoryId;
		point.contentId = item.contentId;
		point.genreId = item.genreId;

		Integer genre=SpotData.genreMap.get(point.genreId);
		if(genre==null)
			point.iconType=PointParseData.ICON_LEASURE2;
		else
			point.iconType=(int)genre;

		point.pointText = item.text; 
		point.latitude = item.latitude;
		point.longitude = item.longitude;
		point.startHour = 0;
		point.startMinute = 0;
		point.endHour = 0;
		point.endMinute = 0;

		String base_url="";
		point.imageRequest=C.appendUrl(base_url,item.imageUrl);
		point.imageCacheName=SpotData.getCacheName(point.imageRequest);
		point.imageInList = false;
		point.detailList = null;
		point.checked = true;

		return point;
	}

	/**
	 * Opens a detail file and delegates to the Element overload. Any failure, including a file
	 * that doesn't parse, is printed and returns null. The stream is closed in finally whether or
	 * not parsing succeeds.
	 */
	static public DetailCommonData parseDetailData2(String xml_name) {
		final File file=new File(xml_name);
		DetailCommonData res=null;
		FileInputStream fs=null;

		try
		{
			fs=new FileInputStream(file);
			try {
				res=parseDetailData2(XmlParser.LoadXmlDocument(fs).getDocumentElement());
			} finally {
				fs.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res=null;
		}

		return res;
	}

	/**
	 * Builds a DetailCommonData from a detail document. Each optional section adds one menu entry
	 * only when its node list is non-null and its first node is non-empty. CUSTOM, URL_SCHEME and
	 * STORE instead add one entry per child. The walking-route entry is always added, so details
	 * is never empty. Entries are sorted by action code at the end, so the order of the blocks
	 * here doesn't set the menu order.
	 */
	static public DetailCommonData parseDetailData2(Element root) {
		DetailCommonData res;

		XmlNode root_node=XmlParser.parse(root);

		res=new DetailCommonData();
		res.categoryId=root_node.getPathString("COMMON_INFO@CATEGORY_ID",null);
		res.contentId=root_node.getPathString("COMMON_INFO@CONTENT_ID",null);
		res.genreId=root_node.getPathString("COMMON_INFO@SPOT_GENRE_ID",null);
		res.name=root_node.getPathString("COMMON_INFO@NAME",null);

		String theater=root_node.getPathString("COMMON_INFO/THEATER_FLAG","0");
		String food=root_node.getPathString("COMMON_INFO/FOOD_FLAG","0");

		// Example: THEATER_FLAG "0" with FOOD_FLAG "1" gives TYPE_FOOD; THEATER_FLAG "1" gives
		// TYPE_THEATER whatever FOOD_FLAG is; a missing flag counts as "0".
		if(theater.equals("0")
		&& food.equals("0"))
			res.type=DetailCommonData.TYPE_COMMON;
		else if(theater.equals("1"))
			res.type=DetailCommonData.TYPE_THEATER;
		else
			res.type=DetailCommonData.TYPE_FOOD;

		final String known_path="PURCHASED@BILLING";
		res.purchased_billing=root_node.getPathString(known_path,"none");

		ArrayList<DetailParseData> detail_list =new ArrayList<DetailParseData>();

		if(res.type!=DetailCommonData.TYPE_THEATER)
		{
		}

		{
			final XmlNode[] nodes=root_node.getPathNode("MOVIE_LIST/MOVIE");
			if(nodes!=null
			&& nodes[0].isEmpty()==false)
			{
				DetailParseData point = new DetailParseData();
				point.action  = DetailParseData.ACTION_THEATER;
	
				point.title = "上映中の作品";
				point.text = "このスポットの上映映画と時間を見ることができます。";
				point.thumbnailRequest="";
	
				point.thumbnailCacheName=getCacheName(point.thumbnailRequest);
	
				point.nodes=nodes;
	
				detail_list.add(point);
			}
		}

		{
			final XmlNode[] nodes=root_node.getPathNode("THEATER_ACCESS");
			if(nodes!=null
			&& nodes[0].isEmpty()==false)
			{
				DetailParseData point = new DetailParseData();
				point.action  = DetailParseData.ACTION_THEATER_ACCESS;
	
				point.title = "アクセス";
				point.text = "このスポットへのアクセス情報を表示します。";
				point.thumbnailRequest="";
	
				point.thumbnailCacheName=getCacheName(point.thumbnailRequest);
	
				point.nodes=nodes;
	
				detail_list.add(point);
			}
		}

		{
			final XmlNode[] nodes=root_node.getPathNode("ATTRACTIONS");
			if(nodes!=null
			&& nodes[0].isEmpty()==false)
			{
				DetailParseData point = new DetailParseData();
				point.action  = DetailParseData.ACTION_ATTRACTION;
	
				point.title = "ピックアップ";
				point.text = "このスポットのオススメを紹介します！";
				point.thumbnailRequest="";
	
				point.thumbnailCacheName=getCacheName(point.thumbnailRequest);
	
				// The entry keeps the section's ATTRACTION children, not the section node itself.
				point.nodes=nodes[0].getPathNode("ATTRACTION");
	
				detail_list.add(point);
			}
		}

		{
			XmlNode[] nodes;
			final XmlNode[] nodes0=root_node.getPathNode("SPOT_INFO");
	
			// SPOT_INFO nodes are copied into a fresh array sized to their count, so the entry
			// doesn't share the array returned by getPathNode.
			int sub_size=0;
			if(nodes0!=null
			&& nodes0[0].isEmpty()==false)
			{
				sub_size+=nodes0.length;
			}
			if(sub_size>0)
			{
				nodes=new XmlNode[sub_size];
				int storeIdx=0;
				if(nodes0!=null
				&& nodes0.length>0)
				{
					System.arraycopy(nodes0,0,nodes,storeIdx,nodes0.length);
					storeIdx+=nodes0.length;
				}

				DetailParseData point = new DetailParseData();
				point.action  = DetailParseData.ACTION_SPOTINFO;
				// Only this entry carries the spot type; all other entries keep TYPE_COMMON.
				point.type = res.type;
	
				point.title = "スポット情報";
				point.text = "スポットの基本情報を見ることができます。";
				point.thumbnailRequest="";
	
				point.thumbnailCacheName=getCacheName(point.thumbnailRequest);
	
				point.nodes=nodes;
	
				detail_list.add(point);
			}
		}

		{
			final XmlNode[] nodes=root_node.getPathNode("FEE");
			if(nodes!=null
			&& nodes[0].isEmpty()==false)
			{
				// The two fee actions sort to different positions: 6 for theaters and 7 otherwise.
				if(res.type==DetailCommonData.TYPE_THEATER)
				{
					DetailParseData point = new DetailParseData();
					point.action  = DetailParseData.ACTION_THEATER_FEE;
		
					point.title = "料金";
					point.text = "料金表や割引情報を見ることができます。";
					point.thumbnailRequest="";
		
					point.thumbnailCacheName=getCacheName(point.thumbnailRequest);
		
					point.nodes=nodes;
		
					detail_list.add(point);
				}
				else
				{
					DetailParseData point = new DetailParseData();
					point.action  = DetailParseData.ACTION_FEE;
		
					point.title = "料金";
					point.text = "料金表や割引情報を見ることができます。";
					point.thumbnailRequest="";
		
					point.thumbnailCacheName=getCacheName(point.thumbnailRequest);
		
					point.nodes=nodes;
		
					detail_list.add(point);
				}
			}
		}

		{
			final XmlNode[] node0=root_node.getPathNode("ACCESS");
			if(node0!=null
			&& node0[0].isEmpty()==false)
			{
				DetailParseData point = new DetailParseData();
				point.action  = DetailParseData.ACTION_ACCESS;
	
				point.title = "アクセス";
				point.text = "このスポットへのアクセス情報を表示します。";
				point.thumbnailRequest="";
	
				point.thumbnailCacheName=getCacheName(point.thumbnailRequest);
	
				point.nodes=node0;
	
				detail_list.add(point);
			}
		}

		{
			final XmlNode[] node0=root_node.getPathNode("OTHER_INFO");
			if(node0!=null
			&& node0[0].isEmpty()==false)
			{
				DetailParseData point = new DetailParseData();
				point.action  = DetailParseData.ACTION_THEATER_OTHER;
	
				point.title = "詳細";
				point.text = "その他の詳細サービスを表示します。";
				point.thumbnailRequest="";
	
				point.thumbnailCacheName=getCacheName(point.thumbnailRequest);
	
				point.nodes=node0;
	
				detail_list.add(point);
			}
		}

		{
			final XmlNode[] node0=root_node.getPathNode("HOMEPAGE");
			if(node0!=null
			&& node0[0].isEmpty()==false)
			{
				// The entry appears only when URL_PC is non-empty and URLUtil.isValidUrl accepts
				// it; the URL is kept in the url field.
				final String url=root_node.getPathString("HOMEPAGE/URL_PC","");
				log.i("url="+url+" isValidUrl="+URLUtil.isValidUrl(url));
				if(url.length()>0
				&& URLUtil.isValidUrl(url))
				{
					DetailParseData point = new DetailParseData();
					point.action  = DetailParseData.ACTION_WEB;
					point.title = "ホームページ";
					point.text = "さらに詳しいスポット情報をブラウザで表示します。";
					point.url=url;
					point.thumbnailRequest="";
					point.thumbnailCacheName=getCacheName(point.thumbnailRequest);
					point.nodes=node0;
					detail_list.add(point);
				}
			}
		}

		{
			final XmlNode[] node0=root_node.getPathNode("IMAGE_LIST");
			if(node0!=null
			&& node0[0].isEmpty()==false)
			{
				DetailParseData point = new DetailParseData();
				point.action  = DetailParseData.ACTION_PHOTO;
	
				if(res.type==DetailCommonData.TYPE_THEATER)
				{
					point.title = "スポット画像";
					point.text = "スポットの画像を表示します。";
				}
				else if(res.type==DetailCommonData.TYPE_FOOD)
				{
					point.title = "スポット画像";
					point.text = "スポットの画像を表示します。";
				}
				else
				{
					point.title = "スポット画像";
					point.text = "スポットの画像を表示します。";
				}
				point.thumbnailRequest="";
	
				point.thumbnailCacheName=getCacheName(point.thumbnailRequest);
	
				point.nodes=node0;
	
				detail_list.add(point);
			}
		}

		{
			final XmlNode[] node0=root_node.getPathNode("OTHER_SERVICE");
			if(node0!=null
			&& node0[0].isEmpty()==false)
			{
				DetailParseData point = new DetailParseData();
				point.action  = DetailParseData.ACTION_OTHER_SERVICE;
	
				point.title = "詳細";
				point.text = "その他の詳細サービスを表示します。";
				point.thumbnailRequest="";
	
				point.thumbnailCacheName=getCacheName(point.thumbnailRequest);
	
				point.nodes=node0;
	
				detail_list.add(point);
			}
		}

		{
			final XmlNode[] node0=root_node.getPathNode("ARTICLE");
			if(node0!=null
			&& node0[0].isEmpty()==false)
			{
				DetailParseData point = new DetailParseData();
				point.action  = DetailParseData.ACTION_ARTICLE;
	
				point.title = "紹介記事を見る";
				point.text = "このスポットが紹介された記事を見ることができます。";
				point.thumbnailRequest="";
	
				point.thumbnailCacheName=getCacheName(point.thumbnailRequest);
	
				point.nodes=node0;
	
				detail_list.add(point);
			}
		}

		{
			final XmlNode[] node0=root_node.getPathNode("CUSTOM_LIST");
			if(node0!=null
			&& node0[0].isEmpty()==false)
			{
				// One entry per CUSTOM child, titled by its NAME attribute and using its ICON
				// attribute as thumbnail request. All share action 2, and the stable sort keeps
				// them in file order.
				final XmlNode[] customs=node0[0].getPathNode("CUSTOM");
				if(customs!=null)
				{
					for(final XmlNode ele:customs)
					{
						DetailParseData point = new DetailParseData();
						point.action  = DetailParseData.ACTION_CUSTOM;

						point.title = ele.getPathString("@NAME","");
						point.text = "";
						point.thumbnailRequest=ele.getPathString("@ICON","");

						point.thumbnailCacheName=getCacheName(point.thumbnailRequest);

						point.nodes=ele.getPathNode("ITEM");

						detail_list.add(point);
					}
				}
			}
		}

		{
			// Added without any condition, so every result has at least this entry.
			DetailParseData point = new DetailParseData();
			point.action  = DetailParseData.ACTION_ROUTE_FROM_GPS;
			point.title = "徒歩でのルート検索";
			point.text = "現在地からのルートを検索しマップに表示します。";
			point.thumbnailRequest="";
			point.thumbnailCacheName=getCacheName(point.thumbnailRequest);
			point.nodes=null;
			detail_list.add(point);
		}

		{
			// URL_SCHEME has no emptiness check on its first node, so every URL_SCHEME element
			// yields an entry.
			final XmlNode[] nodes=root_node.getPathNode("URL_SCHEME");
			if(nodes!=null)
			{
				for(final XmlNode node : nodes) {
					DetailParseData point = new DetailParseData();
				 	point.action  = DetailParseData.ACTION_URL_SCHEME;
				 	point.title = node.getPathString("@NAME","");
				 	point.text = node.getPathString("TEXT","");
				 	point.thumbnailRequest= node.getPathString("@ICON","");
				 	point.thumbnailCacheName=getCacheName(point.thumbnailRequest);
				 	point.node=node;
				 	detail_list.add(point);
				}
			}
		}
		
		{
			// STORE entries keep ITEM_ID in url and set no thumbnail, so both thumbnail fields
			// stay null.
			final XmlNode[] nodes=root_node.getPathNode("STORE");
			if(nodes!=null)
			{
				for(final XmlNode node : nodes) {
					DetailParseData point = new DetailParseData();
				 	point.action  = DetailParseData.ACTION_STORE;
				 	point.title = node.getPathString("@NAME","");
				 	point.text = node.getPathString("TEXT","");
				 	point.url=node.getPathString("@ITEM_ID","");
				 	point.node=node;
				 	detail_list.add(point);
				}
			}
		}		

		// Collections.sort is stable, so entries with equal actions keep insertion order. The
		// resulting order runs ARTICLE, CUSTOM, ATTRACTION, THEATER, SPOTINFO, the fees, the
		// accesses, other info, OTHER_SERVICE, PHOTO, WEB, route, URL_SCHEME, then STORE.
		Collections.sort(detail_list,action_sorter);
		res.details=detail_list.toArray(new DetailParseData[]{});

		return res;
	}

	/**
	 * Ascending by action code; the codes are 0–17, so the subtraction can't overflow.
	 */
	static Comparator<DetailParseData> action_sorter=new Comparator<DetailParseData>() {
			public int compare(DetailParseData a,DetailParseData b)
			{
				return a.action-b.action;
			}
	};


	/**
	 * Maps a genre id string to a pin icon constant, filled once in the instance initializer of an
	 * anonymous HashMap subclass. Callers fall back to ICON_LEASURE2 for ids not listed. Ids
	 * starting with "e" are a separate set with their own icons.
	 */
	static HashMap<String, Integer> genreMap = new HashMap<String, Integer>(){
		private static final long serialVersionUID = -4338872894436824371L;

	{
			put("101",PointParseData.ICON_AMUSEMENT);
			put("102",PointParseData.ICON_AMUSEMENT);
			put("103",PointParseData.ICON_ZOO);
			put("104",PointParseData.ICON_AQUARIUM);
			put("105",PointParseData.ICON_PARK);
			put("106",PointParseData.ICON_PLANT);
			put("107",PointParseData.ICON_FARM);
			put("108",PointParseData.ICON_LEASURE2);
			put("109",PointParseData.ICON_LEASURE2);
			put("110",PointParseData.ICON_LEASURE1);
			put("111",PointParseData.ICON_POOL);
			put("112",PointParseData.ICON_CAMP);
			put("113",PointParseData.ICON_COLOR_BLUE);
			put("114",PointParseData.ICON_CAMP);
			put("115",PointParseData.ICON_CAMP);
			put("116",PointParseData.ICON_SHOPPING);
			put("117",PointParseData.ICON_SHOPPING);
			put("118",PointParseData.ICON_SHOPPING);
			put("119",PointParseData.ICON_SHOPPING);
			put("120",PointParseData.ICON_SHOPPING);
			put("121",PointParseData.ICON_ART);
			put("122",PointParseData.ICON_MUSEUM);
			put("123",PointParseData.ICON_SCIENCE);
			put("124",PointParseData.ICON_MUSEUM);
			put("125",PointParseData.ICON_ART);
			put("126",PointParseData.ICON_MUSEUM);
			put("127",PointParseData.ICON_THEATER);
			put("128",PointParseData.ICON_LEASURE2);
			put("129",PointParseData.ICON_LEASURE2);
			put("130",PointParseData.ICON_DRIVE);
			put("131",PointParseData.ICON_DRIVE);
			put("132",PointParseData.ICON_DRIVE);
			put("133",PointParseData.ICON_LEASURE2);
			put("134",PointParseData.ICON_SHRINE);
			put("135",PointParseData.ICON_SHRINE);
			put("136",PointParseData.ICON_LEASURE1);
			put("137",PointParseData.ICON_LEASURE2);
			put("138",PointParseData.ICON_LEASURE1);
			put("139",PointParseData.ICON_LEASURE1);
			put("140",PointParseData.ICON_LEASURE1);
			put("141",PointParseData.ICON_LEASURE1);
			put("142",PointParseData.ICON_LEASURE1);
			put("143",PointParseData.ICON_LEASURE1);
			put("144",PointParseData.ICON_LEASURE1);
			put("145",PointParseData.ICON_HOTEL);
			put("146",PointParseData.ICON_HOTEL);
			put("147",PointParseData.ICON_HOTSPRING);
			put("148",PointParseData.ICON_SPA);
			put("149",PointParseData.ICON_FESTIVAL);
			put("150",PointParseData.ICON_FIREWORKS);
			put("153",PointParseData.ICON_LEASURE1);
			put("154",PointParseData.ICON_LEASURE2);
			put("155",PointParseData.ICON_LEASURE2);
			put("156",PointParseData.ICON_LEASURE2);
			put("157",PointParseData.ICON_FOOD);
			put("158",PointParseData.ICON_LEASURE1);
			put("159",PointParseData.ICON_LEASURE1);
			put("160",PointParseData.ICON_POOL);
			put("161",PointParseData.ICON_LEASURE1);
			put("162",PointParseData.ICON_LEASURE1);
			put("163",PointParseData.ICON_LEASURE1);
			put("164",PointParseData.ICON_LEASURE1);
			put("165",PointParseData.ICON_SHRINE);
			put("166",PointParseData.ICON_LEASURE1);
			put("167",PointParseData.ICON_SKIING);
			put("e101", PointParseData.ICON_CHERRY);
			put("e102", PointParseData.ICON_FIREWORKS);
			put("e103", PointParseData.ICON_AUTUMNLEAVES);
			put("e104", PointParseData.ICON_ILLUMINATION);
			put("e105", PointParseData.ICON_LEASURE2);
			put("e106", PointParseData.ICON_LEASURE1);
			put("e107", PointParseData.ICON_MUSEUM);
			put("e108", PointParseData.ICON_LEASURE2);
			put("e109", PointParseData.ICON_LEASURE1);
			put("e110", PointParseData.ICON_THEATER);
			put("e111", PointParseData.ICON_LEASURE2);
			put("e112", PointParseData.ICON_LEASURE1);
			put("e113", PointParseData.ICON_LEASURE2);
			put("e114", PointParseData.ICON_LEASURE2);
			put("e115", PointParseData.ICON_LEASURE1);
			put("e116", PointParseData.ICON_LEASURE1);
			put("e117", PointParseData.ICON_FOOD);
			put("e118", PointParseData.ICON_LEASURE1);
			put("e119", PointParseData.ICON_LEASURE2);
			put("e120", PointParseData.ICON_LEASURE2);
			put("e121", PointParseData.ICON_LEASURE1);
			put("e122", PointParseData.ICON_LEASURE1);
			put("e123", PointParseData.ICON_LEASURE2);
			put("e124", PointParseData.ICON_LEASURE2);
			put("e125", PointParseData.ICON_LEASURE2);
			put("e126", PointParseData.ICON_LEASURE2);
			put("e127", PointParseData.ICON_LEASURE2);
			put("e128", PointParseData.ICON_LEASURE1);
			put("e129", PointParseData.ICON_LEASURE2);
			put("e130", PointParseData.ICON_LEASURE2);
			put("e131", PointParseData.ICON_LEASURE2);
			put("e132", PointParseData.ICON_LEASURE2);
			put("e133", PointParseData.ICON_LEASURE2);
			put("e134", PointParseData.ICON_LEASURE2);
			put("e135", PointParseData.ICON_FESTIVAL);
			put("e136", PointParseData.ICON_LEASURE2);
			put("e137", PointParseData.ICON_LEASURE2);
			put("e138", PointParseData.ICON_LEASURE2);
			put("e139", PointParseData.ICON_LEASURE2);
			put("e140", PointParseData.ICON_LEASURE2);
			put("e141", PointParseData.ICON_LEASURE2);
		}
	};

	/**
	 * Pins and bounds produced by read_point_data. points and normalPoints hold the same PointData
	 * objects in the same order, while imagePoints holds separate objects for points with images
	 * only.
	 */
	public static class SpotPointData {
		ArrayList<PointData> points;
		ArrayList<PointData> imagePoints;
		ArrayList<PointData> normalPoints;

		int topPoint;
		int bottomPoint;
		int leftPoint;
		int rightPoint;

		SpotPointData()
		{
			points=new ArrayList<PointData>();
			imagePoints=new ArrayList<PointData>();
			normalPoints=new ArrayList<PointData>();
			// Start values for the bounds: each is changed only when a point lies beyond it, so
			// with no points these values are returned as they are.
			topPoint=30000000;
			bottomPoint=40000000;
			leftPoint=150000000;
			rightPoint=100000000;
		}

		/**
		 * Clears all three lists; the bounds keep their last values.
		 */
		void purge()
		{
			points.clear();
			normalPoints.clear();
			imagePoints.clear();
		}
	}
}
