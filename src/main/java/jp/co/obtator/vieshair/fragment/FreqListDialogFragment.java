/*
 * Shows a full-screen dialog that lists the frequencies allowed for one band and reports the one
 * tapped. newInstance stores the band constant and the current Freq in the arguments; onCreateView
 * reads them back, fills the list for that band and binds an adapter that colors the row matching
 * the current value. A tap passes the Freq to the listener and dismisses the dialog, and every
 * dismissal also calls the listener's onDismiss. The listener lives only in a field of this
 * instance, so the caller sets it after newInstance and before showing.
 */
package jp.co.obtator.vieshair.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.obtator.vieshair.R;
import jp.co.obtator.vieshair.ble.define.data.Freq;
import jp.co.obtator.vieshair.util.Constants;
import jp.co.obtator.vieshair.util.LogUtil;
import jp.co.obtator.vieshair.util.Utils;

public class FreqListDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Argument keys that newInstance writes and initData reads back.
     */
    private static final String KEY_FREQ_TYPE = "KEY_FREQ_TYPE";

    private static final String KEY_SELECTED_FREQ = "KEY_SELECTED_FREQ";

    /**
     * Row height in dp; getView converts it to pixels for each row.
     */
    private static final int FREQ_ITEM_HEIGHT = 70;

    private ListView mFreqLv;

    private int mFreqType;

    private OnFreqItemSelectedListener mOnFreqItemSelectedListener;

    private List<Freq> mListFreq;

    /**
     * The band's current Freq. getView reads its value, so newInstance needs a non-null Freq.
     */
    private Freq mSelectedItem;

    public static FreqListDialogFragment newInstance(int freqType, Freq selectedItem) {
        FreqListDialogFragment freqListDialogFragment = new FreqListDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FREQ_TYPE, freqType);
        bundle.putSerializable(KEY_SELECTED_FREQ, selectedItem);
        freqListDialogFragment.setArguments(bundle);

        return freqListDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set in onCreate, before the dialog is built, so the full-screen theme
        // applies.
        super.onCreate(savedInstanceState);

        // full screen
        setStyle(DialogFragment.STYLE_NORMAL ,R.style.full_screen_dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params declared on the root in the XML are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_freq_list_dialog, null);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, so the status-bar flag is
        // only added when a window exists.
        if (dialog != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void initView(View view) {
        mFreqLv = Utils.findViewById(view, R.id.fragment_freq_list_dialog_lv);
    }

    private void initData() {
        // Falls back to band 1 when the argument is missing.
        mFreqType = getArguments().getInt(KEY_FREQ_TYPE, Constants.FREQ_1);
        mSelectedItem = (Freq) getArguments().getSerializable(KEY_SELECTED_FREQ);

        // The list is reused when the view is created again and is cleared first, so entries are
        // not added twice.
        if (mListFreq != null) {
            mListFreq.clear();
        } else {
            mListFreq = new ArrayList<>();
        }

        // Each band has its own fixed row set; for example, FREQ_2 gives four rows (Hz_250,
        // Hz_500, KHz_1, KHz_2). An unknown type leaves the list empty.
        switch (mFreqType) {
            case Constants.FREQ_1:
                mListFreq.add(Freq.Hz_60);
                mListFreq.add(Freq.Hz_95);
                mListFreq.add(Freq.Hz_125);
                break;

            case Constants.FREQ_2:
                mListFreq.add(Freq.Hz_250);
                mListFreq.add(Freq.Hz_500);
                mListFreq.add(Freq.KHz_1);
                mListFreq.add(Freq.KHz_2);
                break;

            case Constants.FREQ_3:
                mListFreq.add(Freq.KHz_3);
                mListFreq.add(Freq.KHz_6);
                mListFreq.add(Freq.KHz_16);
                break;

            default:
                break;
        }

        mFreqLv.setAdapter(new FreqAdapter());
        // A null divider removes the separators between rows.
        mFreqLv.setDivider(null);
        mFreqLv.setOnItemClickListener(this);
    }

    /**
     * set frequency item selected listener
     *
     * @param onFreqItemSelectedListener listener
     */
    public void setOnFreqItemSelectedListener(OnFreqItemSelectedListener onFreqItemSelectedListener) {
        mOnFreqItemSelectedListener = onFreqItemSelectedListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener the tap is only logged and the dialog stays open.
        if (mOnFreqItemSelectedListener == null) {
            LogUtil.error("You should implement listener!");
        } else {
            mOnFreqItemSelectedListener.onItemSelected(mListFreq.get(position));
            // dismissAllowingStateLoss does not throw if the host state has already been saved.
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called for every dismissal, whether it came from a tap or from closing the dialog
        // another way.
        if (mOnFreqItemSelectedListener != null) {
            mOnFreqItemSelectedListener.onDismiss();
        }
    }

    /**
     * Adapter class for showing frequency items
     */
    private class FreqAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mListFreq.size();
        }

        @Override
        public Freq getItem(int position) {
            return mListFreq.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // New rows are inflated once and keep their TextView in a ViewHolder tag; recycled
            // rows reuse it.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.freq_item_text, null);
                viewHolder = new ViewHolder();

                viewHolder.mFreqValueBtn = Utils.findViewById(convertView, R.id.freq_item_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Freq freq = getItem(position);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.getPixelFromDip(getActivity().getResources(), FREQ_ITEM_HEIGHT));
            convertView.setLayoutParams(params);
            viewHolder.mFreqValueBtn.setText(Freq.getFreqNameByValue(freq.value));
            // Rows are matched by Freq value; for example, a current Hz_95 in band 1 colors the
            // second row.
            if (freq.value == mSelectedItem.value) {
                viewHolder.mFreqValueBtn.setBackgroundColor(getActivity().getResources().getColor(R.color.freq_list_item_selected));
            } else {
                viewHolder.mFreqValueBtn.setBackgroundColor(getActivity().getResources().getColor(R.color.freq_list_item_default));
            }
            return convertView;
        }
    }

    static class ViewHolder {
        public TextView mFreqValueBtn;
    }

    public interface OnFreqItemSelectedListener {
        void onItemSelected(Freq freq);

        void onDismiss();
    }
}
