/*
 * A drop-down popup under a TextView anchor for choosing a preset. The first preset in the array
 * passed to showAll or show is written into the anchor and kept as mFirstPreset. The remaining
 * presets fill a ListView whose rows show each preset's saved name, falling back to its default
 * name. Picking a row, or touching the anchor's row above the popup, reports the preset through
 * OnSpinnerCallBack and dismisses the popup.
 */
package jp.co.obtator.vieshair.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.obtator.vieshair.R;
import jp.co.obtator.vieshair.ble.define.data.Preset;
import jp.co.obtator.vieshair.util.PreferenceUtils;

public class PresetListSpinnerDialog extends PopupWindow implements View.OnTouchListener {

    private Activity mContext;
    private ListView mListView;
    private TextView mAnchorView;
    private Preset mFirstPreset;

    /**
     * Presets listed in the popup. The list is reused and cleared on each showing, so row
     * positions index into it directly.
     */
    private ArrayList<Preset> mItems;

    private OnSpinnerCallBack mCallBack;

    public PresetListSpinnerDialog(final Activity context) {
        mContext = context;

        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        setOutsideTouchable(true);
        setTouchInterceptor(this);
        // Dismissal is reported to the callback given to the most recent showAll or show call.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                mCallBack.onDismiss();
            }
        });
    }

    /**
     * The anchor must be a TextView, or the cast throws ClassCastException. For presets [A, B, C]
     * the anchor shows A's name and the list offers B and C. An empty array leaves the list empty
     * and mFirstPreset unchanged.
     */
    public void showAll(View anchor, String clickId, int height, Preset[]datas, OnSpinnerCallBack onSpinnerCallBack) {
        mCallBack = onSpinnerCallBack;
        mAnchorView = (TextView) anchor;

        setFocusable(true);
        setWidth(anchor.getWidth());
        setHeight(height);

        if (mItems != null) {
            mItems.clear();
        } else {
            mItems = new ArrayList<>();
        }

        if (mListView == null) {
            mListView = new ListView(mContext);
        }

        Preset currentData;
        for (int i = 0; i < datas.length; i++) {
            currentData = datas[i];
            if (i == 0) {
                // The name saved in preferences under defaultKey wins over defaultName, so a
                // renamed preset shows its stored name.
                String textSelected = PreferenceUtils.getString(mContext, currentData.defaultKey, currentData.defaultName);
                mAnchorView.setText(textSelected);
                mFirstPreset = currentData;
            } else {
                mItems.add(currentData);
            }
        }

        SpinnerAdapter adapter = new SpinnerAdapter();
        mListView.setAdapter(adapter);
        // The row height is stored before showAsDropDown, ahead of any row being built.
        adapter.setHeightLayout(height);

        mListView.setDivider(null);
        setContentView(mListView);
        mListView.setOnItemClickListener(mItemClickListener);
        showAsDropDown(anchor);
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            // position indexes mItems, so row 0 is the array's second preset after showAll but its
            // third after show.
            Preset data = mItems.get(position);
            String textSelected = PreferenceUtils.getString(mContext, data.defaultKey, data.defaultName);
            mAnchorView.setText(textSelected);
            mCallBack.onSelectText(data);
            dismiss();
        }
    };

    public interface OnSpinnerCallBack {
        void onSelectText(Preset data);
        void onDismiss();
    }

    private class SpinnerAdapter extends BaseAdapter {
        /**
         * Popup height, of which each row gets a quarter. For example, 800 px gives 200 px rows,
         * so four rows fill the popup and any more must scroll.
         */
        private int heightLayout;

        void setHeightLayout(int heightLayout) {
            this.heightLayout = heightLayout;
        }

        SpinnerAdapter(){
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public String getItem(int position) {
            return PreferenceUtils.getString(mContext, mItems.get(position).defaultKey, mItems.get(position).defaultName);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @NonNull
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is passed in, and its
            // TextView is cached in a ViewHolder tag to skip repeated lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.row_spinner_text, null);
                holder = new ViewHolder();
                holder.mDataTv = convertView.findViewById(R.id.preset_name_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ListView.LayoutParams param = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, heightLayout/4);
            convertView.setLayoutParams(param);
            holder.mDataTv.setText(getItem(position));

            return convertView;
        }

    }

    static class ViewHolder {
        public TextView mDataTv;
    }

    @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY() ;

            // The anchor height cancels out, so this holds only when y is negative, meaning the
            // touch lies above the popup's top edge.
            if (mAnchorView.getHeight() + y < mAnchorView.getHeight()) {
                int anchorViewStartPoint = ((View) mAnchorView.getParent()).getLeft();
                int anchorViewEndPoint = ((View) mAnchorView.getParent()).getRight();

                // Only a touch within the anchor's row, left to right, selects the first preset.
                if (x >= anchorViewStartPoint && x <= anchorViewEndPoint) {
                    mCallBack.onSelectText(mFirstPreset);
                    dismiss();
                    return false;
                }
            }

            // Returns true, consuming the event, only for a press outside the popup's width and
            // height. Every other touch returns false.
            return (event.getAction() == MotionEvent.ACTION_DOWN &&
                    (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()));
        }

    /**
     * Works like showAll but also leaves out the second preset, so [A, B, C, D] shows A in the
     * anchor and lists C and D.
     */
    public void show(View anchor, String clickId, int height, Preset[] datas, OnSpinnerCallBack onSpinnerCallBack) {
        mCallBack = onSpinnerCallBack;
        mAnchorView = (TextView) anchor;

        setFocusable(true);
        setWidth(anchor.getWidth());
        setHeight(height);

        if (mItems != null) {
            mItems.clear();
        } else {
            mItems = new ArrayList<>();
        }

        if (mListView == null) {
            mListView = new ListView(mContext);
        }

        Preset currentData;
        for (int i = 0; i < datas.length; i++) {
            currentData = datas[i];
            if (i == 0) {
                String textSelected = PreferenceUtils.getString(mContext, currentData.defaultKey, currentData.defaultName);
                mAnchorView.setText(textSelected);
                mFirstPreset = currentData;
            } else if (i != 1){
                mItems.add(currentData);
            }
        }

        SpinnerAdapter adapter = new SpinnerAdapter();
        mListView.setAdapter(adapter);
        adapter.setHeightLayout(height);

        mListView.setDivider(null);
        setContentView(mListView);
        mListView.setOnItemClickListener(mItemClickListener);
        showAsDropDown(anchor);
    }
}
