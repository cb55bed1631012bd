/*
 * Shows one banner ad in a RelativeLayout and keeps it refreshed. loadAd asks AdManager for an ad
 * with this view as callback, and onSuccess or onFailed receives the result. An image creative is
 * fetched through ResourceCache and shown in an ImageView, or in the WebView when it is a GIF; an
 * html5 creative loads its URL in the WebView. layoutAd fits the creative into the view and pins
 * the ad icon and logo under it. After each result a RefreshTimer schedules the next request,
 * window visibility pauses and resumes that timer, and detaching or closeAd marks the ad closed.
 */
package com.zalrelor.youlansdk.views.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrelor.youlansdk.AdManager;
import com.zalrelor.youlansdk.entity.AdResponse;
import com.zalrelor.youlansdk.entity.Creative;
import com.zalrelor.youlansdk.listeners.ActionCallback;
import com.zalrelor.youlansdk.listeners.AdBannerListener;
import com.zalrelor.youlansdk.listeners.AdRequestCallback;
import com.zalrelor.youlansdk.utils.ClickTracker;
import com.zalrelor.youlansdk.utils.EventTracker;
import com.zalrelor.youlansdk.utils.Logger;
import com.zalrelor.youlansdk.utils.RefreshTimer;
import com.zalrelor.youlansdk.utils.ResourceCache;
import com.zalrelor.youlansdk.utils.ResourceIds;
import com.zalrelor.youlansdk.utils.Utils;
import com.zalrelor.youlansdk.utils.ImpressionTracker;

import java.io.IOException;

public class AdBanner extends RelativeLayout implements AdRequestCallback {
	private AdBannerListener listener;
	private AdResponse adResponse;
	private Context context;
	/**
	 * Refresh interval in seconds, turned into milliseconds by scheduleRefresh; setRefreshTime
	 * keeps it at 1 or more.
	 */
	private int refreshTime = 30;
	/**
	 * Requested creative size, passed to AdManager with each request and set by setSize.
	 */
	private int width = 0;
	private int height = 0;
	private String adSpaceId;
	/**
	 * Set by start and cleared by stop; while false, a finished timer only reschedules and does
	 * not load.
	 */
	private boolean started = false;
	/**
	 * Ensures listener.closed fires once per load; loadAd resets it.
	 */
	private boolean closed = false;
	/**
	 * Lets onPause and onResume act only when the state actually changes, since window visibility
	 * can report the same state repeatedly.
	 */
	private boolean paused = false;
	private ImageView adIcon;
	private ImageView logoView;
	private ImageView adImage;
	private WebView webView;
	private RefreshTimer refreshTimer;
	
	public AdBanner(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public AdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readAttributes(context, attrs);
		initViews();
	}

	/**
	 * 标记广告关闭.
	 */
	private void markClosed() {
		// stop runs on every call, but the listener hears closed only on the first one after a
		// load.
		stop();

		if (false == this.closed) {
			this.closed = true;
			if (null != listener) {
				listener.closed();
			}
		}
	}

	/**
	 * 布局广告渲染视图.
	 */
	private void layoutAd(int width, int height) {
		// A zero creative width or height leaves the layout untouched and the icon and logo
		// hidden.
		if (0 == width * height) {
			return;
		}

		int adViewWidth = this.getMeasuredWidth();
		int adViewHeight = this.getMeasuredHeight();
		
		// An unmeasured view falls back to the window width, and a missing height is derived from
		// the creative's aspect ratio: a 640x100 creative in a 1080-wide view gives 1080*100/640 =
		// 168.
		if (0 == adViewWidth) {
			adViewWidth = Utils.getWindowWidth(this.context);
		}
		
		if (0 == adViewHeight) {
			adViewHeight = adViewWidth * height / width;
		}

		Rect rect = Utils.calcuAdViewRect(adViewWidth, adViewHeight, width, height);
		if (null != rect) {
			// The icon and logo share a bottom edge: adViewHeight minus half of
			// (adViewHeight - rect.bottom), e.g. a view 200 high with creative height 160 puts it at 180.
			int markBottom = adViewHeight - (int)Math.round((adViewHeight - rect.bottom) / 2.0);
			adIcon.layout(rect.left, markBottom - adIcon.getMeasuredHeight(), rect.left + adIcon.getMeasuredWidth(), markBottom);
			logoView.layout(adViewWidth - rect.left - logoView.getMeasuredWidth(), markBottom - logoView.getMeasuredHeight(), adViewWidth - rect.left, markBottom);
			// The rect's right and bottom are used as the creative's width and height, added to
			// its left and top.
			adImage.layout(rect.left, rect.top, rect.left + rect.right, rect.top + rect.bottom);
			webView.layout(rect.left, rect.top, rect.left + rect.right, rect.top + rect.bottom);
		}
		adIcon.setVisibility(VISIBLE);
		logoView.setVisibility(VISIBLE);
	}

	/**
	 * 读取XML属性.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		if (null == attrs) {
			return;
		}
		// Reads the unqualified adspace_id attribute, since the namespace is null.
		adSpaceId = attrs.getAttributeValue(null, "adspace_id");
		this.context = context;
	}

	/**
	 * 初始化视图.
	 */
	private void initViews() {
		OnTouchListener onTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every non-UP event keeps the gesture delivered to this view, so the UP
				// that decides the click arrives here.
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return true;
				}
				try {
					// A release on or beyond the view's edges, measured in its own width and
					// height, is swallowed without a click.
					if (event.getX() <= 0 || event.getY() <= 0 || event.getX() >= v.getRight() - v.getLeft() || event.getY() >= v.getBottom() - v.getTop()) {
						return true;
					}
					if (null != listener) {
						listener.onClick();
					}
					EventTracker.getInstance().report(adResponse, 11);
					ClickTracker.handleClick(AdBanner.this.context, adResponse, 11, listener);
				} catch (Exception e) {
					Logger.logError(AdBanner.class, e);
					return false;
				}
				return false;
			}
		};

		Drawable adIconDrawable = this.getResources().getDrawable(ResourceIds.getDrawableId(this.getContext(), "ylsdk_ad"));
		// The icon is 30 dp wide, with its height scaled by the drawable's aspect ratio; a 60x30
		// drawable gives half of the 30 dp width.
		int adIconWidth = Utils.dip2px(this.getContext(), 30), adIconHeight = (int) Math.round(1.0 * adIconWidth * adIconDrawable.getIntrinsicHeight() / adIconDrawable.getIntrinsicWidth());
		// The icon and logo start invisible and are shown only by layoutAd, once a creative has a
		// size.
		adIcon = new ImageView(this.context);
		adIcon.setVisibility(View.INVISIBLE);
		adIcon.setImageDrawable(adIconDrawable);

		Drawable logoDrawable = this.getResources().getDrawable(ResourceIds.getDrawableId(this.getContext(), "ylsdk_logo"));
		int logoViewWidth = Utils.dip2px(this.getContext(),	40), logoViewHeight = (int) Math.round(1.0 * logoViewWidth / logoDrawable.getIntrinsicWidth() * logoDrawable.getIntrinsicHeight());
		logoView = new ImageView(this.context);
		logoView.setVisibility(View.INVISIBLE);
		logoView.setImageDrawable(logoDrawable);

		// 加入图片视图
		adImage = new ImageView(this.context);
		adImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The generated id lets the icon and logo rules below align to the image.
		adImage.setId(Utils.generateViewId());
		adImage.setOnTouchListener(onTouchListener);
		if (0 != height) {
			addView(adImage, new ViewGroup.LayoutParams(width, height));
		} else {
			RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(adImage, layoutParams);
		}

		// 加入webview视图
		webView = new WebView(this.context);
		webView.setInitialScale(1);
		webView.setOnTouchListener(onTouchListener);
		webView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = webView.getSettings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Lets media in html5 creatives start playing without a tap.
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		if (0 != height) {
			addView(webView, new ViewGroup.LayoutParams(width, height));
		} else {
			RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(webView, layoutParams);
		}

		// 加入广告标识
		RelativeLayout.LayoutParams adIconLayoutParams = new LayoutParams(adIconWidth, adIconHeight);
		adIconLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, adImage.getId());
		// START and END rules exist only from API 17, so older devices rely on LEFT and RIGHT
		// alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			adIconLayoutParams.addRule(RelativeLayout.ALIGN_START, adImage.getId());
		}
		adIconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, adImage.getId());
		addView(adIcon, adIconLayoutParams);

		// 加入产品标识
		RelativeLayout.LayoutParams logoViewLayoutParams = new LayoutParams(logoViewWidth, logoViewHeight);
		logoViewLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, adImage.getId());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			logoViewLayoutParams.addRule(RelativeLayout.ALIGN_END, adImage.getId());
		}
		logoViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, adImage.getId());
		addView(logoView, logoViewLayoutParams);
	}

	/**
	 * 开始加载广告渲染.
	 */
	private void loadAd() {
		closed = false;
		AdManager.requestAd(context, adSpaceId, width, height, this);
	}

	/**
	 * 调度下次刷新.
	 */
	private void scheduleRefresh() {
		// Cancelling the previous timer keeps a single refresh pending.
		if (null != refreshTimer) {
			refreshTimer.cancel();
		}
		// refreshTime seconds become milliseconds, so the default 30 gives 30000.
		refreshTimer = new RefreshTimer(refreshTime * 1000, 1000) {
			@Override
			public void onFinish() {
				// When stopped or not visible, it reschedules instead of requesting, so the cycle
				// continues until onPause cancels it.
				if (!started || VISIBLE != getWindowVisibility()) {
					scheduleRefresh();
				} else {
					if (null != listener) {
						listener.onRefresh();
					}
					loadAd();
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		};
		refreshTimer.start();
	}

	/**
	 * 关闭广告视图.
	 */
	public void closeAd() {
		markClosed();
		// markClosed runs first, so the listener hears closed before the view is handed to
		// Utils.closeSelf.
		Utils.closeSelf(this);
	}

	/**
	 * 视图移除后.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		markClosed();
	}
	
	@Override
	public void onFailed(String message) {
		// Clearing the response stops onLayout from sizing the view by a stale creative.
		this.adResponse = null;

		// A failure still schedules the next request, so the banner retries after one refresh
		// interval.
		if (0 != refreshTime) {
			scheduleRefresh();
		}

		if (null != listener) {
			listener.failed(message);
		}
	}

	/**
	 * 重新布局广告位.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int adCreativeWidth, adCreativeHeight;
		// A bitmap in the image view gives the real pixel size; a GIF or html5 creative leaves it
		// empty, so the creative size from the response is used.
		if (null != adImage && null != adImage.getDrawable()) {
			// Layout is skipped for a non-bitmap drawable, since no pixel size is available.
			if (!(adImage.getDrawable() instanceof BitmapDrawable)) {
				return;
			}
			Bitmap bitmap = ((BitmapDrawable) adImage.getDrawable()).getBitmap();
			if (null == bitmap) {
				return;
			}
			adCreativeWidth = bitmap.getWidth();
			adCreativeHeight = bitmap.getHeight();
		} else {
			if (null == this.adResponse) {
				return;
			}
			Creative creative = this.adResponse.getCreative();
			if (null == creative) {
				return;
			}
			adCreativeWidth = creative.width;
			adCreativeHeight = creative.height;
		}
		layoutAd(adCreativeWidth, adCreativeHeight);
	}

	/**
	 * 测量广告位的宽高.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int windowWidth = Utils.getWindowWidth(this.context);
		// Wrap-content sizes use the window width and a 640:100 height, e.g. 1080 * 100 / 640 =
		// 168 px on a 1080 px window; exact sizes on both axes keep what super measured.
		int useHeight = windowWidth * 100 / 640;

		// 高和宽均采用自适应
		if ((widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST)) {
			setMeasuredDimension(windowWidth, useHeight);
		} else if (widthMode == MeasureSpec.AT_MOST) { // 宽度采用自适应
			setMeasuredDimension(windowWidth, heightSize);
		} else if (heightMode == MeasureSpec.AT_MOST) { // 高度采用自适应
			setMeasuredDimension(widthSize, useHeight);
		}
	}

	/**
	 * 广告位暂停.
	 */
	public void onPause() {
		if (paused) {
			return;
		}
		paused = true;
		if (null != refreshTimer) {
			refreshTimer.cancel();
		}
		// The timer is dropped, not kept, so onResume starts a full new interval rather than
		// resuming the old one.
		refreshTimer = null;

	}

	/**
	 * 广告位继续.
	 */
	public void onResume() {
		if (!paused) {
			return;
		}
		paused = false;
		// Resuming schedules a refresh even before start has been called; until then onFinish only
		// reschedules.
		scheduleRefresh();
	}

	/**
	 * 指定广告应答成功后.
	 */
	@Override
	public void onSuccess(AdResponse response) {
		String message;
		if (null == response) {
			message = "no response was found";
		} else {
			Creative creative = response.getCreative();
			if (null == creative || Utils.isNullOrEmpty(creative.url)) {
				message = "no creative was found";
			} else {
				adResponse = response;
				// Blanks the web view and the image so a previous creative does not stay visible or
				// size the layout of this one.
				webView.loadUrl("about:blank");
				adImage.setImageDrawable(null);
				if (creative.type.equals("img")) {
					// The image arrives through a callback, which for a cached file runs before
					// fetchResource returns, and display, tracking and the next refresh all happen
					// inside it.
					ResourceCache.fetchResource(creative.url, new ActionCallback<ResourceCache.CachedResource>() {
						@Override
						public void action(ResourceCache.CachedResource obj, int code, Exception error) {
							// A missing resource, a failure code or a null stream all count as a
							// download failure.
							if (null == obj || 1 != code || null == obj.getStream()) {
								onFailed("failed to download creative");
								return;
							}
							try {
								try {
									byte[] data = Utils.convertStreamToByteArray(obj.getStream());
									Bitmap bitmap = Utils.convertByteArrayTobitmap(data);
									if (null == bitmap) {
										onFailed("failed to decode image creative");
										return;
									}
									if (null != listener) {
										// onAdReady fires only after the bitmap decodes, before it
										// is displayed.
										listener.onAdReady();
									}
									if (Utils.isGif(data)) {
										// GIFs are shown in the WebView, which loads the image
										// from the resource URL rather than from the stream, with
										// the viewport set to the bitmap width.
										layoutAd(bitmap.getWidth(), bitmap.getHeight());
										String html = String.format("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><head><meta charset='UTF-8'/><meta name=\"viewport\" content=\"width=%s,target-densitydpi=device-dpi,minimum-scale=0.1,maximum-scale=10,user-scalable=yes\"/><style type=\"text/css\">html,body{width:100%%;height:100%%}html{display:table}body{display:table-cell;vertical-align:middle;text-align:center}*{margin:0;padding:0}</style></head><body><img id='img' width='%s' height='%s' src=\"%s\"/></body></html>", bitmap.getWidth(), bitmap.getWidth(), bitmap.getHeight(), TextUtils.htmlEncode(obj.getUrl()));
										webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
										webView.setVisibility(VISIBLE);
										adImage.setVisibility(INVISIBLE);
									} else {
										adImage.setImageBitmap(bitmap);
										layoutAd(bitmap.getWidth(), bitmap.getHeight());
										webView.setVisibility(INVISIBLE);
										adImage.setVisibility(VISIBLE);
									}
									
									// Impression tracking, event 2 and the next refresh run only
									// after a creative is on screen.
									ImpressionTracker.track(AdBanner.this);
									EventTracker.getInstance().report(adResponse, 2);

									if (0 != refreshTime) {
										scheduleRefresh();
									}
								} catch (IOException e) {
									onFailed("failed to decode image creative");
									return;
								}
							} finally {
								// The stream is closed on every path, including the early returns.
								obj.close();
							}
						}
					});
					return;
				} else if (creative.type.equals("html5")) {
					webView.loadUrl(creative.url);
					webView.setVisibility(VISIBLE);
					adImage.setVisibility(INVISIBLE);
					if (null != listener) {
						listener.onAdReady();
					}

					int adCreativeWidth, adCreativeHeight;
					// The creative size is used only when both sides are positive; otherwise the
					// view's measured size stands in.
					if (creative.width * creative.height > 0) {
						adCreativeWidth = creative.width;
						adCreativeHeight = creative.height;
					} else {
						adCreativeWidth = getMeasuredWidth();
						adCreativeHeight = getMeasuredHeight();
					}

					layoutAd(adCreativeWidth, adCreativeHeight);

					ImpressionTracker.track(this);
					EventTracker.getInstance().report(adResponse, 2);

					if (0 != refreshTime) {
						scheduleRefresh();
					}
					return;
				} else {
					message = "unknown creative type";
				}
			}
		}
		onFailed(message);
	}

	/**
	 * 视图状态变化.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Window visibility drives the refresh timer: becoming visible resumes it, and anything
		// else pauses it.
		if (visibility == VISIBLE) {
			onResume();
		} else {
			onPause();
		}
	}

	/**
	 * 指定广告位ID.
	 *
	 * @param adSpaceId 广告位ID
	 */
	public void setAdSpaceId(String adSpaceId) {
		this.adSpaceId = adSpaceId;
	}

	/**
	 * 设置广告监听.
	 *
	 * @param listener 广告监听
	 */
	public void setListener(AdBannerListener listener) {
		this.listener = listener;
	}

	/**
	 * 指定广告刷新时间.
	 *
	 * @param refreshTime 广告刷新时间
	 */
	public void setRefreshTime(int refreshTime) {
		// Values below 1 are ignored and the previous interval is kept.
		if (refreshTime < 1) {
			return;
		}
		this.refreshTime = refreshTime;
	}

	/**
	 * 指定尺寸.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * 开始广告渲染.
	 */
	public void start() {
		// Below API 14 start does nothing, so no ad is requested.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return;
		}
		if (started) {
			return;
		}
		started = true;

		// Any pending timer is cancelled so it cannot fire a second request alongside this load.
		if (null != refreshTimer) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

		loadAd();
	}

	/**
	 * 根据广告位ID开始渲染广告.
	 *
	 * @param adSpaceId 广告位ID
	 */
	public void start(String adSpaceId) {
		setAdSpaceId(adSpaceId);
		start();
	}

	/**
	 * 指定广告位ID和监听开始渲染广告.
	 *
	 * @param adSpaceId 广告位ID
	 * @param listener 监听
	 */
	public void start(String adSpaceId, AdBannerListener listener) {
		setListener(listener);
		start(adSpaceId);
	}

	/**
	 * 停止广告渲染.
	 */
	public void stop() {
		// Only the flag changes: a running timer keeps rescheduling but does not load until start
		// is called again.
		this.started = false;
	}
}
