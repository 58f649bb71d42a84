/*
 * Lays out a round menu: a text center button that always stays a child, with each menu item view
 * placed evenly around a circle. setMenuItemIconsAndTexts rebuilds the children. onMeasure sizes
 * the circle from the smaller padded side and gives the children fixed fractions of its diameter,
 * and onLayout spreads the items by angle. Clicks on the center and on the items go to one
 * listener, which may be null.
 */
package com.pelranex.clan.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranex.clan.R;

/**
 * 圆形菜单：菜单项均匀排在中心按钮周围的圆上(第一项在正上方，顺时针)
 */
public class CircleMenuLayout extends ViewGroup {

	/** 菜单项宽度占直径的比例 */
	private static final float ITEM_RATIO = 1 / 4f;
	/** 中心按钮占直径的比例 */
	private static final float CENTER_RATIO = 1 / 3f;

	private TextView centerView;
	private OnMenuItemClickListener onMenuItemClickListener;

	/**
	 * 菜单点击回调
	 */
	public interface OnMenuItemClickListener {
		void itemClick(View view, int position);

		void itemCenterClick(View view);
	}

	public CircleMenuLayout(Context context) {
		this(context, null);
	}

	public CircleMenuLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 中心按钮：没有图片，显示文字
		centerView = new TextView(context);
		centerView.setText("找圈");
		centerView.setGravity(Gravity.CENTER);
		centerView.setTextColor(Color.WHITE);
		centerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		background.setColor(getResources().getColor(R.color.title_bg));
		centerView.setBackgroundDrawable(background);
		centerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMenuItemClickListener != null) {
					onMenuItemClickListener.itemCenterClick(v);
				}
			}
		});
		addView(centerView);
	}

	/**
	 * 设置菜单项的图标和文字
	 */
	public void setMenuItemIconsAndTexts(int[] iconResIds, String[] texts) {
		// Clearing the children and adding centerView back keeps it a child, so onLayout's item
		// count (children minus one) stays right. The items follow in array order.
		removeAllViews();
		addView(centerView);
		// The longer array sets the count: 3 icons and 4 texts give 4 items, and the last item has
		// no icon.
		int count = Math.max(iconResIds == null ? 0 : iconResIds.length,
				texts == null ? 0 : texts.length);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < count; i++) {
			// Copied to a final local so that each click listener reports its own index.
			final int position = i;
			View item = inflater.inflate(R.layout.circle_menu_item, this, false);
			ImageView image = (ImageView) item.findViewById(R.id.circle_menu_item_image);
			TextView text = (TextView) item.findViewById(R.id.circle_menu_item_text);
			if (iconResIds != null && i < iconResIds.length) {
				image.setImageResource(iconResIds[i]);
			}
			if (texts != null && i < texts.length) {
				text.setText(texts[i]);
			}
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onMenuItemClickListener != null) {
						onMenuItemClickListener.itemClick(v, position);
					}
				}
			});
			addView(item);
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	/** 圆的直径：宽高中较小的一边 */
	private int getDiameter() {
		int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		// Padding larger than the size would make this negative, so it is clamped to 0.
		return Math.max(0, Math.min(w, h));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The width always comes from the spec. The height follows only an EXACTLY spec; otherwise
		// the view is made square.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : width;
		setMeasuredDimension(width, height);
		int diameter = getDiameter();
		int itemSize = (int) (diameter * ITEM_RATIO);
		int centerSize = (int) (diameter * CENTER_RATIO);
		for (int i = 0; i < getChildCount(); i++) {
			// Every child gets an exact square: with a 300 px diameter, items are 75 px and the
			// center is 100 px.
			int size = getChildAt(i) == centerView ? centerSize : itemSize;
			int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
			getChildAt(i).measure(spec, spec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int diameter = getDiameter();
		// 圆水平居中，贴着顶部，首页滚动时先看到整个圆
		int cx = getPaddingLeft() + (r - l - getPaddingLeft() - getPaddingRight()) / 2;
		int cy = getPaddingTop() + diameter / 2;
		// This counts items only, because centerView is always one of the children. With no items
		// it is 0, but the loop then meets only the center, so no division happens.
		int itemCount = getChildCount() - 1;
		int itemSize = (int) (diameter * ITEM_RATIO);
		// Item centers sit half an item inside the edge, so the items touch the circle's border: a
		// 300 px diameter gives a radius of 150 - 37.5 = 112.5.
		float radius = diameter / 2f - itemSize / 2f;
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (child == centerView) {
				// Using w - w/2 keeps odd sizes exact: w = 75 gives a left edge of cx-37 and a
				// right edge of cx+38.
				child.layout(cx - w / 2, cy - h / 2, cx + w - w / 2, cy + h - h / 2);
				continue;
			}
			// The angle starts at -90 degrees, which is the top because screen y grows downward,
			// and goes clockwise. With 4 items, index 1 sits at 0 degrees, to the right of center.
			double angle = Math.toRadians(-90 + 360.0 * index / itemCount);
			int x = cx + (int) Math.round(radius * Math.cos(angle));
			int y = cy + (int) Math.round(radius * Math.sin(angle));
			child.layout(x - w / 2, y - h / 2, x + w - w / 2, y + h - h / 2);
			index++;
		}
	}
}
