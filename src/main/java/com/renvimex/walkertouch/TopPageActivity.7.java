package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.animation.Animation;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener {
	/**
	 * Static, so the table outlives this activity instance and is read by other code without a
	 * parse.
	 */
	public static ArrayList<CategoryTypeData> categoryTypeTable;
	private static ArrayList<CategoryData> categoryList = new ArrayList<CategoryData>();
	
	private String							_defaultStartupCategoryName = "";
	private int								width;
	
	private TopScheduleData _topScheduleData;
	private EventData _topEventData;
	
	public class MiddleCategoryData{
		public String				name;
		public String				categoryId;
		public String				middleCategoryId;
		public String				target;
		public int					backColor;
		public String 				size;
		public String				iconType;
		public PickUpData pickUpData;
	}
	
	/**
	 * One TABLE row; both fields default to "0" when the attribute is missing.
	 */
	public static class CategoryTypeData{
		String id;
		String type;
	}
	
	/** カテゴリ */
	public class CategoryData{
		public String								name;
		public boolean isTop;
		public String defaultIconType;
		public String tabName;
		public String type;
		public String url;
		public String icon;
		public int tabColor;
		public String screenName;
		public MyApplication.HEADLINE_CELLITEM[] cells;
		public ArrayList<MiddleCategoryData>		middleCategoryList = null;
		public String								categoryId;
		public boolean schedule_cell_exist;
		public int scrollPos;
	}
	
	private String getBottomSpeicalText(String text){
		String result = text;
		
		Paint paint = new Paint();
		float textSize = C.spScale(14);
		paint.setTextSize(textSize);
		
		// Measures at 14sp against half the width minus 2 pixels. When truncating, one more
		// character is dropped to make room for the ellipsis. For example, if 20 of 30 characters
		// fit, the result is 19 characters plus "…". A result of 0 returns the text unchanged.
		int maxLength = paint.breakText(text, true, width/2 - 2, null);
		if(maxLength != 0 && maxLength < text.length()){
			maxLength--;
			result = text.substring(0, maxLength) + "\u2026";
		}
		
		return result;
	}
	
	public class NoticeData{
		public String				noticeId;
		public String				title;
		public String				text;
		public String yesButtonName = null;
		public String noButtonName = null;
		public String imageUrl;
		public String openUrl = null;
		
		public boolean			homeNewFlag = false;
		public boolean			mapNewFlag = false;
		public boolean			calendarNewFlag = false;
		public boolean			marketNewFlag = false;
		
		public SpecialData		specialData = null;
		
		public UpdTheaterData	updTheaterData = null;
	}
	
	public class SpecialContentsData extends TopBarData{
		public String specialId;
		public String name;
		public String target;
		public String category;
		public String imageUrl;
		
		public ArrayList<SpecialTextData> textList = new ArrayList<SpecialTextData>();
	}
	
	public class UpdTheaterData extends TopBarData{
		public String id;
		public String name;
		public String imageUrl;
		
		public ArrayList<SpecialTextData> textList = new ArrayList<SpecialTextData>();
	}

	/**
	 * Rebuilds the static categoryList from the XML file at path. The list is replaced before
	 * parsing, so any exception leaves only the categories added so far; the outer catch only
	 * prints it. A missing NEW_CATEGORY_LIST element selects the older CATEGORY_LIST layout.
	 */
	private void parseCategory(String path){
		try{
			categoryList = new ArrayList<CategoryData>();
			File file = new File(path);
			Element docElem = XmlParser.LoadXmlDocument(new FileInputStream(file)).getDocumentElement();
			if((Element)docElem.getElementsByTagName("NEW_CATEGORY_LIST").item(0) == null){
				NodeList cateListNode = ((Element)docElem.getElementsByTagName("CATEGORY_LIST").item(0)).getElementsByTagName("CATEGORY");
				for(int i = 0; i < cateListNode.getLength(); ++i){
					CategoryData cateData = new CategoryData();
					Element e = (Element)cateListNode.item(i);
					cateData.categoryId = e.getAttribute("ID");
					cateData.defaultIconType = e.getAttribute("CATEGORY");
					cateData.name = ((Element)e.getElementsByTagName("NAME").item(0)).getFirstChild().getNodeValue();
					cateData.middleCategoryList = getMiddleCategoryList((Element)e.getElementsByTagName("MIDDLE_CATEGORY_LIST").item(0), cateData.categoryId, cateData.defaultIconType);
					categoryList.add(cateData);
				}
			}else{
				XmlNode root = XmlParser.parse(docElem);
				XmlNode categoryTable = root.getPathNodeFirst("NEW_CATEGORY_LIST/CATEGORY_TABLE");
				if(categoryTable != null){
					// The static table is replaced only when CATEGORY_TABLE is present. Otherwise
					// the previous table is kept.
					categoryTypeTable = new ArrayList<CategoryTypeData>();
					for(XmlNode tableNode : categoryTable.getPathNode("TABLE")){
						CategoryTypeData typeData = new CategoryTypeData();
						typeData.id = tableNode.getPathString("@ID", "0");
						typeData.type = tableNode.getPathString("@TYPE", "0");
						categoryTypeTable.add(typeData);
					}
				}
				
				_defaultStartupCategoryName = root.getPathString("NEW_CATEGORY_LIST@STARTUP", null);
				XmlNode[] categoryNodeList = root.getPathNode("NEW_CATEGORY_LIST/CATEGORY");
				for(XmlNode categoryNode : categoryNodeList){ 
					String platform = categoryNode.getPathString("@PLATFORM", null);
					// Categories without PLATFORM are kept; those for any platform other than
					// ANDROID are skipped.
					if(platform != null && !platform.equals("ANDROID"))continue;
					
					CategoryData categoryData = new CategoryData();
					categoryData.defaultIconType = categoryNode.getPathString("@ICON", null);
					categoryData.tabName = categoryNode.getPathString("@TAB_ID", null);
					categoryData.isTop = categoryNode.getPathString("@TOP", "0").equals("1");
					categoryData.screenName = categoryNode.getPathString("@GA_SCREEN", null);
					String strColor = categoryNode.getPathString("@COLOR", null);
					// An empty or missing color falls back to gray.
					if(TextUtils.isEmpty(strColor)) categoryData.tabColor = Color.GRAY;
					else categoryData.tabColor = getCategoryColor2(strColor);
					categoryData.type = categoryNode.getPathString("@TYPE", null);
					categoryData.url = categoryNode.getPathString("@URL", null);
					
					XmlNode nameNode = categoryNode.getPathNodeFirst("NAME");
					if(nameNode != null){
						categoryData.name = nameNode.value;
						categoryData.icon = nameNode.getPathString("@ICON", null);
					}else{
						// A category without a NAME is shown as "empty" with no icon.
						categoryData.name = "empty";
						categoryData.icon = null;
					}
					XmlNode[] cellNodeList = categoryNode.getPathNode("CELL");
					if(cellNodeList != null && cellNodeList.length > 0){
						
						ArrayList<MyApplication.HEADLINE_CELLITEM> cellList = new ArrayList<MyApplication.HEADLINE_CELLITEM>();
						for(XmlNode cellNode : cellNodeList){
							MyApplication.HEADLINE_CELLITEM cellData = MyApplication.parseCell(cellNode, null);
							if(cellData == null)continue;
							
							if(TextUtils.isEmpty(cellData.imageUrl)) cellData.imageUrl = null;
							// Guarantees contents and a non-null type, so the string comparisons
							// below cannot fail on null.
							if(cellData.contents == null){
								cellData.contents = new MyApplication.CONTENTS_PARSE_DATA();
								cellData.contents.type = "";
							}
							// Cells without an icon inherit the category's default icon.
							if(TextUtils.isEmpty(cellData.iconType)) cellData.iconType = categoryData.defaultIconType;
							
							XmlNode cellContentsNode = cellNode.getPathNodeFirst("CONTENTS");
							if(cellContentsNode != null){
								if(cellData.contents.type.equals("middle_category")){
									MiddleCategoryData midData = new MiddleCategoryData();
									midData.name = "middle";
									midData.categoryId = cellContentsNode.getPathString("@CATEGORY", categoryData.categoryId);
									midData.iconType = categoryData.defaultIconType;
									midData.middleCategoryId = cellContentsNode.getPathString("@ID", null);
									try{
										// A missing COLOR gives white; an unparsable one gives
										// black.
										midData.backColor = Color.parseColor(cellContentsNode.getPathString("@COLOR", "#ffffff"));
									}catch(IllegalArgumentException e){
										e.printStackTrace();
										midData.backColor = Color.BLACK;
									}
									midData.target = cellContentsNode.getPathString("@TARGET", "");
									cellData.middleCategoryData = midData;
								}else if(cellData.contents.type.equals("pickup")){
									PickUpData pickupData = new PickUpData();
									pickupData.categoryId = cellContentsNode.getPathString("@CATEGORY", null);
									pickupData.middleCategoryId = "";
									pickupData.contentId = cellContentsNode.getPathString("@ID", null);
									pickupData.target = cellContentsNode.getPathString("@TARGET", null);
									pickupData.title = "";
									cellData.pickupData = pickupData;
								}else if(cellData.contents.type.equals("special")){
									SpecialContentsData specialData = new SpecialContentsData();
									specialData.specialId = cellContentsNode.getPathString("@ID", null);
									specialData.name = cellContentsNode.getPathString("@NAME", "");
									specialData.target = cellContentsNode.getPathString("@TARGET", null);
									specialData.category = cellContentsNode.getPathString("@CATEGORY", null);
									specialData.order = 1;
									cellData.specialData = specialData;
								}else if(cellData.contents.type.equals("theater")){
									UpdTheaterData theaterData = new UpdTheaterData();
									theaterData.id = cellContentsNode.getPathString("@ID", null);
									cellData.theaterData = theaterData;
								}else if(cellData.contents.type.equals("today")){
									categoryData.schedule_cell_exist = true;
									// Exactly one of today and future survives: today only when
									// the schedule is for today, future only when it is not. The
									// survivor is renamed to the shared "schedule" type.
									if(_topScheduleData != null && _topScheduleData.isToday)
										cellData.contents.type = "schedule";
									else continue;
								}else if(cellData.contents.type.equals("future")){
									categoryData.schedule_cell_exist = true;
									if(_topScheduleData != null && !_topScheduleData.isToday)
										cellData.contents.type = "schedule";
									else continue;
								}else if(cellData.contents.type.equals("event")){
									categoryData.schedule_cell_exist = true;
									// Event cells are kept unchanged only while _topEventData
									// exists; otherwise the continue drops them.
									if(_topEventData != null)
										;
									else continue;
								}else if(cellData.contents.type.equals("schedule_half")){
									categoryData.schedule_cell_exist = true;
								}else if(cellData.contents.type.equals("market")){
									SpecialContentsData marketData = new SpecialContentsData();
									marketData.specialId = cellContentsNode.getPathString("@ID", "");
									marketData.name = "";
									marketData.target = cellContentsNode.getPathString("@TARGET", "top");
									
									cellData.specialData = marketData;
								}else if(cellData.contents.type.equals("search_box")){
									cellData.contents.searchHint = cellContentsNode.getPathString("HINT", null);
									cellData.contents.searchWord = cellContentsNode.getPathString("WORD", null);
									cellData.contents.searchSite = cellContentsNode.getPathString("URL", null);
									cellData.contents.searchIcon = cellContentsNode.getPathString("URL@ICON", null);
									
									ArrayList<String> trendList = new ArrayList<String>();
									XmlNode[] wordNodeList = cellContentsNode.getPathNode("TRENDWORDS/WORD");
									if(wordNodeList != null){
										for(XmlNode wordNode : wordNodeList){
											String wordData = new String(wordNode.value);
											trendList.add(wordData);
										}
									}
									cellData.contents.searchTrends = trendList;
									
									// A search box with neither hint nor word is dropped.
									if(TextUtils.isEmpty(cellData.contents.searchHint) && TextUtils.isEmpty(cellData.contents.searchWord)){
										continue;
									}
								}else if(cellData.contents.type.equals("app")){
									cellData.contents.packageName = cellContentsNode.getPathString("PACKAGE", null);
									cellData.contents.jumpUrl = cellContentsNode.getPathString("JUMP", null);
									cellData.contents.scheme = cellContentsNode.getPathString("SCHEME", null);
								}
								
								// The event id and FILTER are read for every contents type, after
								// the type-specific fields.
								cellData.contents.special_event_id = cellContentsNode.getPathString("@SPECIAL_EVENT_ID", null);
								XmlNode filterNode = cellContentsNode.getPathNodeFirst("FILTER");
								if(filterNode != null){
									SpecialTopData.FilterData filterData = new SpecialTopData.FilterData();
									filterData.id = filterNode.getPathString("@ID", null);
									filterData.name = filterNode.getPathString("@NAME", "filter");
									filterData.type = filterNode.getPathString("@TYPE", null);
									filterData.lockFlag = filterNode.getPathString("@LOCK_F", null);
									filterData.special_event_id = filterNode.getPathString("@SPECIAL_EVENT_ID", null);
									
									// Game filters take no TEXT.
									if(!"game".equals(filterData.type)){
										filterData.text = filterNode .getPathString("TEXT", null);
									}
									
									filterData.iconUrl = filterNode.getPathString("ICON@URL", null);
									
									filterData.paramName = filterNode.getPathString("REQUEST@PARAM_NAME", null);
									filterData.paramValue = filterNode.getPathString("REQUEST@PARAM_VALUE", null);
									
									filterData.pictureName = filterNode.getPathString("PICTURE@NAME", null);
									filterData.pictureUrl = filterNode.getPathString("PICTURE@URL", null);
									
									filterData.itemId = filterNode.getPathString("ITEM@ID", null);
									
									filterData.urlScheme = filterNode.getPathString("URL_SCHEME/URL", null);
									filterData.packageName = filterNode.getPathString("URL_SCHEME/ANDROID_PACKAGE_NAME", null);
									
									filterData.nextTitle = filterNode.getPathString("TITLE", null);
									// The next title falls back to the filter name, which itself
									// defaults to "filter".
									if(filterData.nextTitle == null)
										filterData.nextTitle = filterData.name;
									
									if("game".equals(filterData.type)){
										SpecialTopData.GameData gameData = new SpecialTopData.GameData();
										gameData.downloadUrl = filterNode.getPathString("ANDROID_DOWNLOAD_URL", null);
										gameData.activityName = filterNode.getPathString("ANDROID_ACTIVITY_NAME", null);
										
										NoticeData noticeData = new NoticeData();
										XmlNode noticeNode = filterNode.getPathNodeFirst("ANDROID_NOTICE");
										// A game filter needs an ANDROID_NOTICE child. Without it
										// the exception ends the whole parse at the outer catch.
										noticeData.title = noticeNode.getPathString("@TITLE", null);
										noticeData.text = noticeNode.getPathString("TEXT", null);
										noticeData.imageUrl = noticeNode.getPathString("IMAGE@URL", null);
										noticeData.yesButtonName = noticeNode.getPathString("BUTTON_YES@NAME", null);
										noticeData.noButtonName = noticeNode.getPathString("BUTTON_NO@NAME", null);
										
										gameData.noticeData = noticeData;
										
										filterData.gameData = gameData;
									}
									
									cellData.filterData = filterData;
								}
							}
							
							cellList.add(cellData);
						}
						
						// Facebook cells are added only when at least one configured cell
						// survived. Otherwise cells stays null.
						if(cellList.size() > 0){
							// Logged-in users get Facebook profile, gallery and friends cells on the top category
							if(categoryData.isTop && Account.isLogin()){
								// The profile cell goes first, or second when the leading
								// configured cell has cell_size 4, so that cell stays on top.
								int pos = 0;
								if(cellList.get(0).cell_size == 4){
									pos = 1;
								}
								MyApplication.HEADLINE_CELLITEM cell = new MyApplication.HEADLINE_CELLITEM();
								cell.title = "NAME";
								cell.text = "";
								cell.titleInColor = Color.BLACK;
								cell.titleOutColor = Color.BLACK;
								cell.titleFont = 0;
								cell.textInColor = Color.BLACK;
								cell.textOutColor = Color.BLACK;
								cell.textFont = 0;
								cell.facebook = true;
								cell.cell_size = 8;
								cell.contents = new MyApplication.CONTENTS_PARSE_DATA();
								cell.contents.type = "";
								
								String profile = Account.getFacebookProfile();
								if(profile != null){
									try{
										JSONObject json =  new JSONObject(profile);
										String result = json.optString("result");
										if(result != null && result.equals("ok")){
											JSONObject data = json.optJSONObject("data");
											
											String id =  data.optString("id");
											
											String name =  data.optString("name");
											cell.title = name;
											
											String birthday = data.optString("birthday");
											if(birthday != null){
												cell.date = birthday;
											}
											String link =  data.optString("link");
											if(link != null){
												cell.contents.type = "web";
												cell.contents.url = link;
												cell.contents.view_in_browser = true;
											}
											
											JSONObject picture = data.optJSONObject("picture");
											if(picture != null){
												JSONObject pData = picture.optJSONObject("data");
												if(pData != null){
													String url =  pData.optString("url");
													if(url != null){
														cell.imageUrl = url;
													}
												}
											}
										}
									}catch(JSONException e){
										e.printStackTrace();
									}
								}
								
								String posts = Account.getFacebookLatest();
								
								if(posts != null){
									try{
										JSONObject json =  new JSONObject(posts);
										String result = json.optString("result");
										if(result != null && result.equals("ok")){
											JSONObject data = json.optJSONObject("data");
											JSONObject post = data.optJSONObject("posts");
											if(post != null){
												JSONArray array = post.optJSONArray("data");
												// Takes the first post that is not a story without a
												// message. Its message, possibly empty, becomes the
												// cell text.
												for(int i = 0; i < array.length(); i++){
													JSONObject value = array.optJSONObject(i);
													String story =  value.optString("story");
													String message =  value.optString("message");
													log.i("*** story=" + story);
													log.i("*** message=" + message);
													if(!TextUtils.isEmpty(story) && TextUtils.isEmpty(message)) continue;
													cell.text = message;
													break;
												}
											}else{
												// Without a posts object, the text falls back to the
												// last update time, always formatted in English. For
												// example, "2020-01-02T03:04:05+0000" becomes "Last
												// updated: Thu, 02 Jan 2020 03:04:05".
												String updated_time =  data.optString("updated_time");
												if(!TextUtils.isEmpty(updated_time)){
													
													Calendar date = C.stringToCalendar(updated_time, "yyyy-MM-dd'T'HH:mm:ssZ");
													String time = "";
													if(date != null){
														time = C.calendarToString(date, "EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
														cell.text = "Last updated: " + time;
													}
												}
											}
										}
									}catch(JSONException e){
										e.printStackTrace();
									}
								}
								
								// pos is moved past the profile cell so the gallery search below
								// starts after it.
								cellList.add(pos, cell);
								pos++;
								
								cell = new MyApplication.HEADLINE_CELLITEM();
								cell.title = "";
								cell.text = "";
								cell.titleInColor = Color.BLACK;
								cell.titleOutColor = Color.BLACK;
								cell.titleFont = 0;
								cell.textInColor = Color.BLACK;
								cell.textOutColor = Color.BLACK;
								cell.textFont = 0;
								cell.facebook_gallery = true;
								cell.cell_size = 1;
								
								cell.contents = new MyApplication.CONTENTS_PARSE_DATA();
								cell.contents.type = "web";
								cell.contents.url = null;
								
								if(posts != null){
									try{
										JSONObject json =  new JSONObject(posts);
										String result = json.optString("result");
										if(result != null && result.equals("ok")){
											JSONObject data = json.optJSONObject("data");
											String id =  data.optString("id");
											
											JSONObject data_albums = data.optJSONObject("albums");
											if(data_albums != null){
												JSONArray albums_array = data_albums.optJSONArray("data");
												ArrayList<MyApplication.IMAGE_GALLERY> cells = new ArrayList<MyApplication.IMAGE_GALLERY>();
												
												for (int i = 0; i < albums_array.length(); i++) {
													JSONObject album = albums_array.optJSONObject(i);
													String album_id = album.optString("id");
													JSONObject data_photos = album.optJSONObject("photos");
													if(data_photos != null){
														JSONArray photos = data_photos.optJSONArray("data");
														for(int j = 0; j < photos.length(); j++){
															JSONObject photo = photos.optJSONObject(j);
															MyApplication.IMAGE_GALLERY val = new MyApplication.IMAGE_GALLERY();
															val.imageUrl = photo.optString("source");
															// pageUrl packs three ids as photo:album:user. For
															// example, photo 11 in album 22 of user 33 gives
															// "11:22:33".
															val.pageUrl = photo.optString("id") + ":" + album_id + ":" + id;
															cells.add(val);
														}
													}
												}
												
												// Set whenever an albums object exists, even if no
												// photo was found. Only then is the gallery cell
												// inserted below.
												cell.image_gallery_array = cells.toArray(new MyApplication.IMAGE_GALLERY[0]);
											}
										}
										
									}catch(JSONException e){
										e.printStackTrace();
									}
								}
								
								// The gallery cell goes just before the first existing gallery
								// cell after the inserted profile cell, and both are resized to
								// 10. If there is none, it is appended at the end and keeps
								// cell_size 1.
								if(cell.image_gallery_array != null){
									while(pos < cellList.size()){
										if(cellList.get(pos).gallery)
											break;
										pos++;
									}
									if(pos == cellList.size()){
										cellList.add(cell);
									}else{
										cellList.add(pos, cell);
										pos++;
										// After add(pos, cell) and pos++, index pos holds the
										// existing gallery cell that was pushed one place right.
										cellList.get(pos).cell_size = 10;
										cell.cell_size = 10;
									}
								}
								
								// Friends come last: one size-4 header cell when the list is
								// non-empty, then one size-8 cell per friend, in array order.
								if(profile != null){
									try{
										JSONObject json =  new JSONObject(profile);
										String result = json.optString("result");
										if(result != null && result.equals("ok")){
											JSONObject data = json.optJSONObject("data");
											JSONObject friends = data.optJSONObject("friends");
											if(friends != null){
												JSONArray array = friends.optJSONArray("data");
												
												int len = array.length();
												if(len > 0) 
												{
													cell = new MyApplication.HEADLINE_CELLITEM();
													cell.cellColor = "top";
													cell.cell_size = 4;
													cell.title = "Facebook friends";
													cell.text = "";
													
													cell.titleInColor = Color.WHITE;
													cell.titleOutColor = Color.WHITE;
													cell.titleFont = 0;
													cell.textInColor = Color.WHITE;
													cell.textOutColor = Color.WHITE;
													cell.textFont = 0;
													
													cell.contents = new MyApplication.CONTENTS_PARSE_DATA();
													cell.contents.type = "";
													
													cellList.add(cell);
												}
												for(int i = 0; i < len; i++){
													JSONObject value = array.optJSONObject(i);
													String id =  value.optString("id");
													
													String name =  value.optString("name");
													
													String updated =  value.optString("updated_time");
													String update = "";
													if(!TextUtils.isEmpty(updated)){
														Calendar date = C.stringToCalendar(updated, "yyyy-MM-dd'T'HH:mm:ssZ");
														if(date != null){
															// Unlike the profile cell, this date is formatted
															// without an explicit locale.
															updated = "Last updated: " + C.calendarToString(date, "EEE, dd MMM yyyy HH:mm:ss");
														}
														
														update = updated;
													}
													
													if(TextUtils.isEmpty(update)) update = "";
													
													String link =  value.optString("link");
													
													JSONObject picture = value.optJSONObject("picture");
													String pictureUrl = picture.optJSONObject("data").optString("url");
													
													cell = new MyApplication.HEADLINE_CELLITEM();
													cell.title = name;
													cell.text =update;
													
													cell.titleInColor = Color.BLACK;
													cell.titleOutColor = Color.BLACK;
													cell.titleFont = 0;
													cell.textInColor = Color.BLACK;
													cell.textOutColor = Color.BLACK;
													cell.textFont = 0;
													
													cell.cell_size = 8;
													
													cell.contents = new MyApplication.CONTENTS_PARSE_DATA();
													cell.contents.type = "web";
													if(!TextUtils.isEmpty(link)){
														cell.contents.url = link; 
													}else{
														// Without a link, the friend cell opens the profile
														// page built from the friend id.
														cell.contents.url = "https://www.facebook.com/" + id;
													}
													cell.imageUrl = pictureUrl;
													cell.fitMode = "fit"; 
													
													cellList.add(cell);
												}
											}
										}
										
									}catch(JSONException e){
										e.printStackTrace();
									}
								}
							}
							
							categoryData.cells = cellList.toArray(new MyApplication.HEADLINE_CELLITEM[0]);
						}
					}
					
					// Categories are added even when they have no cells.
					categoryList.add(categoryData);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
