/*
 * Builds Android dialogs that show detail pages for spots and theaters, and an HTML showtime table
 * for a movie. Each public make* builder reads fields from the first XmlNode of a DetailData and
 * appends HTML table rows through makeRow and the flag translators (ariNashi, okNg, correspond).
 * It then passes the buffer to setHTML, which wraps it in a document and loads it into a WebView
 * inside a FrameLayout. create_dialog wraps that layout in an AlertDialog with a close button, and
 * when the context is this activity, dismissing the dialog clears in_display. makeMovieTable
 * instead appends a date-by-time table to a caller's buffer, coloring each date by weekday and
 * holiday through DateUtl.
 */
package com.renvimex.walkertouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Locale;

public class PointDetailActivity extends Activity {

	/**
	 * Shared opening tag for the bordered, full-width table used by every builder except
	 * makeMovieTable; each caller that appends it must close it with "</table>" itself.
	 */
	static String normal_table = "<table border=\"1\" cellspacing=\"0\" cellpadding=\"6\" hspace=\"0\" vspace=\"0\" width=\"100%25\">";
	
    /**
     * Cleared to false by dismiss_listener whenever a dialog built with this activity as context
     * is dismissed.
     */
    private boolean in_display = false;
    
    /**
     * Carrier for the parsed detail that each builder reads: detail.nodes[0] supplies the field
     * values, detail.title the dialog title, and detail.type picks the section in makeSpotInfo.
     */
    public static class DetailData
    {
        SpotData.DetailParseData detail;
    }
    
    
	void finishActivity() {
        finish();
	}
    
    /**
     * Sets up a slide-out animation whose end callback closes the activity through finishActivity.
     */
    public void hideView() {
        TranslateAnimation animation;
        
        // The Y end value of -4.0 relative to self moves the view upward by four times its own
        // height, starting from its current position.
        animation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -4.0f);
        animation.setDuration(360);
        // Fill-after keeps the view at the final, off-screen position once the 360 ms run ends, so
        // it does not flash back before finish() takes effect.
        animation.setFillAfter(true);
        animation.setAnimationListener(
        				new Animation.AnimationListener() {
            public void onAnimationStart(Animation anim) {
            }
            public void onAnimationEnd(Animation anim) {
            	finishActivity();
            }
            public void onAnimationRepeat(Animation anim) {
            }
        });
        
        LayoutAnimationController laconC = new LayoutAnimationController(animation);
        laconC.setDelay(0.0f);
        
        return;
    }
    
    /**
     * Shared by every dialog created with this activity as context (see create_dialog), so closing
     * any of them resets in_display.
     */
    DialogInterface.OnDismissListener dismiss_listener = new DialogInterface.OnDismissListener(){
        @Override
        public void onDismiss(DialogInterface dialog) {
            in_display = false;
        }
    };
    
    
    /**
     * Builds the access dialog for a spot; data.detail.nodes must hold at least one element,
     * because nodes[0] is read without a length check.
     */
    public static Dialog makeAccess(Context context, DetailData data) {
        FrameLayout fl = makeScroll2(context);
        WebView view = new WebView(context);
        StringBuffer html = new StringBuffer(1024);
        XmlNode node = data.detail.nodes[0];
        
        
        
	    // 基本情報
	    html.append(add2("<br><br>", add2(
	    	node.getPathString("SPOT_ACCESS", "").replaceAll("\n", "<br>") ,"<br><br><br>")));
	    
	    html.append(normal_table);
	    
	    html.append(makeRow("住所", node.getPathString("SPOT_ADDRESS", "")));

		// A default of "-1" marks the field as absent, so the parking row is skipped entirely; "1"
		// also adds the count row, and any other value shows 無し with no count.
		String parking_f = node.getPathString("PARKING_F", "-1");
		if (!parking_f.equals("-1")) {
		    html.append(makeRow("駐車場", ariNashi(parking_f)));
			if (parking_f.equals("1")) {
			    html.append(makeRow("駐車場台数", node.getPathString("PARKING_NUM", "")));
			}
		}
		
	    html.append(makeRow("駐車場備考", node.getPathString("PARKING_REMARKS", "")));
		
		{
			// Each TEL entry adds its TEXT, its REMARKS, or both on separate lines, and entries
			// with both empty add nothing. For example, TEXT "A" with REMARKS "B" contributes
			// "A<br>B<br>"; if every entry is empty, tel_text stays "" and makeRow drops the row.
			XmlNode[] tel_ary = node.getPathNode("TEL");
	
			if (tel_ary!=null) {
				String tel_text = "";
	        	for (XmlNode tel_node : tel_ary) {
	        		String text = tel_node.getPathString("@TEXT", "");
	        		String remarks = tel_node.getPathString("@REMARKS", "");
	
	        		if (text.length() > 0 && remarks.length() == 0) {
	        			tel_text += text + "<br>";
	        		} else if (text.length() == 0 && remarks.length() > 0) {
	        			tel_text += remarks + "<br>";
	        		} else if (text.length() > 0 && remarks.length() > 0) {
	        			tel_text += text + "<br>" + remarks + "<br>";
	        		}
	        	}
	    	    html.append(makeRow("TEL", tel_text));
			}
		}

	    html.append("</table>");
	    
        // char Coding
	    setHTML(view, html);
        // layout
        fl.addView(view);
        
		// The title comes from the parsed detail, and the FrameLayout holding the WebView becomes
		// the dialog body.
		return(create_dialog(context, data.detail.title, fl));
    }
    
    /**
     * Theater version of the access dialog; like makeAccess, it requires a non-empty nodes array.
     */
    public static Dialog makeTheaterAccess(Context context, DetailData data) {
        FrameLayout fl = makeScroll2(context);
        WebView view = new WebView(context);
        StringBuffer html = new StringBuffer(1024);
        XmlNode node = data.detail.nodes[0];

	    // 基本情報
	    html.append(add2("<br><br>", add2(
	    	node.getPathString("ACCESS", "").replaceAll("\n", "<br>") ,"<br><br><br>")));
	    
	    html.append(normal_table);
	    
	    html.append(makeRow("詳細住所", node.getPathString("ADDRESS", "")));
	    html.append(makeRow("最寄り駅", node.getPathString("STATION", "")));
		// Unlike makeAccess, the count, fee, wheelchair-parking and remarks rows all sit inside
		// the PARKING_F == "1" branch, so none of them appear unless parking is present.
		String parking_f = node.getPathString("PARKING_F", "-1");
		if (!parking_f.equals("-1")) {
		    html.append(makeRow("駐車場", ariNashi(parking_f)));
			if (parking_f.equals("1")) {
			    html.append(makeRow("駐車場台数", node.getPathString("PARKING_NUM", "")));
			    html.append(makeRow("駐車料金", node.getPathString("PARKING_FEE", "")));
			    // The same absent/"1"/other rule applies one level down: "-1" hides the
			    // wheelchair-parking row, and only "1" adds its count.
			    String wc_parking_f = node.getPathString("WHEELCHAIRS_PARKING_F", "-1");
				if (!wc_parking_f.equals("-1")) {
				    html.append(makeRow("車イス専用駐車場", ariNashi(wc_parking_f)));
					if (wc_parking_f.equals("1")) {
					    html.append(makeRow("車イス専用駐車場台数", node.getPathString("WHEELCHAIRS_PARKING_NUM", "")));
					}
				}
			    html.append(makeRow("駐車場備考", node.getPathString("PARKING_REMARKS", "")));
			}
		}
		
	    // Each phone field is shown only when non-empty, because makeRow returns an empty buffer
	    // for "".
	    html.append(makeRow("電話番号", node.getPathString("TEL", "")));
	    html.append(makeRow("電話番号備考", node.getPathString("TEL_REMARKS", "")));
	    html.append(makeRow("電話番号(音声案内)", node.getPathString("TEL_TAPE", "")));
	    html.append(makeRow("電話番号(音声案内)備考", node.getPathString("TEL_TAPE_REMARKS", "")));
	    html.append(makeRow("電話番号(FAX)", node.getPathString("TEL_FAX", "")));
	    html.append(makeRow("電話番号(FAX)備考", node.getPathString("TEL_FAX_REMARKS", "")));
	    
	    html.append("</table>");
        
        // char Coding
	    setHTML(view, html);
        // layout
        fl.addView(view);
		return(create_dialog(context, data.detail.title, fl));
    }
    
    /**
     * Builds the fee dialog from up to three optional lists, each rendered as its own captioned
     * table only when the list node exists, followed by plain-text flag lines.
     */
    public static Dialog makeTheaterFee(Context context, DetailData data) {
        FrameLayout fl = makeScroll2(context);
        WebView view = new WebView(context);
        StringBuffer html = new StringBuffer(1024);
        XmlNode node = data.detail.nodes[0];
        
	    // 基本料金
	    {
	    	// A null result means the node is absent, so the whole basic-fee table, caption
	    	// included, is skipped.
	    	XmlNode[] fee_ary = node.getPathNode("BASIC_FEE_ARY");
	    	
        	if (fee_ary!=null) {
	    	    html.append(normal_table);
	    	    html.append("<caption style=\"background:#000000\"><font color=\"white\">基本料金</font></caption>");

	    		for (XmlNode fee_node : fee_ary) {
	        		html.append("<tr>");
	        		html.append("<td>");
	    	    	String option_text = fee_node.getPathString("OPTION_TEXT", "");
	    	    	String content = fee_node.getPathString("CONTENT", "");
	        		// With both parts present, a nested borderless table puts the label on the
	        		// left and the amount on the right of one cell; with only one part, that part
	        		// is written directly; with neither, the row is left as an empty cell.
	        		if (option_text.length() > 0 && content.length() > 0) {
	        	    	html.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%25\">");
	        			html.append("<tr>");
	        			html.append("<td align=\"left\">" + option_text + "</td>");
	        			html.append("<td align=\"right\">" + content + "</td>");
	        			html.append("</tr></table>");
	        		} else if (option_text.length() > 0 && content.length() == 0) {
	        			html.append(option_text);
	        		} else if (option_text.length() == 0 && content.length() > 0) {
	        			html.append(content);
	        		}
	        		html.append("</td>");
	        		html.append("</tr>");
	        	}
	    	    html.append("</table>");
	    	}
	    }
	    
	    //3D料金
	    {
	    	XmlNode[] fee_ary = node.getPathNode("THREE_DIMENSIONAL_FEE_ARY");
	        if (fee_ary!=null) {
	    	    html.append(normal_table);
	    	    html.append("<caption style=\"background:#000000\"><font color=\"white\">3D料金</font></caption>");
	    		// One single-cell row per 3D fee entry; an entry without CONTENT still produces an
	    		// empty row.
	    		for (XmlNode fee_node : fee_ary) {
	        		html.append("<tr>");
	        		html.append("<td align=\"left\">" + fee_node.getPathString("CONTENT", "") + "</td>");
	        		html.append("</tr>");
	        	}
	    	    html.append("</table>");
	        }
	    }
	    
	    //割引
	    {
	    	XmlNode[] discount_ary = node.getPathNode("DISCNT_ARY");
	        
	    	if (discount_ary!=null) {
	    	    html.append(normal_table);
	    	    html.append("<caption style=\"background:#000000\"><font color=\"white\">割引</font></caption>");
	    		
	    	    for (XmlNode discount_node : discount_ary) {
	        		html.append("<tr>");
	        		html.append("<td>");
	        		html.append(discount_node.getPathString("CONTENT", ""));
	        		html.append("</td>");
	        		html.append("</tr>");
	        	}
	    	    html.append("</table>");
	        }
	    }
	    
	    // The service-day flags are written as plain lines after the tables, not as table rows,
	    // and a flag reading "-1" writes no line. Any value other than "1" reads 無し, so "0" gives
	    // "映画サービスデー：無し<br>".
	    String mf = node.getPathString("CINEMA_SERVICE_DAY_F", "-1");
	    if (!mf.equals("-1"))
	    	html.append("映画サービスデー：" + ariNashi(mf) + "<br>");
	    mf = node.getPathString("LADIES_DAY_F", "-1");
	    if (!mf.equals("-1"))
	    	html.append("レディスデー：" + ariNashi(mf) + "<br>");
	    mf = node.getPathString("MEMBERSHIP_F", "-1");
	    if (!mf.equals("-1"))
	    	html.append("会員割引：" + ariNashi(mf) + "<br>");
	    mf = node.getPathString("HANDICAP_F", "-1");
	    if (!mf.equals("-1"))
	    	html.append("ハンディキャップ割引：" + ariNashi(mf) + "<br>");
        
        // char Coding
	    setHTML(view, html);
        // layout
        fl.addView(view);
        
		return(create_dialog(context, data.detail.title, fl));
    }
    
    /**
     * Builds the facilities dialog as one table; it requires a non-empty nodes array.
     */
    public static Dialog makeTheaterOther(Context context, DetailData data) {
        FrameLayout fl = makeScroll2(context);
        WebView view = new WebView(context);
        StringBuffer html = new StringBuffer(1024);
        XmlNode node = data.detail.nodes[0];

	    html.append(normal_table);
	    
		String wcomf = node.getPathString("WHEELCHAIRS_SPACE_F", "-1");
		if (!wcomf.equals("-1")) {
		    html.append(makeRow("車イス専用スペース", ariNashi(wcomf)));
			if (wcomf.equals("1")) {
			    html.append(makeRow("車イス専用スペース数", node.getPathString("WHEELCHAIRS_SPACE_NUM", "")));
			}
		}

	    // add drops the whole value when SEATING_CAPACITY_NUM is empty, even if
	    // SEATING_CAPACITY_TEXT is set. When only the number exists, the value becomes the number
	    // followed by a trailing "<br>", e.g. "120<br>".
	    html.append(makeRow("総席数", add(node.getPathString("SEATING_CAPACITY_NUM", ""), 
	    										 "<br>" + node.getPathString("SEATING_CAPACITY_TEXT", ""))));
	    html.append(makeRow("備考", node.getPathString("SEAT_REMARKS", "")));
	    html.append(makeRow("総スクリーン数", node.getPathString("SCREEN_NUM", "")));
	    
		String sp_room_f = node.getPathString("SPECIAL_ROOM_F", "-1");
		if (!sp_room_f.equals("-1")) {
		    html.append(makeRow("プレミアルーム", ariNashi(sp_room_f)));
			if (sp_room_f.equals("1")) {
			    html.append(makeRow("プレミアルーム最大利用人数", node.getPathString("SPECIAL_ROOM_NUM", "")));
			}
		}

		String sp_seat_f = node.getPathString("SPECIAL_SEAT_F", "-1");
		if (!sp_seat_f.equals("-1")) {
		    html.append(makeRow("プレミアシート", ariNashi(sp_seat_f)));
			if (sp_seat_f.equals("1")) {
			    html.append(makeRow("プレミアシート席数", node.getPathString("SPECIAL_SEAT_NUM", "")));
			}
		}

	    html.append(makeRow("音響備考", node.getPathString("SOUND_REMARKS", "")));
	    html.append(makeRow("音響設備", node.getPathString("SOUND_TYPE", "")));

	    // These flags default to "-1", which the translators turn into "", so rows for absent
	    // fields vanish through makeRow instead of showing 無し or 不可.
	    html.append(makeRow("ブランケット貸し出し", ariNashi(node.getPathString("BLANKET_F", "-1"))));
	    html.append(makeRow("チャイルドシートの貸し出し", ariNashi(node.getPathString("CHILD_SEAT_F", "-1"))));
	    html.append(makeRow("アルコール", ariNashi(node.getPathString("ALCHOL_F", "-1"))));
	    html.append(makeRow("補助犬同伴", okNg(node.getPathString("ASSISTANCE_DOG_F", "-1"))));
	    html.append(makeRow("聴覚補助システム", ariNashi(node.getPathString("AUDITORY_SUPPLEMENT_F", "-1"))));
	    html.append(makeRow("バリアフリー設計", ariNashi(node.getPathString("BARRIER_FREE_LAYOUT", "-1"))));
	    html.append(makeRow("バリアフリートイレ", ariNashi(node.getPathString("BARRIER_FREE_TOILET_F", "-1"))));
	    html.append(makeRow("バリアフリートイレ備考", node.getPathString("BARRIER_FREE_TOILET_REMARKS", "")));
	    html.append(makeRow("ドライブインシアター収容台数", node.getPathString("DRIVE_IN_NUM", "")));
	    // correspond maps "1" to 対応 and any other value except "-1" to 非対応.
	    html.append(makeRow("デジタル上映", correspond(node.getPathString("DIGITAL_F", "-1"))));
	    html.append(makeRow("3D上映方式", correspond(node.getPathString("THREE_DIMENSIONAL_F", "-1"))));
	    html.append(makeRow("3D上映方式備考", node.getPathString("THREE_DIMENSIONAL_REMARKS", "")));
	    html.append(makeRow("IMAX対象館", correspond(node.getPathString("IMAX_F", "-1"))));
	    html.append(makeRow("劇場設備備考", node.getPathString("SERVICES_REMARKS", "")));
	    html.append(makeRow("備考", node.getPathString("REMARKS", "")));
	    
	    html.append("</table>");
        
        // char Coding
	    setHTML(view, html);
        // layout
        fl.addView(view);
		return(create_dialog(context, data.detail.title, fl));
    }
    
    /**
     * Unlike the other builders, this one checks that nodes is non-empty and that the first node
     * is named SPOT_INFO. When either check fails, the page body stays empty and the dialog shows
     * only the WebView background.
     */
    public static Dialog makeSpotInfo(Context context, DetailData data) {
        FrameLayout fl = makeScroll2(context);
        WebView view = new WebView(context);
        StringBuffer html = new StringBuffer(1024);

        if (data.detail.nodes.length > 0 && data.detail.nodes[0].name.equals("SPOT_INFO")) {
	        XmlNode node = data.detail.nodes[0];

		    html.append(normal_table);
        
        // Only type 2 and type 0 add their own rows; any other type value shows just the
        // closed-day and hours rows below.
        if (data.detail.type==2) {
        	// レストラン
		    html.append(makeRow("席数",node.getPathString("RST_SEAT_NUM", "")));
		    html.append(makeRow("席数備考",node.getPathString("RST_SEAT_REMARKS", "")));
		    html.append(makeRow("予約",okNg(node.getPathString("RESERVE_F", "-1"))));
		    html.append(makeRow("予約備考",node.getPathString("RESERVE_REMARKS", "")));
		    html.append(makeRow("喫煙",node.getPathString("SMOKE_TEXT", "")));
		    html.append(makeRow("禁煙タイム･曜日",node.getPathString("SMOKE_TIME", "")));
		    html.append(makeRow("個室", ariNashi(node.getPathString("RST_SINGLE_ROOM_F", "-1"))));
		    html.append(makeRow("個室詳細", node.getPathString("RST_SINGLE_ROOM_REMARKS", "")));
		    html.append(makeRow("カップル席", ariNashi(node.getPathString("RST_COUPLE_ROOM_F", "-1"))));
		    html.append(makeRow("カップル席詳細", node.getPathString("RST_COUPLE_ROOM_REMARKS", "")));
		    html.append(makeRow("オープンエアー席", ariNashi(node.getPathString("RST_OPEN_AIR_F", "-1"))));
		    html.append(makeRow("オープンエアー席詳細", node.getPathString("RST_OPEN_AIR_REMARKS", "")));

        } else if (data.detail.type==0) {
        	// 遊ぶ
		    html.append(makeRow("予約",okNg(node.getPathString("RESERVE_F", "-1"))));
		    html.append(makeRow("予約備考",node.getPathString("RESERVE_REMARKS", "")));
		    html.append(makeRow("撮影可否",okNg(node.getPathString("PHOTOGRAPHY_F", "-1"))));
		    html.append(makeRow("撮影備考", node.getPathString("PHOTOGRAPHY_REMARKS", "")));
		    html.append(makeRow("国宝・重要文化財の有無", ariNashi(node.getPathString("CULTURAL_PROPERTY_F", "-1"))));
		    html.append(makeRow("動物の種類", node.getPathString("ANIMAL_KIND_NUM", "")));
		    html.append(makeRow("動物の種類備考", node.getPathString("ANIMAL_KIND_REMARKS", "")));
		    html.append(makeRow("動物とふれ合える", okNg(node.getPathString("ANIMAL_CONTACT_F", "-1"))));
		    html.append(makeRow("動物とふれ合える備考", node.getPathString("ANIMAL_CONTACT_REMARKS", "")));
		    html.append(makeRow("体験プログラム有無", ariNashi(node.getPathString("EX_PROGRAM_F", "-1"))));
		    html.append(makeRow("体験プログラム備考", node.getPathString("EX_PROGRAM_REMARKS", "")));
		    html.append(makeRow("花の種類", node.getPathString("FLOWER_KIND_NUM", "")));
		    html.append(makeRow("花の種類備考", node.getPathString("FLOWER_KIND_REMARKS", "")));
		    html.append(makeRow("味覚狩り", ariNashi(node.getPathString("TASTE_HUNTING_F", "-1"))));
		    html.append(makeRow("味覚狩り備考", node.getPathString("TASTE_HUNTING_REMARKS", "")));
		    html.append(makeRow("アトラクション総数", node.getPathString("ATTRACTION_EQUIPMENT_NUM", "")));
		    html.append(makeRow("アトラクション総数備考", node.getPathString("ATTRACTION_EQUIPMENT_REMARKS", "")));
		    html.append(makeRow("宿泊施設（併設）", ariNashi(node.getPathString("LODGE_F", "-1"))));
		    html.append(makeRow("キャンプ場", ariNashi(node.getPathString("CAMP_F", "-1"))));
		    html.append(makeRow("バーベキュー施設", ariNashi(node.getPathString("BARBECUE_F", "-1"))));
		    html.append(makeRow("ショー（パフォーマンス）の総数", node.getPathString("SHOW_PERFORMANCE_NUM", "")));
		    html.append(makeRow("ショー（パフォーマンス）の総数備考", node.getPathString("SHOW_PERFORMANCE_REMARKS", "")));
		    html.append(makeRow("展望施設の高さ", node.getPathString("OBSERVATION_HEIGHT", "")));
		    html.append(makeRow("展望施設備考", node.getPathString("OBSERVATION_REMARKS", "")));
			String planetarium_f = node.getPathString("PLANETARIUM_F", "-1");
			if (!planetarium_f.equals("-1")) {
			    html.append(makeRow("プラネタリウム", ariNashi(planetarium_f)));
				if (planetarium_f.equals("1")) {
				    html.append(makeRow("プラネタリウム直径", node.getPathString("PLANETARIUM_DIAMETER", "")));
				    html.append(makeRow("プラネタリウム恒星数", node.getPathString("PLANETARIUM_STAR_NUM", "")));
				    html.append(makeRow("プラネタリウム備考", node.getPathString("PLANETARIUM_REMARKS", "")));
				}
			}

		    html.append(makeRow("試飲・試食", ariNashi(node.getPathString("SAMPLE_EAT_F", "-1"))));
		    html.append(makeRow("試飲・試食備考", node.getPathString("SAMPLE_EAT_REMARKS", "")));
		    html.append(makeRow("おみやげ", ariNashi(node.getPathString("SOUVENIR_F", "-1"))));
		    html.append(makeRow("おみやげ備考", node.getPathString("SOUVENIR_REMARKS", "")));
		    html.append(makeRow("1人での参加", okNg(node.getPathString("POSSIBLE_ONE_PERSON_F", "-1"))));
		    html.append(makeRow("受付人数", node.getPathString("RECEPTIONIST_NUM", "")));
		    html.append(makeRow("所要時間", node.getPathString("TURE_TIME", "")));
		    html.append(makeRow("見学の形態", node.getPathString("TURE_TYPE", "")));
		    html.append(makeRow("生きものの種類", node.getPathString("AQUATIC_KIND_NUM", "")));
		    html.append(makeRow("生きものの種類備考", node.getPathString("AQUATIC_REMARKS", "")));
		    html.append(makeRow("運動場の数", node.getPathString("PLAYFIELD_NUM", "")));
		    html.append(makeRow("運動場の数備考", node.getPathString("PLAYFIELD_REMARKS", "")));
		    html.append(makeRow("貸しボート", ariNashi(node.getPathString("RENTAL_BOAT_F", "-1"))));
		    html.append(makeRow("釣り", okNg(node.getPathString("FISHING_F", "-1"))));
		    html.append(makeRow("ドッグラン", okNg(node.getPathString("DOG_RUN_F", "-1"))));
		    html.append(makeRow("ドッグラン備考", node.getPathString("DOR_RUN_REMARKS", "")));
		    html.append(makeRow("サイクリング", okNg(node.getPathString("CYCLING_F", "-1"))));
		    html.append(makeRow("サイクリング備考", node.getPathString("CYCLING_REMARKS", "")));
			// Here "1" unlocks the hot-spring detail rows.
			String spring_water_f = node.getPathString("SPRING_WATER_F", "-1");
			if (!spring_water_f.equals("-1")) {
			    html.append(makeRow("温泉", ariNashi(spring_water_f)));
				if (spring_water_f.equals("1")) {
				    // These sub-fields default to "0" rather than "-1" or "", so their rows still
				    // appear when the data lacks them. A missing HOT_SPRING_F shows 無し, a missing
				    // INDOOR_BATHS_NUM shows a literal 0, and a missing WEAR_SWIMMING_SUIT_F shows
				    // 不可.
				    html.append(makeRow("源泉掛け流し", ariNashi(node.getPathString("HOT_SPRING_F", "0"))));
				    html.append(makeRow("泉質", node.getPathString("SPRING_QUALITY", "0")));
				    html.append(makeRow("効能", node.getPathString("WATER_POSITIVE_EFFECT", "0")));
				    html.append(makeRow("内風呂数", node.getPathString("INDOOR_BATHS_NUM", "0")));
				    html.append(makeRow("露天風呂数", node.getPathString("OPEN_AIR_BATHS_NUM", "0")));
				    html.append(makeRow("その他", node.getPathString("OTHER_BATHS_NUM", "0")));
				    html.append(makeRow("温泉グッズ販売・レンタル", ariNashi(node.getPathString("SPA_GOODS_SR_F", "0"))));
				    // This remark is checked explicitly, but makeRow would also have dropped an
				    // empty value.
				    String spa_goods_sr_remarks = node.getPathString("SPA_GOODS_SR_REMARKS", "");
				    if (spa_goods_sr_remarks.length() > 0)
				    {
					    html.append(makeRow("温泉グッズ販売・レンタル備考", spa_goods_sr_remarks));
				    }
				    html.append(makeRow("混浴", ariNashi(node.getPathString("MIXED_BATHING_F", "0"))));
				    html.append(makeRow("水着の着用", okNg(node.getPathString("WEAR_SWIMMING_SUIT_F", "0"))));
				}
			}
		    html.append(makeRow("喫煙", node.getPathString("SMOKE_TEXT", "")));
		    html.append(makeRow("禁煙タイム･曜日", node.getPathString("SMOKE_TIME", "")));
        }
        XmlNode[] hours_ary;
        
        // 定休日
       	hours_ary = node.getPathNode("HOURS/HOLIDAY");
    	if (hours_ary!=null) {
    		String tel_text = "";
    		for (XmlNode hours_node : hours_ary) {
        		String text = hours_node.getPathString("@TEXT", "");
        		String remarks = hours_node.getPathString("@REMARKS", "");

        		if (text.length() > 0 && remarks.length() == 0) {
        			tel_text += text + "<br>";
        		} else if (text.length() == 0 && remarks.length() > 0) {
        			tel_text += remarks + "<br>";
        		} else if (text.length() > 0 && remarks.length() > 0) {
        			tel_text += text + "<br>" + remarks + "<br>";
        		}
        	}
    	    html.append(makeRow("定休日", tel_text));
    	}
        
        //営業時間。
    	hours_ary = node.getPathNode("HOURS/HOUR");
    	if (hours_ary!=null) {
    		String tel_text = "";
    		for (XmlNode hours_node : hours_ary) {
        		String text = hours_node.getPathString("@TEXT", "");
        		String remarks = hours_node.getPathString("@REMARKS", "");

        		if (text.length() > 0 && remarks.length() == 0) {
        			tel_text += text + "<br>";
        		} else if (text.length() == 0 && remarks.length() > 0) {
        			tel_text += remarks + "<br>";
        		} else if (text.length() > 0 && remarks.length() > 0) {
        			tel_text += text + "<br>" + remarks + "<br>";
        		}
        	}
    	    html.append(makeRow("営業時間", tel_text));
    	}
        
    	// 営業時間全体備考
	    html.append(makeRow("営業時間全体備考", node.getPathString("HOURS/HOUR_TOTAL_REMARKS", "")));
	    
	    // Closes the table opened after the SPOT_INFO check; both tags sit inside the same branch,
	    // so the page never holds an unbalanced table.
	    html.append("</table>");
	    html.append("<br>");
        }
        
        // char Coding
	    setHTML(view, html);
        // layout
        fl.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		return(create_dialog(context, data.detail.title, fl));
    }
    
    /**
     * Wraps the fragment in place, so the caller's buffer is changed. "<body>" is inserted at
     * position 0 first and the html/head prefix after it, which leaves the head in front of the
     * body; reversing the two inserts would put <body> before <html>.
     */
    private static void setHTML(WebView view, StringBuffer html)
    {
        html.insert(0, "<body>");

        html.insert(0, "<html><head>"
        		+"<meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\"></meta>"
        		+"</head>");
        
        html.append("</body></html>");
        
        // The drawable background stays visible wherever the loaded page is short or empty, as in
        // the makeSpotInfo fallback.
        view.setBackgroundResource(R.drawable.category_back);
        
        // The asset base URL lets relative references in the page resolve under the detail_view
        // assets folder. The HTML is passed with an explicit UTF-8 encoding, matching the meta tag
        // above, so the Japanese labels render.
        view.loadDataWithBaseURL("file:///android_asset/detail_view/", 
	    		html.toString(), "text/html", "utf-8", null);
       
    }
    
    private static FrameLayout makeScroll2(Context ref) {
	  FrameLayout fl;
        
	  fl = new FrameLayout(ref);
        
	  return fl;
    }
    
    /**
     * Rows with a null or empty value return an empty buffer, so appending the result adds
     * nothing. This is how every missing field, and every flag translated to "", disappears from
     * the table. Non-empty values are appended as raw HTML, so <br> inside them renders as line
     * breaks.
     */
    static private StringBuffer makeRow(String label, String value) {
        StringBuffer stb = new StringBuffer(128);

        if (value==null) return stb;
        if (value.length()==0) return stb;
        
        stb.append("<tr><td width=\"40%25\">").append(label).append("</td>");
        stb.append("<td width=\"60%25\">").append(value).append("</td></tr>");
        
        return stb;
    }
    
    /**
     * Appends tail only when head is present; an empty head discards tail too.
     */
    static private String add(String head, String tail) {
        if (head.length()==0) return "";
        return head + tail;
    }
    
    /**
     * Returns "" unless both parts are non-empty, which lets makeAccess nest calls so that one
     * empty piece removes the whole framed block.
     */
    static private String add2(String head, String tail) {
        if (head.length()==0) return "";
        if (tail.length()==0) return "";
        return head + tail;
    }
    
    /**
     * "-1" is the shared absent marker and yields "", which makeRow then drops; only "1" means
     * present (有り), and every other string means absent (無し).
     */
    static private String ariNashi(String flag) {
    	if (flag.equals("-1")) return "";
    	return flag.equals("1") ? "有り" : "無し";
    }
    
    /**
     * Same rule as ariNashi with 可能/不可: only "1" counts as allowed.
     */
    static private String okNg(String flag) {
    	if (flag.equals("-1")) return "";
    	return flag.equals("1") ? "可能" : "不可";
    }
    
    static private String correspond(String flag) {
    	if (flag.equals("-1")) return "";
    	return flag.equals("1") ? "対応" : "非対応";
    }
    
    /**
     * Expects a "year-month-day" string such as "2020-3-7", which gives year 2020, month 3, day 7.
     * Fewer than three dash-separated parts throw ArrayIndexOutOfBoundsException, and a
     * non-numeric part, including the empty string, throws NumberFormatException.
     */
    private static DateUtl.DateData getDate(String dateStr) {
    	String[] parts = dateStr.split("-");
    	DateUtl.DateData date = new DateUtl.DateData();
        int year = Integer.valueOf(parts[0]);
        int month = Integer.valueOf(parts[1]);
        int day = Integer.valueOf(parts[2]);
        
        date.setDate(year, month, day);
    	return(date);
    }
    
    /**
     * The close button has a null listener, relying on AlertDialog dismissing itself when one of
     * its buttons is pressed.
     */
    private static Dialog create_dialog(Context context, String title, View view) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(title);
        dlg.setView(view);
        dlg.setNegativeButton("閉じる", null);
        
        Dialog obj = dlg.create();
        
        obj.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
			}
        });
        
        
        // The dismiss hook is attached only when the dialog was built with this activity as
        // context; other contexts get a dialog that never touches in_display.
        if (context instanceof PointDetailActivity) {
            PointDetailActivity obj2 = (PointDetailActivity)context;
            obj.setOnDismissListener(obj2.dismiss_listener);
        }
        
        return obj;
    }
    
    
    /**
     * Appends a two-column table, with dates on the left and their showtimes on the right, to the
     * caller's buffer; an absent DATE_LIST produces just the header row.
     */
    public static void makeMovieTable(StringBuffer sb, XmlNode movie_node) {
        
    	sb.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\" hspace=\"0\" vspace=\"0\" width=\"100%25\">");
		sb.append("<tr style=\"background:#ccccff\">");
		sb.append("<th style=\"background:#404040\"><font color=\"#ffffff\">上映日</font></th><th style=\"background:#5c5c5c\"><font color=\"#ffffff\">上映時刻</font></th>");
		sb.append("</tr>");
    	
    	XmlNode[] date_ary = movie_node.getPathNode("DATE_LIST/DATE");
    	if (date_ary != null) for (XmlNode date_node : date_ary) {
    		// Each DATE node must carry a parseable @DATE, since the "" default passed to getDate
    		// would throw.
    		DateUtl.DateData date = getDate(date_node.getPathString("@DATE", ""));
    		sb.append("<tr>");

    		// 0: weekday, 1: Saturday, 2: Sunday or holiday
    		int dtype = 0;
    		
    		// The holiday check comes first, so a holiday that falls on weekday value 7 is still
    		// shown in the red Sunday/holiday style (dtype 2), not the blue Saturday style.
    		if (date.weekday == 1 || DateUtl.holidayCheck(date)) {
        		sb.append("<td style=\"background:#f2a7aa\" align=\"center\">");
        		sb.append("<font color=\"#e30000\">");
        		dtype = 2;
    		} else if (date.weekday == 7) {
        		sb.append("<td style=\"background:#b5ddf3\" align=\"center\">");
        		sb.append("<font color=\"#242cc9\">");
        		dtype = 1;
    		} else {
        		sb.append("<td align=\"center\">");
        		sb.append("<font>");
    		}
    		// Month and day are printed as plain integers with Locale.US, so the digits stay ASCII
    		// whatever the device locale, e.g. "3月7日 (…)".
    		sb.append(String.format(Locale.US, "%d月%d日 (%s)", date.month, date.day, DateUtl.getWeekdayName(date.weekday)));
    		sb.append("</font>");
    		String holiday = DateUtl.getHolidayName(date);
    		if (holiday.length() > 0) {
        		sb.append("<br><font color=\"#c51632\">");
        		sb.append(holiday);
        		sb.append("</font>");
    		}

    		sb.append("</td>");

    		// dtype carries the date cell's category over to the time cell, so both cells of a row
    		// share matching background tints.
    		switch (dtype) {
    		case 0:
        		sb.append("<td>");
        		break;
    		case 1:
        		sb.append("<td style=\"background:#d6e1e6\">");
        		break;
    		case 2:
        		sb.append("<td style=\"background:#efcccc\">");
        		break;
    		}

    		XmlNode[] time_ary = date_node.getPathNode("TIME_LIST/TIME");
    		if (time_ary != null) for (XmlNode time_node : time_ary) {
        		String start = time_node.getPathString("@START", "");
        		String end = time_node.getPathString("@END", "");
        		// The range is written when either end exists, so a lone start gives "10:00～".
        		// replaceAll removes a final colon plus any two characters, so "10:00:00" becomes
        		// "10:00", while "10:00" would become "10".
        		if (start.length() > 0 || end.length() > 0) {
            		sb.append(start.replaceAll(":..$", ""));
            		sb.append("～");
            		sb.append(end.replaceAll(":..$", ""));
        		}
        		// The optional @N_SCHEDULE text is added in parentheses after the time, and every
        		// TIME entry ends with its own line break.
        		String nschedule = time_node.getPathString("@N_SCHEDULE", "");
        		if (nschedule.length() > 0) {
        			sb.append(" (");
            		sb.append(nschedule);
            		sb.append(")");
        		}
        		sb.append("<br>");
    		}

    		sb.append("</td>");
    		sb.append("</tr>");
    	}

		sb.append("</table>");
    }
    
}
