package com.renvimex.walkertouch;
import android.app.ActivityGroup;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;

//-------------------------------------------------------------------
//トップページ
//-------------------------------------------------------------------

public class TopPageActivity extends ActivityGroup
						implements MainTabActivity.TabCallback, Animation.AnimationListener {

	private LayoutInflater inflater;
	private FrameLayout layout1;
	private FrameLayout layout2;
	private int pickUpIndex;
	private int width;
	private LinearLayout customHorizontalContainer;
	private CustomTextView mainImageCaption;

	//-----------------------------------------------------
	//詳細共通データ
	private class CommonDetailData {
		//取得カスタムディテールタイプ
		protected int getType;
		//ボタン押下済みかどうか
		protected boolean goodEnable;
		//ログインユーザーに対するおしポイント
		protected int goodPoint;
		//記事URL
		protected String articleUrl;
		//コンテンツID
		protected String contentId;
		//カテゴリID
		protected String categoryId;
		//名前
		protected String name;
		//短文説明文
		protected String text_s;
		//長文説明文
		protected String text_l;
		//ツイッターデータ
		protected TwitterData twitterData;
		//メイン画像URL
		protected String mainImageUrl;
		protected long updDate;
		//カスタムタグリスト
		protected ArrayList<CustomTagData> customTagList = null;
		//バナーデータ
		protected BannerData bannerData = null;

		//ゲット情報
		protected String getId = null;
		protected String getName = null;
		protected String getText = null;
		protected String getImageUrl = null;
		protected String getCaption = null;
		protected String getCaptionDone = null;
		protected String getEffectImageUrl = null;
		protected ArrayList<String> getSealList = null;

		//ショップアイテムリスト
		protected ArrayList<ShopItemInfo> shopItemList = null;
		//課金状態
		protected String purchased_billing = "none";
	}
	//パラメーターデータ
	private class ParameterData {
		private String type = null;
		private ArrayList<ParamData> paramList = null;
	}
	//カテゴリデテイルアイテム
	public class CategoryDetailItem {
		//アイテムタイプ
		private String type = null;
		//表示レイアウト
		private String layout = null;
		//名前
		private String name = null;
		//説明分
		private String text = null;
		//イメージURL
		private String imageUrl = null;
		//画像幅
		private String imageWidth = null;
		//画像高さ
		private String imageHeight = null;
		//ホームページURL
		private String homepageUrl = null;
		//リマークスデータ
		private RemarksData remarksData = null;
		private RemarksCustomData remarksCustomData = null;
		//スポットデータ
		private SpotData.SpotParseData spotData = null;
		//ツイッターデータ
		private TwitterData twitterData = null;
		//パラメータリスト
		private ArrayList<ParameterData> parameterList = null;
		//イメージリスト
		private ArrayList<DetailImageData> imageList = null;
		//天気予報リスト
		private ArrayList<CategoryDetailWeatherData> weatherList = null;
		//その他情報リスト
		private ArrayList<AddInfoData> addInfoList = null;
		//カテゴリ詳細データ
		private SpotData.DetailCommonData spotDetailData = null;
	}

	//カスタム検索アイテム
	private class CustomSearchItem extends CategorySearchItem {
		private String dispName;
		private String dispSubName;
		private String lockFlag;
		private int themeColor;
		private String sealImageUrl = null;
		private ArrayList<ParameterData> parameterList = null;
	}
	
	//-----------------------------------------------------
	//詳細イメージデータ
	private class CustomDetailImageData {
		private boolean zoom;
		private ArrayList<DetailImageData> imageList = null;
	}
	//タイトルデータ
	private class TitleData {
		private String name;
		private String subName;
		private TextHeadData textHeadData = null;
		private ArrayList<ParameterData> parameterList = null;
		private SpotData.SpotParseData spotData = null;
		private boolean enableSeal = true;
		private boolean disableTitle = false;
	}
	//カスタムディテールデータ
	private class CustomDetailData extends CommonDetailData {
		private int themeColor;
		private String itemId;
		private String backImageUrl;
		private CustomDetailImageData mainImageData = null;
		private TitleData titleData = null;
		//アイテムリスト
		private ArrayList<CategoryDetailItem> itemList = new ArrayList<CategoryDetailItem>();
	}

	private boolean autoPickUpMoveFlag;

	//読み込みとキャプション表示の完了を待ってから次のピックアップへ移動する
	private class UpdateCustomDetailTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			boolean finish = false;
			try {
				// The child at pickUpIndex + 1 is read, so child 0 of the container is never a
				// pick-up. Visibility is polled every 100 ms until the progress bar with id 103 is
				// no longer shown. Any exception, including interruption, ends the waiting early,
				// and onPostExecute still runs.
				ProgressBar pb = (ProgressBar)customHorizontalContainer.getChildAt(pickUpIndex + 1).findViewById(103);
				
				while(true) {
					if(pb.getVisibility() != View.VISIBLE) {
						break;
					}
					Thread.sleep(100);
				}
				
				// The caption counts as done only once it has no running animation and reports a
				// finished message. An animation still attached keeps the loop waiting even if the
				// message is finished.
				while(true) {
					if(mainImageCaption.getAnimation() == null) {
						//キャプションアニメーションを終了
						if(mainImageCaption.isFinishMessage()) {
							finish = true;
							break;
						}
					}
					
					if(finish) {
						break;
					}
					else {
						Thread.sleep(100);
					}
				}
				
				//表示遅延
				Thread.sleep(2500);
				
			} catch (Exception e) {

			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			//入れ物が破棄済みの場合は何もしない
			if(customHorizontalContainer == null) {
				return;
			}
			
			//自動ピックアップ移動フラグが立っている場合は移動させる
			if(autoPickUpMoveFlag) {
				//最後じゃない場合
				if(pickUpIndex < customHorizontalContainer.getChildCount() - 2 - 1) {
					pickUpIndex++;
					updateCustomDetailData(1500);
				}
				//最後の場合
				else {
					pickUpIndex = 0;
					
					//入れ物自体のスクロール位置を動作させる
					customDetailBothEnds(false);
				}
			}
		}
	}
	
	//カスタム検索リスト用アダプタ
	private class CustomSearchAdapter extends ArrayAdapter<CustomSearchItem> {
		
		private Context context;

		private int layoutId;
		/**
		 * These ids are looked up with findViewById on this row only, so they need to be unique
		 * just within one row, together with 998 and 999.
		 */
		private final int ITEM_LAYOUT_ID = 0;
		private final int SUB_NAME_ID = 1;
		private final int DASH_ID = 2; 
		private final int NAME_ID = 3;
		private final int ICON_LAYOUT = 4;
		private final int PARAM_LAYOUT = 5; 

		public CustomSearchAdapter(Context context, int resourceId) {
			super(context, resourceId);
			this.layoutId = resourceId;
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			//サイズ調整
			int padding = (int)C.dpScale(3);
			int itemImageWidth = (int)C.dpScale(112);
			int itemImageHeight = (int)C.dpScale(112);
			int subNameSize = (int)C.spScale(16);
			int nameSize = (int)C.spScale(16);
			int spaceSize = (int)C.dpScale(2);
			int paramIconSize = (int)C.dpScale(45);
			
			//追加余白
			int addPadding = (int)C.dpScale(18);
			int paramPadding = addPadding/2;
			
			//レイアウト生成
			if(view == null) {
				view = inflater.inflate(layoutId, null);
				view.setBackgroundColor(Color.WHITE);
				FrameLayout container = (FrameLayout)view.findViewById(R.id.searchContainer);
								
				//アイテム背景
				LinearLayout itemLayout = new LinearLayout(context);
				itemLayout.setId(ITEM_LAYOUT_ID);

				itemLayout.setPadding(padding, padding, padding, padding);
				itemLayout.setOrientation(LinearLayout.HORIZONTAL);
				container.addView(itemLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				//画像レイアウト
				View imageFrame = createImageFrame(null, itemImageWidth, itemImageHeight);
				((LinearLayout.LayoutParams)imageFrame.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
				itemLayout.addView(imageFrame);
				
				//アイテムテキストレイアウト
				LinearLayout itemTxtContainer = new LinearLayout(context);
				itemTxtContainer.setOrientation(LinearLayout.VERTICAL);
				itemLayout.addView(itemTxtContainer, new LinearLayout.LayoutParams(width - imageFrame.getLayoutParams().width - addPadding, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				//アイコンレイアウト
				LinearLayout paramIconLayout = new LinearLayout(context);
				paramIconLayout.setId(ICON_LAYOUT);
				paramIconLayout.setOrientation(LinearLayout.VERTICAL);
				container.addView(paramIconLayout, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				//名前レイアウト
				LinearLayout nameLayout = new LinearLayout(context);
				nameLayout.setOrientation(LinearLayout.HORIZONTAL);
				itemTxtContainer.addView(nameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				LinearLayout nameTxtLayout = new LinearLayout(context);
				nameTxtLayout.setPadding(0, 0, padding, 0);
				nameTxtLayout.setOrientation(LinearLayout.VERTICAL);
				nameLayout.addView(nameTxtLayout, new LinearLayout.LayoutParams(itemTxtContainer.getLayoutParams().width - padding - padding, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				LinearLayout subNameLayout = new LinearLayout(context);
				subNameLayout.setOrientation(LinearLayout.HORIZONTAL);
				nameTxtLayout.addView(subNameLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT));
				
				EllipsizingTextView subNameText = new EllipsizingTextView(context);
				subNameText.setMaxLines(10);
				subNameText.setTextColor(Color.BLACK);
				subNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, subNameSize);
				subNameText.setBold(true);
				subNameText.setId(SUB_NAME_ID);
				
				LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(nameTxtLayout.getLayoutParams().width,LinearLayout.LayoutParams.WRAP_CONTENT);
				nameParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
				nameParams.leftMargin = (int)C.dpScale(2);
				subNameLayout.addView(subNameText,nameParams);
				
				//点線の生成
				View dashView = new View(context);
				dashView.setId(DASH_ID);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(nameTxtLayout.getLayoutParams().width, (int)C.dpScale(4));
				params.topMargin = (int)C.dpScale(2);
				params.bottomMargin = (int)C.dpScale(2);
				nameTxtLayout.addView(dashView, params);
				
				TextView nameText = new TextView(context);
				nameText.setMaxLines(10);
				nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
				nameText.setId(NAME_ID);
				nameText.setEllipsize(TextUtils.TruncateAt.END);
				nameTxtLayout.addView(nameText,new LinearLayout.LayoutParams(nameTxtLayout.getLayoutParams().width - padding, LinearLayout.LayoutParams.WRAP_CONTENT));

				Paint paint = new Paint();
				paint.setTextSize(C.spScale(18));
				Paint.FontMetrics fontMetrics = paint.getFontMetrics();
				// One parameter row is the 18 sp font height plus 2 dp. The area holds
				// paramRowCount rows plus spaceSize.
				int textHeight = (int)(fontMetrics.bottom - fontMetrics.top + C.dpScale(2));
				
				int paramRowCount = 2;
				
				//パラメーター用レイアウト
				LinearLayout paramLayout = new LinearLayout(context);
				paramLayout.setOrientation(LinearLayout.VERTICAL);
				paramLayout.setId(PARAM_LAYOUT);
				paramLayout.setGravity(Gravity.BOTTOM);
				LinearLayout.LayoutParams paramParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, textHeight*paramRowCount + spaceSize);
				itemTxtContainer.addView(paramLayout, paramParams);
				
				//タップ用ビュー
				View tapView = new View(context);
				tapView.setBackgroundResource(R.drawable.normal_white_selector);
				tapView.setId(998);
				container.addView(tapView,new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
				
				//ロックイメージ
				View lockView = new View(context);
				lockView.setBackgroundColor(Color.argb(160, 0, 0, 0));
				lockView.setVisibility(View.GONE);
				lockView.setId(999);
				container.addView(lockView,new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
				
				//>
				ChevronView image = new ChevronView(context, 16, 17);
				image.setTextColor(Color.DKGRAY);

				int chevronSize = (int)C.dpScale(16);
				FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(chevronSize, FrameLayout.LayoutParams.WRAP_CONTENT);
				imgParams.gravity = Gravity.RIGHT| Gravity.CENTER_VERTICAL;
				container.addView(image, imgParams);
			}
			
			//アイテムセットアップ
			CustomSearchItem item = (CustomSearchItem)this.getItem(position);
			// A null item leaves the row as it was created or last bound.
			if(item == null) {
				return view;
			}
			
			//色取得
			int themeColor = item.themeColor;

			//アイテムイメージ
			LinearLayout itemLayout = (LinearLayout)view.findViewById(ITEM_LAYOUT_ID);
			View imageFrame = createImageFrame(item.imageUrl, itemImageWidth, itemImageHeight);
			// The image frame must stay the first child of itemLayout, because each bind swaps out
			// index 0 for a frame built with this item's URL.
			itemLayout.removeViewAt(0);
			((LinearLayout.LayoutParams)imageFrame.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
			itemLayout.addView(imageFrame,0);
			
			//サブネーム書き込み
			EllipsizingTextView subNameView = (EllipsizingTextView)view.findViewById(SUB_NAME_ID);
			
			if(item.textHeadData != null) {
				subNameView.setHeadText(item.textHeadData.text, item.textHeadData.color);
			}
			else {
				subNameView.setHeadText(null, 0);
			}
			
			//テキスト書き込み
			if(!TextUtils.isEmpty(item.dispSubName)) {
				int startPadding = 0;
				
				if(item.textHeadData != null) {
					Paint tPaint = new Paint();
					tPaint.setTextSize(subNameSize);
					// The head text plus its surrounding spaces is measured so the shortened
					// sub-name fits in the width left after it.
					startPadding = (int)tPaint.measureText(" " + item.textHeadData.text + "  ");
				}
				
				subNameView.setText(getEllipsizeText2(item.dispSubName, 
						subNameView.getLayoutParams().width - startPadding, subNameSize, 1), false);
			}
			else {
				subNameView.setText("", false);
			}
			
			if(item.textHeadData == null && TextUtils.isEmpty(item.dispSubName)) {
				subNameView.setVisibility(View.GONE);
			}
			else {
				subNameView.setVisibility(View.VISIBLE);
			}
			
				//テーマカラーの点線
				Shape shape = new Shape() {
					@Override
					public void draw(Canvas canvas, Paint paint) {
						// The line spans the full width with 2.5 on and 2.5 off dashes in the
						// theme color.
						paint.setPathEffect(new DashPathEffect(new float[] { 2.5f, 2.5f }, 0));
					    	paint.setColor(themeColor);
					    	paint.setStrokeWidth(5);
						paint.setStyle(Paint.Style.STROKE);
						canvas.drawLine(0, 0, width, 0, paint);
					}
				};
				
				View dashView = view.findViewById(DASH_ID);
				dashView.setBackgroundColor(themeColor);
				// This background replaces the plain color set just before it.
				dashView.setBackground(new ShapeDrawable(shape));
				
				//点線描画のためソフトウェアレイヤーにする
				try {
					// Dash path effects are drawn here on a software layer. The call goes through
					// reflection, so if the method cannot be found or invoked, the exception is
					// ignored and the default layer is kept.
					dashView.getClass().getMethod("setLayerType", int.class, Paint.class).invoke(dashView, View.LAYER_TYPE_SOFTWARE, null);
				} catch (Exception e) {
				}
				
				if(item.textHeadData == null && TextUtils.isEmpty(item.dispSubName)) {
					dashView.setVisibility(View.GONE);
				}
				else {
					dashView.setVisibility(View.VISIBLE);
				}
			
				TextView nameText = (TextView)view.findViewById(NAME_ID);
				nameText.setTextColor(themeColor);
				
				//最大行数調整
				int minLines;
				if(item.textHeadData == null && TextUtils.isEmpty(item.dispSubName)) {
					minLines = 3;
				}
				else {
					minLines = 2;
				}
				
				nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
				nameText.setMinLines(1);
				nameText.setMaxLines(minLines);
				nameText.setText(item.dispName);
				
				//ネームの高さと位置
				LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams)nameText.getLayoutParams();
				// Each line takes nameSize plus 2 dp, plus 4 px overall. With nameSize 16 and 2 dp
				// as 2, three lines give 58 and the top margin is (16 + 2 + 4) / 2 = 11, which
				// pushes the name down when there is no sub-name.
				nameParams.height = (int)((nameSize + C.dpScale(2))*(minLines)) + 4;
				if(item.textHeadData == null && TextUtils.isEmpty(item.dispSubName)) {
					nameParams.topMargin = (int)(nameSize + C.dpScale(2) + 4)/2;
				}
				else {
					nameParams.topMargin = 0;
				}
				
				//アイコンレイアウト
				LinearLayout paramCircleLayout = (LinearLayout)view.findViewById(ICON_LAYOUT);
				// The icon column is rebuilt on every bind with an invisible placeholder that only
				// reserves paramIconSize.
				ImageView imageView = new ImageView(context);
				paramCircleLayout.removeAllViews();
				imageView.setVisibility(View.INVISIBLE);
				LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(paramIconSize, paramIconSize);
				iconParams.gravity  = Gravity.LEFT;
				paramCircleLayout.addView(imageView, iconParams);
				
					//アイテムサイズ
					int itemWidth = width - imageFrame.getLayoutParams().width - addPadding - padding - paramPadding;
					
					LinearLayout paramLayout = (LinearLayout)view.findViewById(PARAM_LAYOUT);
					paramLayout.removeAllViews();
					
					//テキスト表示可能な残り行数
					int paramCount = 2;
					
					if(item.parameterList != null) {
						for(ParameterData data : item.parameterList) {
							if(!TextUtils.isEmpty(data.type)) {
								// When type is non-empty, paramList must be non-null. An "initial"
								// entry uses one row whatever its size, and any other type uses
								// one row per entry.
								int count = data.paramList.size();
								if(data.type.equals("initial")) {
									paramCount -= 1;
								}
								else {
									paramCount -= count;
								}
							}
						}
					}
					
					if(paramCount > 0 && item.text != null) {
						TextView text = new TextView(context);
						text.setMinLines(1);
						text.setMaxLines(2);
						text.setGravity(Gravity.BOTTOM);
						text.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.dpScale(11));
						text.setTextColor(Color.rgb(80, 80, 80));
						text.setEllipsize(TextUtils.TruncateAt.END);
						text.setText(item.text);
						
						paramLayout.addView(text);
						text.getLayoutParams().width = itemWidth;
					}
						
						if(item.parameterList != null) {
							paramLayout.addView(createParameterFrame(item.parameterList, themeColor, itemWidth, true));
						}
				
				Paint paint = new Paint();
				paint.setTextSize(C.spScale(16));
				Paint.FontMetrics fontMetrics = paint.getFontMetrics();
				
				int rightHeight = 0;
				// The row is at least as tall as the icon plus one text line, or the text column
				// if that is taller. The parameter area, width / 60 and the padding are added on
				// top.
				rightHeight = Math.max(dashView.getLayoutParams().height + ((LinearLayout.LayoutParams)dashView.getLayoutParams()).topMargin +
						((LinearLayout.LayoutParams)dashView.getLayoutParams()).bottomMargin
						+ (subNameView.getLayoutParams().height + nameText.getLayoutParams().height),
						paramIconSize + (int)(fontMetrics.bottom - fontMetrics.top + C.dpScale(2)));
				
				rightHeight += paramLayout.getLayoutParams().height + (width/60);
				rightHeight += padding;
				
				View tapView = view.findViewById(998);
				// The tap and lock overlays both get the computed height so they cover the whole
				// row.
				tapView.getLayoutParams().height = rightHeight;
				
				//ロックイメージ
				View lockView = view.findViewById(999);
				lockView.getLayoutParams().height = rightHeight;
				
				// The overlay is shown only for a lockFlag of exactly "1". Null or any other value
				// hides it.
				if("1".equals(item.lockFlag)) {
					lockView.setVisibility(View.VISIBLE);
				}
				else {
					lockView.setVisibility(View.GONE);
				}
			
			return view;
		}
	}
	
	private static class CategoryHeaderView extends FrameLayout {
		public static interface OnClickHeader {
			void onClick(CategoryHeaderView parent, View v);
		}
		LinearLayout _layout;
		HorizontalScrollView _scroller;
		private static final int ID_FOCUS		= 100;
		private static final int ID_TEXT		= 101;
		private static final int ID_ICON		= 102;
		private GradientDrawable _select_tab_back;
		View _colorBar;
		Handler _handler;
		
		int _labelHeight;
		
		CategoryHeaderView(Context context) {
			super(context);
			
			int dim = (int) C.dpScale(4);
			_select_tab_back = new GradientDrawable();
			_select_tab_back.setStroke(0, 0);
			_select_tab_back.setCornerRadii(new float[] {dim,dim,dim,dim,dim,dim,dim,dim});
			_scroller = new HorizontalScrollView(getContext());
			_scroller.setHorizontalScrollBarEnabled(false);
			_layout = new LinearLayout(getContext());
			_scroller.addView(_layout, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			addView(_scroller,
					new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			
			_colorBar = null;
			
			setBackgroundColor(Color.TRANSPARENT);
			_layout.setOrientation(LinearLayout.HORIZONTAL);
			
			_handler = new Handler();
		}
		/**
		 * Call this before addLabel, because the label text size is read from _labelHeight when
		 * the label is built.
		 */
		public void setLabelHeight(int height) {
			_labelHeight = height;
		}
		void clearLabel() {
			_layout.removeAllViews();
		}
		FrameLayout addLabel(String str, String imageUrl, int color, final OnClickHeader listener) {
			FrameLayout layout = new FrameLayout(getContext());
			layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A null listener makes the label ignore clicks.
					if(listener != null) {
						listener.onClick(CategoryHeaderView.this, v);
					}
				}
			});
			ImageView iv = new ImageView(getContext());
			iv.setId(ID_FOCUS);
			iv.setTag(new Integer(color));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			FrameLayout.LayoutParams img_layout = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			img_layout.leftMargin = (int)C.dpScale(4);
			img_layout.rightMargin = (int)C.dpScale(4);
			img_layout.topMargin = (int)C.dpScale(8);
			img_layout.bottomMargin = (int)C.dpScale(8);
			layout.addView(iv, img_layout);
			
			//画像サイズ
			int lpWidth = (int)C.dpScale(30);
			int lpHeight = (int)C.dpScale(30);
			
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			//アイコンイメージ
			AsyncImageView imageView = new AsyncImageView(getContext());
			imageView.setId(ID_ICON);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			MyApplication.setImageURL(imageView, imageUrl, 0);
			
			//画像サイズ
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lpWidth, lpHeight);
			params.gravity = Gravity.CENTER_VERTICAL;
			linearLayout.addView(imageView, params);

			// The icon view is still added when there is no URL, but it is hidden so it takes no
			// space.
			if(TextUtils.isEmpty(imageUrl)) {
				imageView.setVisibility(View.GONE);
			}

			TextView textView = new TextView(getContext());
			textView.setId(ID_TEXT);
			
			if(!TextUtils.isEmpty(str)) {
				textView.setText(str);
			}
			FONT.setTextFontMode(textView, 0, 1);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _labelHeight);
			textView.setTextColor(Color.GRAY);
			textView.setGravity(Gravity.CENTER);
			
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			textParams.gravity = Gravity.CENTER_VERTICAL;
			linearLayout.addView(textView, textParams);
			
			img_layout = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			img_layout.gravity = Gravity.CENTER;
			
			layout.addView(linearLayout, img_layout);
			
			//最長行の幅に合わせてラベル幅を決める
			String longStr = textView.getText().toString();
			int textWidth = (int)textView.getTextSize();
			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(textWidth);
			FONT.setPaintFontMode(textPaint, 0);
			
			String[] lineStr = longStr.split("\n");
			float maxWidth = 0.0f;
			for(String line : lineStr) {
				float width = textPaint.measureText(line + "  ");
				if(width > maxWidth) {
					maxWidth = width;
				}
			}
			
			int addSpace = (int)C.dpScale(20);
			// The width is the widest line plus two spaces, times 1.1, plus addSpace. A maxWidth
			// of 100 with addSpace 20 gives 130, and an icon adds lpWidth on top.
			int reWidth = (int)(maxWidth * 1.1f) + addSpace;
			
			if(!TextUtils.isEmpty(imageUrl)) {
				reWidth += lpWidth;
			}
			
			if(reWidth < (C.DEVICE_WIDTH/8)) {
				reWidth = (C.DEVICE_WIDTH/8);
			}
			
			//テキストなしの場合はアイコン幅に合わせる
			if(TextUtils.isEmpty(str) && !TextUtils.isEmpty(imageUrl)) {
				reWidth = (int)(lpWidth * 2.2f);
			}
			
			// The label id equals its child position, and selectLabel looks labels up by id 0 to
			// n-1. Ids stay matched only if labels are appended after clearLabel and never removed
			// one by one.
			layout.setId(_layout.getChildCount());
			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(reWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			// Weight shares any spare scroller width among labels when together they are narrower
			// than the screen.
			labelParams.weight = 1.0f;
			_layout.addView(layout, labelParams);
			return layout;
		}
		void selectLabel(int index) {
			View v = null;
			for(int i=0; i<_layout.getChildCount(); ++i) {
				v = _layout.findViewById(i);
				if(v == null) continue;
				TextView tv = (TextView)v.findViewById(ID_TEXT);
				ImageView label = (ImageView)v.findViewById(ID_FOCUS);
				ImageView icon = (ImageView)v.findViewById(ID_ICON);
				if(i == index) {
					tv.setTextColor(Color.WHITE);
					icon.setColorFilter(null);
					Object o = label.getTag();
					// The tag must be the Integer color stored by addLabel, or this cast fails.
					int c = ((Integer)o).intValue();
					// One drawable is shared by all labels. It is re-colored here and attached
					// only to the selected label, while the others are cleared to null.
					_select_tab_back.setColor(c);
					label.setImageDrawable(_select_tab_back);
					if(_colorBar != null) {
						_colorBar.setBackgroundColor(c);
					}
				} else {
					tv.setTextColor(Color.GRAY);
					// Unselected labels use grey text and a grey multiply tint on the icon. The
					// selected label gets white text and no tint.
					icon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
					label.setImageDrawable(null);
				}
			}
			v = _layout.findViewById(index);
			if(v != null) {
				//選択ラベルを中央にスクロール
				int scrollWidth = v.getWidth() / 2 + v.getLeft() - C.DEVICE_WIDTH / 2;
				_scroller.smoothScrollTo(scrollWidth, 0);
			}
		}
	}
}
