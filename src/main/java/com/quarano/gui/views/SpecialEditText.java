/*
 * A single-line text field that filters its own input, collapses whitespace, and can join an
 * ordered loop of fields. In a loop, Enter or the keyboard's Next action moves focus to the
 * following field, and the last field hides the keyboard instead. Loops are static lists keyed by
 * screen. resetLoop must run before that screen's fields call addToLoop, which records each
 * field's position.
 */
package com.quarano.gui.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.screens.FeedsScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialEditText extends EditText implements InputFilter {
	private static final int textSize = U.scaleIntX(U.i(R.integer.text_size));

	private static final Map<FeedsScreen, List<SpecialEditText>> loops = new HashMap<FeedsScreen, List<SpecialEditText>>();
	private static List<SpecialEditText> currentLoop = null;
	/**
	 * This is shared by all fields, so the half-second debounce in next applies across them. An
	 * Enter key and a Next action arriving together advance focus only once.
	 */
	private static long lastNextTime = System.currentTimeMillis();

	private int length = Integer.MAX_VALUE;
	private boolean isUsername = false;
	private Runnable afterTextChanged = null;

	private int index = Integer.MIN_VALUE;
	private List<SpecialEditText> loop = null;

	public SpecialEditText(final Context context) {
		super(context);

		setTextColor(Drawables.blackPaint.getColor());
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setMaxLines(1);

		setFilters(new InputFilter[] { this });
		
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// setText fires this watcher again with the collapsed text. That second pass finds
				// nothing to replace and runs the callback, so the callback sees only normalized
				// text: 'a  b' arrives as 'a b'.
				final String original = getText().toString();
				final String replaced = original.replaceAll("\\s+", " ");

				if (!original.equals(replaced)) {
					final int cursor = getSelectionStart();
					setText(replaced);
					setSelection(Math.min(cursor, replaced.length()));
				} else if (afterTextChanged != null) {
					afterTextChanged.run();
				}
			}
		});
	}

	public void setLength(int length) {
		this.length = length;
		// Any LengthFilter already present is dropped before the new one is added. The stored
		// length also caps each insertion in filter.
		final InputFilter[] oldFilters = getFilters();
		final List<InputFilter> newFilters = new ArrayList<InputFilter>();
		for (final InputFilter filter : oldFilters) {
			if (!(filter instanceof LengthFilter)) {
				newFilters.add(filter);
			}
		}
		newFilters.add(new LengthFilter(length));
		setFilters(newFilters.toArray(oldFilters));
	}

	public void setIsUsername(boolean isUsername) {
		this.isUsername = isUsername;
	}

	public void setAfterTextChanged(Runnable afterTextChanged) {
		this.afterTextChanged = afterTextChanged;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (index != Integer.MIN_VALUE) {
				next();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onEditorAction(final int actionCode) {
		if (actionCode == EditorInfo.IME_ACTION_NEXT) {
			if (index != Integer.MIN_VALUE) {
				next();
			}
		} else {
			super.onEditorAction(actionCode);
		}
	}

	@Override
	public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
		final String original = source.toString();

		String result = original;
		
		result = result.replaceAll("\n", "");
		// The cap applies to the inserted text only, not to the field's total length.
		result = result.substring(0, Math.min(length, result.length()));
		if (isUsername) {
			StringBuilder retval = new StringBuilder();
			for (int i = 0; i < result.length(); i++) {
				char c = result.charAt(i);
				// Username mode keeps only lowercase letters, digits, '_' and '.', so typing
				// 'Ab_1' inserts 'b_1'.
				if (!Character.isLetter(c) || !Character.isLowerCase(c)) {
					if (!Character.isDigit(c) && c != '_' && c != '.') {
						continue; // Ignore illegal
					}
				}
				retval.append(c);
			}
			result = retval.toString();
		}
		
		if (original.equals(result)) {
			// Returning null tells the framework to accept the source unchanged.
			result = null;
		}

		return result;
	}

	public static void resetLoop(FeedsScreen feedsScreen) {
		currentLoop = new ArrayList<SpecialEditText>();
		loops.put(feedsScreen, currentLoop);
	}

	public void addToLoop() {
		// currentLoop must already have been set by resetLoop. The field's index is its position
		// in that list.
		index = currentLoop.size();
		loop = currentLoop;
		currentLoop.add(this);
	}

	private void next() {
		// Ignore repeated triggers within half a second
		if (System.currentTimeMillis() - lastNextTime > 500) {
			lastNextTime = System.currentTimeMillis();
			if (index < loop.size() - 1) {
				loop.get(index + 1).requestFocus();
			} else {
				U.hideKeyboard();
			}
		}
	}
}
