package com.renvimex.walkertouch;
import android.app.ActivityGroup;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.animation.Animation;
import java.util.ArrayList;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 「トップ」タブに表示するアクティビティ
 */
public class TopPageActivity extends ActivityGroup implements Animation.AnimationListener, MainTabActivity.TabCallback{

    //================================================================================
    // parse用クラス
    //================================================================================

    /** 1つのパラメタータイプ情報とその中のパラメータ情報を格納しているクラス */
    private class ParameterData {
        private String type;
        private ArrayList<ParamData> paramList;
    }
	
    /** XMLから取り出したテキストヘッドのデータを格納ためのクラス */
    private class TextHeadData {
        private String text;
        private int color;
    }
    
    /** XMLから取り出した一件分のデータを格納するためのクラス */
    private class CustomSearchItem extends CategorySearchItem {
    	private String dispName;
    	private String dispSubName;
    	private String lockFlag;
    	private int themeColor;
    	private String sealImageUrl = null;
    	private ArrayList<ParameterData> parameterList = null;	
    }

	/** XMLから取り出したデータを格納ためのクラス */
	private static class CustomSearchData extends CategorySearchData {
		private String itemId;
		private ArrayList<CustomSearchItem> itemList = new ArrayList<CustomSearchItem>();
	}
    
	private class BannerData {
		private String id;
		private String imageUrl;
		private String targetUrl;
		private String name;
		private String target;
		private String categoryId;
		private String contentId;
		private String specialEventId;
		private String itemId;
		private String paramName;
		private String paramValue;
	}
	
	private class CustomTagData {
		private String lockFlag;
		private String name;
		private String id;
		private int color;
		private String target;
		private String paramName;
		private String paramValue;
	}
	
	/**
	 * XMLをパースして、内容をCustomSearchDataオブジェクトに格納
	 * @param root	パース対象のXML要素
	 * @return	パースしたデータを格納したオブジェクト
	 */
	private CustomSearchData parseCustomSearchList(Element root) {
		// Never null; on failure this holds whatever was parsed before the exception.
		CustomSearchData searchData = new CustomSearchData();
		try {
			Element parseElem;
			// getElementsByTagName searches all descendants, so each lookup takes the first match
			// at any depth, not only direct children.
			parseElem = (Element)root.getElementsByTagName("LIST_DESCRIPTION").item(0);
			if(parseElem != null && parseElem.getFirstChild() != null) {
				searchData.listDescription = parseElem.getFirstChild().getNodeValue();
			}
			
			parseElem = (Element)root.getElementsByTagName("SORT_TEXT").item(0);
			if(parseElem != null && parseElem.getFirstChild() != null) {
				searchData.sortText = parseElem.getFirstChild().getNodeValue();
			}

			parseElem = (Element)root.getElementsByTagName("ITEM").item(0);
			if(parseElem != null) {
				searchData.itemId = parseElem.getAttribute("ITEM_ID");
			}
			
			parseElem = (Element)root.getElementsByTagName("BANNER").item(0);
			if(parseElem != null) {
				BannerData banner = new BannerData();
				banner.id = parseElem.getAttribute("ID");
				banner.imageUrl = parseElem.getAttribute("IMAGE_URL");
				banner.targetUrl = parseElem.getAttribute("TARGET_URL");
				banner.name = parseElem.getAttribute("NAME");
				banner.target = parseElem.getAttribute("TARGET");
				banner.categoryId = parseElem.getAttribute("CATEGORY_ID");
				banner.contentId = parseElem.getAttribute("CONTENT_ID");
				banner.specialEventId = parseElem.getAttribute("SPECIAL_EVENT_ID");
				banner.itemId = parseElem.getAttribute("ITEM_ID");
				Element requestElem = (Element)parseElem.getElementsByTagName("REQUEST").item(0);
				if(requestElem != null) {
					banner.paramName = requestElem.getAttribute("PARAM_NAME");
					banner.paramValue = requestElem.getAttribute("PARAM_VALUE");
				}
				searchData.bannerData = banner;
			}

			parseElem = (Element)root.getElementsByTagName("TOP_IMAGE").item(0);
			if(parseElem != null) {
				searchData.topImageUrl = parseElem.getAttribute("URL");
                // An absent or empty WIDTH or HEIGHT leaves the current size untouched, and
                // parseInt is never called on it.
                if (parseElem.getAttribute("WIDTH") != null && parseElem.getAttribute("WIDTH").length() > 0) {
                    searchData.topImageWidth = Integer.parseInt(parseElem.getAttribute("WIDTH"));
                }
                if (parseElem.getAttribute("HEIGHT") != null && parseElem.getAttribute("HEIGHT").length() > 0) {
                    searchData.topImageHeight = Integer.parseInt(parseElem.getAttribute("HEIGHT"));
                }
			}

            parseElem = (Element)root.getElementsByTagName("TAG_LIST").item(0);
            if(parseElem != null) {
                NodeList tagList = parseElem.getElementsByTagName("TAG");
                if(tagList != null && tagList.getLength() > 0) {
                	// Tags are appended to any existing list rather than replacing it.
                	if(searchData.tagList == null) {
                		searchData.tagList = new ArrayList<>();
                	}
                    for(int i = 0; i < tagList.getLength(); i++) {
                    	CustomTagData tagData = new CustomTagData();
                        Element elem = (Element)tagList.item(i);
                        tagData.name  = elem.getAttribute("NAME");
                        // Tags with no color show in gray; text heads with no color show in red.
                        if(TextUtils.isEmpty(elem.getAttribute("COLOR"))) {
                        	tagData.color = Color.GRAY;
                        }
                        else {
                        	tagData.color = Color.parseColor(elem.getAttribute("COLOR"));
                        }
                        tagData.target = elem.getAttribute("TARGET");
                        tagData.lockFlag = elem.getAttribute("LOCK_F");
                        
                        // REQUESTのパース
                        Element requestElem = (Element)elem.getElementsByTagName("REQUEST").item(0);
                        // Every TAG is expected to carry a REQUEST child, because this result is
                        // used without a null check.
                        tagData.paramName = requestElem.getAttribute("PARAM_NAME");
                        tagData.paramValue = requestElem.getAttribute("PARAM_VALUE");
                        searchData.tagList.add(tagData);
                    }
                }
            }
			
            // DATA_LIST内のDATAを全部パース
            Element list = (Element)root.getElementsByTagName("DATA_LIST").item(0);
            NodeList catList = list.getElementsByTagName("DATA");
			for (int j = 0; j < catList.getLength(); j++) {
				// １件分のデータをXMLから取りだす (DATAの中身をパース)
				CustomSearchItem item = new CustomSearchItem();
				Element catElem = (Element)catList.item(j);
				item.categoryId = catElem.getAttribute("CATEGORY_ID");
				item.contentId = catElem.getAttribute("CONTENT_ID");		
				item.name = catElem.getAttribute("NAME");
				item.lockFlag = catElem.getAttribute("LOCK_F");
				item.target = catElem.getAttribute("TARGET");
				item.specilaEventId = catElem.getAttribute("SPECIAL_EVENT_ID");
				Element requestElem = (Element)catElem.getElementsByTagName("REQUEST").item(0);
				if(requestElem != null) {
					item.paramName = requestElem.getAttribute("PARAM_NAME");
					item.paramValue = requestElem.getAttribute("PARAM_VALUE");
				}
				// Every DATA is expected to carry an IMAGE child, for the same reason.
				Element eleSub = (Element)catElem.getElementsByTagName("IMAGE").item(0);
				item.imageUrl = eleSub.getAttribute("URL");
				
				// textのデータをパース
				eleSub = (Element)catElem.getElementsByTagName("TEXT").item(0);
				if(eleSub != null && eleSub.getFirstChild() != null){
                    item.text = getNodeValue(eleSub);
				}

				// TEXT_HEADのデータをパース
				eleSub = (Element)catElem.getElementsByTagName("TEXT_HEAD").item(0);
				if(eleSub != null) {
					item.textHeadData = new TextHeadData();
					item.textHeadData.text = eleSub.getAttribute("TEXT");
					
					// カラー指定が無ければ赤
					if(TextUtils.isEmpty(eleSub.getAttribute("COLOR"))) {
						item.textHeadData.color = Color.RED;
					}
					else {
						item.textHeadData.color = Color.parseColor(eleSub.getAttribute("COLOR"));
					}
				}	
				
				// NAMEのデータをパース
				eleSub = (Element)catElem.getElementsByTagName("NAME").item(0);
				if(eleSub != null && eleSub.getFirstChild() != null) {
                    item.dispName = getNodeValue(eleSub);
                }
				
				// SUB_NAMEのデータをパース
				eleSub = (Element)catElem.getElementsByTagName("SUB_NAME").item(0);
				if(eleSub != null && eleSub.getFirstChild() != null) {
                    item.dispSubName = getNodeValue(eleSub);
                }
				
				// THEMEのデータをパース
				eleSub = (Element)catElem.getElementsByTagName("THEME").item(0);
				// THEME must be parsed first, because its color is passed into the PARAMETER
				// parsing that follows.
				if(eleSub != null) {
					item.themeColor = Color.parseColor(eleSub.getAttribute("COLOR"));
				}
				else {
					// カラー指定がなければデフォルト
					item.themeColor = Color.GRAY;
				}
				
				// PARAMETERのデータをパース
				item.parameterList = parseParameterData(catElem, item.themeColor);
				
				// パラメータの数を最大２件に制限する（initialは１件として数える）
				if(item.parameterList != null) {
					// The copy is shallow, so trimming a paramList below changes the same
					// ParameterData objects that both lists hold; only whole trailing entries are
					// dropped from the copy, and the loop keeps reading the original list. Entries
					// with an empty type cost nothing and stay unless they come after the cut.
					ArrayList<ParameterData> parameterList = new ArrayList<ParameterData>(item.parameterList);
					// 残りの表示可能数
					int inContentCount = 2;
					// At most 2 display slots per item. An "initial" entry takes 1 slot, and any
					// other type takes one slot per param. For example, [initial, A with 3 params,
					// B] becomes [initial, A with 1 param]: initial leaves 1 slot, A is cut to 1
					// param, and B is removed.
					for (int p = 0; p < item.parameterList.size(); p++) {
						ParameterData tempParameter = item.parameterList.get(p);
						// タイプが空なら数えない
						if ( !TextUtils.isEmpty( tempParameter.type ) ) {
							if ( tempParameter.type.equals("initial") ){
								inContentCount -= 1;
							} else {
								int mLimit = tempParameter.paramList.size();
								// The count never goes below zero, because mLimit is capped at the
								// slots that remain.
								if ( inContentCount < tempParameter.paramList.size() ) {
									int pCount = tempParameter.paramList.size() - inContentCount;
									for (int x = 0; x < pCount; x++ ) {
										tempParameter.paramList.remove( tempParameter.paramList.size() -1  );
									}
									mLimit = inContentCount;
								}
								inContentCount -= mLimit;
							}
						}
						// Once the slots are used up, every entry after index p is removed from
						// the copy.
						if ( inContentCount <= 0 ) {
							int plCount = item.parameterList.size() - (p + 1);
							for (int x = 0; x < plCount; x++ ) {
								parameterList.remove( parameterList.size() -1  );
							}
							break;
						}
					}
					item.parameterList = parameterList;
				}
				
				// シールの情報をDBから取得
				SealView.SealData sealData = SealView.selectArticleSealData(DatabaseOpenHelper.getInstance(this), item.categoryId, item.contentId);
				// With no seal row for this category and content, sealImageUrl stays null.
				if(sealData != null) {
					item.sealImageUrl = sealData.imageUrl;
				}
				
				Element referrerElem = (Element)catElem.getElementsByTagName("REFERRER").item(0);
				if(referrerElem != null) {
					item.referrer = getNodeValue(referrerElem);
				}
				
				// リストに追加
				searchData.itemList.add(item);
			}
		}
		catch(Exception e) {
			// Any exception stops the whole parse, such as a bad number or color string or a
			// missing element that is read without a check. Fields and items set before that point
			// are kept and returned.
			e.printStackTrace();
		}
		return searchData;
	}
}
