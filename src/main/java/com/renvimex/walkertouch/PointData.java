/*
 * Holds one map point: its GeoPoint, title and snippet, an optional prefix text with a color, an
 * image cache name and URL, and category, content and genre IDs. It also carries an icon type, a
 * start and end time, and an event flag. Sorting compares only the public distance field, smallest
 * first. Callers also read and write the public distance2, original_index, original_index2,
 * checked and lightModeDraw fields directly.
 */
package com.renvimex.walkertouch;

import com.google.android.maps.GeoPoint;

class PointData implements Comparable<Object>{
    private GeoPoint point = null;
	private String title = null;
    private String preText = null;
	private String snippet = null;
    private String imageCacheName = null;
    private String imageUrl = null;
    private int    preTextColor = 0;
    private String categoryId = null;
    private String contentId = null;
    private String genreId = null;
    private int type = 0; // "type"はtv1:アイコンの種類
    private int index = 0;
    public  long distance = 0;
    private int imageIndex = -1; //不透過処理の有り無し、or何枚目か
    private int zoomLevel = 0;
    private int startHour = 0;
    private int startMinute = 0;
    private int endHour = 0;
    private int endMinute = 0;
    private boolean eventFlag = false;

    public boolean lightModeDraw = false;
    
    /**
     * This constructor sets the icon type and leaves both image fields null.
     */
    public PointData(GeoPoint point, String title, String snippet, int type)
    {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
        this.imageCacheName = null;
        this.imageUrl = null;
        this.type = type;
    }
    /**
     * This constructor leaves type at 0; setType changes it later.
     */
    public PointData(GeoPoint point, String title, String snippet, String imageCacheName, String imageUrl)
    {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
        this.imageCacheName = imageCacheName;
        this.imageUrl = imageUrl;
    }

	public GeoPoint getPoint() {
		return point;
	}
	public void setPoint(GeoPoint point) {
		this.point = point;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSnippet() {
		return snippet;
	}
	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}
	/**
	 * The text and the color are set together; until this is called, preText is null and
	 * preTextColor is 0.
	 */
	public void setPreText(String preText, int color) {
        this.preText = preText;
        this.preTextColor = color;
	}
    public String getCategoryId() {
        return categoryId;
    }

    public String getContentId() {
        return contentId;
    }
    /**
     * The category and content IDs are always replaced as a pair; neither has a setter of its own.
     */
    public void setCategoryId(String categoryId, String contentId) {
        this.categoryId = categoryId;
        this.contentId = contentId;
    }
	public void setGenreId(String genreId) {
		this.genreId = genreId;
	}
    public String getGenreId() {
        return genreId;
    }
    public String getPreText() {
        return preText;
    }

    public int getPreTextColor() {
        return preTextColor;
    }
	public String getImageCacheName() {
		return imageCacheName;
	}
	public String getImageUrl() {
		return imageUrl;
	}

	public int getIconType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}

	public int getImageIndex() {
		return imageIndex;
	}
	public void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}
	public void setZoomLevel(int level) {
		this.zoomLevel = level;
	}
	
	public int getStartHour() {
		return startHour;
	}
	public void setStartHour(int hour) {
		this.startHour = hour;
	}
    public int getStartMinute() {
        return startMinute;
    }
    public void setStartMinute(int minute) {
        this.startMinute = minute;
    }
	public int getEndHour() {
		return endHour;
	}
	public void setEndHour(int hour) {
		this.endHour = hour;
	}
    public int getEndMinute() {
        return endMinute;
    }
    public void setEndMinute(int minute) {
        this.endMinute = minute;
    }
	public void setEventFlag(boolean eventFlag) {
	    this.eventFlag = eventFlag;
	}
	public boolean getEventFlag() {
	    return this.eventFlag;
	}


    /**
     * No constructor sets these public fields, so they start at 0 or false until a caller assigns
     * them.
     */
    public int original_index=0;
    public int original_index2=0;
    public long distance2 = 0;
    public boolean checked = false;



	/**
	 * Comparing with < and > rather than subtracting keeps the long values from being narrowed
	 * into the int result. For example, 120 against 300 gives -1, and equal distances give 0, so a
	 * stable sort keeps their input order. The cast throws ClassCastException for anything that is
	 * not a PointData.
	 */
	@Override
	public int compareTo( Object another) {
		long anotherDistance = ((PointData)another).distance;
		if( distance < anotherDistance ) return -1;
		if( distance > anotherDistance ) return 1;
		return 0;
	}
}
