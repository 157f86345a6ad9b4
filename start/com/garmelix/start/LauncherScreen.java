/* Part of the start: opens the manifest's launcher activity and prints each visible view with its id and text. */
package com.garmelix.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherScreen {
    @Test
    public void show() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the activity the manifest marks as the launcher; a package with none gives a
        // null intent and the next line fails.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, post-create, resume and visible, so the view tree is built
        // before it is printed.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // Only views whose id belongs to the app's own package are printed. Framework decor views
        // and views with no id are not printed, but their children are still walked.
        boolean own = view.getId() != View.NO_ID && view.getResources().getResourcePackageName(view.getId()).equals(view.getContext().getPackageName());
        if (own) {
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName()).append(" #").append(id);
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                line.append(" \"").append(text.getText()).append('"');
                // The hint is shown only when the text is empty.
                if (text.getText().length() == 0 && text.getHint() != null) {
                    line.append(" (hint: ").append(text.getHint()).append(')');
                }
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent grows only under a printed view, so unprinted framework containers
                // add no depth.
                print(group.getChildAt(i), own ? indent + "  " : indent);
            }
        }
    }
}
