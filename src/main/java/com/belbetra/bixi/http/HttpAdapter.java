package com.belbetra.bixi.http;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.belbetra.bixi.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Editable key/value rows. Each row is a Map of the caller's list and holds the typed pair as its
 * only entry, or no entry while the key is empty.
 */
public class HttpAdapter extends ArrayAdapter<Map<String, String>> {

    public HttpAdapter(Context context, ArrayList<Map<String, String>> items) {
        super(context, R.layout.item_http_field, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        RowHolder holder;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_http_field, parent, false);
            holder = new RowHolder((EditText) v.findViewById(R.id.http_field_key_et),
                    (EditText) v.findViewById(R.id.http_field_value_et));
            v.setTag(holder);
        } else {
            holder = (RowHolder) v.getTag();
        }
        holder.bind(getItem(position));
        return v;
    }

    private static class RowHolder implements TextWatcher {
        private final EditText keyEt;
        private final EditText valueEt;
        private Map<String, String> row;

        RowHolder(EditText keyEt, EditText valueEt) {
            this.keyEt = keyEt;
            this.valueEt = valueEt;
            keyEt.addTextChangedListener(this);
            valueEt.addTextChangedListener(this);
        }

        /**
         * A recycled row shows its new Map; the same Map again keeps what is typed.
         */
        void bind(Map<String, String> newRow) {
            if (newRow == row) {
                return;
            }
            // Detached while the texts are set, so setText does not write into either Map.
            row = null;
            String key = newRow.isEmpty() ? "" : newRow.keySet().iterator().next();
            keyEt.setText(key);
            valueEt.setText(newRow.isEmpty() ? "" : newRow.get(key));
            row = newRow;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (row == null) {
                return;
            }
            row.clear();
            String key = keyEt.getText().toString().trim();
            if (!key.isEmpty()) {
                row.put(key, valueEt.getText().toString());
            }
        }
    }
}
