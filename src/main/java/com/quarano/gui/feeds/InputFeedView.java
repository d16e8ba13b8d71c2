/*
 * Binds one editable variable of an input feed to a widget and keeps the two in step. The
 * constructor builds either a Switch or a SpecialEditText from the variable type, placing it to
 * the right of an optional icon or character. Edits flow back into inputFeed.variable.value
 * through the switch listener or the after-text-changed hook. setText turns the stored value back
 * into display text, and repaint and reset use it to refresh the field. onDraw paints the icon or
 * character and, for auto-scaled feeds, turns the text field into a multi-line box once.
 */
package com.quarano.gui.feeds;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.screens.InputOptionsScreen;
import com.quarano.gui.views.SpecialEditText;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.InputFeed;
import com.quarano.logic.feeds.SearchLocationTitleFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Property;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;
import com.quarano.logic.types.Variable;

import java.util.Calendar;
import java.util.Set;

public class InputFeedView extends FeedView {
	/**
	 * Shared model; its variable's type picks the widget and its value is read and written by
	 * every listener below.
	 */
	private final InputFeed inputFeed;
	/**
	 * Loaded only when the feed names an icon resource; stays null when a character or nothing is
	 * shown, which is how onDraw chooses what to paint.
	 */
	private final Bitmap icon;
	private final View inputView;
	/**
	 * Horizontal room kept for the icon or character, scaled once for all instances.
	 */
	private static final int iconSize = U.scaleIntX(U.i(R.integer.input_feed_icon_size));
	/**
	 * Makes the auto-scale layout change in onDraw run only on the first draw.
	 */
	private boolean autoScaleAdjusted = false;
	/**
	 * Thumb colours for the switch; the checked, disabled and default states all use the same red.
	 */
	private static final StateListDrawable thumbStates = new StateListDrawable();

	static {
		 thumbStates.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(Drawables.redPaint.getColor()));
		 thumbStates.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(Drawables.redPaint.getColor()));
		 thumbStates.addState(new int[] {},
		
		 new ColorDrawable(Drawables.redPaint.getColor()));
	}

	public InputFeedView(Context context, Feed feed) {
		super(context, feed);

		this.inputFeed = (InputFeed) feed;
		setWillNotDraw(false);

		// Auto-scaled feeds fill their parent so the text box can grow to that height later;
		// others take the fixed title-feed height.
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, inputFeed.autoScale ? LayoutParams.MATCH_PARENT : U.titleFeedHeight));

		RelativeLayout.LayoutParams rlp;
		// The field's left margin leaves space for an icon or character when either is shown. For
		// example, with leftMargin 20, iconSize 48 and width 720, l is 68 and the field is 720 -
		// 68 - 20 = 632 wide; with neither shown it starts at 20 and is 680 wide.
		if (U.r(inputFeed.icon) > 0) {
			int l = U.leftMargin + iconSize;
			rlp = new RelativeLayout.LayoutParams(U.width - l - U.leftMargin, U.titleFeedHeight - 1);
			rlp.leftMargin = l;
			icon = U.bm(U.r(inputFeed.icon));
		} else if (!U.emptyStr(inputFeed.character)) {
			int l = U.leftMargin + iconSize;
			rlp = new RelativeLayout.LayoutParams(U.width - l - U.leftMargin, U.titleFeedHeight - 1);
			rlp.leftMargin = l;
			icon = null;
		} else {
			int l = U.leftMargin;
			rlp = new RelativeLayout.LayoutParams(U.width - l - U.leftMargin, U.titleFeedHeight - 1);
			rlp.leftMargin = l;
			icon = null;
		}
		switch (inputFeed.variable.type) {
		case SWITCH:
			final Switch s = new Switch(context);
			// Checked means the current value differs, ignoring case, from the first of the two
			// allowed values. This is set before the listener is attached, so it does not write
			// the value back or run the request.
			s.setChecked(!inputFeed.variable.value.toString().toLowerCase().equals(inputFeed.variable.set[0].toLowerCase()));
			s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Stores the lowercased second value when on and the first when off, then runs
					// the feed's request if there is one.
					inputFeed.variable.value = isChecked ? inputFeed.variable.set[1].toLowerCase() : inputFeed.variable.set[0].toLowerCase();
					if (inputFeed.request != null)
						inputFeed.request.execute();
				}
			});
			s.setHint(inputFeed.hint);
			setThumbDrawable(s);
			s.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			s.setGravity(Gravity.CENTER_VERTICAL);
			// On and off labels are set only when exactly two values are defined; set[0] and
			// set[1] are still read above in every case.
			if (inputFeed.variable.set != null && inputFeed.variable.set.length == 2) {
				s.setTextOff(inputFeed.variable.set[0]);
				s.setTextOn(inputFeed.variable.set[1]);
			}
			inputView = s;
			addView(s, rlp);
			break;
		default:
			final SpecialEditText et = new SpecialEditText(context);
			et.setBackgroundDrawable(null);
			et.setPadding(0, 0, 0, 0);
			// A null value is shown as an empty string. For the set-valued and numeric types,
			// setText ignores this text and reads the variable directly.
			setText(et, inputFeed.variable.value == null ? "" : inputFeed.variable.value.toString());
			et.setHint(inputFeed.hint);
			et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			// Username fields get SpecialEditText's username handling; every other type turns it
			// off.
			et.setIsUsername(inputFeed.variable.type == Variable.Types.USERNAME);
			et.setLength(inputFeed.variable.length);
			switch (inputFeed.variable.type) {
			case LOCATION:
			case CATEGORIES:
			case PROPERTIES:
			case FOLLOWINGS:
			case FOLLOWING:
				// Selection types cannot be typed into: there is no key listener and no cursor,
				// and a tap opens a selection request instead.
				et.setFocusable(false);
				et.setFocusableInTouchMode(true);
				et.setKeyListener(null);
				et.setCursorVisible(false);
				et.setPressed(false);
				et.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only the finger-up event starts the request for the variable's id.
						// Returning true for every event consumes the touch so the field never
						// takes keyboard input.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							switch (inputFeed.variable.type) {
							case LOCATION:
								Requests.SELECTION_LOCATIONS.execute(inputFeed.variable.id);
								break;
							case CATEGORIES:
								Requests.SELECTION_CATEGORIES.execute(inputFeed.variable.id);
								break;
							case PROPERTIES:
								Requests.SELECTION_PROPERTIES.execute(inputFeed.variable.id);
								break;
							case FOLLOWINGS:
								Requests.SELECTION_FOLLOWINGS.execute(inputFeed.variable.id);
								break;
							case FOLLOWING:
								Requests.SELECTION_FOLLOWING.execute(inputFeed.variable.id);
								break;
							}
						}
						return true;
					}
				});
				break;
			// Each typed field picks its keyboard through the input type and joins
			// SpecialEditText's loop.
			case PASSWORD:
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				et.addToLoop();
				break;
			case PHONE:
				et.setInputType(InputType.TYPE_CLASS_PHONE);
				et.addToLoop();
				break;
			case EMAIL:
				et.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
				et.addToLoop();
				break;
			case URL:
				et.setInputType(InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);
				et.addToLoop();
				break;
			case INT:
			case INT0:
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
				et.addToLoop();
				break;
			case FLOAT:
			case FLOAT0:
				et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				et.addToLoop();
				break;
			// Dates are read-only text; gaining focus opens a picker, and the picked date is
			// written back as day/month/year.
			case DATE:
				et.addToLoop();
				et.setFocusable(false);
				et.setFocusableInTouchMode(true);
				et.setKeyListener(null);
				et.setCursorVisible(false);
				et.setPressed(false);
				et.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// The picker starts at today unless the current text parses as a date.
							int year = Calendar.getInstance().get(Calendar.YEAR);
							int month = Calendar.getInstance().get(Calendar.MONTH);
							int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

							if (et.getText() != null) {
								try {
									// the text is "day/month/year" with a 1-based month
									String[] t = et.getText().toString().split("/");
									// Text that does not split into three numeric parts raises an
									// exception, which is swallowed so the picker keeps today's
									// date.
									day = U.parseInt(t[0]);
									month = U.parseInt(t[1]) - 1;
									year = U.parseInt(t[2]);
								} catch (Exception e) {
								}
							}

							DatePickerDialog datePicker = new DatePickerDialog(U.getContext(), new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker datePicker, int newYear, int newMonth, int newDay) {
									// The picker month is 0-based, so it is shifted by one when
									// displayed. For example, 5 March 2021 arrives as (2021, 2, 5)
									// and is shown as "5/3/2021".
									if (newYear == 1900 && newMonth == 1 && newDay == 1)
										setText(et, "");
									else
										setText(et, "" + newDay + "/" + (newMonth + 1) + "/" + newYear);
								}
							}, year, month, day) {
								{
									// cancelling sets the marker date 1900-1-1, which clears the field
									setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int which) {
											if (which == BUTTON_NEGATIVE)
												getDatePicker().updateDate(1900, 1, 1);
										}
									});
								}
							};
							datePicker.show();
						}
					}
				});
				break;
			default:
				et.setInputType(InputType.TYPE_CLASS_TEXT);
				et.addToLoop();
				break;
			}
			// Copies every edit back into the variable in a type-specific form; some types also
			// rebuild the feed list or show suggestions.
			et.setAfterTextChanged(new Runnable() {
				@Override
				public void run() {
					View currentScreen = U.getContentView();
					String source = et.getText().toString();

					switch (inputFeed.variable.type) {
					case INT:
					case INT0:
						// Numeric types store a parsed number, not the raw text.
						inputFeed.variable.value = U.parseInt(et.getText());
						break;
					case FLOAT:
					case FLOAT0:
						inputFeed.variable.value = U.parseFloat(et.getText());
						break;

					// Each change empties the feeds screen and, for non-empty text, adds a single
					// action that opens the search screen.
					case STRING_SEARCH:
						inputFeed.variable.value = et.getText().toString();
						U.getFeedsScreen().clearFeeds();
						if (!U.emptyStr(inputFeed.variable.value))
							U.getFeedsScreen().addFeed(
									new ActionFeed(ActionFeed.Types.SCREEN_DIVIDER, "Search for \"" + source + "\"", "", Requests.SEARCH_SCREEN, null,
											"action_icon_red_search"));
						break;
					case STRING_LOCATION:
						inputFeed.variable.value = et.getText().toString();
						U.getFeedsScreen().clearFeeds();
						if (!U.emptyStr(inputFeed.variable.value)) {
							// Assumes the feeds screen header is a SearchLocationTitleFeed; its
							// variable id goes with both the create and the search action.
							Variable var = ((SearchLocationTitleFeed) U.getFeedsScreen().getHeader()).variable;
							U.getFeedsScreen().addFeed(
									new ActionFeed(ActionFeed.Types.SCREEN_DIVIDER, "Create location \"" + source + "\"", "", Requests.SUBMIT_LOCATION, new Object[] {
											var.id, inputFeed.variable.value.toString() }, "icon_location"));
							U.getFeedsScreen().addFeed(
									new ActionFeed(ActionFeed.Types.SCREEN_DIVIDER, "Search for \"" + source + "\"", "", Requests.SELECTION_SEARCH_LOCATION, new Object[] {
											var.id, inputFeed.variable.value.toString() }, "action_icon_red_search"));
						}
						break;
					case STRING_USER:
						// Suggestions are offered only when the text ends with @ followed by a
						// handle of letters, digits, '-', '_' or '.'. For example, "hi @an" looks
						// up following users matching "an", the text after the last @.
						if (inputFeed.variable.type == Variable.Types.STRING_USER && source.matches(".*[@]+[A-Za-z0-9-_\\.]+\\b")) {
							Set<String> users = InputOptionsScreen.searchFollowing(source.substring(source.lastIndexOf('@') + 1));
							if (!users.isEmpty()) {
								// The options screen wraps the current content the first time;
								// later matches just refresh its user list.
								if (!(currentScreen instanceof InputOptionsScreen)) {
									currentScreen = new InputOptionsScreen(context, currentScreen, et);
									U.setContentView(currentScreen);
								}
								((InputOptionsScreen) currentScreen).setUsers(users);
							} else if (currentScreen instanceof InputOptionsScreen)
								((InputOptionsScreen) currentScreen).hide();
						} else
						if (currentScreen instanceof InputOptionsScreen)
							((InputOptionsScreen) currentScreen).hide();

						if (inputFeed.invalidate)
							U.invalidate();
						// The value is stored after the suggestion handling and the optional
						// global invalidate.
						inputFeed.variable.value = et.getText().toString();
						break;

					default:

						inputFeed.variable.value = et.getText().toString();
					}
				}
			});
			inputView = et;
			addView(et, rlp);
			break;
		}

	}

	/**
	 * This function extends setText of EditText such that we can add parsing to certain things (i.e. changing a set of tags to
	 * String, etc.).
	 */
	@SuppressWarnings("unchecked")
	public void setText(EditText et, CharSequence text) {
		// Set-valued types are cast to Set<String> and shown as joined names. When the joined text
		// is wider than 80% of the screen, a count is shown instead, such as "3 categories".
		switch (inputFeed.variable.type) {
		case CATEGORIES:
			Set<String> s = (Set<String>) inputFeed.variable.value;
			if (s.isEmpty())
				et.setText("");
			else {
				String t = "";
				for (String c : s)
					t += Type.getTag(c).name + ", ";
				// Removes the last ", " separator; this branch only runs when the set is not
				// empty.
				t = t.substring(0, t.length() - 2);
				if (Fonts.blackLeft.getWidth(t) > U.width * 8 / 10)
					et.setText(s.size() + " categories");
				else
					et.setText(t);
			}
			break;
		case PROPERTIES:
			s = (Set<String>) inputFeed.variable.value;
			if (s.isEmpty())
				et.setText("");
			else {
				String t = "options: ";
				for (String p : s) {
					Property pp = Type.getProperty(p);
					if (pp != null)
						t += pp.value + ", ";
				}
				// If no property in the set resolves, only "options: " was built and trimming
				// leaves "options".
				t = t.substring(0, t.length() - 2);
				if (Fonts.blackLeft.getWidth(t) > U.width * 8 / 10)
					et.setText(s.size() + " options");
				else
					et.setText(t);

			}
			break;
		case FOLLOWINGS:
			s = (Set<String>) inputFeed.variable.value;
			if (s.isEmpty())
				et.setText("");
			else {
				String t = "";
				for (String c : s) {
					User fu = Type.getUser(c);
					if (fu != null)
						t += fu.username + ", ";
				}
				// Users that do not resolve are skipped, so nothing may have been appended; the
				// length check avoids trimming an empty string.
				et.setText(t.length() < 2 ? "" : t.substring(0, t.length() - 2));
			}

			break;
		case FOLLOWING:
			User u = Type.getUser(inputFeed.variable.value.toString());
			et.setText(u == null ? "" : u.name);
			break;
		case INT:
			// A value of 0 shows as an empty field for INT, while INT0 uses -1 for empty so that 0
			// can be shown; FLOAT and FLOAT0 follow the same rule.
			if (U.parseInt(inputFeed.variable.value) == 0)
				et.setText("");
			else
				et.setText(inputFeed.variable.value.toString());
			break;
		case INT0:
			if (U.parseInt(inputFeed.variable.value) == -1)
				et.setText("");
			else
				et.setText(inputFeed.variable.value.toString());
			break;
		case FLOAT:
			if (U.parseFloat(inputFeed.variable.value.toString()) == 0)
				et.setText("");
			else
				et.setText(inputFeed.variable.value.toString());
			break;
		case FLOAT0:
			if (U.parseFloat(inputFeed.variable.value.toString()) == -1)
				et.setText("");
			else
				et.setText(inputFeed.variable.value.toString());
			break;
		default:
			et.setText(text);
			break;
		}
	}
	
	@TargetApi(16)
	public void setThumbDrawable(Switch s) {
		 // Custom thumbs are applied only from API 16; older devices keep the default thumb.
		 if (Build.VERSION.SDK_INT >= 16) {
		 s.setThumbDrawable(thumbStates);
		 }
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Runs once after layout, when the feed has its full height. The field is resized to that
		// height and made a padded, top-left, multi-line box. The cast assumes auto-scaled feeds
		// use a text field, not a switch.
		if (inputFeed.autoScale && !autoScaleAdjusted) {
			EditText et = ((EditText) inputView);
			autoScaleAdjusted = true;
			et.setLayoutParams(new RelativeLayout.LayoutParams(inputView.getWidth(), getHeight()));
			et.setPadding(U.leftMargin, U.leftMargin, U.leftMargin, U.leftMargin);
			et.setGravity(Gravity.TOP | Gravity.LEFT);
			et.setSingleLine(false);
			et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}

		// The icon is centred vertically from its scaled height; without an icon, a non-empty
		// character is drawn at the left margin.
		if (icon != null)
			U.drawBitmapScaled(canvas, icon, U.leftMargin, (getHeight() - U.scaleIntX(icon.getHeight())) / 2);
		else if (!U.emptyStr(inputFeed.character))
			canvas.drawText(inputFeed.character, U.leftMargin, (getHeight() - Fonts.blackLeft.ascent) / 2, Fonts.blackLeft);
		drawDivider(canvas);
	}

	@Override
	public void repaint() {
		// Rebuilds the text from the current value, so changes made elsewhere, such as a finished
		// selection, become visible.
		if (inputView instanceof EditText)
			setText(((EditText) inputView), inputFeed.variable.value == null ? "" : inputFeed.variable.value.toString());
		super.invalidate();
	}

	@Override
	public void reset() {
		// The empty string only clears default-type fields; set-valued and numeric types show
		// their stored value again through setText.
		if (inputView instanceof EditText)
			setText(((EditText) inputView), "");
	}
}
