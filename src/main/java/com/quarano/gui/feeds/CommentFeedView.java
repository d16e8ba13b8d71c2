/*
 * Shows one comment as a row with the author's circular avatar and a linkable text of name and
 * body, plus an action strip added beside it in a ScrollableLinearlayout. The constructor resolves
 * the author and text, then picks an action type from how the current user relates to the comment;
 * that type sets the strip's width and which reply, delete or block buttons it draws and handles.
 * The strip tracks the pressed half in feedback to paint a highlight, and on release it folds the
 * row and runs the action. Releases that reach the row itself open the author's profile.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.views.LinkableTextView;
import com.quarano.gui.views.ScrollableLinearlayout;
import com.quarano.logic.feeds.CommentFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Comment;
import com.quarano.logic.types.Item;
import com.quarano.logic.types.Type;
import com.quarano.logic.types.User;

public class CommentFeedView extends FeedView {
	
	/**
	 * Scaled sizes shared by all rows; imageLeft * 2 + imageSize is the width of one action button
	 * and also the strip's height.
	 */
	private static final int imageLeft = U.scaleIntX(U.i(R.integer.news_feed_image_left));
	private static final int imageSize = U.scaleIntX(U.i(R.integer.news_feed_image_size));
	private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Square avatar params shared by every instance.
	 */
	private static final RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(U.scaleIntX(U
			.i(R.integer.item_feed_height)), U.scaleIntX(U.i(R.integer.item_feed_height)));
	
	private final CommentFeed commentFeed;
	private final User user;
	private final String text;
	
	public CommentFeedView(Context context, Feed feed) {
		super(context, feed);
		
		commentFeed = (CommentFeed) feed;
		
		if (commentFeed.comment != null) {
			user = Type.getUser(commentFeed.comment.userId);
			text = commentFeed.comment.text;
		} else {
			switch (commentFeed.comment.type) {
				case ITEM:
				default:
					Item item = Type.getItem(commentFeed.comment.objectId);
					user = Type.getUser(item.userId);
					text = item.description;
					break;
			}
		}
		
		setBackgroundColor(Color.WHITE);
		setWillNotDraw(false);
		
		// With no author found, the row gets zero height and no children.
		if (user != null) {
			setLayoutParams(layoutParams);
			final ScrollableLinearlayout sll = new ScrollableLinearlayout(context);
			
			final LinearLayout ll = new LinearLayout(context);
			ll.setGravity(Gravity.CENTER_VERTICAL);
			
			ImageView iv = new ImageView(context) {
				@Override
				protected void dispatchDraw(Canvas canvas) {
					// The circle mask is drawn after super.dispatchDraw so it lands on top of the
					// image.
					super.dispatchDraw(canvas);
					U.drawCircleMask(canvas, this, Drawables.whitePaint, Drawables.whiteStroke2Paint);
				}
			};
			U.loadBitmapIntoImageView(user.thumbnail, iv, false, R.drawable.user_default);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// Avatar padding is a twentieth of its side on each edge: a side of 100 gives 5.
			iv.setPadding(imageViewLayoutParams.height / 20, imageViewLayoutParams.height / 20,
					imageViewLayoutParams.height / 20, imageViewLayoutParams.height / 20);
			
			ll.addView(iv, imageViewLayoutParams);
			
			LinkableTextView gtv = new LinkableTextView(context, null);
			gtv.setLinkableText(user.name + "\n" + text, user.name);
			gtv.setPadding(0, 0, 0, 0);
			// Text width is U.width less imageLeft * 2 + imageSize.
			ll.addView(gtv, U.width - imageLeft * 2 - imageSize, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			sll.addView(ll, U.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// action type: -1 none, 0 own comment (delete), 1 own item (reply/delete),
			// 3 private comment not addressed to current user (reply/block), 2 otherwise (reply)
			int actionType;
			int offset;
			
			// A commentId equal to the type's own name gets no actions and a zero-width strip.
			if (commentFeed.comment.commentId.equals(commentFeed.comment.type.toString())) {
				actionType = -1;
				offset = 0;
			} else if (Type.getCurrentUser().id.equals(commentFeed.comment.userId)) {
				actionType = 0;
				// Offsets are strip widths: one button is imageLeft * 2 + imageSize wide and two
				// buttons double it, so with imageLeft 10 and imageSize 80 that is 100 or 200.
				offset = imageLeft * 2 + imageSize;
			} else if (commentFeed.comment.type == Comment.Types.ITEM
					&& Type.getCurrentUser().id.equals(Type.getItem(commentFeed.comment.objectId).userId)) {
				actionType = 1;
				offset = (imageLeft * 4) + (imageSize * 2);
			} else if (commentFeed.comment.type == Comment.Types.PRIVATE
					&& !Type.getCurrentUser().id.equals(commentFeed.comment.objectId)) {
				actionType = 3;
				offset = (imageLeft * 4) + (imageSize * 2);
			} else {
				actionType = 2;
				offset = (imageLeft * 2) + imageSize;
			}
			
			// Copied to a final local so the anonymous strip view can read it.
			final int finalActionType = actionType;
			
			sll.addView(new View(context) {
				// -1 means nothing is pressed, 0 the left or only button, 1 the right button of
				// two.
				private int feedback = -1;
				
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					
					// Each type paints the highlight under the pressed button before the icons;
					// two-button types split the strip at its middle.
					switch (finalActionType) {
						case 0:
							if (feedback == 0) {
								canvas.drawRect(0, 0, getWidth(), getHeight(), Drawables.titleFeedbackMask);
							}
							U.drawBitmapScaledCenterAligned(canvas,
									U.bm(R.drawable.action_icon_red_discard), getWidth() / 2,
									getHeight() / 2);
							drawHorizontalDivider(canvas, 0);
							break;
						
						case 1:
							if (feedback == 0) {
								canvas.drawRect(0, 0, getWidth() / 2, getHeight(), Drawables.titleFeedbackMask);
							} else if (feedback == 1) {
								canvas.drawRect(getWidth() / 2, 0, getWidth(), getHeight(), Drawables.titleFeedbackMask);
							}
							U.drawBitmapScaledCenterAligned(canvas,
									U.bm(R.drawable.action_icon_red_reply), getWidth() / 4,
									getHeight() / 2);
							U.drawBitmapScaledCenterAligned(canvas,
									U.bm(R.drawable.action_icon_red_discard), getWidth() * 3 / 4,
									getHeight() / 2);
							drawHorizontalDivider(canvas, 0);
							drawHorizontalDivider(canvas, getWidth() / 2);
							break;
						
						case 2:
							if (feedback == 0) {
								canvas.drawRect(0, 0, getWidth(), getHeight(), Drawables.titleFeedbackMask);
							}
							U.drawBitmapScaledCenterAligned(canvas,
									U.bm(R.drawable.action_icon_red_reply), getWidth() / 2,
									getHeight() / 2);
							drawHorizontalDivider(canvas, 0);
							break;
						
						case 3:
							if (feedback == 0) {
								canvas.drawRect(0, 0, getWidth() / 2, getHeight(), Drawables.titleFeedbackMask);
							} else if (feedback == 1) {
								canvas.drawRect(getWidth() / 2, 0, getWidth(), getHeight(), Drawables.titleFeedbackMask);
							}
							U.drawBitmapScaledCenterAligned(canvas,
									U.bm(R.drawable.action_icon_red_reply), getWidth() / 4,
									getHeight() / 2);
							U.drawBitmapScaledCenterAligned(canvas,
									U.bm(R.drawable.action_icon_red_block), getWidth() * 3 / 4,
									getHeight() / 2);
							drawHorizontalDivider(canvas, 0);
							drawHorizontalDivider(canvas, getWidth() / 2);
							break;
						
						default:
							break;
					}
				}
				
				@Override
				public boolean onTouchEvent(MotionEvent me) {
					boolean handled = true;
					switch (me.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Two-button strips pick the half by x; one-button strips treat any
							// press as button 0.
							if (finalActionType == 1 || finalActionType == 3) {
								if (me.getX() < getWidth() / 2) {
									feedback = 0;
								} else {
									feedback = 1;
								}
							} else {
								feedback = 0;
							}
							invalidate();
							break;
						
						// A cancelled gesture clears the highlight without acting.
						case MotionEvent.ACTION_CANCEL:
							feedback = -1;
							invalidate();
							break;
						
						case MotionEvent.ACTION_UP:
							final EditText et = U.getLastEditText();
							// The row is folded on every release, before any action runs.
							sll.fold();
							
							switch (finalActionType) {
								case 0:
									if (feedback == 0) {
										feedback = -1;
										Requests.SUBMIT_DELETE_COMMENT.execute(commentFeed.comment.commentId,
												commentFeed.comment.type, commentFeed);
									} else {
										feedback = -1;
										invalidate();
									}
									break;
								
								case 1:
									// Both the pressed half and the release point must match, so
									// pressing left and releasing at x 150 of a 200-wide strip
									// only clears the highlight.
									if (feedback == 0 && me.getX() < getWidth() / 2) {
										U.clickSound();
										feedback = -1;
										et.requestFocus();
										// Reply appends "@username " to the last edit text and
										// puts the cursor at its end: "hi" with user bob becomes
										// "hi@bob " with the cursor at 7.
										et.setText(et.getText() + "@" + user.username + " ");
										et.setSelection(et.getText().length());
										
									} else if (feedback == 1 && me.getX() > getWidth() / 2) {
										feedback = -1;
										Requests.SUBMIT_DELETE_COMMENT.execute(commentFeed.comment.commentId,
												commentFeed.comment.type, commentFeed);
									} else {
										feedback = -1;
										invalidate();
									}
									break;
								
								case 2:
									if (feedback == 0) {
										U.clickSound();
										feedback = -1;
										et.requestFocus();
										et.setText(et.getText() + "@" + user.username + " ");
										et.setSelection(et.getText().length());
									} else {
										feedback = -1;
										invalidate();
									}
									break;
								
								case 3:
									if (feedback == 0 && me.getX() < getWidth() / 2) {
										U.clickSound();
										feedback = -1;
										et.requestFocus();
										et.setText(et.getText() + "@" + user.username + " ");
										et.setSelection(et.getText().length());
									} else if (feedback == 1 && me.getX() > getWidth() / 2) {
										feedback = -1;
										// Block targets the comment's author, not the object it
										// was posted on.
										Requests.SUBMIT_BLOCK_USER.execute(commentFeed.comment.userId);
									} else {
										feedback = -1;
										invalidate();
									}
									break;
								
								default:
									break;
							}
							
							break;
						
						default:
							// Moves and other actions go to the default View handling.
							handled = super.onTouchEvent(me);
					}
					
					return handled;
				}
			}, offset, imageLeft * 2 + imageSize);
			
			addView(sll);
		} else {
			setLayoutParams(new RelativeLayout.LayoutParams(U.width, 0));
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		drawDivider(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		boolean handled = true;
		switch (me.getAction()) {
			// Returning true on down keeps the following events coming to this row, so the release
			// below is seen.
			case MotionEvent.ACTION_DOWN:
				break;
			
			case MotionEvent.ACTION_UP:
				// A release on the row opens the author's profile.
				Requests.PROFILE_SCREEN.execute(user.id);
				break;
			
			default:
				handled = super.onTouchEvent(me);
		}
		return handled;
	}
}
