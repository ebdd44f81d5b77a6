/*
 * Shows a rotating series of ad web views in one banner container, one child at a time, sliding
 * each new one down from the top while the previous one slides down and out. Added AdvWebView
 * children start hidden, and the first one added to an empty container starts flipping. While the
 * window is visible, a handler flip message calls showNext and then reschedules itself after the
 * revealed child's own time. Revealing a batch's last view requests a new batch for this view's
 * id; after that view leaves, the old children are removed and its show time is recorded. Each
 * instance registers itself by id in the shared ad manager list and unregisters on detach.
 */
package com.nd.diandong;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.mainmodule.MainModule;

public class AdView extends RelativeLayout {
   /**
    * One params object, centered in the parent by each constructor, is shared by every child added
    * and replaces whatever params the caller passed.
    */
   private final RelativeLayout.LayoutParams childLayoutParams =
         new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

   /**
    * Starts at 0, so the first flip fires without delay; showNext later sets it to the revealed
    * child's time or to the 1600 ms slide-out duration.
    */
   long flipDelay;// 滚动间隙时间

   /**
    * Set from isLast of the view that just slid out, and cleared once removeFinishedViews has
    * acted on it.
    */
   private boolean pendingRemoval;// 等待删除

   private boolean flipping;// 滚动标志

   /**
    * Tid of the view that most recently slid out, passed with the show times to saveShowNum.
    */
   private String lastTid;

   private int sizeNo = 0;

   private int showType = 0;

   private TranslateAnimation slideInAnim;

   private TranslateAnimation slideOutAnim;

   private int resWidth = 0;

   private int resHeight = 0;

   private boolean checkSdkConfigFlag = true;

   /**
    * Set from outside through setAdtime_in or this package-visible field; zero means no show time
    * is pending, and removeFinishedViews resets it to zero after recording.
    */
   long showStartTime = 0;
   private long showEndTime = 0;

   /**
    * Set on detach and never cleared here, so a detached view records no more show times.
    */
   private boolean detached = false;

   private boolean visible;
   boolean running;
   /**
    * Index of the child now on screen, or -1 when none has been revealed; showNext works on the
    * child at this index and the one after it.
    */
   private int currentIndex = -1;

   /**
    * Message 1 flips to the next child and schedules the next flip after flipDelay; it is ignored
    * unless running. Message 2 runs the pending removal. The handler is created without an
    * explicit looper, so it is bound to the looper of the thread that builds the view.
    */
   private final Handler flipHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
         case 1:
            if (running) {
               showNext();
               // Runs after showNext, so the flipDelay that showNext just chose becomes the delay
               // for the next message.
               updateRunningState();
            }
            break;
         case 2:
            removeFinishedViews();
            break;
         }
      }
   };

   public AdView(Context context, int id) {
      super(context);
      initAnimations();
      childLayoutParams.addRule(CENTER_IN_PARENT);
      this.setId(id);
      DianDongPlatform.AD_MANAGER.mAdViewList.put(id, this);
      // Queues a removal pass on the handler's looper; it does nothing unless there are children
      // and a removal is pending.
      flipHandler.sendMessage(flipHandler.obtainMessage(2));
   }

   public AdView(Context context, AttributeSet attrs) {
      super(context, attrs);

      initAnimations();

      childLayoutParams.addRule(CENTER_IN_PARENT);

      String layoutWidth = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width");
      String layoutHeight = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height");

      resWidth = parseDimension(layoutWidth);
      resHeight = parseDimension(layoutHeight);

      LogUtil.d("AdView", "-===o-=========resWith【" + resWidth + "】,resHeight【" + resHeight + "】");

      int id = this.getId();
      // The fallback id starts at the registry size plus one, e.g. with two views registered this
      // one gets id 3, and goes up past any id already registered.
      if (id == View.NO_ID) {
         id = DianDongPlatform.AD_MANAGER.mAdViewList.size() + 1;
         while (DianDongPlatform.AD_MANAGER.mAdViewList.get(id) != null) {
            id++;
         }
         this.setId(id);
      }
      DianDongPlatform.AD_MANAGER.mAdViewList.put(this.getId(), this);
      if (context instanceof Activity) {
         flipHandler.sendMessage(flipHandler.obtainMessage(2));
      }
   }

   // ================ 自定义方法区 ================

   private static int parseDimension(String layoutDimension) {
      // Takes the number before a px, sp or dip suffix, checked in that order, and drops any
      // fraction: "50.5dip" gives "50.5", which has a dot, so the text up to the dot, "50", parses
      // to 50. A value without one of these suffixes, such as wrap_content, gives 0, and a null or
      // unparsable value is logged and also gives 0.
      int layoutDimen = 0;
      try {

         String layoutDimenStr = null;
         if (layoutDimension.contains("px")) {
            layoutDimenStr = layoutDimension.substring(0, layoutDimension.indexOf("px"));
         } else if (layoutDimension.contains("sp")) {
            layoutDimenStr = layoutDimension.substring(0, layoutDimension.indexOf("sp"));
         } else {
            if (layoutDimension.contains("dip")) {
               layoutDimenStr = layoutDimension.substring(0, layoutDimension.indexOf("dip"));
            }
         }

         if (layoutDimenStr != null) {
            if (layoutDimenStr.contains(".")) {
               layoutDimenStr = layoutDimension.substring(0, layoutDimension.indexOf("."));
            }
            layoutDimen = Integer.parseInt(layoutDimenStr.trim());
         }
      } catch (Exception e) {
         LogUtil.e("AdView", "", e);
      }
      return layoutDimen;
   }

   /**
    * Slide-in moves a child from one parent height above into place, and slide-out moves it from
    * place down by one parent height, each over 1600 ms.
    */
   private void initAnimations() {
      slideInAnim =
            new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0,
                  TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0);
      slideInAnim.setDuration(1600);

      slideOutAnim =
            new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0,
                  TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
      slideOutAnim.setDuration(1600);

   }

   /**
    * Acts only after a batch's last view has left, or on detach once a view has been revealed. It
    * removes children 0 to currentIndex-1, so the view now on screen becomes index 0. An empty
    * container stops flipping and resets the index to -1.
    */
   private void removeFinishedViews() {
      if (getChildCount() != 0) {
         if (pendingRemoval && currentIndex >= 0) {
            // Example: children A and B with B last, and a new child C appended after them; when C
            // is revealed, currentIndex becomes 2, so A and B are removed and C moves to index 0.
            super.removeViews(0, currentIndex);
            LogUtil.d("AdView", "=======AdView  removeTask===============");
            LogUtil.d("AdView", "AdView(" + getId() + "),getChildCount:" + super.getChildCount());
            if (getChildCount() == 0) {
               flipping = false;
               LogUtil.d("AdView", "____stopFlipping____");
               // With flipping false this cancels queued flips; the next AdvWebView added to the
               // empty container starts them again.
               updateRunningState();
               currentIndex = -1;
            } else {
               currentIndex = 0;
            }
            pendingRemoval = false;
            if (!detached) {
               try {
                  // A zero start time means none was set or it was already recorded, so each start
                  // time is saved at most once.
                  if (lastTid != null && showStartTime != 0) {
                     showEndTime = System.currentTimeMillis();
                     MainModule.getInstance().saveShowNum(showStartTime, showEndTime, lastTid, showType);
                     showStartTime = 0;
                     showEndTime = 0;
                  } else {
                     LogUtil.d("AdView", "广告展示时间记录过滤：adtime_in:" + showStartTime);
                  }
               } catch (Exception e) {
                  LogUtil.e("AdView", "showNext:", e);
               }

            }
         }

      }
   }

   /**
    * Running needs both a visible window and children to flip. When running, it queues one flip
    * after flipDelay; otherwise it drops every queued flip message.
    */
   private void updateRunningState() {
      LogUtil.i("AdView", "updateRunning()>>>");
      running = (visible && flipping);
      if (running) {
         Message msg = flipHandler.obtainMessage(1);
         flipHandler.sendMessageDelayed(msg, flipDelay);
      } else {
         flipHandler.removeMessages(1);
         LogUtil.d("AdView", "-adview's id:" + getId() + "-mHandler.removeMessages(MSG_FLIP),11111");
      }
   }

   // ================ get和set方法区 ================

   public long getAdtime_in() {
      return showStartTime;
   }

   protected int getResHeight() {
      return resHeight;
   }

   protected int getResWidth() {
      return resWidth;
   }

   protected int getShowtype() {
      return showType;
   }

   protected int getSizeNo() {
      return sizeNo;
   }

   protected boolean isCheckSdkConfigFlag() {
      return checkSdkConfigFlag;
   }

   protected void setAdtime_in(long adtime_in) {
      this.showStartTime = adtime_in;
   }

   protected void setAdtime_out(long adtime_out) {
      this.showEndTime = adtime_out;
   }

   protected void setCheckSdkConfigFlag(boolean checkSdkConfigFlag) {
      this.checkSdkConfigFlag = checkSdkConfigFlag;
   }

   protected void setResHeight(int resHeight) {
      this.resHeight = resHeight;
   }

   protected void setResWidth(int resWidth) {
      this.resWidth = resWidth;
   }

   protected void setShowtype(int showtype) {
      this.showType = showtype;
   }

   protected void setSizeNo(int sizeNo) {
      this.sizeNo = sizeNo;
   }

   /**
    * Reveals the child after currentIndex and hides the one at currentIndex, then advances the
    * index and runs a removal pass. getChildAt returns null past the last child, so at the end of
    * a batch nothing is revealed and the flip waits the 1600 ms slide-out duration. The index
    * still moves past the last child, so the removal pass can clear the whole batch.
    */
   public void showNext() {
      LogUtil.i("AdView", "showNext()>>>");

      int childCount = getChildCount();

      if (childCount == 0) {
         return;
      }
      LogUtil.e("AdView", "getChildCount:" + childCount);
      AdvWebView nextView = (AdvWebView) getChildAt(currentIndex + 1);
      if (nextView == null || nextView.getVisibility() == VISIBLE) {
         flipDelay = slideOutAnim.getDuration();
      } else {
         flipDelay = nextView.getTime();

         nextView.setVisibility(VISIBLE);
         nextView.startAnimation(slideInAnim);
         // Revealing a batch's last view asks the ad manager for a new batch for this id while
         // that view is still on screen.
         if (nextView.isLast()) {
            LogUtil.d("AdView", "====请求新广告==【频率】" + nextView.getTime() + "==");
            DianDongPlatform.AD_MANAGER.requestAdvById(this.getId());
         }
      }

      // On the first flip currentIndex is -1, so this is null and only the first child is
      // revealed.
      AdvWebView currentView = (AdvWebView) getChildAt(currentIndex);

      if (currentView != null && currentView.getVisibility() == VISIBLE) {
         lastTid = currentView.getTid();
         currentView.startAnimation(slideOutAnim);
         currentView.setVisibility(INVISIBLE);
         // Only the leaving of a last view makes the following removal pass act.
         pendingRemoval = currentView.isLast();
      }

      currentIndex++;
      removeFinishedViews();

   }

   /**
    * Accepts only AdvWebView children; any other view is logged and not added. The empty-container
    * check runs before the child is added, so only the first child of an empty container starts
    * flipping. Each child is added hidden with the shared centered params. Its show type and size
    * overwrite this view's values, so the latest child sets the measured height.
    */
   @Override
   public void addView(View child, int index, ViewGroup.LayoutParams params) {
      try {
         if (child instanceof AdvWebView) {
            if (getChildCount() == 0) {
               flipping = true;
               LogUtil.d("AdView", "____startFlipping___");
               updateRunningState();
            }

            AdvWebView adChild = (AdvWebView) child;
            showType = adChild.getShowType();
            adChild.setVisibility(View.GONE);
            resWidth = adChild.getResWidth();
            resHeight = adChild.getResHeight();

            // 添加到view中
            super.addView(adChild, index, childLayoutParams);

         } else {
            LogUtil.d("AdView", "检测如果view类型不是AdWebView," + child.getClass());
         }

      } catch (Exception e) {
         LogUtil.e("AdView", "", e);
      }
   }

   /**
    * Unregisters from the ad manager and, if a view has been revealed, removes the children before
    * it at once.
    */
   @Override
   public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      DianDongPlatform.AD_MANAGER.mAdViewList.remove(this.getId());
      LogUtil.d("AdView", "!!!!!!onDetachedFromWindow");
      // Mark the shown views for removal and skip recording the show time.
      pendingRemoval = true;
      detached = true;
      removeFinishedViews();
   }

   /**
    * Keeps the given width. At density 1.0 or 1.5 the height is resHeight passed through
    * changeDipToPx; at any other density resHeight is used as is.
    */
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      int width = MeasureSpec.getSize(widthMeasureSpec);
      double density = getResources().getDisplayMetrics().density;

      if (density == 1.0) {
         this.setMeasuredDimension(width, DianDongPlatform.changeDipToPx(getResHeight()));
      } else if (density == 1.5) {
         this.setMeasuredDimension(width, DianDongPlatform.changeDipToPx(getResHeight()));
      } else {
         this.setMeasuredDimension(width, getResHeight());
      }
   }

   /**
    * Tracks whether the window is visible and starts or stops flipping to match.
    */
   @Override
   public void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);
      visible = (visibility == VISIBLE);
      updateRunningState();
      LogUtil.d("AdView", "--adview's id:" + getId() + "-onWindowVisibilityChanged(visibility):" + visibility
            + " mVisible:" + visible);
   }
}
