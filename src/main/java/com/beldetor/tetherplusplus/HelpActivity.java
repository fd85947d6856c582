/*
 * Shows a help screen that lists several operating systems, each expanding into a sequence of
 * steps made of an image and a hint text. The fixed operatingSystems list is the only data source.
 * onCreate sets up the toolbar with an up arrow, then attaches an anonymous expandable-list
 * adapter whose groups are the systems and whose children are their steps, read by position on
 * every call. Views are found through findCachedViewById, which keeps a lazily created map from
 * view id to view.
 */
package com.beldetor.tetherplusplus;

import app.peers.ViewIds;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.wifi.app.R;

import java.util.HashMap;
import java.util.List;

public final class HelpActivity extends AppCompatActivity {
    /**
     * Map from a boxed view id to the View found for it; it stays null until the first
     * findCachedViewById call creates it.
     */
    public HashMap viewCache;
    /**
     * Groups in display order: Android, iOS, macOS and Windows, with 3, 3, 3 and 2 steps. The
     * adapter's group and child positions index straight into this list and each steps list, so
     * reordering entries here reorders the screen.
     */
    public final List<OperatingSystem> operatingSystems = CollectionsKt.listOf(new OperatingSystem[]{
            new OperatingSystem("Android", CollectionsKt.listOf(new Step[]{
                    new Step(R.drawable.android_1, R.string.hint_android_1),
                    new Step(R.drawable.android_2, R.string.hint_android_2),
                    new Step(R.drawable.android_3, R.string.hint_android_3)})),
            new OperatingSystem("iOS", CollectionsKt.listOf(new Step[]{
                    new Step(R.drawable.ios_1, R.string.hint_ios_1),
                    new Step(R.drawable.ios_2, R.string.hint_ios_2),
                    new Step(R.drawable.ios_3, R.string.hint_ios_3)})),
            new OperatingSystem("macOS", CollectionsKt.listOf(new Step[]{
                    new Step(R.drawable.macos_1, R.string.hint_macos_1),
                    new Step(R.drawable.macos_2, R.string.hint_macos_2),
                    new Step(R.drawable.macos_3, R.string.hint_macos_3)})),
            new OperatingSystem("Windows", CollectionsKt.listOf(new Step[]{
                    new Step(R.drawable.win_1, R.string.hint_win_1),
                    new Step(R.drawable.win_2, R.string.hint_win_2)}))});

    // Looks up a view by id, caching the result for later calls.
    public View findCachedViewById(int i) {
        // The map is built on first use, so callers never see a null cache.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A null here means either the id was never looked up or an earlier lookup found nothing.
        // Both cases search again, so a missing view is retried on every call rather than
        // remembered as absent.
        if (view == null) {
            View foundView = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), foundView);
            return foundView;
        }
        return view;
    }

    /**
     * Pairs a drawable resource id with a string resource id. The constructor takes the image
     * first and the hint second, which is the reverse of the field order.
     */
    public static final class Step {
        public final int hint;
        public final int image;

        public Step(int image, int hint) {
            this.image = image;
            this.hint = hint;
        }

        /**
         * Value equality: two steps are equal when both resource ids match. This is consistent
         * with hashCode below.
         */
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof Step) {
                    Step step = (Step) obj;
                    if (this.image == step.image) {
                        if (this.hint == step.hint) {
                            return true;
                        }
                    }
                }
                return false;
            }
            return true;
        }

        public int hashCode() {
            // For example, image 10 and hint 3 give 10 * 31 + 3 = 313; large ids wrap around in
            // int arithmetic.
            return (this.image * 31) + this.hint;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Step(image=");
            sb.append(this.image);
            sb.append(", hint=");
            sb.append(this.hint);
            sb.append(")");
            return sb.toString();
        }
    }

    /**
     * A group heading name plus its ordered steps. Passing a null name or null steps to the
     * constructor throws through the Kotlin null checks.
     */
    public static final class OperatingSystem {
        public final String name;
        public final List<Step> steps;

        public OperatingSystem(String name, List<Step> steps) {
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(steps, "steps");
            this.name = name;
            this.steps = steps;
        }

        public final String getName() {
            return this.name;
        }

        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof OperatingSystem) {
                    OperatingSystem operatingSystem = (OperatingSystem) obj;
                    if (Intrinsics.areEqual(this.name, operatingSystem.name)) {
                        if (Intrinsics.areEqual(this.steps, operatingSystem.steps)) {
                            return true;
                        }
                    }
                }
                return false;
            }
            return true;
        }

        public int hashCode() {
            String str = this.name;
            int i = 0;
            // The result is 31 * name.hashCode() + steps.hashCode(), where either part counts as 0
            // when it is null.
            int hashCode = (str != null ? str.hashCode() : 0) * 31;
            List<Step> list = this.steps;
            if (list != null) {
                i = list.hashCode();
            }
            return hashCode + i;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("OS(name=");
            sb.append(this.name);
            sb.append(", steps=");
            sb.append(this.steps);
            sb.append(")");
            return sb.toString();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before the toolbar and list are looked up, or findViewById would
        // return null.
        setContentView(R.layout.activity_help);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar may return null, so each flag is set only when an action bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
        // The cast assumes the layout's ex_list_view is an ExpandableListView.
        ExpandableListView expandableListView = (ExpandableListView) findCachedViewById(ViewIds.ex_list_view);
        // The adapter holds no copy of the data; every callback reads the activity's list by
        // position.
        expandableListView.setAdapter(new BaseExpandableListAdapter() {
            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return HelpActivity.this.getOperatingSystems().get(groupPosition).getName();
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                // The list passes a recycled row in convertView when it has one, so a new row is
                // inflated only when none is supplied. Because rows are reused, the image and text
                // are set on every call.
                if (convertView == null) {
                    convertView = HelpActivity.this.getLayoutInflater().inflate(R.layout.help_child_item, null);
                }
                // For example, group 3, child 1 selects the second Windows step, which is win_2
                // with hint_win_2.
                Step step = HelpActivity.this.getOperatingSystems().get(groupPosition).steps.get(childPosition);
                Intrinsics.checkNotNull(convertView);
                ((ImageView) convertView.findViewById(R.id.image))
                        .setImageDrawable(ContextCompat.getDrawable(HelpActivity.this.getApplicationContext(), step.image));
                ((TextView) convertView.findViewById(R.id.text)).setText(step.hint);
                return convertView;
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // The child count is the group's step count, for example 2 for group 3 (Windows).
                return HelpActivity.this.getOperatingSystems().get(groupPosition).steps.size();
            }

            @Override
            public Object getGroup(int groupPosition) {
                return HelpActivity.this.getOperatingSystems().get(groupPosition);
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = HelpActivity.this.getLayoutInflater().inflate(R.layout.help_parent_item, null);
                }
                Intrinsics.checkNotNull(convertView);
                View osName = convertView.findViewById(R.id.os_name);
                // Throws if the inflated parent row has no os_name view.
                Intrinsics.checkExpressionValueIsNotNull(osName, "res!!.findViewById<TextView>(R.id.os_name)");
                ((TextView) osName).setText(HelpActivity.this.getOperatingSystems().get(groupPosition).name);
                return convertView;
            }

            // Ids are plain positions, so they stay stable as long as the list never changes while
            // it is shown, which matches hasStableIds below.
            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public int getGroupCount() {
                return HelpActivity.this.getOperatingSystems().size();
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                // Steps are display-only, so tapping a child row selects nothing.
                return false;
            }
        });
    }

    /**
     * Calls onBackPressed first, then returns whatever the superclass reports.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final List<OperatingSystem> getOperatingSystems() {
        return operatingSystems;
    }
}
