package com.obletix.mobile.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import com.obletix.mobile.foundation.LFLog;

/**
 * A UI element that provides swipe to publish views. The top view covers the
 * swipe views which are directly underneath it. When a swipe gesture occurs, it
 * will trigger an animation to show one of the swipe views as the top view slides
 * over. <br>
 * <br>
 * In order to initialize this class you must layout two child views. The
 * LUSlideView will always display the first defined child view on top. For
 * simplicity when making the xml for an LUSlideView, we suggest that you always
 * put the top view as the first child.<br>
 * <br>
 * Example of a SlideView layout xml
 * <code>
 * <LUSlideView
 *     Custom:left_swipe_view="@+id/swipe_view_left" 
 *     Custom:right_swipe_view="@+id/swipe_view_right">
 *     
 *    <!-- Example view that you would want to top layout of your slide view -->
 *    <LinearLayout
 *          android:id="@+id/top_view"
 *          style="@style/padded_fixed_area" >
 * 
 *          <LinearLayout
 *              android:id="@+id/content_layout"
 *              style="@style/padded_fixed_area"
 *              android:layout_centerVertical="true"
 *              android:orientation="vertical" >
 * 
 *              <TextView
 *                  android:id="@+id/summary_title"
 *                  style="@style/text_small_grey"
 *                  android:layout_width="fill_parent"
 *                  android:layout_height="wrap_content" />
 * 
 *              <TextView
 *                  android:id="@+id/summary_subtitle"
 *                  style="@style/text_small_bold"
 *                  android:layout_width="fill_parent"
 *                  android:layout_height="wrap_content" />
 *          </LinearLayout>
 *    </LinearLayout>
 * 
 *    <!-- Example of a left swipe view -->
 *    <LUTextViewWithImageView
 *              android:id="@+id/swipe_view_left"
 *              style="@style/LUSlideViewSwipeItem"
 *              android:layout_width="44dp"
 *              android:background="@color/red"
 *              android:layout_height="fill_parent"
 *              android:visibility="gone"
 *              Custom:drawable="@drawable/white_check"
 *              Custom:text="Redeem"
 *              Custom:text_style="@style/LUSlideViewSwipeItemText" />
 * 
 *    <!-- Example of a right swipe view -->
 *    <LinearLayout
 *         android:id="@+id/swipe_view_right"
 *         android:layout_width="44dp"
 *         android:layout_height="fill_parent"
 *         android:background="@color/black"
 *         android:gravity="center_vertical"
 *         android:orientation="vertical"
 *         android:visibility="gone" >
 * 
 *         <ImageView
 *             android:id="@+id/swipe_view_left_image"
 *             style="@style/LUSlideViewSwipeItemImage"
 *             android:layout_gravity="center_horizontal"
 *             android:padding="2dp"
 *             android:src="@drawable/white_check" />
 * 
 *         <TextView
 *             android:id="@+id/swipe_view_left_text"
 *             style="@style/LUSlideViewSwipeItemText"
 *             android:layout_width="fill_parent"
 *             android:padding="5dp"
 *             android:text="Hide" />
 *     </LinearLayout>
 * </LUSlideView>
 * </code>
 */
public class LUSlideView extends FrameLayout {

	/**
	 * NOT_A_SWIPE is 0, the value returned below the swipe threshold.
	 */
	public static final int SWIPE_RIGHT = 1;
	public static final int SWIPE_LEFT = 2;
	public static final int NOT_A_SWIPE = 0;
	
	private static final int DEFAULT_ANIMATION_DURATION = 350;
	
	/**
	 * Pixels along x, as reported by MotionEvent.getX.
	 */
	protected static final float MIN_SWIPE_DISTANCE = 100;
	
	/**
	 * Set only from xml attributes; without them the ids stay 0.
	 */
	private int mLeftSwipeViewId;
	private int mRightSwipeViewId;
	
	private View mLeftSwipeView;
	private View mRightSwipeView;
	private View mTopView;
	
	private int mAnimationDuration;
	
	private boolean mAnimating;
	
	private SlideViewListener mSlideViewListener;
	
	/**
	 * Set when a MOVE passes the threshold; cleared on DOWN, UP and CANCEL.
	 */
	private boolean mSwipeDetected;
	private float mStartXCoord;
	private int mSwipeDirection;

	/**
	 * Called by inflation system.
	 */
	public LUSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	/**
	 * Default constructor for when created programmatically in code.
	 */
	public LUSlideView(Context context) {
		super(context);
		// No attributes are passed, so no swipe view ids are set here.
		init();
	}
	
	/**
	 * Called by inflation system.
	 */
	public LUSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	/**
	 * Default initialization. Sets the default animation duration.
	 */
	protected void init() {
		// Set the default animation time of the slide in milliseconds
		setAnimationDuration(DEFAULT_ANIMATION_DURATION);
	}
	
	/**
	 * Called by inflation system. Assumes this is being inflated by xml.
	 * @param attrs The xml settings.
	 */
	protected void init(AttributeSet attrs) {
		init();
		initAttributes(attrs);
	}

	/**
	 * Get the view attributes from xml.
	 * @param attrs The xml attributes.
	 */
	protected void initAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LUSlideView);
		int N = typedArray.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = typedArray.getIndex(i);
			if (attr == R.styleable.LUSlideView_right_swipe_view) {
				// -1 marks an absent reference and keeps the earlier id.
				int id = typedArray.getResourceId(attr, -1);
				if (id != -1) {
					mRightSwipeViewId = id;
				}
			} else if (attr == R.styleable.LUSlideView_left_swipe_view) {
				int id = typedArray.getResourceId(attr, -1);
				if (id != -1) {
					mLeftSwipeViewId = id;
				}
			} else if (attr == R.styleable.LUSlideView_animation_duration) {
				int duration = typedArray.getInteger(attr, -1);
				if (duration != -1) {
					setAnimationDuration(duration);
					setAnimationDuration(duration);
				}
			}
		}

		// The TypedArray must be recycled after use.
		typedArray.recycle();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	
		// The first child is used as the sliding view, whatever its id.
		mTopView = getChildAt(0);
		
		// Set up gravity and initial state of swipe views
		mRightSwipeView = getRightSwipeView();
		mLeftSwipeView = getLeftSwipeView();
		if (mRightSwipeView != null) {
			// Visibility holds the open or closed state. isCovered and cover only look for
			// VISIBLE.
			mRightSwipeView.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams mRightSwipeViewParams = (LayoutParams) mRightSwipeView.getLayoutParams();
			// Swiping right moves the top view right and uncovers the left edge, so the right
			// swipe view is pinned there.
			mRightSwipeViewParams.gravity = Gravity.LEFT;
			mRightSwipeView.setLayoutParams(mRightSwipeViewParams);
		}
		if (mLeftSwipeView != null) {
			mLeftSwipeView.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams mLeftSwipeViewParams = (LayoutParams) mLeftSwipeView.getLayoutParams();
			// Swiping left moves the top view left and uncovers the right edge.
			mLeftSwipeViewParams.gravity = Gravity.RIGHT;
			mLeftSwipeView.setLayoutParams(mLeftSwipeViewParams);
		}
	}
	
	public void setSwipeViewListener(SlideViewListener listener) {
		mSlideViewListener = listener;
	}
	
	/**
	 * The amount of milliseconds that the animation for uncovering/covering the view should take.
	 * @param duration The duration of the animation in milliseconds.
	 */
	private void setAnimationDuration(int duration) {
		mAnimationDuration = duration;
	}
	
	/**
	 * Determines which swipe view should be open based on the swipe direction, then starts the animation
	 * to move the top view over. Does nothing if a swipe view is already uncovered.
	 * @param swipeDirection The direction that the swipe originated in.
	 */
	public void uncover(int swipeDirection) {

		// Only one swipe view is opened at a time.
		if (!isCovered()) {
			return;
		}

		View swipeView;
		// Any value other than SWIPE_RIGHT, including NOT_A_SWIPE, opens the left side.
		if (swipeDirection == SWIPE_RIGHT) {
			swipeView = getRightSwipeView();
		} else {
			swipeView = getLeftSwipeView();
		}
		
		// Determine what direction the swipe view should be shown from
		// based on starting position of swipe.
		if (swipeView == null) {
			// If there is no view for that side, the top view stays put.
			return;
		}
		final View bottomView = swipeView;
		// Width is 0 before the first layout pass; in that case neither the top view nor the edge
		// moves.
		final int bottomViewWidth = bottomView.getWidth();
		int translation;
		if (swipeDirection == SWIPE_RIGHT) {
			translation = bottomViewWidth;
		} else {
			translation = -bottomViewWidth;
		}
		
		String expandAnimationProperty;
		if (swipeDirection == SWIPE_RIGHT) {
			// These property names resolve to View.setRight and View.setLeft, so one edge moves
			// while the other stays fixed.
			expandAnimationProperty = "right";
		} else {
			expandAnimationProperty = "left";
		}
		
		int expandAnimationFrom;
		if (swipeDirection == SWIPE_RIGHT) {
			// The right view sits on the left edge, so its right edge grows out from its left
			// edge. Example: with left 0 and width 88, right animates from 0 to 88.
			expandAnimationFrom = bottomView.getLeft();
		} else {
			// The left view sits on the right edge: with right 480 and width 88, left animates
			// from 480 to 392.
			expandAnimationFrom = bottomView.getRight();
		}
		int expandAnimationTo;
		if (swipeDirection == SWIPE_RIGHT) {
			expandAnimationTo = expandAnimationFrom + bottomViewWidth;
		} else {
			expandAnimationTo = expandAnimationFrom - bottomViewWidth;
		}
		
		// Trigger animation to translate the main view
		ViewPropertyAnimator translateAnimator = mTopView.animate();
		translateAnimator.setDuration(mAnimationDuration);
		// This is a relative move. cover reverses it with the same width and the opposite sign.
		translateAnimator.translationXBy(translation);
		// The view is made visible before expanding so the expansion is drawn. From here on,
		// isCovered returns false.
		bottomView.setVisibility(View.VISIBLE);
		
		// Trigger animation to expand the swipe view
		ObjectAnimator expandRight = ObjectAnimator.ofInt(bottomView, expandAnimationProperty, expandAnimationFrom, expandAnimationTo);
		expandRight.setDuration(mAnimationDuration);
		mAnimating = true;
		expandRight.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mAnimating = false;
			}
		});
		expandRight.start();
	}
	
	/**
	 * Starts the animation to move the top view to cover the swipe view, then
	 * sets the visibility of the swipe view to View.INVISIBLE.
	 */
	public void cover() {
		if (isCovered() || mAnimating) {
			return;
		}

		// Figure out which side needs to be closed, and set up relevant variables
		int closeDirection = 0;
		View swipeView = null;
		// A visible right view means the top view moved right, so it closes leftwards. If both
		// views are visible, the right one is handled.
		if (getRightSwipeView() != null && getRightSwipeView().getVisibility() == View.VISIBLE) {
			closeDirection = SWIPE_LEFT;
		} else if (getLeftSwipeView() != null && getLeftSwipeView().getVisibility() == View.VISIBLE) {
			closeDirection = SWIPE_RIGHT;
		} else {
		    return;
		}

		// This uses the same check order as above, so swipeView always matches closeDirection.
		if (getRightSwipeView() != null && getRightSwipeView().getVisibility() == View.VISIBLE) {
			swipeView = getRightSwipeView();
		} else if (getLeftSwipeView() != null && getLeftSwipeView().getVisibility() == View.VISIBLE) {
			swipeView = getLeftSwipeView();
		} else {
		    return;
		}
		
		final View bottomView = swipeView;
		final int bottomViewWidth = bottomView.getWidth();
		final int direction = closeDirection;
		
		// Trigger animation to translate the main view
		int translation;
		if (closeDirection == SWIPE_RIGHT) {
			translation = bottomViewWidth;
		} else {
			translation = -bottomViewWidth;
		}
		ViewPropertyAnimator translateAnimator = mTopView.animate();
		translateAnimator.setDuration(mAnimationDuration);
		translateAnimator.translationXBy(translation);
		
		// Trigger animation to collapse the swipe view
		String collapseProperty;
		if (closeDirection == SWIPE_LEFT) {
			collapseProperty = "right";
		} else {
			collapseProperty = "left";
		}
		
		int collapseAnimationFrom;
		if (closeDirection == SWIPE_LEFT) {
			// The right view was expanded to full width, so its right edge shrinks back onto its
			// left edge. Example: with left 0 and width 88, right animates from 88 to 0.
			collapseAnimationFrom = bottomView.getLeft() + bottomViewWidth;
		} else {
			// Mirror case for the left view: with right 480 and width 88, left animates from 392
			// to 480.
			collapseAnimationFrom = bottomView.getRight() - bottomViewWidth;
		}
		
		int collapseAnimationTo;
		if (closeDirection == SWIPE_LEFT) {
			collapseAnimationTo = bottomView.getLeft();
		} else {
			collapseAnimationTo = bottomView.getRight();
		}
		
		ObjectAnimator collapseLeft = ObjectAnimator.ofInt(bottomView, collapseProperty, collapseAnimationFrom, collapseAnimationTo);
		collapseLeft.setDuration(mAnimationDuration);
		mAnimating = true;
		collapseLeft.start();
		
		// Add listener that will hide the swipe view when the animation is finished.
		collapseLeft.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Hiding the view is what makes isCovered return true again. Until the collapse
				// ends, this side still counts as open.
				bottomView.setVisibility(View.INVISIBLE);
				mAnimating = false;
				// The view ends the collapse at zero width. Moving the edge back by the width
				// captured before the animation gives the next uncover full bounds to expand from.
				if (direction == SWIPE_LEFT) {
					bottomView.setRight(bottomView.getRight() + bottomViewWidth);
				} else {
					bottomView.setLeft(bottomView.getLeft() - bottomViewWidth);
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}
	
	/**
	 * Returns whether both swipe views are currently covered.
	 * @return true if no swipe view is visible.
	 */
	public boolean isCovered() {
		// INVISIBLE and GONE both count as covered, as does a side with no view.
		if (getRightSwipeView() != null && getRightSwipeView().getVisibility() == View.VISIBLE
				|| getLeftSwipeView() != null && getLeftSwipeView().getVisibility() == View.VISIBLE) {
			return false;
		}

		return true;
	}
	
	/**
	 * Returns the right view or view group that is covered by the top view.
	 */
	protected View getRightSwipeView() {
		return findViewById(mRightSwipeViewId);
	}

	/**
	 * Returns the left view or view group that is covered by the top view.
	 */
	protected View getLeftSwipeView() {
		return findViewById(mLeftSwipeViewId);
	}

	/**
	 * Listener interface that can be used to detect when certain view events occur within the LUSlideView.
	 */
	public interface SlideViewListener {
		
		/**
		 * Called on ACTION_UP when no swipe was detected during the gesture.
		 */
		public void onClick(LUSlideView view);
		
	}
	
	/**
	 * Called during the swipe gesture. Animates between the covered and uncovered view 
	 * based on the current state of the view.
	 * @param swipeDirection The direction of the swipe: Left or Right.
	 */
	protected void onSwipe(int swipeDirection)
	{
		// A swipe in either direction closes a view that is already open.
		if (isCovered()) {
			uncover(swipeDirection);
		} else {
			cover();
		}
	}
	
	/**
	 * Determines whether the current event constitutes a swipe or not.
	 * @param startPosition The position of the beginning of the swipe.
	 * @param motionEvent The MotionEvent that is currently taking place.
	 * @return If it is a swipe, an int representing the direction of the swipe. Otherwise, returns 0.
	 */
	protected int getSwipeTypeForEvent(float startPosition, MotionEvent motionEvent)
	{
		final float x = motionEvent.getX();
		
		// The distance check ignores direction, and exactly 100 pixels counts. Example: start 200
		// and x 90 give 110, a left swipe.
		final float max = Math.max(x, startPosition);
		final float min = Math.min(x, startPosition);
		if (max - min < MIN_SWIPE_DISTANCE) {
			return NOT_A_SWIPE;
		} else {
			if(x > mStartXCoord) {
				return SWIPE_RIGHT;
			} else {
				return SWIPE_LEFT;
			}
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		dumpMotionEvent(ev, "onInterceptTouchEvent");
		
		boolean intercept = false;
		
		// DOWN is never intercepted, so children still receive taps. Once a later event is 100
		// pixels or more from the start, returning true takes over the gesture, and children
		// receive ACTION_CANCEL.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mStartXCoord = ev.getX();
		} else {
			if (getSwipeTypeForEvent(mStartXCoord, ev) != NOT_A_SWIPE)
				intercept = true;
		}

		return intercept;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dumpMotionEvent(event, "onTouchEvent");
		// The result of super is ignored. Returning true keeps this view receiving the rest of the
		// gesture.
		super.onTouchEvent(event);
		
		// getAction includes pointer index bits, so secondary-pointer events match no case and are
		// ignored.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mSwipeDetected = false;
				mStartXCoord = event.getX();
				break;
				
			case MotionEvent.ACTION_CANCEL:
				// A swipe that was already detected still completes if the gesture is cancelled.
				if (mSwipeDetected) {
					onSwipe(mSwipeDirection);
				}
				mSwipeDetected = false;
				break;
				
			case MotionEvent.ACTION_MOVE:
				int type = getSwipeTypeForEvent(mStartXCoord, event);
				if (type != NOT_A_SWIPE)
				{
					mSwipeDetected = true;
					mSwipeDirection = type;
				}
				break;
				
			case MotionEvent.ACTION_UP:
				// If no move passed the threshold during the whole gesture, it counts as a click.
				if (mSwipeDetected) {
					onSwipe(mSwipeDirection);
				} else {
					if (mSlideViewListener != null) {
						mSlideViewListener.onClick(this);
					}
				}
				mSwipeDetected = false;
				break;
		}
		
		return true;
	}
	
	
	/**
	 * Actions other than these four leave motionDesc null, which is logged as the text null.
	 */
	protected void dumpMotionEvent(MotionEvent event, String method) {
		String motionDesc = null;
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				motionDesc = " UP event";
				break;
				
			case MotionEvent.ACTION_DOWN:
				motionDesc = " DOWN event";
				break;
				
			case MotionEvent.ACTION_MOVE:
				motionDesc = " MOVE event";
				break;
				
			case MotionEvent.ACTION_CANCEL:
				motionDesc = " CANCEL event";
				break;
		}
		
		LFLog.d("DEBUG", method + motionDesc);
	}
	
}
