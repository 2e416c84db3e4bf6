package dev.ralvilin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;

import backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way Android would: starts the launcher activity, lets the main looper and the
 * app's background work run, and starts each activity the app asks for.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts SplashScreenActivity as the launcher does and follows the app until it settles. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        // setup() takes the activity through create, start, resume and visible before follow runs
        // the looper.
        return follow(Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get());
    }

    /** Runs the main looper and starts each activity the app starts, until nothing new comes. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity current) {
        // The loop ends only after 1.5 s with no new activity and no showing progress dialog.
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (System.currentTimeMillis() - quietSince < 1500) {
            step();
            // A request behind a progress dialog is still running (for twenty seconds at most).
            if (System.currentTimeMillis() - start < 20000 && ShadowDialog.getShownDialogs().stream()
                    .anyMatch(d -> d instanceof ProgressDialog && d.isShowing()))
                quietSince = System.currentTimeMillis();
            // getNextStartedActivity consumes the intent, so each started activity is built once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // System screens (the permission request, settings) are left unanswered.
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> type = (Class<? extends Activity>)
                            Class.forName(next.getComponent().getClassName());
                    // The previous activity is not destroyed; the newest one becomes current.
                    current = Robolectric.buildActivity(type, next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                // A new screen restarts the quiet window, so its own startup work gets time to
                // run.
                quietSince = System.currentTimeMillis();
            }
        }
        return current;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first step, so one that already holds returns
        // without running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for the app");
            step();
        }
    }

    private static void step() {
        // Each step advances the main looper's clock by 100 ms and runs what became due. The real
        // sleep gives background threads time to post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A date the seed gives (as of 13/12/2026), written in the pattern, moved by the whole days the
     * backend moved the seed's dates to follow today.
     */
    public static String seedDate(String text, String pattern) {
        // Locale.US keeps month names and digits the same whatever the machine's default locale
        // is.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        Calendar day = Calendar.getInstance(Locale.US);
        try {
            day.setTime(format.parse(text));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        // Calendar.add rolls over month and year. For example, "13/12/2026" in dd/MM/yyyy with a
        // shift of 20 gives "02/01/2027".
        day.add(Calendar.DAY_OF_MONTH, (int) Backend.start().seedShiftDays());
        return format.format(day.getTime());
    }

    /** The texts a screen shows: its shown text views, and a shown dialog's. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any of its ancestors is not visible, so hidden
        // subtrees are skipped whole.
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            // An empty EditText is reported by its hint in brackets; a hint of "Username" gives
            // "[Username]".
            if (text.length() == 0 && view instanceof EditText && textView.getHint() != null)
                text = "[" + textView.getHint() + "]";
            if (text.length() > 0)
                texts.add(text.toString());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /**
     * Taps the shown view with the text, looking in the shown dialogs from the latest, then the
     * screen: a list row through its list, anything else through its nearest clickable view.
     */
    public static Activity tap(Activity activity, String text) {
        step();
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest dialog first, so a dialog's text wins over the same text on a view underneath.
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing())
                roots.add(dialogs.get(i).getWindow().getDecorView());
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            View view = find(root, text);
            if (view == null)
                continue;
            // The search climbs to the nearest clickable ancestor, but stops at a list row. A
            // row's click goes through its AdapterView's item listener, not performClick.
            while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView))
                view = (View) view.getParent();
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
            // Following after the tap picks up any screen the tap started.
            return follow(activity);
        }
        throw new AssertionError("nothing shows \"" + text + "\": " + texts(activity));
    }

    private static View find(View view, String text) {
        if (!view.isShown())
            return null;
        // Only a whole, exact text match counts. The first match in depth-first order is taken.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Signs the pad with a stroke of touches. Robolectric's canvas paints no pixels, so the
     * stroke's pixels are also put into the pad's bitmap, as the real canvas would.
     */
    public static void sign(SignaturePad pad) {
        pad.getTransparentSignatureBitmap();
        try {
            java.lang.reflect.Field field = SignaturePad.class.getDeclaredField("mSignatureBitmap");
            field.setAccessible(true);
            Bitmap bitmap = (Bitmap) field.get(pad);
            // This draws pixels (10,12) to (59,24) with y = 10 + x/4, along the same line as the
            // touches below.
            for (int x = 10; x < 60; x++)
                bitmap.setPixel(x, 10 + x / 4, Color.BLACK);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        long now = SystemClock.uptimeMillis();
        // All three events share one down time and are 50 ms apart, so the pad sees a single
        // stroke.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 12, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 35, 18, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 60, 25, 0));
    }

    /** Creates and starts each service the app has asked to start, as Android would. */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        Intent intent;
        // Each started intent is consumed. A service started from another's onStartCommand is also
        // picked up by this loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                // Flags 0 and start id 1 are used for every service. The intent must name its
                // component.
                Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Follows the app until it shows a screen of the type (a slow first request may need more). */
    public static <T extends Activity> T followTo(Activity current, Class<T> type) {
        // The deadline is checked only between follow calls, and one follow can itself take over
        // 20 s.
        long end = System.currentTimeMillis() + 10000;
        while (!type.isInstance(current)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("reached " + current.getClass().getSimpleName() + ", not " + type.getSimpleName());
            current = follow(current);
        }
        return type.cast(current);
    }

    /**
     * Runs each view animation under the view to its end and tells the view, as the frames a
     * device draws would (nothing draws here); e.g. a pull-to-refresh spinner then reports.
     */
    public static void finishAnimations(View view) {
        Animation animation = view.getAnimation();
        if (animation != null) {
            long now = SystemClock.uptimeMillis();
            // The first call starts the animation at now. The second lands past its duration hint,
            // so it ends in its final state.
            animation.getTransformation(now, new Transformation());
            animation.getTransformation(now + animation.computeDurationHint() + 1, new Transformation());
            try {
                // View.onAnimationEnd is protected, so it is reached by reflection.
                Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
                onAnimationEnd.setAccessible(true);
                onAnimationEnd.invoke(view);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                finishAnimations(((ViewGroup) view).getChildAt(i));
    }

    /** The row showing one position of the list, bound to another as the list does when it reuses rows. */
    @SuppressWarnings("unchecked")
    public static View rebind(RecyclerView list, int shown, int position) {
        list.scrollToPosition(shown);
        // scrollToPosition only requests a layout, so the looper must run before the holder
        // exists.
        runUntil(() -> list.findViewHolderForAdapterPosition(shown) != null);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(shown);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Hands the result a finished activity set to the activity that started it for a result (as
     * Android does when it returns there) and follows the app from the caller.
     */
    public static Activity returnTo(Activity caller, Activity finished) {
        // The finished activity's own intent is passed as the request, so the caller's
        // onActivityResult matches it to what it started.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        return follow(caller);
    }
}
