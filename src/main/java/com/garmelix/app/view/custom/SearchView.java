/*
 * A composite search bar that inflates its layout into itself and wires the input field, the
 * delete icon and the cancel text to itself. Text changes, and send or Enter actions from the
 * field, are forwarded to the SearchViewListener given through setSearchViewListener. That
 * listener must be set before the user types, because the forwarding calls it without a null
 * check. The delete icon clears the text and reopens the keyboard, and the cancel text calls
 * search. setRequestFocsAndEjectInput can focus the field and bring up the keyboard after a short
 * delay.
 */
package com.garmelix.app.view.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmelix.app.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * description: 搜索栏
 */
public class SearchView extends LinearLayout implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

    private SearchViewListener mListener;
    private EditText search_et_input;
    private ImageView search_iv_delete;
    private Context mContext;
    private TextView search_cancle;
    private boolean requestFocusAndEjectInput = false;
    private static final String TAG = "SearchView";

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        Log.d(TAG, "SearchView: "+"SearchView");
        // The layout is inflated with this as its root, so its children become children of this
        // view and initViews can find them by id.
        LayoutInflater.from(context).inflate(R.layout.combine_search_layout, this);
        initViews();
    }

    public void setSearchViewListener(SearchViewListener listener) {
        mListener = listener;
    }


    private void initViews() {
        search_et_input = findViewById(R.id.search_et_input);
        search_iv_delete = findViewById(R.id.search_iv_delete);
        search_cancle = findViewById(R.id.search_cancle);
        this.search_iv_delete.setOnClickListener(this);
        this.search_cancle.setOnClickListener(this);
        this.search_et_input.setOnClickListener(this);
        this.search_et_input.setOnEditorActionListener(this);
        this.search_et_input.addTextChangedListener(this);
    }

    /**
     * Returns the live Editable, so changes made to it change the field.
     */
    public Editable getText() {
        return this.search_et_input.getText();
    }

    public void setText(String text) {
        Log.d(TAG, "setText: "+text);
        // Fires the TextWatcher callbacks, so the listener is also told about text set from code.
        this.search_et_input.setText(text);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Forwards only the send action or an Enter key event; returning false for anything else
        // lets the field handle it normally.
        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            return this.mListener.onEditorAction(v, actionId, event);
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.mListener.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only shows the delete icon; it is hidden again in the delete click branch.
        if (getText().toString().length() > 0)
            search_iv_delete.setVisibility(VISIBLE);
        this.mListener.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.mListener.afterTextChanged(s);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_iv_delete:
                // Clearing fires the TextWatcher, so the listener sees the text become empty.
                this.search_et_input.setText("");
                search_iv_delete.setVisibility(View.GONE);
                // Focus is requested first so that the keyboard opens on the input field.
                search_et_input.requestFocus();
                InputMethodManager imm = (InputMethodManager) search_et_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(search_et_input, InputMethodManager.SHOW_FORCED);

                break;
            case R.id.search_cancle:
                // The search_cancle view triggers the listener's search callback.
                this.mListener.search();
                break;
            case R.id.search_et_input:
                break;
        }
    }

    View.OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    public interface SearchViewListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);

        boolean onEditorAction(TextView v, int actionId, KeyEvent event);

        void search();
    }

    /**
     * Passing false only stores the flag; true focuses the field and, 200 ms later on a Timer
     * thread, toggles the soft keyboard, which shows it if it is hidden.
     */
    public void setRequestFocsAndEjectInput(boolean b) {
        this.requestFocusAndEjectInput = b;
        if (this.requestFocusAndEjectInput) {
            this.search_et_input.requestFocus();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) search_et_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 200);
        }
    }

}
