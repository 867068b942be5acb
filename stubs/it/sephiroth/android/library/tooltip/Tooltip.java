// Stand-in for android-target-tooltip (it.sephiroth, not served here): only what this app calls.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A text bubble shown next to an anchor view. {@link #make} builds it from a {@link Builder};
 * {@link TooltipView#show()} puts it on screen in a PopupWindow. It closes on touches as its
 * {@link ClosePolicy} says, or when its show duration ends.
 */
public final class Tooltip {

    private Tooltip() {
    }

    public enum Gravity {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
        CENTER
    }

    public interface Callback {
        void onTooltipClose(TooltipView tooltip, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipView tooltip);

        void onTooltipShown(TooltipView tooltip);

        void onTooltipHidden(TooltipView tooltip);
    }

    public interface TooltipView {
        void show();

        void hide();

        boolean isShown();
    }

    public static TooltipView make(Context context, Builder builder) {
        return new PopupTooltipView(context, builder);
    }

    /**
     * When a touch closes the tooltip. "Inside" is a touch on the bubble, "outside" anywhere
     * else. A consumed touch on the bubble goes no further; touches outside always reach the
     * screen below, since the popup doesn't take focus.
     */
    public static class ClosePolicy {

        boolean insideClose;
        boolean insideConsume;
        boolean outsideClose;
        boolean outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    public static class Builder {

        final int id;
        View anchorView;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = new ClosePolicy();
        long showDuration;
        CharSequence text;
        boolean withArrow = true;
        int maxWidth;
        boolean overlay;
        int styleId;
        Callback callback;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchorView = view;
            this.gravity = gravity;
            return this;
        }

        /** How touches close the tooltip, and after how many ms it closes by itself (0: never). */
        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            this.closePolicy = policy != null ? policy : new ClosePolicy();
            this.showDuration = milliseconds;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withArrow(boolean show) {
            this.withArrow = show;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /** Marks the anchor with a translucent dot while the tooltip shows. */
        public Builder withOverlay(boolean value) {
            this.overlay = value;
            return this;
        }

        /** A style whose text attributes (color, size, ...) the bubble's text takes. */
        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /** Ends the set-up; the builder is then passed to {@link Tooltip#make}. */
        public Builder build() {
            return this;
        }
    }

    private static final class PopupTooltipView implements TooltipView {

        private static final int BUBBLE_COLOR = 0xE6333333;
        private static final int OVERLAY_COLOR = 0x663F51B5;

        private final Context context;
        private final Builder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                close(false, false);
            }
        };
        private PopupWindow popup;
        private Drawable overlayDot;

        PopupTooltipView(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        @Override
        public void show() {
            if (isShown()) {
                return;
            }
            View anchor = builder.anchorView;
            if (anchor == null || anchor.getWindowToken() == null) {
                if (builder.callback != null) {
                    builder.callback.onTooltipFailed(this);
                }
                return;
            }

            float density = context.getResources().getDisplayMetrics().density;
            int arrowSize = builder.withArrow ? Math.round(8 * density) : 0;
            int padding = Math.round(10 * density);

            TextView textView = new TextView(context);
            textView.setTextColor(0xFFFFFFFF);
            // The style is applied here only as a text appearance. In the library the style also
            // sets up the bubble itself (background color, corner radius, padding and more), which
            // this stub fixes to BUBBLE_COLOR and density-based sizes.
            if (builder.styleId != 0) {
                try {
                    textView.setTextAppearance(builder.styleId);
                } catch (Resources.NotFoundException e) {
                    // keep the default look
                }
            }
            textView.setText(builder.text);
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int maxWidth = builder.maxWidth > 0 ? Math.min(builder.maxWidth, screenWidth) : screenWidth;
            textView.setMaxWidth(maxWidth);
            Gravity side = builder.gravity;
            textView.setBackground(new BubbleDrawable(BUBBLE_COLOR, arrowSize, side, 4 * density));
            textView.setPadding(padding + (side == Gravity.RIGHT ? arrowSize : 0),
                    padding + (side == Gravity.BOTTOM ? arrowSize : 0),
                    padding + (side == Gravity.LEFT ? arrowSize : 0),
                    padding + (side == Gravity.TOP ? arrowSize : 0));
            textView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = textView.getMeasuredWidth();
            int height = textView.getMeasuredHeight();

            popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setOutsideTouchable(true);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onPopupTouch(event);
                }
            });

            // showAsDropDown places the popup below the anchor; the offsets move it around it.
            int xoff;
            int yoff;
            switch (side) {
                case TOP:
                    xoff = (anchor.getWidth() - width) / 2;
                    yoff = -(anchor.getHeight() + height);
                    break;
                case LEFT:
                    xoff = -width;
                    yoff = -(anchor.getHeight() + height) / 2;
                    break;
                case RIGHT:
                    xoff = anchor.getWidth();
                    yoff = -(anchor.getHeight() + height) / 2;
                    break;
                case CENTER:
                    xoff = (anchor.getWidth() - width) / 2;
                    yoff = -(anchor.getHeight() + height) / 2;
                    break;
                case BOTTOM:
                default:
                    xoff = (anchor.getWidth() - width) / 2;
                    yoff = 0;
                    break;
            }
            popup.showAsDropDown(anchor, xoff, yoff);

            // The library marks the anchor with an animated overlay view. This stub instead adds a
            // still dot of fixed size and color to the anchor's view overlay.
            if (builder.overlay) {
                int radius = Math.round(12 * density);
                int cx = anchor.getWidth() / 2;
                int cy = anchor.getHeight() / 2;
                overlayDot = new ShapeDrawable(new OvalShape());
                ((ShapeDrawable) overlayDot).getPaint().setColor(OVERLAY_COLOR);
                overlayDot.setBounds(cx - radius, cy - radius, cx + radius, cy + radius);
                anchor.getOverlay().add(overlayDot);
            }
            if (builder.showDuration > 0) {
                handler.postDelayed(timeout, builder.showDuration);
            }
            if (builder.callback != null) {
                builder.callback.onTooltipShown(this);
            }
        }

        private boolean onPopupTouch(MotionEvent event) {
            ClosePolicy policy = builder.closePolicy;
            if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
                if (policy.outsideClose) {
                    close(true, false);
                }
                return policy.outsideConsume;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (policy.insideClose) {
                    close(true, true);
                }
                return policy.insideConsume;
            }
            return false;
        }

        private void close(boolean fromUser, boolean containsTouch) {
            if (!isShown()) {
                return;
            }
            if (builder.callback != null) {
                builder.callback.onTooltipClose(this, fromUser, containsTouch);
            }
            hide();
        }

        @Override
        public void hide() {
            handler.removeCallbacks(timeout);
            if (overlayDot != null && builder.anchorView != null) {
                builder.anchorView.getOverlay().remove(overlayDot);
                overlayDot = null;
            }
            if (popup == null) {
                return;
            }
            PopupWindow shown = popup;
            popup = null;
            if (shown.isShowing()) {
                shown.dismiss();
            }
            if (builder.callback != null) {
                builder.callback.onTooltipHidden(this);
            }
        }

        @Override
        public boolean isShown() {
            return popup != null && popup.isShowing();
        }
    }

    /** A rounded box with a triangle on the side that faces the anchor. */
    private static final class BubbleDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF box = new RectF();
        private final int arrowSize;
        private final Gravity side;
        private final float radius;

        BubbleDrawable(int color, int arrowSize, Gravity side, float radius) {
            this.arrowSize = arrowSize;
            this.side = side;
            this.radius = radius;
            paint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            float left = getBounds().left;
            float top = getBounds().top;
            float right = getBounds().right;
            float bottom = getBounds().bottom;
            path.reset();
            switch (side) {
                case BOTTOM:
                    top += arrowSize;
                    path.moveTo(getBounds().exactCenterX() - arrowSize, top);
                    path.lineTo(getBounds().exactCenterX(), top - arrowSize);
                    path.lineTo(getBounds().exactCenterX() + arrowSize, top);
                    break;
                case TOP:
                    bottom -= arrowSize;
                    path.moveTo(getBounds().exactCenterX() - arrowSize, bottom);
                    path.lineTo(getBounds().exactCenterX(), bottom + arrowSize);
                    path.lineTo(getBounds().exactCenterX() + arrowSize, bottom);
                    break;
                case RIGHT:
                    left += arrowSize;
                    path.moveTo(left, getBounds().exactCenterY() - arrowSize);
                    path.lineTo(left - arrowSize, getBounds().exactCenterY());
                    path.lineTo(left, getBounds().exactCenterY() + arrowSize);
                    break;
                case LEFT:
                    right -= arrowSize;
                    path.moveTo(right, getBounds().exactCenterY() - arrowSize);
                    path.lineTo(right + arrowSize, getBounds().exactCenterY());
                    path.lineTo(right, getBounds().exactCenterY() + arrowSize);
                    break;
                default:
                    break;
            }
            path.close();
            box.set(left, top, right, bottom);
            path.addRoundRect(box, radius, radius, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
