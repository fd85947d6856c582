package a.h.d;

import android.os.Bundle;

/**
 * Bundle form of a notification action, as the car extender stores invisible actions.
 */
public final class e {
    private e() {
    }

    public static Bundle a(d_2 action) {
        Bundle bundle = new Bundle();
        bundle.putInt("icon", action.h);
        bundle.putCharSequence("title", action.i);
        bundle.putParcelable("actionIntent", action.j);
        Bundle extras = action.a != null ? new Bundle(action.a) : new Bundle();
        extras.putBoolean("android.support.allowGeneratedReplies", action.d);
        bundle.putBundle("extras", extras);
        bundle.putBoolean("showsUserInterface", action.a());
        bundle.putInt("semanticAction", action.f);
        return bundle;
    }
}
