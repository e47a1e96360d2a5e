package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;
import java.util.ArrayList;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Top page: navigation between topic views, back handling, header and tab callbacks,
// and the custom detail view helpers.
public class TopPageActivity extends ActivityGroup implements MainTabActivity.TabCallback, Animation.AnimationListener
{
    private static String _current_tab = "Top";
    /**
     * True while a page slide is animating. Navigation checks it to refuse overlapping
     * transitions.
     */
    public static boolean scrollFlag = false;
    /**
     * Shared busy indicator. Retry and navigation are refused while it is showing.
     */
    public static AlertDialog progressDialog = null;
    private static ArrayList<CategoryData> categoryList = new ArrayList<>();

    private Handler handler;

    private TopFlipper _categoryFlipper;
    private String category_save_dir;
    private int pickUpIndex;
    private int width;
    private FrameLayout currentView;
    private FrameLayout layout1;
    private FrameLayout layout2;
    private FrameLayout topicContainer;
    private ViewFlipper flipper;
    private HeaderView headerView;
    private boolean backKeyEnabled;
    private boolean contentsLoadEndFlag;

    private ArrayList<TopicListItem> topicList;
    private ArrayList<TopicListItem> currentTopicList;
    private FrameLayout currentTopicContainer;

    private FrameLayout searchFrame;
    private boolean searchFrameClosingFlag;

    private int _currentCategoryPage;
    private boolean autoPickUpMoveFlag;
    private UpdatePickUpTask updatePickUpTask;
    private boolean subTopicFlag;

    private CustomHorizontalScrollView categoryScrollView;

    private CategoryCustomDetailScrollView categoryCustomDetailScrollView;

    private CustomHorizontalScrollView customHorizontalScrollView;
    private UpdateCustomDetailTask updateCustomDetailTask;
 
    private boolean _weather_area_changed;
    private boolean _uranai_changed;
    private boolean _schedule_changed;

    private boolean _in_update;

    boolean _slide_back;

    private boolean	_theater_detail_goto_flag;

    private boolean	_theater_detail_return_flag;

    private ScrollView _theater_detail_scroller;
    private int _theater_detail_scroll_pos;

    public  int		_force_startup_page;

	private SealView	sealView;

	private class BannerData {
        private String id;
        private String name;
        private String imageUrl;
        private String target;
        private String targetUrl;
        private String paramName;
        private String paramValue;
        private String itemId;
		private String categoryId;
		private String contentId;
		private String specialEventId;
	}

    private class CustomDetailData extends CommonDetailData
    {
        private String itemId;
        private int themeColor;
        private String backImageUrl;
        private CustomDetailImageData mainImageData = null;
        private TitleData titleData = null;
        private ArrayList<CategoryDetailItem> itemList = new ArrayList<CategoryDetailItem>();
    }

    public View reloadCustomDetailLayout(View v) {
        // The view must hold a child with id 101 that is a CategoryCustomDetailScrollView, or the
        // cast or the call fails.
        CustomDetailData e = ((CategoryCustomDetailScrollView) v.findViewById(101)).getCustomDetailData();
        // A new frame replaces currentView before the layout is rebuilt, and that new frame is
        // returned.
        currentView = new FrameLayout(this);
        setCustomDetailLayout(e);
        return currentView;
    }


    public void setCustomScrollReset(){
        if(currentTopicList != null && currentTopicList.size() > 0 &&
                currentTopicList.get(currentTopicList.size()-1).isCustomDetail()){
            // The scroll target centres page pickUpIndex when each page is a scaled width. The
            // width is truncated to int before multiplying. Example: width 720, pow 0.8, index 2
            // gives a page of 576 and 720 + 1152 + (576 - 720) / 2 = 1800.
            if(customHorizontalScrollView != null)
                customHorizontalScrollView.smoothScrollTo(width+(int)(width*categoryCustomDetailScrollView.getPow())*pickUpIndex+((int)(width*categoryCustomDetailScrollView.getPow())-width)/2, 0, 0);
        }
    }




    private void setErrorLayout(final String url, final int requestType, final String imageUrl, final int index, final boolean is_category_head) {
        final FrameLayout layout = new FrameLayout(this);
        Button retryButton = new Button(this);
        retryButton.setText(R.string.common_retry);
        layout.addView(retryButton);
        ((FrameLayout.LayoutParams) retryButton.getLayoutParams()).gravity = Gravity.CENTER;
        retryButton.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        retryButton.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry is ignored while a request is still in progress.
                if (progressDialog != null && progressDialog.isShowing()) return;
                currentView.removeView(layout);
                // requestType picks the task to rerun. Type 2 only removes the retry layout.
                switch (requestType) {
                    case 0:
                        new CategorySearchTask(url, imageUrl, index, is_category_head).execute();
                        break;
                    case 1:
                        new CategoryDetailTask(url).execute();
                        break;
                    case 2:
                		break;
					case 3:
                        new WeatherSearchTask(url).execute();
                		break;
                    case 4:
                        new WeatherWeeklySearchTask(url).execute();
                		break;
                    case 5:
                        new SpecialTopTask(url).execute();
                		break;
                }
            }
        });
        currentView.addView(layout);
        // The network error dialog appears 300 ms after the retry button.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(TopPageActivity.this);
                builder.setTitle("Error");
                builder.setMessage("Network error.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						FONT.setDialogFontMode((AlertDialog)dialog, 0);
					}
					
				});
                dialog.show();
            }
        }, 300);
    }


    private void back() {
        back(false);
    }

    private void back(boolean all) {
        log.i("back()");
        int size = currentTopicList.size();
        // Does nothing at the root, while a slide is animating, or while the shared progress
        // dialog is up. This stops a double back from popping two entries.
        if (size <= 1 || scrollFlag || (progressDialog != null && progressDialog.isShowing())) return;
        // A sub topic with at most one pushed entry leaves for the other tab instead of popping
        // here.
        if (subTopicFlag && size < 3) {
            backToOtherTab();
            return;
        }
        if (currentTopicList.get(size - 1).isStamprally()){
			log.i("rallyDetailView.removeCameraData check1");
		}
        // Cleared again only in onAnimationEnd, so every path below must end in a slide.
        scrollFlag = true;
        // The newest view sits at child index 0 of the container, while the newest list entry is
        // the last one. Both are removed together to keep them paired.
        currentTopicContainer.removeViewAt(0);
        currentTopicList.remove(size - 1);
        if(currentTopicList.size() == 1){
            GA.clearScreen("top");
            setScreen(_current_tab);
            sendCurrentTab(null);
        }
        else{
            GA.popScreen("top");
        }
        // From here on, size - 2 is the entry now on top.
        if(currentTopicList != null && currentTopicList.size() > 0 &&
            currentTopicList.get(size - 2).isCustomDetail() ){
            // Returning from a theater detail keeps the existing view and restores its saved
            // scroll position. It then returns early, so the pick-up tasks and the root header
            // update below are skipped.
            if(_theater_detail_return_flag){
                _theater_detail_return_flag = false;
                if(_theater_detail_scroller != null)
                	_theater_detail_scroller.scrollTo(0, _theater_detail_scroll_pos);
				_theater_detail_scroller = null;
        		slideRight();
        		return;
            }
            else{
                // Custom detail views are rebuilt rather than shown again as they were.
                updateNextView(reloadCustomDetailLayout(currentTopicList.get(size - 2).getContentsView()));
            }
        }
        else{
            updateNextView(currentTopicList.get(size - 2).getContentsView());
        }
        slideRight(all);
        if (currentTopicList.get(size - 2).isContents()) {
            if (categoryScrollView != null) {
                categoryScrollView.scrollTo(width * pickUpIndex, 0);
                autoPickUpMoveFlag = true;
                // The running task is cancelled first so only one auto-move task drives the
                // scroller.
                if (updatePickUpTask != null)
                    updatePickUpTask.cancel(true);
                updatePickUpTask = new UpdatePickUpTask();
                updatePickUpTask.execute();
            }
        }
        if(currentTopicList.get(size - 2).isCustomDetail()) {
            if (customHorizontalScrollView != null) {
                customHorizontalScrollView.scrollTo(width * pickUpIndex, 0);
                autoPickUpMoveFlag = true;
                if (updateCustomDetailTask != null)
                    updateCustomDetailTask.cancel(true);
                updateCustomDetailTask = new UpdateCustomDetailTask();
                updateCustomDetailTask.execute();
            }
        }
        // Back at the root, the header shows its top-level left button and pending setting changes
        // are applied.
        if (currentTopicList.size() == 1) {
            headerView.updateLeftButton(1);
            updateTop();
        }
    }

	static
	private String getTrackingDir()
	{
		return ".tracking/";
	}

    public void updateTop(){
        // A schedule change on a page with a schedule cell reloads the whole category list. That
        // reload also covers weather and uranai, so their flags are cleared without their own
        // updates running.
        if (_schedule_changed) {
            _schedule_changed = false;
            if(categoryList.size() > 0 && categoryList.get(_currentCategoryPage).schedule_cell_exist) {
                // The page is kept in _force_startup_page before _currentCategoryPage is reset to
                // -1.
                _force_startup_page = _currentCategoryPage;
				_categoryFlipper.getNextPage().removeAllViews();
				_categoryFlipper.getCurrentPage().removeAllViews();
                _currentCategoryPage = -1;
                searchSchedule();
                // Replays the finished download of the saved category_list.xml without a
                // downloader.
                onFinishEntry((Downloader)null, new Downloader.Entry(null, category_save_dir + "/category_list.xml", null));
                _in_update = true;
                onFinish();
                _weather_area_changed = false;
                _uranai_changed = false;
                return;
            }
        }
        if (_weather_area_changed) {
            _weather_area_changed = false;
            HomeContentsView contentsView = getCurrentContentsPage();
            if (contentsView != null)
                contentsView.onChangeWeather();
        }
        if (_uranai_changed) {
            _uranai_changed = false;
            HomeContentsView contentsView = getCurrentContentsPage();
            if (contentsView != null)
                contentsView.onChangeUranai();
        }
    }

    public boolean isTop() {
        if (subTopicFlag) return false;
        // While a sub topic is open the page is never reported as top.
        return topicContainer.getChildCount() <= 1;
    }

    public void backToTop() {
		log.i("backToTop");
        // Does nothing while the seal view is open.
        if(sealView != null)
            return;
        // Read before deleteSubTopic so the check below sees the state on entry.
        boolean subTopicFlag = this.subTopicFlag;
        deleteSubTopic();
        headerView.updateLeftButton(1);
        int childCount = topicContainer.getChildCount();
        // With only the root left, this still proceeds if a sub topic was open.
        if ((childCount <= 1 && !subTopicFlag) || scrollFlag || (progressDialog != null && progressDialog.isShowing())) return;
        scrollFlag = true;
        if (childCount > 1) {
            // Keeps only the last child, the root, and trims topicList to match.
            topicContainer.removeViews(0, childCount - 1);
            while (topicList.size() > 1) {
                topicList.remove(topicList.size() - 1);
            }
        }
        updateNextView(topicList.get(0).getContentsView());
        slideRight();
        updateTop();
    }

    /**
     * Joins the values of direct children only and returns null for a null element. An element
     * child has a null value, which append writes as "null".
     */
    private String getNodeValue(Element element) {
        if (element == null) return null;
        StringBuilder builder = new StringBuilder();
        NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            builder.append(childNodes.item(i).getNodeValue());
        }
        return builder.toString();
    }

    public void finishSearchZone() {
        if (searchFrame.getVisibility() == View.VISIBLE) {
            searchFrame.setVisibility(View.GONE);
        }
    }


    public void sendCurrentTab(String v) {
        // Sent only at the root. A null label means the current tab.
        if (topicList.size() == 1) {
			if(v == null){
				log.i("HOME ####### Home View ####### "+_current_tab);
				GA.obj().category("Home").action("View").label(_current_tab).send();
			}
			else{
				log.i("HOME ####### Home View ####### "+v);
				GA.obj().category("Home").action("View").label(v).send();
			}
            log.i("HOME ####### Home View ####### Home");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           // Returning false leaves the key unconsumed.
           if(!backKeyEnabled)
                return false;
           // Handled in order: open config view, search zone, seal view, back stack, then the
           // default. While config is closing, the key falls through to the default.
           if(MainTabActivity.configView.getVisibility() == View.VISIBLE && MainTabActivity.configView.closingFlag == false){
                MainTabActivity.configView.onLeftButtonClick();
                sendCurrentTab(null);
                log.i("*** CONFIG CLOSE 1 ***");
                if(MainTabActivity.configView.getReloadFlag()){
                    MainTabActivity.configView.setReloadFlag(false);
                    MainTabActivity.tabActivity.updateTopPage(false);
                }
                return true;
            }
            if(!MainTabActivity.configView.closingFlag){
                if (searchFrame.getVisibility() == View.VISIBLE && !searchFrameClosingFlag) {
                    hideSearchZone();
                    if (currentTopicList.size() > 1) {
                        headerView.updateLeftButton(0);
                    } else {
                        headerView.updateLeftButton(1);
                    }
                    headerView.updateRightButton(4);
                }
                else if(sealView != null){
                    closeSealView();
                }
                else if (currentTopicList.size() > 1) {
                    back();
                } 
                else {
                    return super.onKeyDown(keyCode, event);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTabSelect(HeaderView headerView) {
        log.c();
        this.headerView.updateSearchButton(false);
        this.headerView.setLeftButtonEnabled(true);
        setCustomPageMapRestore();
        setCustomScrollReset();
       if (searchFrame.getVisibility() == View.VISIBLE && sealView == null) {
            this.headerView.updateLeftButton(-1);
            this.headerView.updateRightButton(View.GONE);
        }
       else if(sealView != null){
            this.headerView.updateLeftButton(0);
            this.headerView.updateRightButton(false);
        }
        else {
            if (subTopicFlag) {
                this.headerView.updateLeftButton(0);
            } else if (topicList.size() > 1) {
                this.headerView.updateLeftButton(0);
            } else {
                log.i("onTabSelect: top");
                this.headerView.updateLeftButton(1);
				updateTop();
                sendCurrentTab(null);
            }
            this.headerView.updateRightButton(4);
        }
    }

    @Override
    public void onLeftButtonClick(HeaderView headerView) {
		GA.obj().category("Screen").action("Show").label("Back").send();
		// The seal view closes even when back is disabled.
		if(sealView != null){
			closeSealView();
		}
		else{
			if(!backKeyEnabled)
				return;
			back();
		}
    }

    @Override
    public void onRightButtonClick(HeaderView headerView) {
        if (searchFrame.getVisibility() == View.VISIBLE) {
            hideSearchZone();
            if (currentTopicList.size() > 1) {
                headerView.updateLeftButton(0);
            } else {
                headerView.updateLeftButton(1);
            }
            headerView.updateRightButton(4);
        }
    }


    @Override
    public void onSearchButtonClick(HeaderView headerView) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // After a theater detail transition, the first animation end is swallowed whole.
        // scrollFlag stays set and no layout is cleared.
        if (_theater_detail_goto_flag) {
            _theater_detail_goto_flag = false;
            return;
        }
		if(!(currentTopicList != null && currentTopicList.size() > 0 &&
			currentTopicList.get(currentTopicList.size() - 1).isCustomDetail())){
			customParamRelease();
        }
  		// Reopens back and backToTop, which returned early while this was true.
  		scrollFlag = false;
        View currentView = flipper.getCurrentView();
        // The flipper alternates between two frames, and the one no longer shown is emptied.
        if (currentView == layout1) {
            layout2.removeAllViews();
        } else {
            layout1.removeAllViews();
        }
        // A slide back also drops the rebuilt custom detail frame.
        if (_slide_back) {
            _slide_back = false;
            if (this.currentView != null) {
                this.currentView.removeAllViews();
                this.currentView = null;
            }
        }
        if(topicList.size() == 1){
            if(PreferenceManager.getTutorialEndFlag()){
                if(contentsLoadEndFlag){
                    PreferenceManager.getContentsReadFlag();
                }
            }
        }
    }

    private void addParamAndCategoryAreaSearch(String s, String s1, String s2) {}

    private void goto_shop(BannerData data) {}

    public void change_title(int i) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}
    @Override
    public void onAnimationStart(Animation animation) {}

	public void setCustomPageMapStore(){};
	public void setCustomPageMapRestore(){};

    private int getBarResId() {
        int result = 0;
        return result;
    }

}
