/*
 * Copies eleven R.id values into public static final int constants in app.peers. Each constant
 * holds exactly the id that the resource class assigns. The private constructor prevents any
 * instance from being made.
 */
package app.peers;

import com.wifi.app.R;

/**
 * The view ids that the activities' layouts give.
 */
public final class ViewIds {
    public static final int toolbar = R.id.toolbar;
    public static final int status = R.id.status;
    public static final int name = R.id.name;
    public static final int password = R.id.password;
    public static final int ripple = R.id.ripple;
    public static final int toggle_hotspot = R.id.toggle_hotspot;
    public static final int hint = R.id.hint;
    public static final int edit_name_pass = R.id.edit_name_pass;
    public static final int connected_devices = R.id.connected_devices;
    public static final int recycler_view = R.id.recycler_view;
    public static final int ex_list_view = R.id.ex_list_view;

    private ViewIds() {
    }
}
