/*
 * Shows a JSON-driven list of rows in a vertical RecyclerView, with ad slots and full-height
 * message or empty placeholders. Callers register holder creators and pass a JSON object whose
 * "rows" array goes to the inner RowAdapter. The adapter maps each row's "type" string to a view
 * type, inserts an ad row unless ads are removed, and diffs against the current rows so it can
 * notify changes in place. Ad views are detached from visible holders whenever rows are cleared,
 * and the ad position, fragment tag and creators are shared fields read by the adapter and
 * holders.
 */
package com.hk43420.race668.fragment;

import com.hk43420.race668.R;

import app.ads.AdsHelper;
import app.ads.AppUtils;
import app.ads.FontSizeManager;
import app.ads.RemoveAdsHelper;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecyclerView extends RecyclerView
{
    public MyRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    private void initView() {
        // Change animations are switched off so that notifyItemChanged from setRows or showMessage
        // rebinds a row in place instead of cross-fading between two copies.
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) getItemAnimator();
        if (simpleItemAnimator != null) {
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }
        // The adapter must exist before setAdapter; its constructor already adds one empty row, so
        // the list is never blank before the first data arrives.
        adapter = new RowAdapter();
        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(getContext()));
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        setAdapter(adapter);
        setVerticalScrollBarEnabled(false);
    }

    public void clearRows() {
        adapter.clearRows();
        // The pool is also cleared so no detached holder from the old rows gets reused.
        getRecycledViewPool().clear();
    }

    public void resetAdapter() {
        // Reattaches the same adapter and puts in a fresh layout manager, then empties the pool,
        // so every holder is created again before the single empty row is shown.
        swapAdapter(adapter, false);
        setLayoutManager(new LinearLayoutManager(getContext()));
        getRecycledViewPool().clear();
        adapter.showEmpty();
    }

    public void showEmptyState() {
        adapter.showEmpty();
    }

    public void setAdViewPosition(int adViewPosition) {
        this.adPosition = adViewPosition;
    }

    public void setCustomViewHolder1(CustomViewHolder1Creator customViewHolderCreator) {
        customViewHolder1Creator = customViewHolderCreator;
    }

    public void setCustomViewHolder2(CustomViewHolder1Creator customViewHolderCreator) {
        customViewHolder2Creator = customViewHolderCreator;
    }

    public void setData(String message) {
        adapter.showMessage(message);
    }

    public void setFragmentTag(String tag) {
        fragmentTag = tag;
    }

    public void setFooterViewHolder(final FooterViewHolder footerViewHolderCreator) {
    }

    public void setHeaderViewHolder(HeaderViewHolderCreator headerViewHolderCreator) {
        this.headerViewHolderCreator = headerViewHolderCreator;
    }

    public void setItemViewHolder(ItemViewHolderCreator itemViewHolderCreator) {
        this.itemViewHolderCreator = itemViewHolderCreator;
    }

    public void setData(JSONObject data) {
        adapter.setRows(data);
    }

    /**
     * Base for caller-supplied row holders; onBindViewHolder calls bind only when the created
     * holder is one of these, so fallback holders stay unbound.
     */
    public abstract static class JsonViewHolder extends RecyclerView.ViewHolder {
        public void bind(int position, JSONObject row) {
        }

        public JsonViewHolder(View view) {
            super(view);
        }
    }

    public interface CustomViewHolder1Creator {
        JsonViewHolder create(ViewGroup viewGroup);
    }

    public interface FooterViewHolder {
    }

    public interface HeaderViewHolderCreator {
        JsonViewHolder create(ViewGroup viewGroup);
    }

    public interface ItemViewHolderCreator {
        JsonViewHolder create(ViewGroup viewGroup);
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout adContainer;

        AdViewHolder(View view) {
            super(view);
            LinearLayout linearLayout = view.findViewById(R.id.linearLayoutAds);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setVisibility(View.VISIBLE);
            adContainer = view.findViewById(R.id.relativeLayoutAds);
            adContainer.setVisibility(View.VISIBLE);
            TextView textView = view.findViewById(R.id.textViewAdsPlaceholder);
            textView.setVisibility(View.INVISIBLE);
            // The placeholder height depends on the screen width in pixels: up to 400 gives 32dp,
            // up to 720 gives 50dp, and wider screens such as 1080 give 90dp. The placeholder is
            // INVISIBLE, not GONE, so it still reserves that height.
            if (AppUtils.getScreenWidthPx() <= 400) {
                textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(32)));
            } else if (AppUtils.getScreenWidthPx() <= 720) {
                textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(50)));
            } else {
                textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(90)));
            }
        }

        public void releaseAd() {
            View adView = AppUtils.findChildByTag(adContainer, -16, "adView");
            if (adView != null) {
                adContainer.removeView(adView);
            }
        }

        public void bindAd(int i) {
            // A new ad is added only when the container holds no child tagged "adView", so binding
            // the same holder again keeps its existing ad.
            if (adContainer != null && AppUtils.findChildByTag(adContainer, -16, "adView") == null) {
                if (AdsHelper.getInstance().isNativeBanner()) {
                    AdsHelper.getInstance().loadNativeAds(getContext(), adContainer, "ADS_SIZE_SMALL", fragmentTag);
                    return;
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                adContainer.addView(AdsHelper.getInstance().getBanner(getContext(), "ADS_SIZE_SMALL", fragmentTag), layoutParams);
            }
        }
    }

    private class MessageViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout messageContainer;
        private final TextView messageView;

        MessageViewHolder(View view) {
            super(view);
            // The outer list's measured height minus its vertical padding is used, so the message
            // row fills the visible list area.
            itemView.setMinimumHeight((getMeasuredHeight() - getPaddingTop()) - getPaddingBottom());
            messageView = view.findViewById(R.id.textViewMessage);
            messageView.setTextSize(FontSizeManager.getSubTextSize());
            messageContainer = view.findViewById(R.id.relativeLayoutAds);
            if (RemoveAdsHelper.getInstance().isRemoveAds()) {
                messageContainer.setVisibility(View.GONE);
            } else {
                messageContainer.setVisibility(View.VISIBLE);
            }
            TextView textView = view.findViewById(R.id.textViewAdsPlaceholder);
            textView.setVisibility(View.INVISIBLE);
            // The hidden placeholder reserves 300dp of height for the medium ad.
            textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(300)));
        }

        public void releaseAd() {
            View adView = AppUtils.findChildByTag(messageContainer, -16, "adView");
            if (adView != null) {
                messageContainer.removeView(adView);
            }
        }

        public void bindMessage(JSONObject jSONObject) {
            // optString gives an empty string when the row has no "message" key.
            messageView.setText(jSONObject.optString("message"));
            if (RemoveAdsHelper.getInstance().isRemoveAds()) {
                messageContainer.setVisibility(View.GONE);
                return;
            }
            messageContainer.setVisibility(View.VISIBLE);
            if (AppUtils.findChildByTag(messageContainer, -16, "adView") == null) {
                // Native ads get a background drawable; the banner path sets the background back
                // to none and gives the banner a fixed 300x250dp centred box.
                if (AdsHelper.getInstance().isNativeRectangle()) {
                    messageContainer.setBackgroundResource(R.drawable.native_ad_background);
                    AdsHelper.getInstance().loadNativeAds(getContext(), messageContainer, "ADS_SIZE_MEDIUM", fragmentTag);
                    return;
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.width = (int) AppUtils.dpToPx(300);
                layoutParams.height = (int) AppUtils.dpToPx(250);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                messageContainer.setBackgroundResource(0);
                messageContainer.addView(AdsHelper.getInstance().getBanner(getContext(), "ADS_SIZE_MEDIUM", fragmentTag), layoutParams);
            }
        }
    }

    private static class DividerViewHolder extends RecyclerView.ViewHolder {
        DividerViewHolder(View view) {
            super(view);
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View view) {
            super(view);
            // Like the message row, the empty row is given the list's visible height.
            itemView.setMinimumHeight((getMeasuredHeight() - getPaddingTop()) - getPaddingBottom());
        }
    }

    private static class FallbackViewHolder extends RecyclerView.ViewHolder {
        FallbackViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Rows are JSONObjects whose "type" selects the holder. The public mutators are synchronized
     * on the adapter, and clearRows runs inside them under the same lock.
     */
    public class RowAdapter extends RecyclerView.Adapter {
        private final int typeAds = 2;
        private final int typeCustom1 = 6;
        private final int typeCustom2 = 7;
        private final int typeDivider = 8;
        private final int typeEmpty = 0;
        private final int typeFooter = 5;
        private final int typeHeader = 4;
        private final int typeItem = 3;
        private final int typeMessage = 1;
        private final ArrayList rows = new ArrayList();

        RowAdapter() {
            // Ids are positions, so a row's id follows its index rather than its content.
            setHasStableIds(true);
            showEmpty();
        }

        void releaseAds() {
            // findViewHolderForAdapterPosition returns null for rows not currently laid out, so
            // only holders that are on screen lose their ads.
            for (int i = 0; i < getItemCount(); i++) {
                RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(i);
                if (holder instanceof MessageViewHolder) {
                    ((MessageViewHolder) holder).releaseAd();
                } else if (holder instanceof AdViewHolder) {
                    ((AdViewHolder) holder).releaseAd();
                }
            }
        }

        public long getItemId(int i) {
            return i;
        }

        JSONObject getRow(int i) {
            try {
                return (JSONObject) rows.get(i);
            } catch (Exception unused) {
                return null;
            }
        }

        int getRowType(int i) {
            JSONObject row = getRow(i);
            if (row == null) {
                return typeEmpty;
            }
            // A row without "type" counts as "item"; unknown strings, including the "empty" row
            // that showEmpty adds, fall through to typeEmpty.
            String type = row.optString("type", "item");
            switch (type) {
                case "ads":
                    return typeAds;
                case "custom1":
                    return typeCustom1;
                case "custom2":
                    return typeCustom2;
                case "divider":
                    return typeDivider;
                case "fooder":
                    return typeFooter;
                case "header":
                    return typeHeader;
                case "item":
                    return typeItem;
                case "message":
                    return typeMessage;
            }
            return typeEmpty;
        }

        public int getItemCount() {
            return rows.size();
        }

        public int getItemViewType(int i) {
            // The font-size rank is added to the base type, so holders built at one rank have a
            // different view type and are never reused at another. For example, with rank 10 an
            // item row (3) gets type 13, and onCreateViewHolder subtracts 10 to get 3 back.
            return getRowType(i) + FontSizeManager.getRank();
        }

        public synchronized void showEmpty() {
            clearRows();
            JSONObject emptyRow = new JSONObject();
            try {
                emptyRow.put("type", "empty");
            } catch (JSONException unused) {
            }
            rows.add(emptyRow);
            notifyItemInserted(0);
        }

        public synchronized void showMessage(String message) {
            JSONObject messageRow = new JSONObject();
            try {
                messageRow.put("type", "message");
                messageRow.put("message", message);
            } catch (JSONException unused) {
            }
            // With exactly one row present, whether empty, message or data, it is replaced in
            // place and only notified when the JSON differs; any other count clears the list and
            // inserts the message.
            if (rows.size() == 1) {
                if (!AppUtils.equalsJson((JSONObject) rows.get(0), messageRow)) {
                    rows.set(0, messageRow);
                    notifyItemChanged(0);
                }
            } else {
                clearRows();
                rows.add(messageRow);
                notifyItemInserted(0);
            }
        }

        public synchronized void setRows(JSONObject data) {
            try {
                // A missing or non-array "rows" value shows a message instead of touching the
                // current rows.
                JSONArray jsonRows = data.optJSONArray("rows");
                if (jsonRows == null) {
                    showMessage("Rows missing");
                    return;
                }
                ArrayList newRows = new ArrayList();
                for (int i = 0; i < jsonRows.length(); i++) {
                    newRows.add(jsonRows.getJSONObject(i));
                }
                // For example, 5 data rows with adPosition 1 become 6 rows, with the ad at index
                // 1. With fewer rows than adPosition the ad comes last.
                if (!RemoveAdsHelper.getInstance().isRemoveAds()) {
                    JSONObject adRow = new JSONObject();
                    try {
                        adRow.put("type", "ads");
                    } catch (JSONException unused) {
                    }
                    // Math.min keeps the insert index inside the list, so a large adPosition
                    // cannot throw.
                    newRows.add(Math.min(adPosition, newRows.size()), adRow);
                }
                // With equal sizes only the rows whose JSON differs are replaced and notified; a
                // change in size resets the whole list with one range insert.
                if (rows.size() == newRows.size()) {
                    for (int i = 0; i < newRows.size(); i++) {
                        if (!AppUtils.equalsJson((JSONObject) newRows.get(i), (JSONObject) rows.get(i))) {
                            rows.set(i, newRows.get(i));
                            notifyItemChanged(i);
                        }
                    }
                } else {
                    clearRows();
                    rows.addAll(newRows);
                    notifyItemRangeInserted(0, rows.size());
                }
            } catch (Exception e) {
                // Any failure while reading the rows, such as an entry that is not an object,
                // replaces the list with the exception's message.
                showMessage(e.getMessage());
            }
        }

        void clearRows() {
            // Ads are released first, while the holders are still bound to their positions; the
            // removal is then notified with the size the list had before it was cleared.
            releaseAds();
            int size = rows.size();
            rows.clear();
            notifyItemRangeRemoved(0, size);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            try {
                // The cast works only when the context is an Activity; any other context throws,
                // and the catch skips the focus clearing.
                View currentFocus = ((Activity) getContext()).getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }
            } catch (Exception unused) {
            }
            switch (getRowType(i)) {
                case typeMessage:
                    JSONObject row = getRow(i);
                    if (row != null) {
                        ((MessageViewHolder) viewHolder).bindMessage(row);
                        return;
                    }
                    return;
                case typeAds:
                    ((AdViewHolder) viewHolder).bindAd(i);
                    return;
                case typeItem:
                case typeHeader:
                case typeFooter:
                case typeCustom1:
                case typeCustom2:
                    JSONObject itemRow = getRow(i);
                    if (itemRow != null && (viewHolder instanceof JsonViewHolder)) {
                        ((JsonViewHolder) viewHolder).bind(i, itemRow);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Removing the rank gives back the base type from getRowType. A null creator, the
            // footer type and any unknown type all get the fallback layout.
            switch (i - FontSizeManager.getRank()) {
                case typeEmpty:
                    return new EmptyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_empty, viewGroup, false));
                case typeMessage:
                    return new MessageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_message, viewGroup, false));
                case typeAds:
                    return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_ads, viewGroup, false));
                case typeItem:
                    if (itemViewHolderCreator == null) {
                        return new FallbackViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_fallback, viewGroup, false));
                    }
                    return itemViewHolderCreator.create(viewGroup);
                case typeHeader:
                    if (headerViewHolderCreator == null) {
                        return new FallbackViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_fallback, viewGroup, false));
                    }
                    return headerViewHolderCreator.create(viewGroup);
                case typeFooter:
                    return new FallbackViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_fallback, viewGroup, false));
                case typeCustom1:
                    if (customViewHolder1Creator == null) {
                        return new FallbackViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_fallback, viewGroup, false));
                    }
                    return customViewHolder1Creator.create(viewGroup);
                case typeCustom2:
                    if (customViewHolder2Creator == null) {
                        return new FallbackViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_fallback, viewGroup, false));
                    }
                    return customViewHolder2Creator.create(viewGroup);
                case typeDivider:
                    return new DividerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_divider, viewGroup, false));
                default:
                    return new FallbackViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_fallback, viewGroup, false));
            }
        }
    }

    private MyRecyclerView.RowAdapter adapter;
    /**
     * Default ad row index, which setAdViewPosition can change; fragmentTag is passed to every ad
     * load.
     */
    private int adPosition = 2;
    private String fragmentTag = "";
    private MyRecyclerView.ItemViewHolderCreator itemViewHolderCreator;
    private MyRecyclerView.HeaderViewHolderCreator headerViewHolderCreator;
    private MyRecyclerView.CustomViewHolder1Creator customViewHolder1Creator;
    private MyRecyclerView.CustomViewHolder1Creator customViewHolder2Creator;
}
