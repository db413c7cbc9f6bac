/*
 * Lays out children left to right and wraps to a new line when the next child would overflow the
 * width inside the padding. onMeasure measures each visible child and sums line widths and heights
 * to size the layout. onLayout walks the children again with the same wrap rule to place them.
 * Both count margins, hence MarginLayoutParams from generateLayoutParams. The two wrap rules must
 * stay identical, or children would land on lines the measured height doesn't allow for; GONE
 * children take no space.
 */
package com.midalor.worker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子组件从左到右依次排列，一行放不下时换到下一行（搜索历史记录标签）
 * 子组件使用MarginLayoutParams，外边距计入所占大小
 */
public class XCFlowLayout extends ViewGroup {

    public XCFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 可用于排列子组件的宽度
        int lineMaxWidth = widthSize - getPaddingLeft() - getPaddingRight();

        int width = 0;      // 最宽一行的宽度
        int height = 0;     // 已排完各行的总高度
        int lineWidth = 0;  // 当前行宽度
        int lineHeight = 0; // 当前行高度

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // Measures the child against the parent's specs with nothing used yet;
            // measureChildWithMargins takes off padding and margins itself.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            // Children must carry MarginLayoutParams, otherwise this cast throws.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // 当前行放不下时换行（行首的组件即使超宽也放在该行）
            if (lineWidth > 0 && lineWidth + childWidth > lineMaxWidth) {
                // E.g. lineMaxWidth 300 with children 120, 120 and 100 wide: after two the line is
                // 240, and 240+100 > 300, so the third starts a new line; width becomes 240 and
                // height gains the first line's height.
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // 最后一行
        width = Math.max(width, lineWidth);
        // Needed because a line's height is added only when a later child wraps; with no visible
        // children both stay 0, leaving just the padding.
        height += lineHeight;

        // EXACTLY keeps the given size; under AT_MOST or UNSPECIFIED the content size plus padding
        // is used, without clamping to the given size.
        setMeasuredDimension(
                widthMode == MeasureSpec.EXACTLY ? widthSize : width + getPaddingLeft() + getPaddingRight(),
                heightMode == MeasureSpec.EXACTLY ? heightSize : height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the final laid-out width, so lines wrap where the view actually ends.
        int lineMaxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineWidth = 0;
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // 换行，与onMeasure的规则一致
            if (lineWidth > 0 && lineWidth + childWidth > lineMaxWidth) {
                // Wrapping moves down by the finished line's height and resets lineWidth to 0; the
                // child's own width is added after it is placed.
                top += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            // Margins sit outside the child's box, e.g. a child with leftMargin 8 after a 120-wide
            // line starts at paddingLeft + 128.
            int childLeft = left + lineWidth + lp.leftMargin;
            int childTop = top + lp.topMargin;
            child.layout(childLeft, childTop,
                    childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());

            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    /**
     * 布局文件中的子组件同样使用MarginLayoutParams
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
