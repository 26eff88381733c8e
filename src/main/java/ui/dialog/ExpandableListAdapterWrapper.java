/*
 * Wraps another ExpandableListAdapter and forwards each adapter call to it, while also tracking
 * which groups are expanded and making hidden recycled group views visible again. Expansion state
 * is kept by group position and written from getGroupView, onGroupExpanded and onGroupCollapsed,
 * and read through isGroupExpanded. Observers are registered on the delegate, so change
 * notifications come from it.
 */
package ui.dialog;

import com.hk43420.race668.R;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

public class ExpandableListAdapterWrapper extends BaseExpandableListAdapter {
    private final ExpandableListAdapter delegate;
    /**
     * Entries are never removed, so after the delegate's groups change, a position keeps its old
     * state until it is drawn or toggled again.
     */
    private final SparseBooleanArray expandedGroups = new SparseBooleanArray();

    public ExpandableListAdapterWrapper(ExpandableListAdapter delegate) {
        this.delegate = delegate;
    }

    /**
     * Gives false for any position not yet drawn or toggled, since SparseBooleanArray.get defaults
     * to false.
     */
    public boolean isGroupExpanded(int groupPosition) {
        return this.expandedGroups.get(groupPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public boolean areAllItemsEnabled() {
        return this.delegate.areAllItemsEnabled();
    }

    @Override // android.widget.ExpandableListAdapter
    public Object getChild(int groupPosition, int childPosition) {
        return this.delegate.getChild(groupPosition, childPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public long getChildId(int groupPosition, int childPosition) {
        return this.delegate.getChildId(groupPosition, childPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return this.delegate.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override // android.widget.ExpandableListAdapter
    public int getChildrenCount(int groupPosition) {
        return this.delegate.getChildrenCount(groupPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public long getCombinedChildId(long groupId, long childId) {
        return this.delegate.getCombinedChildId(groupId, childId);
    }

    @Override // android.widget.ExpandableListAdapter
    public long getCombinedGroupId(long groupId) {
        return this.delegate.getCombinedGroupId(groupId);
    }

    @Override // android.widget.ExpandableListAdapter
    public Object getGroup(int groupPosition) {
        return this.delegate.getGroup(groupPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public int getGroupCount() {
        return this.delegate.getGroupCount();
    }

    @Override // android.widget.ExpandableListAdapter
    public long getGroupId(int groupPosition) {
        return this.delegate.getGroupId(groupPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view whose tag_hidden_group tag is Boolean true is made visible before the
        // delegate reuses it.
        if (convertView != null) {
            Object tag = convertView.getTag(R.id.tag_hidden_group);
            if (tag instanceof Boolean && ((Boolean) tag).booleanValue()) {
                convertView.setVisibility(View.VISIBLE);
            }
            // With the tag cleared, later reuse of this view leaves its visibility alone unless
            // the tag is set again.
            convertView.setTag(R.id.tag_hidden_group, null);
        }
        // Saves the state the list passes for this draw, so isGroupExpanded matches what was last
        // drawn even without expand or collapse callbacks.
        this.expandedGroups.put(groupPosition, isExpanded);
        return this.delegate.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override // android.widget.ExpandableListAdapter
    public boolean hasStableIds() {
        return this.delegate.hasStableIds();
    }

    @Override // android.widget.ExpandableListAdapter
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return this.delegate.isChildSelectable(groupPosition, childPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public boolean isEmpty() {
        return this.delegate.isEmpty();
    }

    @Override // android.widget.ExpandableListAdapter
    public void onGroupCollapsed(int groupPosition) {
        // The state is written before forwarding, so the delegate's callback already sees the new
        // value through isGroupExpanded.
        this.expandedGroups.put(groupPosition, false);
        this.delegate.onGroupCollapsed(groupPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public void onGroupExpanded(int groupPosition) {
        this.expandedGroups.put(groupPosition, true);
        this.delegate.onGroupExpanded(groupPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go only to the delegate, so notifyDataSetChanged called on this wrapper
        // reaches none of them.
        this.delegate.registerDataSetObserver(observer);
    }

    @Override // android.widget.ExpandableListAdapter
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.delegate.unregisterDataSetObserver(observer);
    }
}
