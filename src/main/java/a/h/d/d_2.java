package a.h.d;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

/**
 * A notification action: its extras, icon, remote inputs, flags, title and intent.
 */
public class d_2 {
    /** Extras. */
    public Bundle a;
    /** Icon, made from h when first needed. */
    public IconCompat b;
    /** Remote inputs. */
    public f[] c;
    /** Allows generated replies. */
    public boolean d;
    /** Shows a user interface. */
    public boolean e;
    /** Semantic action. */
    public int f;
    /** Contextual. */
    public boolean g;
    /** Icon resource. */
    public int h;
    /** Title. */
    public CharSequence i;
    /** Intent sent when the action is tapped. */
    public PendingIntent j;

    /** Whether tapping the action shows a user interface. */
    public boolean a() {
        return e;
    }
}
