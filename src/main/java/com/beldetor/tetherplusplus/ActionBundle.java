/*
 * Copies a NotificationCompat.Action's icon, title, intent, extras and flags into one Bundle under
 * fixed string keys. The action's extras are first copied into a new Bundle, and only then is the
 * allow-generated-replies flag added. As a result, the action's own extras Bundle gets no new key.
 */
package com.beldetor.tetherplusplus;

import android.os.Bundle;

import androidx.core.app.NotificationCompat;

/**
 * Bundle form of a notification action, as the car extender stores invisible actions.
 */
public final class ActionBundle {
    private ActionBundle() {
    }

    public static Bundle fromAction(NotificationCompat.Action action) {
        Bundle bundle = new Bundle();
        bundle.putInt("icon", action.icon);
        bundle.putCharSequence("title", action.title);
        bundle.putParcelable("actionIntent", action.actionIntent);
        Bundle extras = action.getExtras() != null ? new Bundle(action.getExtras()) : new Bundle();
        extras.putBoolean("android.support.allowGeneratedReplies", action.getAllowGeneratedReplies());
        bundle.putBundle("extras", extras);
        bundle.putBoolean("showsUserInterface", action.getShowsUserInterface());
        bundle.putInt("semanticAction", action.getSemanticAction());
        return bundle;
    }
}
