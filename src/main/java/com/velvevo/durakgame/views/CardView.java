/*
 * Draws one playing card as a custom view that a user can drag upward and that can slide
 * vertically in animations run through the game activity's event queue. The constructor scales the
 * card face and a blank card to the static screen height. setScaledLabel then switches drawing to
 * the blank card plus a shrunk label, so the card can sit partly covered by a neighbour. Touching
 * such a card shows the full face again until a return animation hides it. Each animation moves
 * only the y field and, when it ends, clears the activity's animation flag and runs the next
 * queued event.
 */
package com.velvevo.durakgame.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.velvevo.durakgame.App;
import com.velvevo.durakgame.R;
import com.velvevo.durakgame.activities.GameActivity;
import com.velvevo.durakgame.model.Event;
import com.velvevo.durakgame.util.CustomValueCardAnimator;

import java.util.ArrayList;
import java.util.List;

public class CardView extends View {

    private Bitmap bitmap;
    /**
     * Unscaled label image, kept so setScaledLabel can rebuild label from full resolution each
     * time the offset changes.
     */
    private Bitmap sourceLabel;
    /**
     * Label resized to fit the visible strip of a partly covered card; null until setScaledLabel
     * runs.
     */
    private Bitmap label;
    /**
     * Blank card face at the same size as bitmap, drawn under label in the compact look.
     */
    private Bitmap cutCard;
    private int labelWidth;
    private int viewWidth;
    private int viewHeight;
    /**
     * Must be set through setHeight before any CardView is built. Otherwise cardHeight is 0, scale
     * is 0, and createBitmap in resizeBitmap throws on zero size.
     */
    private static int height;
    /**
     * Resting top edge shared by every CardView. Touches below it count as touching a card, and
     * dragging can only move a card above it.
     */
    private static int yStart;
    private int cardCode;
    /**
     * Distance from the card's top to the finger, or -1 when no drag is under way; ACTION_UP
     * resets it.
     */
    private float yTouchPoint = -1;
    private float lastEventY = -1;
    private float x;
    private float y;
    private boolean scaledImage;
    private boolean needToShowOriginal;
    /**
     * Ratio of scaled card height to the source card image height, reused to size labels.
     */
    private double scale;
    /**
     * Visible width of the card when it is overlapped, as passed to setScaledLabel.
     */
    private double offset;
    private boolean lastCard;
    private boolean disableActionMove;
    /**
     * True until the first draw animation is built, so animateDrawCard slides a card in only once.
     */
    private boolean firstDraw;
    private boolean drawCardAnimation;
    private boolean redrawOffsetAnimation;
    private boolean returnCardAnimation;
    private static Bitmap normalLabelSize;

    public final static float THRESHOLD_OFFSET_COEF = 0.7f;
    public final static float SCREEN_HEIGHT_SCALE = 1.f;
    private final static float OFFSET_EMPTY_PART = 0.1f;
    private final static float LABEL_TOP_MARGIN = 0.06f;
    private final static float DEFAULT_FLOAT_VALUE = -1;

    private GameActivity context;

    public static void setHeight(int screenHeight) {
        height = screenHeight;
    }

    /**
     * Decodes and scales the shared label once and caches it in a static field. Every later caller
     * gets the size computed with the scale of whichever card asked first.
     */
    public synchronized Bitmap getNormalLabelSize() {
        if (normalLabelSize == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.normal_label_size);
            normalLabelSize = resizeBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * scale), (int) Math.ceil(bitmap.getHeight() * scale));
            bitmap.recycle();
        }

        return normalLabelSize;
    }

    public CardView(Context context, int card, int cardBlank, int cardLabel, int cardCode) {
        super(context);

        // SCREEN_HEIGHT_SCALE is 1, so the card is exactly as tall as the value given to
        // setHeight.
        final double cardHeight = SCREEN_HEIGHT_SCALE * height;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), card);
        // Width is scaled by the same factor as height to keep the aspect ratio. For example, a
        // 200x300 image with height 600 gives scale 2 and a 400x600 bitmap.
        scale = cardHeight / bmp.getHeight();
        bitmap = resizeBitmap(bmp,
                (int) Math.ceil(bmp.getWidth() * scale),
                (int) cardHeight);
        bmp.recycle();

        viewWidth = bitmap.getWidth();
        viewHeight = bitmap.getHeight();
        y = yStart;
        // Reassigns the shared yStart with its own value, so no other card is affected.
        setyStart(yStart);

        sourceLabel = BitmapFactory.decodeResource(context.getResources(), cardLabel);

        bmp = BitmapFactory.decodeResource(context.getResources(), cardBlank);
        // The blank card is scaled with the card face's factor, not its own height. It matches
        // bitmap only when both source images have the same size.
        cutCard = resizeBitmap(bmp,
                (int) Math.ceil(bmp.getWidth() * scale),
                (int) cardHeight);
        bmp.recycle();

        labelWidth = sourceLabel.getWidth();
        firstDraw = true;
        this.cardCode = cardCode;
        this.context = (GameActivity) context;
    }

    /**
     * Input is ignored while an animation runs or events are queued, yet true is always returned,
     * so this view keeps getting the rest of each gesture.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (!context.isStartedAnimation() && context.getEvents().isEmpty()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (isCardTouched(event)) {
                        showOriginal(event);
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Dragging is allowed only after the activity reports a selected card;
                    // moveCard then checks this card's own disable flag.
                    if (context.isCardSelected()) {
                        moveCard(event);
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // Clearing both markers makes the next ACTION_MOVE record a new grip point
                    // instead of jumping to an old one.
                    yTouchPoint = DEFAULT_FLOAT_VALUE;
                    lastEventY = DEFAULT_FLOAT_VALUE;
                    break;
                }
            }
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The compact look (blank card plus label) is used only after setScaledLabel; a touch sets
        // needToShowOriginal to show the full face.
        if (scaledImage) {
            if (needToShowOriginal) {
                canvas.drawBitmap(bitmap, x, y, null);
            } else {
                canvas.drawBitmap(cutCard, x, y, null);
                // The label is inset by 10% of the visible strip and 6% of card height. For
                // example, offset 100 and height 600 put it 10 px right and 36 px down.
                canvas.drawBitmap(label, (int) (x + OFFSET_EMPTY_PART * offset), (int) (y + LABEL_TOP_MARGIN * bitmap.getHeight()), null);
            }
        } else {
            canvas.drawBitmap(bitmap, x, y, null);
        }
    }

    /**
     * Exact sizes from the parent win; otherwise the card's bitmap size is used, capped by an
     * AT_MOST limit.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int specWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int specHeightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int specHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        if (specWidthMode == View.MeasureSpec.EXACTLY) {
            viewWidth = specWidth;
        } else if (specWidthMode == View.MeasureSpec.AT_MOST) {
            viewWidth = Math.min(bitmap.getWidth(), specWidth);
        } else {
            viewWidth = bitmap.getWidth();
        }

        if (specHeightMode == View.MeasureSpec.EXACTLY) {
            viewHeight = specHeight;
        } else if (specHeightMode == View.MeasureSpec.AT_MOST) {
            viewHeight = Math.min(bitmap.getHeight(), specHeight);
        } else {
            viewHeight = bitmap.getHeight();
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * The label is scaled to 70% of the visible strip, with height in proportion. For example,
     * offset 100 and a 50x80 source give a 70x112 label.
     */
    public void setScaledLabel(double offsetTopCardLegal) {
        this.offset = offsetTopCardLegal;
        offsetTopCardLegal *= THRESHOLD_OFFSET_COEF;
        double scale = offsetTopCardLegal / sourceLabel.getWidth();
        label = resizeBitmap(sourceLabel, (int) Math.ceil(offsetTopCardLegal), (int) Math.ceil(sourceLabel.getHeight() * scale));
        scaledImage = true;
        invalidate();
    }

    /**
     * A negative y means the card's top is above this view, such as at the start of a draw
     * animation (-height) or while dragged high.
     */
    public boolean isNotOnTable() {
        return y < 0;
    }

    public int getResultWidth() {
        return viewWidth;
    }

    /**
     * Uses the card's scale factor on the raw label width, not the width of the label made by
     * setScaledLabel.
     */
    public double getScaledLabelWidth() {
        return labelWidth * scale;
    }

    public void setDisableActionMove(boolean disable) {
        disableActionMove = disable;
    }

    public void returnCardToStartPosition() {
        y = yStart;
        invalidate();
    }

    /**
     * Builds a slide from just above the view down to yStart without starting it; the caller runs
     * the returned list. It also clears firstDraw, so a later animateDrawCard call does nothing.
     */
    public List getDrawCardAnimation(App.AnimationType animationType) {
        List<Animator> animators = new ArrayList<>();
        firstDraw = false;
        // Starting one full card height above the top puts the card fully outside this view before
        // it slides in.
        y = -bitmap.getHeight();
        CustomValueCardAnimator drawCard = CustomValueCardAnimator.ofInt(cardCode, animationType, new int[]{(int) y, yStart});
        drawCard.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                y = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        drawCard.setDuration(App.CARD_DRAW_DURATION);
        drawCard.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                setStartedDrawCardAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The activity is told animation has stopped before the next queued event runs, so
                // that event can start its own animation.
                setStoppedDrawCardAnimation();
                if (context != null) {
                    context.setStartedAnimation(false);
                    context.callNextEvent();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // Blocks finger dragging, so a touch cannot fight the animator over y.
        setDisableActionMove(true);
        animators.add(drawCard);
        return animators;
    }

    /**
     * Same slide as getDrawCardAnimation, but queued on the activity as a vertical animation
     * event, and only on the first call.
     */
    public void animateDrawCard(App.AnimationType animationType) {
        List<CustomValueCardAnimator> animators = new ArrayList<>();
        if (firstDraw) {
            firstDraw = false;
            y = -bitmap.getHeight();
            CustomValueCardAnimator drawCard = CustomValueCardAnimator.ofInt(cardCode, animationType, new int[]{(int) y, yStart});
            drawCard.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    y = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });
            drawCard.setDuration(App.CARD_DRAW_DURATION);
            drawCard.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    setStartedDrawCardAnimation();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    setStoppedDrawCardAnimation();
                    if (context != null) {
                        context.setStartedAnimation(false);
                        context.callNextEvent();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            setDisableActionMove(true);
            animators.add(drawCard);
            Event eventAnimation = new Event(Event.Type.VERTICAL_ANIMATION, animators);
            context.addAnimation(eventAnimation);
        }
    }

    /**
     * Returns null, not an empty list, when the card already rests at yStart, so callers must
     * check for null. Otherwise the one animator slides y back to yStart.
     */
    public List getReturnCardAnimation() {
        List<Animator> animators = new ArrayList<>();
        // Hides the full face again for an overlapped card; the last card stays full because it
        // has no neighbour covering it.
        if (!lastCard && scaledImage) {
            needToShowOriginal = false;
        }

        if (y != yStart) {
            CustomValueCardAnimator moveToStart =
                    CustomValueCardAnimator.ofInt(cardCode, App.AnimationType.RETURN_CARD, new int[]{(int) y, yStart});
            moveToStart.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    y = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });
            moveToStart.setDuration(App.CARD_RETURN_DURATION);
            moveToStart.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setStartedReturnCardAnimation();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setStoppedReturnCardAnimation();
                    if (context != null) {
                        context.setStartedAnimation(false);
                        context.callNextEvent();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            setDisableActionMove(true);
            animators.add(moveToStart);
        } else {
            animators = null;
        }
        return animators;
    }

    /**
     * Queues the same return slide as getReturnCardAnimation instead of returning it; nothing is
     * queued when y already equals yStart.
     */
    public void animateReturnCard() {
        List<CustomValueCardAnimator> animators = new ArrayList<>();
        if (!lastCard && scaledImage) {
            needToShowOriginal = false;
        }

        if (y != yStart) {
            CustomValueCardAnimator moveToStart =
                    CustomValueCardAnimator.ofInt(cardCode, App.AnimationType.RETURN_CARD, new int[]{(int) y, yStart});
            moveToStart.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    y = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });
            moveToStart.setDuration(App.CARD_RETURN_DURATION);
            moveToStart.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setStartedReturnCardAnimation();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setStoppedReturnCardAnimation();
                    if (context != null) {
                        context.setStartedAnimation(false);
                        context.callNextEvent();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            setDisableActionMove(true);
            animators.add(moveToStart);
            Event eventAnimation = new Event(Event.Type.VERTICAL_ANIMATION, animators);
            context.addAnimation(eventAnimation);
        }
    }

    /**
     * Slides the card down until its top reaches this view's measured height, placing it fully
     * below the view, then removes it from its parent.
     */
    public void animateClearCard() {
        List<CustomValueCardAnimator> animators = new ArrayList<>();
        if (!lastCard && scaledImage) {
            needToShowOriginal = false;
        }

        CustomValueCardAnimator moveToEnd =
                CustomValueCardAnimator.ofInt(cardCode, App.AnimationType.CLEAR_CARD, new int[]{(int) y, viewHeight});
        moveToEnd.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                y = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        moveToEnd.setDuration(App.CARD_CLEAR_DURATION);
        moveToEnd.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (context != null) {
                    context.setStartedAnimation(false);
                    context.callNextEvent();
                    ((RelativeLayout) getParent()).removeView(CardView.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        setDisableActionMove(true);
        animators.add(moveToEnd);
        Event eventAnimation = new Event(Event.Type.VERTICAL_ANIMATION, animators);
        context.addAnimation(eventAnimation);
    }

    /**
     * A last card is never overlapped, so touches and return animations leave its face mode
     * unchanged.
     */
    public void setLastCard(boolean lastCard) {
        this.lastCard = lastCard;
    }

    public boolean isRedrawOffsetAnimation() {
        return redrawOffsetAnimation;
    }

    public boolean isDrawCardAnimation() {
        return drawCardAnimation;
    }

    public boolean isReturnCardAnimation() {
        return returnCardAnimation;
    }

    public void setStartedDrawCardAnimation() {
        this.drawCardAnimation = true;
    }

    public void setStoppedDrawCardAnimation() {
        this.drawCardAnimation = false;
    }

    public void setStartedRedrawOffsetAnimation() {
        this.redrawOffsetAnimation = true;
    }

    public void setStoppedRedrawOffsetAnimation() {
        this.redrawOffsetAnimation = false;
    }

    public void setStartedReturnCardAnimation() {
        this.returnCardAnimation = true;
    }

    public void setStoppedReturnCardAnimation() {
        this.returnCardAnimation = false;
    }

    public int getCardCode() {
        return cardCode;
    }

    public boolean isScaledImage() {
        return scaledImage;
    }

    public boolean isNeedToShowOriginal() {
        return needToShowOriginal;
    }

    /**
     * The grip offset is fixed on the first move, then the card follows the finger only upward.
     * Example: with yStart 100 and grip 30, finger at 120 gives y 90. Finger at 140 would give
     * 110, so y is clamped to 100 and the grip becomes 40.
     */
    private void moveCard(MotionEvent event) {
        if (!isDisableActionMove()) {
            // A first move above yStart leaves the grip unset, so later moves fall through to the
            // follow logic below.
            if (yTouchPoint == DEFAULT_FLOAT_VALUE && event.getY() > yStart) {
                yTouchPoint = event.getY() - yStart;
            } else {
                // At rest, the card starts to follow only when the finger moves up from a known
                // previous position; moving down from rest is ignored.
                if (y < yStart || (y == yStart && event.getY() < lastEventY && lastEventY != DEFAULT_FLOAT_VALUE)) {
                    if (y != event.getY() - yTouchPoint) {
                        y = event.getY() - yTouchPoint;
                        invalidate();
                    }
                }

                if (event.getY() - yTouchPoint > yStart) {
                    if (y != yStart) {
                        y = yStart;
                        invalidate();
                    }
                    // The grip is reset only while the finger stays within one card height below
                    // yStart. This keeps the grip close to the finger, so moving back up lifts the
                    // card at once.
                    if (event.getY() - yStart < yStart + viewHeight) {
                        yTouchPoint = event.getY() - yStart;
                    }
                }
            }
        }

        // Recorded even when dragging is disabled, so the direction test in the next move compares
        // with the latest finger position.
        lastEventY = event.getY();
    }

    private void showOriginal(MotionEvent event) {
        // Keeps the finger's distance from the card top, so a drag that follows moves the card
        // without a jump.
        yTouchPoint = event.getY() - y;

        if (!lastCard && scaledImage) {
            needToShowOriginal = true;
        }

        invalidate();
    }

    /**
     * Scales by drawing the source centred in the target through a matrix that scales about the
     * centre. For example, 200x300 to 100x150 draws at (-50,-75), which the 0.5 scale maps to
     * (0,0). The filter flag smooths the result.
     */
    public Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {

        // Throws for zero or negative sizes, such as when setHeight was never called.
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float ratioX = newWidth / (float) bitmap.getWidth();
        float ratioY = newHeight / (float) bitmap.getHeight();
        float middleX = newWidth / 2.0f;
        float middleY = newHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    /**
     * Uses only the vertical position, so any touch below the shared yStart counts, whatever the
     * card's current y.
     */
    public boolean isCardTouched(MotionEvent event) {
        return event.getY() > yStart;
    }

    public boolean isDisableActionMove() {
        return disableActionMove;
    }

    public static int getyStart() {
        return yStart;
    }

    /**
     * Changes the resting line for every card; cards already built keep their y until they are
     * moved back to start.
     */
    public static void setyStart(int yStart) {
        CardView.yStart = yStart;
    }
}
