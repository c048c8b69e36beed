// Stand-in for ViewPagerIndicator's LinePageIndicator: the served apklib is built on the old
// support ViewPager, not androidx. A small working View that draws one line per page of its
// androidx ViewPager, the current page's line highlighted, and forwards page changes.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener
{
	private static final float LINE_WIDTH_DP = 12;
	private static final float GAP_WIDTH_DP = 4;
	private static final float STROKE_WIDTH_DP = 2;

	private final Paint mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mLineWidth;
	private final float mGapWidth;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public LinePageIndicator(Context context)
	{
		this(context, null);
	}

	public LinePageIndicator(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Sizes and colours are fixed here, and attrs and defStyle only reach View; the library's
	 * LinePageIndicator reads its own styled attributes for line width, gap width, stroke width
	 * and both colours.
	 */
	public LinePageIndicator(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		float lDensity = getResources().getDisplayMetrics().density;
		mLineWidth = LINE_WIDTH_DP * lDensity;
		mGapWidth = GAP_WIDTH_DP * lDensity;
		mPaintUnselected.setStrokeWidth(STROKE_WIDTH_DP * lDensity);
		mPaintUnselected.setColor(0x88FFFFFF);
		mPaintSelected.setStrokeWidth(STROKE_WIDTH_DP * lDensity);
		mPaintSelected.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager viewPager)
	{
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		mListener = listener;
	}

	/**
	 * Width is left to the parent and the suggested minimum, whereas the library's indicator works
	 * out a wrap_content width from the line count, line width and gap.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int lHeight = (int) Math.ceil(mPaintSelected.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(lHeight, heightMeasureSpec));
	}

	/**
	 * There is no onTouchEvent, so taps and drags on this view never change the page, unlike the
	 * library's indicator, which handles both.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null)
		{
			return;
		}
		int lCount = mViewPager.getAdapter().getCount();
		float lTotalWidth = lCount * mLineWidth + (lCount - 1) * mGapWidth;
		float lContentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float lX = getPaddingLeft() + (lContentWidth - lTotalWidth) / 2;
		float lY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < lCount; i++)
		{
			canvas.drawLine(lX, lY, lX + mLineWidth, lY, i == mCurrentPage ? mPaintSelected : mPaintUnselected);
			lX += mLineWidth + mGapWidth;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		if (mListener != null)
		{
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position)
	{
		mCurrentPage = position;
		invalidate();
		if (mListener != null)
		{
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		if (mListener != null)
		{
			mListener.onPageScrollStateChanged(state);
		}
	}
}
