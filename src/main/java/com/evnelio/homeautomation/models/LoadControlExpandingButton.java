/*
 * An Android control for one load: a compact head that shows the current state, which widens into
 * three choices (ON, AUTO and OFF) and shrinks back again. Clicks on the choices don't set the
 * state themselves; they go to an OnStateChangedListener, and the owner then calls collapse or
 * setSelectedButton to show the result. collapse(IN_PROGRESS) shows a spinner while a change is
 * pending. expand animates the width outward and posts a five-second auto-close, and every
 * collapse removes that pending close. While a timer runs, the head shows the remaining time and a
 * donut ring tracks how much of the timer has elapsed.
 */
package com.evnelio.homeautomation.models;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;

import app.core.AppSession;
import app.chart.TranslationManager;
import app.homeautomation.LoadControlFragment;
import app.modules.home.AnimRes;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.ui.adapters.LoadControlAdapter;

import java.util.Calendar;

public class LoadControlExpandingButton extends LinearLayout implements View.OnClickListener {


    /**
     * Static, so every instance shares it. Each construction overwrites it with the width declared
     * for the inflated inner layout. collapse animates back to this width, and isExpanded and
     * disableButtons treat this width as the collapsed size.
     */
    public static int initialExpandingButtonWidth;
    /**
     * Also shared by all instances. It starts as the screen width minus 30dp, and each expand call
     * replaces it with the available width minus 30dp.
     */
    public static int finalExpandingButtonWidth;
    private LinearLayout expandingLinearLayout;
    private View layout;
    private LinearLayout onWrapper, autoWrapper, offWrapper;
    private ImageView onImage, autoImage, offImage, headImage, loadArrow,loadingSpinnerImage;
    private TextView offText, onText , autoText, headText;
    private LinearLayout headContainer;
    private OnStateChangedListener onActionPressed;
    private OnClickListener onExpand;
    /**
     * Starts as UNKNOWN, and onClick ignores every click while the state is UNKNOWN. Only
     * setSelectedButton (for any state but IN_PROGRESS), setSelectedState and
     * collapse(IN_PROGRESS) change it.
     */
    private State mSelectedState = State.UNKNOWN;
    /**
     * Holds only the animator that collapse(IN_PROGRESS) starts. Every other collapse type cancels
     * it first, so a pending spinner slide can't keep resizing the layout after a real state
     * arrives.
     */
    private ValueAnimator mAnimator;
    private boolean viewOnlyMode = false;
    /**
     * True from the moment expand is called, and during the collapse slides, until their end or
     * cancel callbacks. onClick drops every click while it is true.
     */
    private boolean isAnimating = false;
    /**
     * The head icon's default size in pixels. setSelectedButton restores it on each call, because
     * the ON_TIMER and UNKNOWN cases shrink or enlarge the icon.
     */
    private int headImageDimensions;
    /**
     * The list position of this button. collapse(IN_PROGRESS) uses it as the key when it marks the
     * row as loading, so it has to be set before that call.
     */
    private int mPosition;
    private Long whenTimerStart;
    private Long whenTimerEnds;
    private int hoursLeft, minutesLeft;
    private DonutProgress donutProgress;
    private onDonutProgressListener donutProgressListener;

    private long totalTimer;

    /**
     * Runs autoCloseRunnable five seconds after expand. Every collapse removes the pending run, so
     * the close only fires when nothing else has closed the button first.
     */
    private Handler autoCloseButtonHandler;
    private Runnable autoCloseRunnable;

    public LoadControlExpandingButton(Context context) {
        super(context);
        Init();
    }

    public LoadControlExpandingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public LoadControlExpandingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init();
    }

    /**
     * Shared by all three constructors. It inflates the layout into this view, caches the child
     * views, sets the translated option labels, registers this class as the click handler, and
     * builds the auto-close task. Every other method assumes these fields are non-null.
     */
    private void Init() {

        headImageDimensions = getResources().getDimensionPixelOffset(DimenRes.load_control_button_image_size);

        layout = LayoutInflater.from(getContext()).inflate(LayoutRes.load_control_expnading_button, this);

        expandingLinearLayout = (LinearLayout) layout.findViewById(ViewIds.load_expanding_collapsing_layout);

        // Removes the inner layout's shadow on tablets. setElevation exists only from API 21,
        // hence the version check.
        if (AndroidUiUtils.isTablet(AppSession.getInstance().getContext()) == true) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                expandingLinearLayout.setElevation(0);
            }
        }

        // Reads the declared layout width rather than the measured one, because nothing has been
        // measured yet during construction.
        initialExpandingButtonWidth = expandingLinearLayout.getLayoutParams().width;
        finalExpandingButtonWidth = AndroidUiUtils.getScreenWidth(getContext()) - (int) AndroidUiUtils.dpToPx(30, getContext());

        headContainer = (LinearLayout) layout.findViewById(ViewIds.load_control_head_wrapper);
        headImage = (ImageView) layout.findViewById(ViewIds.load_control_head_image);
        headText = (TextView) layout.findViewById(ViewIds.load_control_head_text);

        onWrapper = (LinearLayout) layout.findViewById(ViewIds.load_control_on_wrapper);
        onImage = (ImageView) layout.findViewById(ViewIds.load_control_on_image);
        onText = (TextView) layout.findViewById(ViewIds.load_control_on_text);
        onText.setText(TranslationManager.getInstance().translate("API_LoadControl_Status_ON"));

        autoWrapper = (LinearLayout) layout.findViewById(ViewIds.load_control_auto_wrapper);
        autoImage = (ImageView) layout.findViewById(ViewIds.load_control_auto_image);
        autoText = (TextView) layout.findViewById(ViewIds.load_control_auto_text);
        autoText.setText(TranslationManager.getInstance().translate("API_LoadControl_Status_AUTO"));

        offWrapper = (LinearLayout) layout.findViewById(ViewIds.load_control_off_wrapper);
        offImage = (ImageView) layout.findViewById(ViewIds.load_control_off_image);
        offText = (TextView) layout.findViewById(ViewIds.load_control_off_text);
        offText.setText(TranslationManager.getInstance().translate("API_LoadControl_Status_OFF"));

        loadingSpinnerImage = (ImageView) layout.findViewById(ViewIds.load_control_button_spinner);

        // Gives the spinner a hardware layer on API 11 and up, where layer types exist, so that
        // its rotation animation draws from that layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadingSpinnerImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        loadArrow = (ImageView) layout.findViewById(ViewIds.load_expanding_button_arrow);

        donutProgress = (DonutProgress)layout.findViewById(ViewIds.donut_progress_timer);

        // Only the head and the three option wrappers get this listener, so onClick is reached
        // through these four views.
        headContainer.setOnClickListener(this);
        onWrapper.setOnClickListener(this);
        autoWrapper.setOnClickListener(this);
        offWrapper.setOnClickListener(this);

        // The Handler binds to the Looper of the thread that builds the view, so the auto-close
        // task runs on that same thread.
        autoCloseButtonHandler = new Handler();
        autoCloseRunnable = new Runnable() {
            @Override
            public void run() {
                // A visible spinner means a state change is pending. Closing at that moment would
                // redraw the old state over it, so the task does nothing and leaves the button as
                // it is.
                if(getLoadingSpinnerImage().getVisibility() != VISIBLE) {
                    collapse(State.NONE);
                }
            }
        };
    }

    /**
     * Turns the milliseconds left before whenTimerEnds into hours and minutes, rounding up to the
     * next whole minute. It returns "Xh Ym" when AppSession is ready and a translated phrase
     * otherwise. If either time is null, or the mode matches no case, it returns the empty string.
     * A timer that has already ended gives 0 hours and 0 minutes.
     */
    public static String calculateRemainingTimer(Long whenTimerEnds, Long currentTimer, LoadControlAdapter.TimerDisplayMode timerDisplay) {

        long minutesLeft = 0;
        long hoursLeft = 0;

        if (whenTimerEnds != null && currentTimer != null) {

            // For example, 5,430,000 ms left (1h 30m 30s) gives hoursLeft 1, and the remainder of
            // 1,830,000 ms gives minutesLeft 30.
            Long timerEnd = whenTimerEnds - currentTimer;

            if (timerEnd > 0) {
                hoursLeft = timerEnd / (1000 * 60 * 60);
                minutesLeft = timerEnd % (1000 * 60 * 60) / (1000 * 60);

                // Rebuilds the milliseconds that the whole hours and minutes cover. In the example
                // this is 5,400,000, which is less than 5,430,000, so minutesLeft rounds up to 31
                // and the result is "1h 31m".
                long temp = hoursLeft * 1000 * 60 * 60 + minutesLeft * 1000 * 60;

                // A partial minute counts as a full one
                if (temp < timerEnd) {
                    minutesLeft++;
                }
            }

            // Rounding up can reach 60. For example, 3,599,500 ms gives 0 hours and 59 minutes,
            // which rounds up to 60; this step carries it into "1h 0m".
            if (minutesLeft >= 60) {
                hoursLeft = hoursLeft + 1;
                minutesLeft = 0;
            }

            if(AppSession.isReady()) {
                return hoursLeft+"h "+minutesLeft+"m";
            } else {
                // Each display mode picks a different translation key, and all of them are given
                // the same hour and minute values.
                switch (timerDisplay) {
                    case ON_FOR:
                        return TranslationManager.getInstance().format("API_LoadControl_Schedule_On_For", Long.toString(hoursLeft), Long.toString(minutesLeft));

                    case ON_FOR_LEFT:
                        return TranslationManager.getInstance().format("API_LoadControl_Schedule_Time_Left", Long.toString(hoursLeft), Long.toString(minutesLeft));

                    case TIME_LEFT:
                        return TranslationManager.getInstance().format("API_LoadControl_Schedule_Duration_Time", Long.toString(hoursLeft), Long.toString(minutesLeft));
                }
            }
        }

        return "";
    }

    /**
     * The options collapse back to the head only when forced, or when the layout is unmeasured
     * (width 0) or at the shared collapsed width. An expanded button therefore keeps its choices
     * visible. The two views passed in always lose their background, which removes the pressed
     * look from the choices that weren't selected.
     */
    private void disableButtons(View viewOne, View viewTwo, boolean closeButtonIfExpanded) {
        if (closeButtonIfExpanded || expandingLinearLayout.getWidth() == 0 || expandingLinearLayout.getWidth() == LoadControlExpandingButton.getInitialWidthButton()) {
            onWrapper.setVisibility(GONE);
            autoWrapper.setVisibility(GONE);
            offWrapper.setVisibility(GONE);
            headContainer.setVisibility(VISIBLE);
        }

        viewOne.setBackground(null);
        viewTwo.setBackground(null);
    }

    /**
     * The unforced form. setSelectedButton uses it so that refreshing the state doesn't hide the
     * options of a button the user has opened.
     */
    public void disableButtons(View viewOne, View viewTwo) {
        disableButtons(viewOne, viewTwo, false);
    }

    public static Integer getInitialWidthButton() {
        return initialExpandingButtonWidth;
    }

    public LinearLayout getExpandingLinearLayout() {
        return expandingLinearLayout;
    }

    public void setExpandingLinearLayout(LinearLayout expandingLinearLayout) {
        this.expandingLinearLayout = expandingLinearLayout;
    }

    public LinearLayout getOnWrapper() {
        return onWrapper;
    }

    public void setOnWrapper(LinearLayout onWrapper) {
        this.onWrapper = onWrapper;
    }

    public LinearLayout getAutoWrapper() {
        return autoWrapper;
    }

    public void setAutoWrapper(LinearLayout autoWrapper) {
        this.autoWrapper = autoWrapper;
    }

    public LinearLayout getOffWrapper() {
        return offWrapper;
    }

    public void setOffWrapper(LinearLayout offWrapper) {
        this.offWrapper = offWrapper;
    }

    public ImageView getOnImage() {
        return onImage;
    }

    public void setOnImage(ImageView onImage) {
        this.onImage = onImage;
    }

    public ImageView getAutoImage() {
        return autoImage;
    }

    public void setAutoImage(ImageView autoImage) {
        this.autoImage = autoImage;
    }

    public ImageView getOffImage() {
        return offImage;
    }

    public void setOffImage(ImageView offImage) {
        this.offImage = offImage;
    }

    public TextView getOffText() {
        return offText;
    }

    public void setOffText(TextView offText) {
        this.offText = offText;
    }

    public TextView getOnText() {
        return onText;
    }

    public void setOnText(TextView onText) {
        this.onText = onText;
    }

    public TextView getAutoText() {
        return autoText;
    }

    public void setAutoText(TextView autoText) {
        this.autoText = autoText;
    }

    public void setHeadText(TextView textView) {
        this.headText = textView;
    }

    public void setHeadImage(ImageView headImage) {
        this.headImage = headImage;
    }

    public void setHeadContainer(LinearLayout headContainer) {
        this.headContainer = headContainer;
    }

    /**
     * The default slide takes 500 ms.
     */
    private ValueAnimator slideAnimator(int startWidth, int endWidth, View expandView) {
        return slideAnimator(startWidth, endWidth, expandView, 500);
    }

    /**
     * Animates the view's width, not a scale. Each frame writes the current integer into the
     * view's layout params and sets them again so that the layout updates; for example, going from
     * 200 to 900 over 500 ms resizes the view through the values in between.
     */
    private ValueAnimator slideAnimator(int start, int end, final View expandView, int duration) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = expandView.getLayoutParams();

                layoutParams.width = value;

                expandView.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    public Handler getAutoCloseButtonHandler() {
        return autoCloseButtonHandler;
    }

    public Runnable getAutoCloseRunnable() {
        return autoCloseRunnable;
    }

    /**
     * Collapses with the default 500 ms. In this class only the IN_PROGRESS slide uses the
     * duration.
     */
    public void collapse(State type) {
        collapse(type, 500);
    }

    /**
     * Applies the look of the given state. NONE restores the stored state and slides back to the
     * collapsed width. IN_PROGRESS shows the spinner and records the row as loading. ON, AUTO_ON,
     * AUTO_OFF and OFF show that choice at once, and ON_TIMER shows the remaining time. The widths
     * are read before any change, so each slide starts from what is on screen.
     */
    public void collapse(State type, final int duration) {
        final int initialValue = expandingLinearLayout.getWidth();
        Animator slide = null;

        switch (type) {
            case NONE:
                if(mAnimator != null) {
                    mAnimator.cancel();
                }

                // equalType compares against the type text "ON_TIMER", which only ON_TIMER
                // carries. This call brings the donut back before setSelectedButton redraws it.
                if(mSelectedState.equalType(State.ON_TIMER.toString())) {
                    donutProgressListener.onVisibilityChange(View.VISIBLE);
                }

                // Redraws the stored state with the current view-only flag. Because collapse(NONE)
                // ends up here, closing the button doesn't change mSelectedState.
                setSelectedButton(mSelectedState, viewOnlyMode);

                onWrapper.setVisibility(GONE);
                autoWrapper.setVisibility(GONE);
                offWrapper.setVisibility(GONE);
                loadArrow.setVisibility(GONE);
                headContainer.setVisibility(VISIBLE);

                slide = slideAnimator(initialValue, initialExpandingButtonWidth, expandingLinearLayout);

                slide.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The ring is hidden while the width changes and shown again on end or
                        // cancel, so it only appears at the final size.
                        if(mSelectedState == State.ON_TIMER) {
                            donutProgress.setVisibility(View.INVISIBLE);
                        }

                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(mSelectedState == State.ON_TIMER) {
                            donutProgress.setVisibility(View.VISIBLE);
                        }

                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if(mSelectedState == State.ON_TIMER) {
                            donutProgress.setVisibility(View.VISIBLE);
                        }

                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                // If the layout is already at the collapsed width, nothing starts, so isAnimating
                // is never set and the donut is left untouched.
                if (initialExpandingButtonWidth != initialValue) {
                    slide.start();
                }
                break;
            // Marks a change as pending. The spinner replaces the head icon, and the whole inner
            // layout is hidden until the slide ends.
            case IN_PROGRESS:
                mSelectedState = State.IN_PROGRESS;
                loadingSpinnerImage.setVisibility(VISIBLE);
                headImage.setVisibility(GONE);
                onWrapper.setVisibility(GONE);
                autoWrapper.setVisibility(GONE);
                offWrapper.setVisibility(GONE);
                loadArrow.setVisibility(GONE);
                expandingLinearLayout.setBackground(null);
                expandingLinearLayout.setVisibility(View.GONE);


                // Stores true under this button's position in the fragment's shared
                // loadingPositions map. setSelectedButton doesn't clear this entry.
                LoadControlFragment.loadingPositions.put(mPosition,true);


                // When a slide is already running, break leaves the switch, not the method, so the
                // auto-close removal at the end still runs.
                donutProgress.setVisibility(View.GONE);

                // Don't restart the collapse animation while one is still running
                if(mAnimator != null && mAnimator.isRunning()) {
                    break;
                }

                // Kept in mAnimator so that a later call of any other type can cancel it, and so
                // that a repeated IN_PROGRESS call sees that it is still running.
                mAnimator = slideAnimator(initialValue, initialExpandingButtonWidth, expandingLinearLayout,duration);

                mAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        final Animation animationRotate =
                                AnimationUtils.loadAnimation(getContext(), AnimRes.rotate_around_center_point);

                        loadingSpinnerImage.startAnimation(animationRotate);
                        // The rotation starts together with the slide. The inner layout stays
                        // hidden for the whole slide and comes back on end or cancel.
                        expandingLinearLayout.setVisibility(View.GONE);

                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        expandingLinearLayout.setVisibility(View.VISIBLE);
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                        expandingLinearLayout.setVisibility(View.VISIBLE);
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                mAnimator.start();
                break;

            // The ON, AUTO_ON, AUTO_OFF and OFF cases each cancel any pending spinner slide, set
            // an on or off background, and mark their own option as pressed. They copy that
            // option's label into the head and hide the ring. The forced disableButtons call then
            // folds the options away at once, without a width animation.
            case ON:
                if(mAnimator != null) {
                    mAnimator.cancel();
                }

                expandingLinearLayout.setBackground(getResources().getDrawable(DrawableIds.load_control_layout_shape_on));
                onWrapper.setBackground(getResources().getDrawable(DrawableIds.load_control_pressed_button));
                // Reuses the label already set on the option, so the head shows the same
                // translated text.
                headText.setText(onText.getText());
                headImage.setVisibility(GONE);
                headImage.setImageDrawable(null);
                headContainer.setVisibility(VISIBLE);
                donutProgress.setVisibility(View.GONE);

                disableButtons(autoWrapper, offWrapper, true);
                break;
            case AUTO_ON:
                if(mAnimator != null) {
                    mAnimator.cancel();
                }

                expandingLinearLayout.setBackground(getResources().getDrawable(DrawableIds.load_control_layout_shape_on));
                autoWrapper.setBackground(getResources().getDrawable(DrawableIds.load_control_pressed_button));
                headText.setText(autoText.getText());
                headImage.setVisibility(VISIBLE);
                headImage.setImageDrawable(autoImage.getDrawable());
                headContainer.setVisibility(VISIBLE);
                donutProgress.setVisibility(View.GONE);

                disableButtons(onWrapper, offWrapper, true);

                break;
            case AUTO_OFF:
                if(mAnimator != null) {
                    mAnimator.cancel();
                }

                expandingLinearLayout.setBackground(getResources().getDrawable(DrawableIds.load_control_layout_shape_off));
                autoWrapper.setBackground(getResources().getDrawable(DrawableIds.load_control_pressed_button));
                headText.setText(autoText.getText());
                headImage.setVisibility(VISIBLE);
                headImage.setImageDrawable(autoImage.getDrawable());
                headContainer.setVisibility(VISIBLE);
                donutProgress.setVisibility(View.GONE);

                disableButtons(onWrapper, offWrapper, true);

                break;
            case OFF:
                if(mAnimator != null) {
                    mAnimator.cancel();
                }

                expandingLinearLayout.setBackground(getResources().getDrawable(DrawableIds.load_control_layout_shape_off));
                offWrapper.setBackground(getResources().getDrawable(DrawableIds.load_control_pressed_button));
                headText.setText(offText.getText());
                headImage.setVisibility(GONE);
                headImage.setImageDrawable(null);
                headContainer.setVisibility(VISIBLE);
                donutProgress.setVisibility(View.GONE);

                disableButtons(onWrapper, autoWrapper, true);

                break;

            // Unlike the other direct states, this case passes no force flag, so an open button
            // keeps its options visible. The head text becomes the time left, measured from now.
            case ON_TIMER:
                if(mAnimator != null) {
                    mAnimator.cancel();
                }

                expandingLinearLayout.setBackground(getResources().getDrawable(DrawableIds.load_control_layout_shape_on));
                onWrapper.setBackground(getResources().getDrawable(DrawableIds.load_control_pressed_button));
                headText.setText(calculateRemainingTimer(getWhenTimerEnds(), getCurrentTime(), LoadControlAdapter.TimerDisplayMode.TIME_LEFT));
                headImage.setVisibility(VISIBLE);
                headImage.setImageDrawable(getResources().getDrawable(DrawableIds.timer_ico));
                headContainer.setVisibility(VISIBLE);

                disableButtons(autoWrapper, offWrapper);
                break;
        }

        // Every call, whatever its type, drops any auto-close that expand posted, so a closed or
        // updated button won't close itself again later.
        autoCloseButtonHandler.removeCallbacks(autoCloseRunnable);
    }

    /**
     * Milliseconds left before whenTimerEnds; for example, an end 900,000 ms from now gives
     * 900,000. The cast to int keeps the value exact only while it fits in an int, which is about
     * 24.8 days of milliseconds.
     */
    public Integer calculateProgressOfDonut() {
        return (int)(getWhenTimerEnds() - getCurrentTime());
    }


    /**
     * Wall-clock time in milliseconds, the same scale as whenTimerEnds.
     */
    public long getCurrentTime() {
        return Calendar.getInstance().getTimeInMillis();
    }


    public void setDonutCurrentProgress(int progress) {
        donutProgress.setProgress(progress);
    }

    public void setMaxDonutProgress(int progress) {
        donutProgress.setMax(progress);
    }

    /**
     * Has no effect while a change is pending. Otherwise it hides the ring, slides the width out
     * to the available width minus 30dp, and fades the three options up into place. It then posts
     * the five-second auto-close. For example, 1080 px available at density 3 gives a final width
     * of 1080 − 90 = 990 px.
     */
    public void expand(final int availableWidth) {
        if (getSelectedState() == State.IN_PROGRESS) {
            return;
        }

        if (donutProgressListener != null) {
            donutProgressListener.onVisibilityChange(View.GONE);
        }

        // Set before any animator starts, so clicks that arrive before the slide's start callback
        // are already ignored.
        isAnimating = true;

        final int currentValue = expandingLinearLayout.getWidth();

        finalExpandingButtonWidth = availableWidth - (int) AndroidUiUtils.dpToPx(30, getContext());

        Animator slide = slideAnimator(currentValue, finalExpandingButtonWidth, expandingLinearLayout);

        slide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // The delays and durations are chosen so that the options finish close together. OFF
        // starts at 50 ms and runs for 600 ms, ending at 650 ms. AUTO starts at 100 ms and runs
        // for 500 ms, ending at 600 ms. ON starts at 200 ms and runs for 400 ms, also ending at
        // 600 ms.
        int time = 500;
        int delay = 100;

        onWrapper.setVisibility(VISIBLE);
        autoWrapper.setVisibility(VISIBLE);
        offWrapper.setVisibility(VISIBLE);
        donutProgress.setVisibility(GONE);
        loadArrow.setVisibility(VISIBLE);
        headContainer.setVisibility(GONE);

        // Each option starts 100 px below its place and fully transparent. The object animators
        // then bring translationY back to 0 and alpha up to 1.
        onWrapper.setTranslationY(100);
        onWrapper.setAlpha(0);

        autoWrapper.setTranslationY(100);
        autoWrapper.setAlpha(0);

        offWrapper.setTranslationY(100);
        offWrapper.setAlpha(0);

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator onWrapperTransposeAnim = ObjectAnimator.ofFloat(onWrapper, "translationY", 0);
        onWrapperTransposeAnim.setDuration(400).setInterpolator(new DecelerateInterpolator());
        onWrapperTransposeAnim.setStartDelay(200);

        ObjectAnimator onWrapperOpacityAnim = ObjectAnimator.ofFloat(onWrapper, "alpha", 1);
        onWrapperOpacityAnim.setDuration(400).setInterpolator(new DecelerateInterpolator());
        onWrapperOpacityAnim.setStartDelay(200);

        ObjectAnimator autoWrapperTransposeAnim = ObjectAnimator.ofFloat(autoWrapper, "translationY", 0);
        autoWrapperTransposeAnim.setDuration(time).setInterpolator(new DecelerateInterpolator());
        autoWrapperTransposeAnim.setStartDelay(delay);

        ObjectAnimator autoWrapperOpacityAnim = ObjectAnimator.ofFloat(autoWrapper, "alpha", 1);
        autoWrapperOpacityAnim.setDuration(time).setInterpolator(new DecelerateInterpolator());
        autoWrapperOpacityAnim.setStartDelay(delay);

        ObjectAnimator offWrapperTransposeAnim = ObjectAnimator.ofFloat(offWrapper, "translationY", 0);
        offWrapperTransposeAnim.setDuration(time + 100).setInterpolator(new DecelerateInterpolator());
        offWrapperTransposeAnim.setStartDelay(delay / 2);

        ObjectAnimator offWrapperOpacityAnim = ObjectAnimator.ofFloat(offWrapper, "alpha", 1);
        offWrapperOpacityAnim.setDuration(time + 100).setInterpolator(new DecelerateInterpolator());
        offWrapperOpacityAnim.setStartDelay(delay / 2);

        // with() starts all seven animators together under one set, and each option's own start
        // delay produces the staggered entrance.
        set.play(slide).with(onWrapperTransposeAnim).with(onWrapperOpacityAnim)
                .with(autoWrapperOpacityAnim).with(autoWrapperTransposeAnim)
                .with(offWrapperOpacityAnim).with(offWrapperTransposeAnim);
        set.start();

        // After five seconds the task collapses to NONE, unless a pending change or an earlier
        // collapse has cancelled it.
        autoCloseButtonHandler.postDelayed(autoCloseRunnable, 5000);
    }

    public ImageView getHeadImage() {
        return headImage;
    }

    public LinearLayout getHeadContainer() {
        return headContainer;
    }

    public TextView getHeadText() {
        return headText;
    }

    /**
     * Compares this whole view's current width with the shared collapsed width of the inner
     * layout.
     */
    public boolean isExpanded() {
        return getWidth() > initialExpandingButtonWidth;
    }

    /**
     * True only when the width matches the last target exactly, so a slide still in progress reads
     * as false.
     */
    public boolean isFullyExpanded() {
        return getWidth() == finalExpandingButtonWidth;
    }

    public long getTotalTimer() {
        return totalTimer;
    }

    public void setTotalTimer(long totalTimer) {
        this.totalTimer = totalTimer;
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    /**
     * The guards run in order. View-only mode and running animations block everything. UNKNOWN
     * blocks everything. Override states show an error and block everything. The view's id then
     * decides between expanding and asking the listener for a new state.
     */
    @Override
    public void onClick(View view) {

        if (viewOnlyMode || isAnimating) {
            return;
        }

        if(mSelectedState == State.UNKNOWN) {
            return;
        }

        if(mSelectedState == State.OVERRIDE_ON || mSelectedState == State.OVERRIDE_OFF) {
            AppLogger.showErrorMessage(getContext(), "Can't change state on override mode");
            return;
        }

        int id = view.getId();

        // The head doesn't expand itself. It hands this button to the expand listener, which is
        // expected to call expand with a width.
        if (id == ViewIds.load_control_head_wrapper) {
            if (onExpand != null) {
                onExpand.onClick(this);
            }
        } else if (id == ViewIds.load_control_on_wrapper) {
            if (onActionPressed != null) {
                onActionPressed.OnStateChanged(State.ON);
            }
        } else if (id == ViewIds.load_control_auto_wrapper) {
            if (onActionPressed != null) {
                // equalType compares with AUTO_ON's type text "AUTO", which AUTO_ON, AUTO_OFF,
                // SMART_ON, SMART_OFF and EXCESS_PV_ON all share. Pressing AUTO while any of these
                // is selected just closes the button instead of sending a request.
                if (mSelectedState.equalType(State.AUTO_ON.toString())) {
                    collapse(State.NONE);
                } else {
                    onActionPressed.OnStateChanged(State.AUTO_ON);
                }
            }
        } else if (id == ViewIds.load_control_off_wrapper) {
            if (onActionPressed != null) {
                // Only OFF carries the type "OFF", so choosing OFF again closes the button. ON has
                // no such check and always sends a request.
                if (mSelectedState.equalType(State.OFF.toString())) {
                    collapse(State.NONE);
                } else {
                    onActionPressed.OnStateChanged(State.OFF);
                }
            }
        } else if (id == ViewIds.load_expanding_button_arrow) {
            onActionPressed.OnStateChanged(State.NONE);
        }
    }

    public State getSelectedState() {
        return mSelectedState;
    }

    public void setSelectedState(State mSelectedState) {
        this.mSelectedState = mSelectedState;
    }

    public void setViewMode(boolean viewOnlyMode) {
        this.viewOnlyMode = viewOnlyMode;
    }

    public DonutProgress getDonutProgress() {

        return donutProgress;
    }

    /**
     * Draws a confirmed state on the head and inner layout. It resets the head icon's size and
     * margins first, since earlier states may have changed them. It then picks the background
     * (view-only variants included), the head text and icon, and the pressed option. For every
     * state except IN_PROGRESS, it ends by storing that state and stopping the spinner.
     */
    public void setSelectedButton(State buttonType, boolean viewOnly) {
        donutProgress.setVisibility(View.GONE);

        getHeadImage().setVisibility(GONE);
        getHeadImage().getLayoutParams().height = headImageDimensions;
        getHeadImage().getLayoutParams().width = headImageDimensions;
        ((LinearLayout.LayoutParams)getHeadImage().getLayoutParams()).setMargins(0, 0, 0, 0);

        switch (buttonType) {
            // AUTO_OFF and SMART_OFF share one look: an off background with the AUTO label and the
            // auto icon.
            case AUTO_OFF:
            case SMART_OFF:
                getExpandingLinearLayout().setBackground(getResources().getDrawable(viewOnly ? DrawableIds.load_control_layout_shape_off_view_only : DrawableIds.load_control_layout_shape_off));
                getHeadText().setText(TranslationManager.getInstance().translate("API_LoadControl_Status_AUTO"));
                getAutoWrapper().setBackground(getResources().getDrawable(DrawableIds.load_control_pressed_button));
                disableButtons(getOnWrapper(), getOffWrapper());
                getHeadImage().setVisibility(VISIBLE);
                getHeadText().setVisibility(VISIBLE);
                getHeadImage().setImageResource(DrawableIds.auto_icon);
                break;
            case AUTO_ON:
                getExpandingLinearLayout().setBackground(getResources().getDrawable(viewOnly ? DrawableIds.load_control_layout_shape_on_view_only : DrawableIds.load_control_layout_shape_on));
                getHeadText().setText(TranslationManager.getInstance().translate("API_LoadControl_Status_AUTO"));
                getAutoWrapper().setBackground(getResources().getDrawable(DrawableIds.load_control_pressed_button));
                disableButtons(getOnWrapper(), getOffWrapper());
                getHeadText().setVisibility(View.VISIBLE);
                getHeadImage().setVisibility(View.VISIBLE);
                getHeadImage().setImageResource(DrawableIds.sched_ico);
                break;
            // The head icon stays hidden from the reset above, so ON and OFF show text alone.
            case ON:
                getExpandingLinearLayout().setBackground(getResources().getDrawable(viewOnly ? DrawableIds.load_control_layout_shape_on_view_only : DrawableIds.load_control_layout_shape_on));
                getHeadText().setVisibility(VISIBLE);
                getHeadText().setText(TranslationManager.getInstance().translate("API_LoadControl_Status_ON"));
                getHeadImage().setImageDrawable(null);
                getOnWrapper().setBackground(getResources().getDrawable(DrawableIds.load_control_pressed_button));
                disableButtons(getAutoWrapper(), getOffWrapper());
                break;
            case SMART_ON:
                getExpandingLinearLayout().setBackground(getResources().getDrawable(viewOnly ? DrawableIds.load_control_layout_shape_on_view_only : DrawableIds.load_control_layout_shape_on));
                getHeadText().setText(TranslationManager.getInstance().translate("API_LoadControl_Status_AUTO"));
                getAutoWrapper().setBackground(getResources().getDrawable(DrawableIds.load_control_pressed_button));
                disableButtons(getOnWrapper(), getOffWrapper());
                getHeadText().setVisibility(VISIBLE);
                getHeadImage().setVisibility(VISIBLE);
                getHeadImage().setImageResource(DrawableIds.smart_ico_auto);
                break;
            case OFF:
                getExpandingLinearLayout().setBackground(getResources().getDrawable(viewOnly ? DrawableIds.load_control_layout_shape_off_view_only : DrawableIds.load_control_layout_shape_off));
                getHeadText().setVisibility(VISIBLE);
                getHeadText().setText(TranslationManager.getInstance().translate("API_LoadControl_Status_OFF"));
                getOffWrapper().setBackground(getResources().getDrawable(DrawableIds.load_control_pressed_button));
                disableButtons(getOnWrapper(), getAutoWrapper());
                break;
            // The icon shrinks to 15dp for the timer glyph, and the head text shows the time left.
            // The donut listener is built once per button and reused.
            case ON_TIMER:
                getExpandingLinearLayout().setBackground(getResources().getDrawable(viewOnly ? DrawableIds.load_control_layout_shape_on_timer_view_only : DrawableIds.load_control_layout_shape_on));
                getOnWrapper().setBackground(getResources().getDrawable(DrawableIds.load_control_pressed_button));
                getHeadImage().setVisibility(VISIBLE);
                getHeadText().setVisibility(VISIBLE);
                getHeadImage().getLayoutParams().height = (int)AndroidUiUtils.dpToPx(15f, getContext());
                getHeadImage().getLayoutParams().width = (int)AndroidUiUtils.dpToPx(15f, getContext());
                getHeadImage().setImageDrawable(getResources().getDrawable(DrawableIds.timer_ico));
                getHeadText().setText(calculateRemainingTimer(getWhenTimerEnds(), getCurrentTime(), LoadControlAdapter.TimerDisplayMode.TIME_LEFT));

                if (donutProgressListener == null) {
                    donutProgressListener = new onDonutProgressListener() {
                        @Override
                        public void onVisibilityChange(int visibility) {
                            DonutProgress donutProgress = getDonutProgress();

                            // The ring is shown only when the button is unmeasured or at the
                            // collapsed width, while hiding always goes through. Max and progress
                            // are refreshed on every call.
                            if(visibility == GONE || expandingLinearLayout.getWidth() == 0 || expandingLinearLayout.getWidth() == LoadControlExpandingButton.getInitialWidthButton()) {
                                donutProgress.setVisibility(visibility);
                            }

                            donutProgress.setMax((int)getTotalTimer());
                            // Progress is the elapsed time, total minus remaining. For example, a
                            // total of 3,600,000 with 900,000 left gives 2,700,000 out of
                            // 3,600,000. Once the end time passes, the remainder goes negative and
                            // min holds progress at max.
                            donutProgress.setProgress(Math.min((int)getTotalTimer() - calculateProgressOfDonut(), donutProgress.getMax()));
                        }
                    };
                }
                disableButtons(getAutoWrapper(), getOffWrapper());
                donutProgressListener.onVisibilityChange(VISIBLE);
                break;
            // Shows a larger 30dp no-communication icon with a 5-pixel top margin and no text. A
            // forced disableButtons call folds the options away, so the button stays closed.
            case UNKNOWN:
                getExpandingLinearLayout().setBackground(getResources().getDrawable(DrawableIds.load_control_layout_shape_unknown));
                getHeadImage().setVisibility(VISIBLE);
                getHeadImage().getLayoutParams().height = (int)AndroidUiUtils.dpToPx(30f, getContext());
                getHeadImage().getLayoutParams().width = (int)AndroidUiUtils.dpToPx(30f, getContext());
                getHeadText().setVisibility(GONE);
                getHeadImage().setImageDrawable(getResources().getDrawable(DrawableIds.nocomm_card_white));
                ((LinearLayout.LayoutParams)getHeadImage().getLayoutParams()).setMargins(0, 5, 0, 0);

                disableButtons(getOnWrapper(), getAutoWrapper(), true);
                break;
            case EXCESS_PV_ON:
                getExpandingLinearLayout().setBackground(getResources().getDrawable(viewOnly ? DrawableIds.load_control_layout_shape_on_view_only : DrawableIds.load_control_layout_shape_on));
                getHeadText().setText(TranslationManager.getInstance().translate("API_LoadControl_Status_AUTO"));
                getAutoWrapper().setBackground(getResources().getDrawable(DrawableIds.load_control_pressed_button));
                disableButtons(getOnWrapper(), getOffWrapper());
                getHeadText().setVisibility(View.VISIBLE);
                getHeadImage().setVisibility(View.VISIBLE);
                getHeadImage().setImageResource(DrawableIds.excess_icon_activa_state);
                break;
            case OVERRIDE_ON:
                getExpandingLinearLayout().setBackground(getResources().getDrawable(viewOnly ? DrawableIds.load_control_layout_shape_on_view_only : DrawableIds.load_control_layout_shape_on));
                getHeadText().setText(TranslationManager.getInstance().translate("API_LoadControl_Status_ON"));
                getHeadImage().setVisibility(View.VISIBLE);
                getHeadText().setVisibility(View.VISIBLE);
                getHeadImage().setImageDrawable(getResources().getDrawable(DrawableIds.lock_button_white));
                getOnWrapper().setBackground(getResources().getDrawable(DrawableIds.load_control_pressed_button));
                disableButtons(getAutoWrapper(), getOffWrapper());
                break;
            case OVERRIDE_OFF:
                getExpandingLinearLayout().setBackground(getResources().getDrawable(viewOnly ? DrawableIds.load_control_layout_shape_off_view_only : DrawableIds.load_control_layout_shape_off));
                getHeadImage().setVisibility(View.VISIBLE);
                getHeadText().setVisibility(View.VISIBLE);
                getHeadImage().setImageDrawable(getResources().getDrawable(DrawableIds.lock_button_white));
                getHeadText().setText(TranslationManager.getInstance().translate("API_LoadControl_Status_OFF"));
                getOffWrapper().setBackground(getResources().getDrawable(DrawableIds.load_control_pressed_button));
                disableButtons(getOnWrapper(), getAutoWrapper());
                break;
            // NONE only hides the ring, yet the code below still stores NONE as the selected
            // state.
            case NONE:
                donutProgress.setVisibility(View.GONE);
                break;
        }

        // IN_PROGRESS has no case above and keeps the spinner running. Every other state ends the
        // pending look and makes the inner layout visible again after a spinner slide.
        if (buttonType != State.IN_PROGRESS) {
            mSelectedState = buttonType;

            loadingSpinnerImage.setVisibility(GONE);
            loadingSpinnerImage.clearAnimation();

            expandingLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives ON, AUTO_ON and OFF requests from option clicks, and NONE from the arrow id.
     */
    public void setOnStateChanged(OnStateChangedListener onActionPressed) {
        this.onActionPressed = onActionPressed;
    }

    public void setOnExpandListener(OnClickListener onExpand) {
        this.onExpand = onExpand;
    }

    public void setWhenTimerEnds(Long whenTimerEnds) {
        this.whenTimerEnds = whenTimerEnds;
    }

    public void setWhenTimerStart(Long whenTimerStart) {
        this.whenTimerStart = whenTimerStart;
    }

    public Long getWhenTimerEnds() {
        return whenTimerEnds;
    }


    public int getTimerHoursLeft() {
        return hoursLeft;
    }

    public int getTimerMinutesLeft() {
        return minutesLeft;
    }

    public void setTimerHoursLeft(int hoursLeft) {
        this.hoursLeft = hoursLeft;
    }

    public void setTimerMinutesLeft(int minutesLeft) {
        this.minutesLeft = minutesLeft;
    }

    public int getmPosition() {
        return mPosition;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public ImageView getLoadingSpinnerImage() {
        return loadingSpinnerImage;
    }

    /**
     * Each constant carries a type text that equalType and toString use. Five constants share
     * "AUTO", so a single check treats them as one group, and AUTO_OFF.toString() returns "AUTO",
     * not its name.
     */
    public enum State {
        NONE("NONE"),
        ON("ON"),
        ON_TIMER("ON_TIMER"),
        OFF("OFF"),
        AUTO_ON("AUTO"),
        AUTO_OFF("AUTO"),
        SMART_ON("AUTO"),
        SMART_OFF("AUTO"),
        EXCESS_PV_ON("AUTO"),
        IN_PROGRESS("IN_PROGRESS"),
        UNKNOWN("UNKNOWN"),
        OVERRIDE_ON("OVERRIDE_ON"),
        OVERRIDE_OFF("OVERRIDE_OFF");

        private final String type;

        State(String type) {
            this.type = type;
        }

        /**
         * A case-insensitive match on the type text; for example, SMART_ON.equalType("auto") is
         * true.
         */
        public boolean equalType(String otherName) {
            return (type != null) && type.equalsIgnoreCase(otherName);
        }

        /**
         * Returns the type text instead of the constant's name, which is what the equalType calls
         * in this class compare against.
         */
        public String toString() {
            return this.type;
        }
    }

    /**
     * Implemented by the owner of the button. It gets the requested state and decides when to call
     * collapse or setSelectedButton with the outcome.
     */
    public interface OnStateChangedListener {
        void OnStateChanged(State newState);
    }

    /**
     * Receives View.VISIBLE or View.GONE. The ON_TIMER listener shows the ring only when the
     * button is collapsed, and refreshes its progress on each call.
     */
    public interface onDonutProgressListener {
        public void onVisibilityChange(int visibility);
    }
}
