/*
 * Image carousel: a ViewPager cycles through pictures loaded from URLs, with one dot per picture
 * marking the current one. initData must be called with the URLs and a click action. It builds
 * TIMES copies of every page, so swiping can go far before reaching an end, and then loads the
 * pictures. startPlay starts a timer whose ticks reach a Handler that advances the page. Touching
 * the pager stops the timer and lifting the finger restarts it. Loaded drawables replace page
 * views in place.
 */
package com.obverix.rantplus.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltavo.utils.ADDebugger;
import com.zaltavo.utils.ADImageLoader;
import com.obverix.rantplus.activities.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SlideShowView extends FrameLayout {
	public static int IMAGE_COUNT = 0;
	private static final int TIME_INTERVAL = 4;//自动轮播时间间隔秒数
	public static boolean isAutoPlay = true;//自动轮播开关

	public static int SPEED = 500;//滚动速度(毫秒)
	/**
	 * Once initData sets it to 1 for a single-image list, it stays 1 for this view.
	 */
	private int TIMES = 100;
	
	private ArrayList<String> urlList;
	/**
	 * Holds TIMES copies of the URL list in order. The page for URL j in copy t sits at t *
	 * urlList.size() + j, so with 3 URLs the third copy of URL 1 is at index 7.
	 */
	private List<ImageView> imageViewsList;//图片列表
	private List<View> dotViewsList;//小圆点列表
	private ViewPager viewPager;
	private MyPagerAdapter mAdapter;

	private ScheduledExecutorService scheduledExecutorService;
	private int currentItem = 0;//当前页
	private boolean isPlaying = false;
	private Context context;

	private doOnClick doOnClickAction;

	public interface doOnClick {
		public void doOnClickItem(int poss);
	}

	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	/**
	 * 开始轮播图切换
	 */
	public void startPlay() {

		// The first slide comes after one second, then one every TIME_INTERVAL seconds. Each call
		// makes a new executor, and stopPlay shuts down the one stored here.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1,
				TIME_INTERVAL, TimeUnit.SECONDS);

		isPlaying = true;
	}

	public void restartPlay() {

		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// Unlike startPlay, this waits a full interval before the first slide, so after a touch
		// the next slide comes TIME_INTERVAL seconds later.
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(),
				TIME_INTERVAL, TIME_INTERVAL, TimeUnit.SECONDS);

		isPlaying = true;
	}

	/**
	 * 停止轮播图切换
	 */
	public void stopPlay() {

		// The isShutdown check lets the touch listener call this on every move event with no
		// further effect.
		if (!scheduledExecutorService.isShutdown()) {

			scheduledExecutorService.shutdown();
			isPlaying = false;

		}
	}

	public boolean getPlayStatus() {
		return isPlaying;
	}

	/**
	 * 初始化相关Data
	 */
	public void initData(ArrayList<String> list, doOnClick action) {

		// Runs only while no pages exist, so later calls are ignored and the first list and action
		// stay.
		if (imageViewsList == null || imageViewsList.size() == 0) {
			urlList = list;
			doOnClickAction = action;
			imageViewsList = new ArrayList<ImageView>();
			dotViewsList = new ArrayList<View>();

			if(urlList != null && urlList.size()==1){
				TIMES = 1;
			}
			
			initUI(context);

			downLoadPic(urlList);
		}
	}

	/**
	 * 初始化Views等UI
	 */
	private void initUI(Context context) {

		LayoutInflater.from(context).inflate(R.layout.roll_img_view, this, true);

		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.panel_points);

		// With no URLs the list becomes two "0" entries. downLoadPic gives those entries the
		// main_top picture, and the click listener ignores taps while the first entry is "0".
		if (urlList == null || urlList.size() == 0) {
			urlList = new ArrayList<String>();
			urlList.add("0");
			urlList.add("0");
		}

		dotLayout.removeAllViews();

		for (int i = 0; i < TIMES; i++) {
			for (int j = 0; j < urlList.size(); j++) {
				ImageView view = new ImageView(context);
				// Only the first copy gets the default background here; downLoadPic later puts new
				// views in every copy.
				if (i == 0) {
					view.setBackgroundResource(R.drawable.main_top);
				}
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				imageViewsList.add(view);
			}
		}

		//添加小圆点
		for (int i = 0; i < urlList.size(); i++) {
			View dotView = LayoutInflater.from(context).inflate(
					R.layout.roll_img_view_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					20, 20);
			params.leftMargin = 8;
			params.rightMargin = 8;

			dotLayout.addView(dotView, params);
			dotViewsList.add(dotView);
			
			if (i == 0) {
				dotView.setBackgroundResource(R.drawable.shape_oval_selected);
			} else {
				dotView.setBackgroundResource(R.drawable.shape_oval_unselected);
			}
			
		}

		viewPager = (ViewPager) findViewById(R.id.viewpager_main);
		initViewPagerScroll();
		viewPager.setFocusable(true);

		mAdapter = new MyPagerAdapter();
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());

		// Pause sliding while the user touches the viewPager
		if (urlList.size() > 1) {
			viewPager.setOnTouchListener(new MyTouchListener());
		}
		
	}

	/**
	 * 设置ViewPager的滚动速度
	 */
	private void initViewPagerScroll() {
		try {
			// Swaps the pager's private mScroller for a ViewPagerScroller set to SPEED
			// milliseconds. If the field lookup or the set fails, the pager keeps its default
			// scroller.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(
					viewPager.getContext());
			scroller.setSpeed(SPEED);
			mScroller.set(viewPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	/**
	 * 解除所有图片drawable的回调
	 */
	private void destoryBitmaps() {

		for (int i = 0; i < IMAGE_COUNT; i++) {
			ImageView imageView = imageViewsList.get(i);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				// 解除drawable对view的引用
				drawable.setCallback(null);
			}
		}
	}

	/**
	 * 填充ViewPager的页面适配器，填入图片
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			// The page shown may no longer be in the list: downLoadPic replaces it.
			((ViewPager) container).removeView((View) object);
		}

		// Every page is built again on notifyDataSetChanged, so a downloaded picture replaces a
		// page already shown.
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			ImageView imageView = imageViewsList.get(position);
			imageView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (urlList != null && !urlList.isEmpty()) {
						// Taps do nothing while the first entry is "0", the value initUI uses for
						// an empty list.
						if (!urlList.get(0).equals("0")) {
							// position is the page index, which can reach TIMES times the URL
							// count, not the URL index. Taking it modulo urlList.size() gives the
							// URL.
							doOnClickAction.doOnClickItem(position);
						}
					}
				}
			});
			((ViewPager) container).addView(imageViewsList.get(position));
			return imageViewsList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	/**
	 *执行轮播图切换任务
	 * 
	 */
	private class SlideShowTask implements Runnable {

		@Override
		public void run() {
			// The task runs on the executor thread and only posts a message; the page change
			// itself happens on the handler's thread.
			synchronized (viewPager) {
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	/**
	 * 切换到下一页
	 * 
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops ticks that arrive after stopPlay has shut the executor down.
			if (!scheduledExecutorService.isShutdown()) {
				// Wraps past the last page: with 300 pages, page 299 goes to 0.
				currentItem = (currentItem + 1) % imageViewsList.size();
				viewPager.setCurrentItem(currentItem);
			}
		}

	};

	/**
	 * ViewPager的监听器
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Separate from the static isAutoPlay of the same name. It is true while the pager settles
		 * after a swipe and false once the user drags.
		 */
		boolean isAutoPlay = false;

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:

				isAutoPlay = true;

				break;
			case ViewPager.SCROLL_STATE_IDLE:
				// Reaching idle on the last page with no settle since the last drag jumps back to
				// page 0. Reaching idle on page 0 the same way jumps to the last page.
				if (viewPager.getCurrentItem() == viewPager.getAdapter()
						.getCount() - 1 && !isAutoPlay) {

					viewPager.setCurrentItem(0);

				} else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);

				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pos) {
			currentItem = pos;
			for (int i = 0; i < dotViewsList.size(); i++) {
				// There is one dot per URL, so the page index is reduced modulo the dot count:
				// with 3 dots, page 7 lights dot 1.
				if ((pos % dotViewsList.size()) == i) {
					dotViewsList.get(i).setBackgroundResource(R.drawable.shape_oval_selected);
				} else {
					dotViewsList.get(i).setBackgroundResource(R.drawable.shape_oval_unselected);
				}
			}

		}

	}

	/**
	 * 触摸停止广告轮播和后续复原
	 * 
	 */
	private class MyTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				stopPlay();
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				restartPlay();

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				stopPlay();

			}
			// Returning false lets the ViewPager still receive the events and handle the swipe.
			return false;
		}

	}

	private void downLoadPic(ArrayList<String> urls) {

		// Both entries being "0" means the list came from initUI's empty case. When the first
		// entry is not "0", the && skips get(1).
		if (urls.get(0).equals("0") && urls.get(1).equals("0")) {
			// 这里处理不需要下载的逻辑

			for (int i = 0; i < urls.size(); i++) {

				for (int time = 0; time < TIMES; time++) {

					// Removing and then inserting at the same index keeps the list size and every
					// other page's position unchanged.
					imageViewsList.remove(urlList.size() * time + i);

					ImageView view = new ImageView(context);

					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.main_top));

					view.setScaleType(ImageView.ScaleType.FIT_XY);

					imageViewsList.add(urlList.size() * time + i, view);

				}

				mAdapter.notifyDataSetChanged();
			}

		} else {
			for (int i = 0; i < urls.size(); i++) {

				final int index = i;

				ADImageLoader imageLoader = new ADImageLoader(context);
				// A non-null return is used at once below. The callback replaces the same pages
				// again whenever it receives a non-null drawable.
				Drawable icon = imageLoader.getImage(new ADImageLoader.ImageLoaderCallBack() {
					@Override
					public void imageLoaded(Drawable icon) {// 回调成功后同步第index张图片
						if (icon != null) {

							for (int time = 0; time < TIMES; time++) {

								imageViewsList.remove(index+ (urlList.size()* time) );

								ImageView view = new ImageView(context);

								view.setBackgroundDrawable(icon);

								view.setScaleType(ImageView.ScaleType.FIT_XY);

								imageViewsList.add(index+ (urlList.size()* time),view);
								
								ADDebugger.LogDeb("pic"+index+" done");

							}
							mAdapter.notifyDataSetChanged();// 提示主线程图片完成更新
						}
					}
				}, urls.get(i), "");
				if (icon != null) {// 如果本地已有缓存，则直接使用缓存
					for (int time = 0; time < TIMES; time++) {

						imageViewsList.remove(urlList.size() * time + i);

						ImageView view = new ImageView(context);

						view.setBackgroundDrawable(icon);

						view.setScaleType(ImageView.ScaleType.FIT_XY);

						imageViewsList.add(urlList.size() * time + i, view);

					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

}
