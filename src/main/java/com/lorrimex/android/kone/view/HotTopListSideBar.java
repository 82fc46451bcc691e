/*
 * Splits its height evenly among the index letters, draws each letter centred in its slot, and
 * maps each touch's Y position to a slot. dispatchTouchEvent handles the whole gesture itself.
 * While the finger is down, it reports each newly entered letter once and shows that letter in the
 * optional TextView. On up or cancel, it clears the highlight and hides the TextView.
 */
package com.lorrimex.android.kone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 城市列表右侧的字母索引条："*"（热门城市）和 A-Z。手指按住/滑动时把所在字母告诉监听者，
 * 并在 setTextView 给的 TextView 里放大显示该字母。
 */
public class HotTopListSideBar extends View {

	private static final String[] LETTERS = { "*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted letter, or -1 when no touch is in progress.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;

	public HotTopListSideBar(Context context) {
		super(context);
	}

	public HotTopListSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// For example, a height of 540 gives 20 pixels per slot for the 27 entries.
		float singleHeight = (float) height / LETTERS.length;
		// Text size is 80% of the slot height or the bar width, whichever is smaller, so letters
		// also fit in narrow bars.
		paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			// Places the text's vertical middle at the slot centre. Ascent is negative, so this
			// adds about half the text height to the centre.
			float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// With a height of 540, y = 45 gives 45 / 540 * 27 = 2, which is "B". Touches far outside
		// the bar give out-of-range slots, which are ignored below.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				choose = -1;
				if (mTextDialog != null) {
					mTextDialog.setVisibility(View.INVISIBLE);
				}
				invalidate();
				break;
			default:
				// Notifies only when the letter changes, so sliding within one slot calls the
				// listener once.
				if (c != choose && c >= 0 && c < LETTERS.length) {
					if (onTouchingLetterChangedListener != null) {
						onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
					}
					if (mTextDialog != null) {
						mTextDialog.setText(LETTERS[c]);
						mTextDialog.setVisibility(View.VISIBLE);
					}
					choose = c;
					invalidate();
				}
				break;
		}
		// Returning true without calling super keeps the gesture here; onTouchEvent and any
		// OnTouchListener are never reached.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
