package sidebar.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：第一个子View为菜单，第二个为主界面；主界面可向右拖开（宽度的60%）
 */
public class DragLayout extends FrameLayout {

	public interface DragListener {
		void onOpen();

		void onClose();

		void onDrag(float percent);
	}

	private ViewGroup vg_left;
	private ViewGroup vg_main;
	private DragListener dragListener;
	private final int touchSlop;
	private int mainLeft;
	private float downX;
	private float downY;
	private float lastX;
	private boolean onMain;
	private boolean dragging;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		vg_left = (ViewGroup) getChildAt(0);
		vg_main = (ViewGroup) getChildAt(1);
	}

	public ViewGroup getVg_left() {
		return vg_left;
	}

	public ViewGroup getVg_main() {
		return vg_main;
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public void open() {
		settle(true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		vg_main.offsetLeftAndRight(mainLeft);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startTouch(ev);
			return onMain && mainLeft > 0;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return onMain;
		case MotionEvent.ACTION_MOVE:
			if (dragging || startsDrag(ev)) {
				drag(mainLeft + (int) (ev.getX() - lastX));
				lastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				settle(mainLeft > getRange() / 2);
			} else if (mainLeft > 0) {
				settle(false);
			}
			dragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void startTouch(MotionEvent ev) {
		downX = lastX = ev.getX();
		downY = ev.getY();
		dragging = false;
		Rect rect = new Rect();
		vg_main.getHitRect(rect);
		onMain = rect.contains((int) downX, (int) downY);
	}

	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (onMain && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
				&& (dx > 0 || mainLeft > 0)) {
			dragging = true;
			lastX = ev.getX();
		}
		return dragging;
	}

	private int getRange() {
		return (int) (getWidth() * 0.6f);
	}

	private void drag(int left) {
		int range = getRange();
		mainLeft = Math.max(0, Math.min(left, range));
		vg_main.offsetLeftAndRight(mainLeft - vg_main.getLeft());
		if (dragListener != null) {
			dragListener.onDrag(range == 0 ? 0 : mainLeft / (float) range);
		}
	}

	private void settle(boolean open) {
		drag(open ? getRange() : 0);
		if (dragListener != null) {
			if (open) {
				dragListener.onOpen();
			} else {
				dragListener.onClose();
			}
		}
	}
}
