/*
 * Arranges its children as equal squares on a ring inside a square view and lets the user spin
 * them. setMenuItemsImages inflates one item per image resource and wires its taps to the
 * listener; onLayout places children from the shared menuAngle, stepping 360 divided by the child
 * count per child. dispatchTouchEvent turns drags into changes of menuAngle and, on release,
 * starts either AutoFlingRunnable for a fast spin or an animation to the nearest slot. isFling and
 * isSnap record which motion is running, so a new touch can stop it.
 */
package com.calteto.radiofx_kernel.ui.customviews;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.calteto.radiofx_kernel.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class CircleMenuLayout extends ViewGroup {
    private static final String TAG = "CircleMenuLayout";


    private Paint paint;
    private Paint borderPaint;

    // side of the square view, the circle's diameter
    private int diameter;

    // circularMenu start and traversed angle
    private double startAngle = 270;
    /**
     * Angle of the first child in degrees, clockwise on screen from the positive x axis since y
     * grows downward; 270 puts the first item at the top. Drags, flings and snaps all write it and
     * onLayout reads it.
     */
    private double menuAngle = startAngle;

    // animation state holders
    private boolean isFling;
    private boolean isSnap;

    // number of menu items
    private int menuItemCount;

    // animation runnables
    private AutoFlingRunnable autoFlingRunnable;
    private ValueAnimator snapBackAnimation;

    // menu item image resource ids mapped to their tags
    private HashMap<Integer, String> menuItemsTagMap = new LinkedHashMap<>();

    //gesture variables
    private float tmpAngle;
    /**
     * downTime and tmpAngle describe one gesture: the down event resets both, each move adds its
     * signed rotation to tmpAngle, and the release divides that by the elapsed time.
     */
    private long downTime;
    private float lastX, lastY;

    private static final int MAX_SNAP_DURATION = 1000;
    /**
     * Degrees between neighbouring children, set in onLayout; snapping uses the value from the
     * last layout.
     */
    private float angleStep;
    /**
     * Child side as a fraction of the view side; both the drawn disc and the item ring subtract
     * half of it from the radius.
     */
    private static final float DEFAULT_CHILD_DIMENSION = 1f / 6;
    /**
     * Release speed in degrees per second above which a drag turns into a fling.
     */
    private static final int FLING_VAL = 200;
    /**
     * Rotation in degrees beyond which a gesture counts as a drag, so its release is kept from
     * children and no item click fires.
     */
    private static final int NO_CLICK_VAL = 3;

    private OnMenuItemClickListener menuItemClickListener;

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.white_30));

        int borderWidth = context.getResources().getDimensionPixelSize(R.dimen.circle_menu_border_width);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.white_40));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0, height =0;

        // With both sides exact the view takes the shorter one to stay square, e.g. 720 by 1000
        // becomes 720 by 720. Otherwise it uses the suggested minimum, or getDefaultWidth when
        // that minimum is zero.
        if(widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            width = Math.min(widthSize, heightSize);
            height  = width;
        } else {
            width = getSuggestedMinimumWidth();
            width = width == 0 ? getDefaultWidth() : width;
            height = getSuggestedMinimumHeight();
            height = height == 0 ? getDefaultWidth() : height;
        }
        setMeasuredDimension(width, height);

        // The full side length; the centre sits at diameter / 2.
        diameter = Math.max(getMeasuredWidth(), getMeasuredHeight());

        int childWidthSpec = 0;

        int count = getChildCount();
        // Each visible child is forced to an exact square a sixth of the side, e.g. 600 gives 100
        // pixels.
        int childSize = (int) (diameter * DEFAULT_CHILD_DIMENSION);
        for (int i = 0; i < count; i++){
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            childWidthSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childWidthSpec);
        }

    }

    public int getDiameter() {
        return diameter;
    }

    public void setMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {

        int layoutDiameter = diameter;
        int childCount = getChildCount();
        int childDimension = (int)(layoutDiameter * DEFAULT_CHILD_DIMENSION);

        // The step counts gone children too, so hidden items leave gaps instead of closing up;
        // four children give 90.
        angleStep = 360.0f / childCount;

        for (int ind = 0; ind < childCount; ind++) {

            View child = getChildAt(ind);
            if (child.getVisibility() == GONE) {
                // A hidden item keeps its slot, so menuAngle still advances past it.
                menuAngle = normaliseAngle(menuAngle + angleStep);
                continue;
            }

            // angles are measured from the x axis

            // offsets from center

            float tcoffset = layoutDiameter / 2f - childDimension / 2;
            // tcoffset is the ring radius where child centres sit: half the side less half a
            // child, e.g. side 600 and child 100 give 250 with the centre at 300.
            int center = layoutDiameter / 2;

            // per child circular offset calculation
            int coffleft = (int) Math.round(tcoffset * Math.cos(Math.toRadians(menuAngle)) - 0.5f * childDimension);
            // At 270 degrees cos is 0 and sin is -1, so left is 300 - 50 = 250 and top is 300 -
            // 250 - 50 = 0, touching the top edge; subtracting half a child turns the centre point
            // into the top-left corner.
            int cofftop = (int) Math.round(tcoffset * Math.sin(Math.toRadians(menuAngle)) - 0.5f * childDimension);

            int childLeft = center + coffleft;
            int childTop = center + cofftop;

            child.layout(childLeft, childTop, childLeft + childDimension, childTop + childDimension);

            // Advancing once per child, hidden ones included, makes menuAngle wrap back to its
            // start after a full pass.
            menuAngle += angleStep;
            menuAngle = normaliseAngle(menuAngle);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        int viewWidth = diameter;
        // The disc has the same radius as the ring, d/2 - d/12, so its outline passes through the
        // child centres; side 600 gives 250.
        int circleRadius = (viewWidth/2) - (int)(viewWidth * DEFAULT_CHILD_DIMENSION/2);
        canvas.drawCircle(diameter/2, diameter/2, circleRadius, paint);
        canvas.drawCircle(diameter/2, diameter/2, circleRadius, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming every event keeps the gesture's later events coming here even when the touch
        // starts on empty space, so the whole disc can be dragged.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                downTime = System.currentTimeMillis();
                tmpAngle = 0;

                // A touch while the menu is flinging or snapping only stops the motion; returning
                // before super means no child sees this down, so it cannot become a click.
                // Cancelling the snap clears isSnap through the animator's cancel callback.
                if(isFling) {
                    removeCallbacks(autoFlingRunnable);
                    isFling = false;
                    return true;
                } else if(isSnap) {
                    snapBackAnimation.cancel();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // getAngle only yields -90 to 90, which matches the true angle in the right half
                // but mirrors it in the left half, so the change is negated there to keep
                // clockwise drags increasing menuAngle.
                float start = getAngle(lastX, lastY);
                float end = getAngle(x, y);
                int quad = getQuadrant(x, y);
                // A sample exactly at the centre has no angle, so it turns nothing.
                if (Float.isNaN(start) || Float.isNaN(end)) {
                    start = end = 0;
                }

                // the angle difference is reversed in the left quadrants
                if(quad == 1 || quad == 4) {
                    menuAngle += end - start;
                    tmpAngle += end - start;
                } else {
                    menuAngle += start - end;
                    tmpAngle += start - end;
                }
                requestLayout();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // angular speed of the gesture in degrees per second
                float anglePerSecond = (tmpAngle)*1000 / (System.currentTimeMillis() - downTime);
                // Example: 40 degrees turned in 100 ms gives 400, above FLING_VAL, so a fling
                // starts and the release is kept from children.
                if(Math.abs(anglePerSecond) > FLING_VAL && !isFling) {
                    post(autoFlingRunnable = new AutoFlingRunnable(anglePerSecond));
                    return true;
                }

                // Slower releases snap to the nearest slot unless a snap is already running; the
                // release is still withheld from children when the turn exceeded NO_CLICK_VAL.
                if(anglePerSecond != 0 && !isSnap) {
                    Log.i(TAG, "Tmp Angle: " + tmpAngle);

                    double angle = getAngleToSnapTo(menuAngle);

                    if(Double.compare(angle, menuAngle) != 0) {
                        float space = (float) Math.abs(angle - menuAngle);
                        int duration = getSnapBackDuration(anglePerSecond, space);
                        startSnapBackAnimation((float) angle, duration);
                        if(normaliseAngle(Math.abs(tmpAngle)) > NO_CLICK_VAL)
                            return true;
                    }
                }

                // Skipping super for this up event is what stops a child click after a real drag;
                // turns of 3 degrees or less still reach the child as taps.
                if(Math.abs(tmpAngle) > NO_CLICK_VAL) {
                    return true;
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }


    /**
     * Calculate the angle in unit circle space
     */
    private float getAngle(float xTouchCoord, float yTouchCoord){

        // Centre is diameter / 2, the middle of the square view.
        double center = diameter / 2.0;
        // Example: a touch straight right of the centre gives 0, straight below gives 90, straight
        // above gives -90; at the exact centre hypot is 0 and the ratio is NaN.
        double deltaXTouchCoord = xTouchCoord - center;
        double deltaYTouchCoord = yTouchCoord - center;
        double ratio = deltaYTouchCoord/Math.hypot(deltaXTouchCoord, deltaYTouchCoord);
        double angle = (Math.asin(ratio) * 180 / Math.PI);
        return (float) angle;
    }

    // calculate touch point quadrant
    private int getQuadrant(float x, float y) {

        // With y growing downward, 1 is upper right, 2 upper left, 3 lower left and 4 lower right;
        // a zero offset counts as right or lower.
        int tmpX = (int) (x - diameter / 2);
        int tmpY = (int) (y - diameter / 2);
        if (tmpX >= 0) {
            return tmpY >= 0 ? 4 : 1;
        } else {
            return tmpY >= 0 ? 3 : 2;
        }
    }

    /**
     * Find the nearest snap angle for auto adjust after the fling is used
     */
    private double findNextSnapAngle(double currentAngle) {

        double snapCandidateAngle = startAngle;
        double altSnapCandidateAngle;
        double startSnapCandidateAngle;
        int numChild = getChildCount();

        // Walks each slot startAngle + i * angleStep with the slot after it, both wrapped below
        // 360, and returns the later slot of the pair that brackets currentAngle, or the slot
        // itself on an exact hit; startAngle is the fallback when nothing matches.
        for (int i = 0; i < numChild; i++) {
            startSnapCandidateAngle = (startAngle + i * angleStep) % 360;
            altSnapCandidateAngle = (startSnapCandidateAngle + angleStep) % 360;

            if (Double.compare(startSnapCandidateAngle, currentAngle) == 0) {
                return startSnapCandidateAngle;
            }

            if (Double.compare(altSnapCandidateAngle, currentAngle) == 0) {
                return altSnapCandidateAngle;
            }

            // transition case 360 -> 0/360
            if (altSnapCandidateAngle < startSnapCandidateAngle) {

                double currentAngleTemp;
                // Example with four children, slots 270, 0, 90 and 180: for 300 the first pair is
                // 270 and 0, which wraps; 300 lies between 270 and 360, so 0 is returned.
                if (currentAngle >= 0 && currentAngle < altSnapCandidateAngle) {
                    currentAngleTemp = currentAngle + 360;
                } else {
                    currentAngleTemp = currentAngle;
                }

                if (startSnapCandidateAngle < currentAngleTemp && currentAngleTemp < altSnapCandidateAngle + 360) {

                    // snap to next angle
                    return altSnapCandidateAngle;
                }
            }
            if (startSnapCandidateAngle < currentAngle && currentAngle < altSnapCandidateAngle) {

                snapCandidateAngle = altSnapCandidateAngle;
                break;
            }
        }
        return snapCandidateAngle;
    }

    /**
     * get the angle to automatically land the circleMenu at the top
     */
    private double getAngleToSnapTo(double currentAngle) {

        double nextSnapAngle = findNextSnapAngle(currentAngle);
        // The previous slot is one step back; with next at 0 it is -90, which the block below
        // lifts to 270 while next becomes 360, so both distances are measured on one side of the
        // seam.
        double previousSnapAngle = nextSnapAngle - angleStep;

        double nextAltSnapAngle = nextSnapAngle;
        double currentAngleTemp = currentAngle;

        // translate angles to 0+ notation for easy calculation
        if (previousSnapAngle < 0) {

            previousSnapAngle += 360;
            nextAltSnapAngle += 360;
            if (currentAngle >= 0 && currentAngle < nextSnapAngle) {
                currentAngleTemp = currentAngle + 360;
            }
        }

        // Ties go to the next slot. Example: 300 is 60 from 360 and 30 from 270, so 270 wins; 330
        // is 30 from 360 and 60 from 270, so 0 wins.
        double closerAngle = (Double.compare(nextAltSnapAngle - currentAngleTemp, currentAngleTemp - previousSnapAngle) <= 0) ? nextSnapAngle : previousSnapAngle;

        // no change from the current angle required, snapping at the current position
        if (Double.compare(closerAngle, currentAngle) == 0) {
            return closerAngle;

        } else if (Math.abs(currentAngle - closerAngle) > (angleStep / 2)) {

            // check if angle needs to be translated
            double tempAltClosestAngle = nextAltSnapAngle - (angleStep / 2.0);

            // slight translation on the mapping to ensure consistency in angle range
            if (tempAltClosestAngle < 0) {
                tempAltClosestAngle += 360;
            }
            // A gap of more than half a step means the choice lies across the 0/360 seam, so one
            // end is shifted by 360 and the animation takes the short way: for 330 choosing 0, the
            // target becomes 360, and onLayout later wraps it back to 0.
            if (currentAngle >= tempAltClosestAngle && currentAngle < nextSnapAngle) {
                menuAngle += 360;
            } else {
                closerAngle += 360;
            }
        }

        return closerAngle;
    }

    // ensure angle range remains between 0 and 360
    private double normaliseAngle(double angle) {
        // Example: -30 gives 330 because Java's % keeps the dividend's sign; 725 gives 5.
        double tmpAngle = angle % 360;
        return tmpAngle < 0 ? tmpAngle + 360 : tmpAngle;
    }

    public void setMenuItemsImages(HashMap<Integer, String> resources){

        menuItemsTagMap = resources;
        if(menuItemsTagMap == null) {
            throw new IllegalStateException("Circular Menu children resIds cannot be null");
        }
        menuItemCount = menuItemsTagMap.keySet().size();

        // Items appear in the map's iteration order, so a LinkedHashMap keeps the caller's order;
        // each call appends new views without removing earlier ones.
        addMenuItems();
    }

    private void addMenuItems() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i : menuItemsTagMap.keySet()) {
            // Inflated against this view without attaching, so each item gets this layout's
            // params; an item lacking the image view is still added but has no tap handling.
            final View itemView = inflater.inflate(R.layout.layout_circle_menu_item, this, false);
            ImageView iv = itemView.findViewById(R.id.circle_menu_item_image);
            if (iv != null) {
                iv.setImageResource(i);
                final String tag = menuItemsTagMap.get(i);
                // The tag is fixed per item at creation; taps are logged either way but ignored
                // until a listener is set.
                iv.setOnClickListener(view -> {
                    Log.i(TAG, "Item clicked: " + tag);
                    if(menuItemClickListener != null) {
                        menuItemClickListener.onItemClick(itemView, tag);
                    }
                });
            }
            addView(itemView);
        }
    }

    /**
     * Spins the menu frame by frame after a fast release: each run adds a fifteenth of the speed
     * to menuAngle, divides the speed by 1.0444 and reposts itself 15 ms later, until the speed
     * drops under 20 degrees per second. Example: 300 falls below 20 after about 63 runs, roughly
     * a second. It then snaps to the nearest slot, timing the snap by the last speed above the
     * cutoff.
     */
    private class AutoFlingRunnable implements Runnable {

        private float anglePerSecond;
        private float previousAnglePerSecond;

        AutoFlingRunnable(float anglePerSecond) {
            this.anglePerSecond = anglePerSecond;
        }

        @Override
        public void run() {

            // set next auto fling angle
            if((int) Math.abs(anglePerSecond) < 20) {
                CircleMenuLayout.this.requestLayout();
                isFling = false;
                if(!isSnap) {
                    double angle = getAngleToSnapTo(CircleMenuLayout.this.menuAngle);
                    if (Double.compare(angle, menuAngle) != 0) {
                        double closestAngleDifference = Math.abs(angle - CircleMenuLayout.this.menuAngle);
                        CircleMenuLayout.this.startSnapBackAnimation((float) angle, getSnapBackDuration(previousAnglePerSecond, closestAngleDifference));
                    }
                }
                return;
            }

            isFling = true;
            CircleMenuLayout.this.menuAngle += (anglePerSecond/15);

            // decelerate by a constant factor of the current speed
            previousAnglePerSecond = anglePerSecond;
            anglePerSecond /= 1.0444f;

            // run again after 15ms
            CircleMenuLayout.this.postDelayed(this, 15);

            // ui thread request layout
            CircleMenuLayout.this.requestLayout();
        }
    }

    /**
     * Example: 30 degrees at 300 degrees per second gives 100 ms. A zero speed with a nonzero gap
     * casts to Integer.MAX_VALUE, which the cap in startSnapBackAnimation cuts to 1000.
     */
    public int getSnapBackDuration(float anglePerSecond, double closestAngleDifference) {
        return (int)Math.abs((1f/anglePerSecond)*closestAngleDifference*1000.0);
    }

    private void startSnapBackAnimation(float estimatedClosestAngle, int snapDuration) {

        snapDuration = Math.min(MAX_SNAP_DURATION, snapDuration);

        // Animates menuAngle from its current value to the target and requests a layout on each
        // frame; the listener keeps isSnap true only while the animation runs, and both the touch
        // handling and the fling read that flag.
        snapBackAnimation = ValueAnimator.ofFloat((float)menuAngle, estimatedClosestAngle);
        snapBackAnimation.setDuration(snapDuration);
        snapBackAnimation.setInterpolator(new DecelerateInterpolator(1.0444f));
        snapBackAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
                isSnap = true;
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                isSnap = false;
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
                isSnap = false;
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {

            }
        });
        snapBackAnimation.addUpdateListener(updatedAnimation -> {
            menuAngle = (Float) updatedAnimation.getAnimatedValue();
            requestLayout();
        });

        snapBackAnimation.start();
    }

    public float getAngleStep() {
        return angleStep;
    }

    private int getDefaultWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Fallback size used when no exact size is given, e.g. a 1080 by 1920 display gives 810.
        return (int) (Math.min(outMetrics.widthPixels, outMetrics.heightPixels) * 0.75f);
    }

    public interface OnMenuItemClickListener {
        void onItemClick(View view, String tag);
    }
}
