/*
 * Draws a horizontal bar of suggestion words, lets the user drag it and picks one word by touch.
 * onDraw does two jobs. It lays the words out, filling offsets, widths and totalWidth, and it
 * paints them. It is also called with a null canvas to lay out only. While painting, the cell
 * under touchX becomes selectedIndex. onTouchEvent then hands that index to the SoftKeyboard on
 * release, on the next press, or when the finger leaves above the bar. Scrolling moves toward
 * scrollTarget by 20 pixels per frame.
 */
package com.wellelor.ime;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class CandidateView extends View {
	/**
	 * 选择提示语言的手势采集器
	 */
	private GestureDetector gestureDetector;
	/**
	 * 实际总宽度
	 */
	int totalWidth;
	/**
	 * 滚动目标
	 */
	int scrollTarget;
	/**
	 * 当前是否在滚动？
	 */
	boolean scrolling;
	/**
	 * 候选面板中每个提示语宽度的数组
	 */
	private int[] widths;
	/**
	 * 候选面板中每个提示语起始横坐标的数组
	 */
	private int[] offsets;
	/**
	 * 背景的填充区域
	 */
	private Rect padding;
	private Paint paint;
	/**
	 * 当前选中的的候选提示语，无选中时设置为-1
	 */
	private int selectedIndex;
	/**
	 * 当前软键盘
	 */
	private SoftKeyboard keyboard;
	/*
	 * 用来存放候选提示语的List
	 */
	private List<String> candidates;
	/**
	 * 触摸点的X坐标
	 */
	private int touchX;
	/**
	 * Painted behind the touched candidate; its padding is also added to the bar height in
	 * onMeasure.
	 */
	private Drawable selector;
	private boolean typed;
	private int verticalPadding;
	/**
	 * 普通的候选提示语颜色
	 */
	private int normalColor;
	/**
	 * 推荐候选词颜色
	 */
	private int recommendedColor;
	/**
	 * 其他候选提示语颜色
	 */
	private int otherColor;
	/**
	 * 清空候选时使用的空List
	 */
	private static final List<String> emptyList = new ArrayList<String>();

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public CandidateView(Context context) {
		super(context);
		this.touchX = -1;
		this.widths = new int[32];
		this.offsets = new int[32];
		// 实际上是通过加载名为list_selector_background的xml文件获取Drawable的
		this.selector = context.getResources().getDrawable(
				android.R.drawable.list_selector_background);
		// 设置相应状态
		this.selector.setState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused,
				android.R.attr.state_window_focused,
				android.R.attr.state_pressed });

		Resources resources = context.getResources();
		// 设置背景
		this.setBackgroundColor(resources
				.getColor(R.color.candidate_background));
		// 设置普通候选词颜色
		this.normalColor = resources.getColor(R.color.candidate_normal);
		// 设置推荐候选词颜色
		this.recommendedColor = resources
				.getColor(R.color.candidate_recommended);
		// 设置非推荐候选词颜色
		this.otherColor = resources.getColor(R.color.candidate_other);
		// 设置竖直填充区域宽度
		this.verticalPadding = resources
				.getDimensionPixelSize(R.dimen.candidate_vertical_padding);

		this.paint = new Paint();
		// 上面设定的是背景颜色
		// 这里候选词默认的颜色
		this.paint.setColor(this.normalColor);
		// 抗锯齿
		this.paint.setAntiAlias(true);
		// 设置候选提示语文字大小
		this.paint.setTextSize(resources
				.getDimensionPixelSize(R.dimen.candidate_font_height));
		// 设置线宽
		this.paint.setStrokeWidth(0.0F);
		// 附加手势采集器
		this.gestureDetector = new GestureDetector(new CandidateGestureListener(
				this));
		// 启用水平渐隐边缘
		this.setHorizontalFadingEdgeEnabled(true);
		// 允许绘制
		this.setWillNotDraw(false);
		// 设置横竖分别是无进度条
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
	}

	/**
	 * 清除候选输入框的拼音
	 */
	public final void clearCandidates() {
		// The shared static empty list makes getCandidateCount return -1, and onDraw lays out
		// nothing.
		this.candidates = emptyList;
		this.touchX = -1;
		// 选中无候选
		this.selectedIndex = -1;
		this.invalidate();
	}

	/**
	 * 设置当前选中的候选项
	 * 
	 * @param selectedIndex
	 *            当前选中的候选提示语
	 */
	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * 设定当前软键盘
	 * 
	 * @param keyboard
	 *            当前软键盘
	 */
	public final void setKeyboard(SoftKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	/**
	 * 清空候选列表后加载新的候选列表
	 * 
	 * @param candidates
	 *            要显示的候选提示语列表
	 * @param typed
	 *            保存到typed字段的标志
	 */
	public final void setCandidates(List<String> candidates, boolean typed) {
		this.clearCandidates();
		if (candidates != null) {
			this.candidates.clear();
			// The list is copied, so the caller's later edits do not reach the bar; a null list
			// leaves the bar empty.
			this.candidates = new ArrayList<String>(candidates);
		}

		this.typed = typed;
		this.scrollTo(0, 0);
		this.scrollTarget = 0;
		// With a null canvas, onDraw only recomputes layout, so totalWidth fits the new words
		// before any frame or scroll.
		this.onDraw(null);
		this.invalidate();
		this.requestLayout();
	}

	/**
	 * 返回当前选择的提示语索引
	 * 
	 * @return 当前选择的索引
	 */
	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	/**
	 * 返回参数所提供索引的候选提示语
	 * 
	 * @param index
	 *            要查阅的候选提示语索引
	 * @return 候选提示语内容
	 */
	public final String getCandidate(int index) {
		// Returns null only while no list has ever been set; an index outside the list throws.
		return this.candidates == null ? null : this.candidates.get(index);
	}

	/**
	 * 获得当前候选提示语数量
	 * 
	 * @return 当前候选提示语数量，无候选项时返回-1
	 */
	public final int getCandidateCount() {
		// Returns -1, not 0, for both an unset and an empty list; one candidate gives 1.
		return this.candidates == null || this.candidates.size() == 0 ? -1
				: this.candidates.size();
	}

	public final int computeHorizontalScrollRange() {
		return this.totalWidth;
	}

	/**
	 * 返回所有候选的提示语
	 * 
	 * @return 所有候选的提示语列表
	 */
	public final List<String> getCandidates() {
		return this.candidates;
	}

	/**
	 * 绘画函数
	 * 
	 * @param canvas
	 *            画布
	 */
	protected final void onDraw(Canvas canvas) {
		// A null canvas skips painting and the touch hit test but still updates offsets, widths,
		// totalWidth and the scroll animation.
		if (canvas != null)
			super.onDraw(canvas);
		// 目前循环显示候选项，现在总水平宽度置0
		this.totalWidth = 0;
		if (this.candidates != null) {
			// 如果填充区域无效则新建一个无参的矩形
			if (this.padding == null) {
				this.padding = new Rect(0, 0, 0, 0);
				// 如果当前背景不为空则获得其填充区域
				if (this.getBackground() != null) {
					this.getBackground().getPadding(this.padding);
				}
			}
			int count = this.candidates.size();
			int height = this.getHeight();
			Rect padding = this.padding;
			Paint paint = this.paint;
			int touchX = this.touchX;
			// 当前界面滚动的水平偏移量
			int scrollX = this.getScrollX();
			// 当前是否在滚动？
			boolean scrolling = this.scrolling;
			boolean typed = this.typed;
			// 文字基线的纵坐标，使文字竖直居中
			int baseline = (int) ((height - this.paint.getTextSize()) / 2.0F - this.paint
					.ascent());
			int x = 0;

			// 计算位置，绘画候选提示项的分隔线，和选中的候选提示语背景
			for (int i = 0; i < count; ++i) {
				String candidate = this.candidates.get(i);
				// 候选提示语宽度，左右加了10的分隔
				int w = (int) paint.measureText(candidate) + 20;
				this.offsets[i] = x;
				this.widths[i] = w;
				// 重设定画笔，为候选提示语的默认颜色
				paint.setColor(this.normalColor);
				// 触摸点落在该候选项上且未滚动时绘制选中背景
				if (touchX + scrollX >= x && touchX + scrollX < x + w
						&& !scrolling && canvas != null) {
					// touchX is in view coordinates but offsets are in content coordinates, so
					// scrollX is added. With touchX 30 and scrollX 100, the test matches the cell
					// from 120 to 186. Translating lets the selector be bounded from 0. This hit
					// test is the only place a touch sets selectedIndex.
					canvas.translate(x, 0.0F);
					this.selector.setBounds(0, padding.top, w, height);
					// 对Drawable真正绘制，选中的候选词的选中效果
					this.selector.draw(canvas);
					// 向左端挪回原来的样子
					canvas.translate(-x, 0.0F);
					// 触摸的候选项成为选中项，抬起时提交
					this.selectedIndex = i;
				}
				// 如果画布不为空
				if (canvas != null) {
					// The selected word is bold in the recommended color. Word 0 otherwise keeps
					// the normal color set above, and every other word uses otherColor.
					if (i == this.selectedIndex) {
						// 使用加粗字体
						paint.setFakeBoldText(true);
						// 绘画选中的推荐候选词时的颜色
						paint.setColor(this.recommendedColor);
					} else if (i != 0) {
						// 除第一个外的候选项使用其他颜色
						paint.setColor(this.otherColor);
					}
					// 绘制提示内容
					canvas.drawText(candidate, x + 10, baseline,
							paint);
					// 绘制右侧分隔线
					paint.setColor(this.otherColor);
					canvas.drawLine(x + w + 0.5F,
							padding.top, x + w + 0.5F,
							height + 1, paint);

					paint.setFakeBoldText(false);
				}

				x += w;
			}

			// Sum of all cell widths: cells of 66 and 80 give 146. The sum is 0 with no
			// candidates.
			this.totalWidth = x;
			// 若当前滚动的水平偏移量与目标不一致，每次绘制向目标移动20像素
			if (this.scrollTarget != this.getScrollX()) {
				// 当前位置
				int position = this.getScrollX();
				// Going from 0 to 50 moves to 20, then 40, then snaps to 50 and requests layout.
				// Each step invalidates, so the next frame continues the animation.
				if (this.scrollTarget > position) {
					// 目标在当前位置的右侧
					position += 20;
					if (position >= this.scrollTarget) {
						position = this.scrollTarget;
						this.requestLayout();
					}
				} else {
					// 目标在当前位置左侧
					position -= 20;
					if (position <= this.scrollTarget) {
						position = this.scrollTarget;
						this.requestLayout();
					}
				}
				this.scrollTo(position, this.getScrollY());
				this.invalidate();
			}

		}
	}

	/**
	 * 测量候选栏尺寸
	 * 
	 * @param widthMeasureSpec
	 *            宽度的测量规格
	 * @param heightMeasureSpec
	 *            高度的测量规格
	 */
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An exact parent size is used as is. Otherwise the width is 50, or less if the parent
		// caps it below that.
		int width = this.resolveSize(50, widthMeasureSpec);
		// Padding 10, text size 30 and selector padding 2 at top and 2 at bottom give a wanted
		// height of 44.
		Rect rect = new Rect();
		// 获取选中背景的填充区域
		this.selector.getPadding(rect);
		// 总高度等于候选提示语的高度加上竖直填充和上下填充区域宽度
		int height = this.verticalPadding + (int) this.paint.getTextSize()
				+ rect.top + rect.bottom;
		this.setMeasuredDimension(width, this.resolveSize(height, heightMeasureSpec));
	}

	/**
	 * 需要重载的手势监听触屏函数
	 * 
	 * @param me
	 *            触屏事件
	 */
	public final boolean onTouchEvent(MotionEvent me) {

		// 让手势采集器处理事件
		if (this.gestureDetector.onTouchEvent(me)) {
			// Moves the detector turns into scrolls stop here, so during a drag touchX keeps its
			// last value and no commit happens.
			return true;
		} else {
			int action = me.getAction();
			int x = (int) me.getX();
			int y = (int) me.getY();
			this.touchX = x;
			switch (action) {
			// A new press first commits any word still selected, then clears scrolling so the next
			// frame can highlight under the finger.
			case MotionEvent.ACTION_DOWN:
				// 表明尚未滑动（控制候选提示语位置用）
				this.scrolling = false;
				// 若选中候选了
				if (this.selectedIndex >= 0) {
					this.keyboard.commitCandidate(this.selectedIndex);
					// 清除选中
					this.selectedIndex = -1;
				}

				this.invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				// 滑出候选栏上方时提交选中项
				if (y <= 0 && this.selectedIndex >= 0) {
					this.keyboard.commitCandidate(this.selectedIndex);
					// 清除选中
					this.selectedIndex = -1;
				}

				this.invalidate();
				break;
			// A tap commits the word picked by the last frame; a release after dragging only
			// clears the selection and the touch.
			case MotionEvent.ACTION_UP:
				// 未滚动时提交选中项
				if (!this.scrolling && this.selectedIndex >= 0) {
					this.keyboard.commitCandidate(this.selectedIndex);
				}
				// 清除选中
				this.selectedIndex = -1;
				this.touchX = -1;
				this.invalidate();
				this.requestLayout();
				break;
			}
		}

		return true;
	}

}
