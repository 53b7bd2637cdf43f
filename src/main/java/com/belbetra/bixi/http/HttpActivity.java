/*
 * Lets the user compose an HTTP request by hand and shows the raw response text. Header and
 * form-field rows live in two lists of maps shown through HttpAdapter, and the add buttons copy
 * filled rows into listHeader and fieldMap, which later sends read. addHeader also installs an
 * interceptor on theBuilderClient and rebuilds theClient, so headers reach a request only through
 * a client built by that method. submit builds a Retrofit SenderWS on the typed base URL, picks
 * the call from the checked radio button and shows the body in theGetTextView on the UI thread.
 */
package com.belbetra.bixi.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.BaseActivity;
import com.belbetra.bixi.utils.view.NonScrollListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpActivity extends BaseActivity {

    @BindView(R.id.base_url_et)          EditText          theBaseUrl;
    @BindView(R.id.listview_header)      NonScrollListView theHeaderListView;
    @BindView(R.id.listview_values)      NonScrollListView theValuesListView;
    @BindView(R.id.radioGroup)           RadioGroup        theRadioGroup;
    @BindView(R.id.get_tv)               TextView          theGetTextView;

    HttpAdapter                          headerAdapter;
    HttpAdapter                          valuesAdapter;
    /**
     * Each entry is one row of the form; a row is copied only when it holds exactly one key-value
     * pair, and a new empty row is always appended at the end.
     */
    ArrayList<Map<String, String>>       theHeaderList;
    ArrayList<Map<String, String>>       theValuesList;
    String                               theResponseValue;
    private Handler mHandler;
    OkHttpClient.Builder                 theBuilderClient;
    OkHttpClient                         theClient;
    /**
     * Form fields for POST, PUT and PATCH, filled by addValues; keyed by field name, so copying a
     * row again overwrites the same entry.
     */
    Map<String,String>                   fieldMap = new HashMap<>();
    // Appended on the UI thread while the interceptors read it on OkHttp's threads.
    List<Pair<String, String>>           listHeader = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_http);
        mHandler = new Handler(Looper.getMainLooper());
        ButterKnife.bind(this);

        setActionBar(getString(R.string.ab_hattp_sender));
        theHeaderList = new ArrayList<>();
        // Starting with one empty row gives the list an input line and gives the add buttons a
        // last row to inspect.
        theHeaderList.add(new HashMap<String, String>());
        headerAdapter = new HttpAdapter(this, theHeaderList);
        theHeaderListView.setAdapter(headerAdapter);

        theValuesList = new ArrayList<>();
        theValuesList.add(new HashMap<String, String>());
        valuesAdapter = new HttpAdapter(this, theValuesList);
        theValuesListView.setAdapter(valuesAdapter);

        // The builder is kept so addHeader can add interceptors and rebuild; theClient is what
        // submit hands to Retrofit.
        theBuilderClient = new OkHttpClient.Builder();
        theClient = theBuilderClient.build ();

        theRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // GET and DELETE hide the field section because their calls take no field map;
                // POST, PUT and PATCH send it.
                switch (checkedId) {
                    case R.id.rb_get:
                        valuesVisibility(false);
                        break;
                    case R.id.rb_post:
                        valuesVisibility(true);
                        break;
                    case R.id.rb_put:
                        valuesVisibility(true);
                        break;
                    case R.id.rb_patch:
                        valuesVisibility(true);
                        break;
                    case R.id.rb_delete:
                        valuesVisibility(false);
                        break;
                }
            }
        });
    }

    /**
     * Shows or hides the values button, list and label together, looking each view up by id on
     * every call.
     */
    private void valuesVisibility(boolean isVisible){
        if(isVisible)
        {
            findViewById(R.id.add_values_button).setVisibility(View.VISIBLE);
            findViewById(R.id.listview_values).setVisibility(View.VISIBLE);
            findViewById(R.id.values_tv).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.add_values_button).setVisibility(View.GONE);
            findViewById(R.id.listview_values).setVisibility(View.GONE);
            findViewById(R.id.values_tv).setVisibility(View.GONE);
        }
    }

    /**
     * Sends only when the URL field is non-empty; otherwise it focuses the field and shows a
     * toast.
     */
    @OnClick(R.id.button_send)
    public void submit(){

        if(theBaseUrl != null && theBaseUrl.getText() != null && !theBaseUrl.getText().toString().isEmpty()) {
            String url = theBaseUrl.getText().toString();
            if(!url.endsWith("/")){
                url += "/";
            }
            Retrofit retrofit;
            SenderWS service;

            // Retrofit.Builder.baseUrl throws IllegalArgumentException for a string it cannot
            // parse as an HTTP URL, and the catch turns that into the same toast.
            try {
                retrofit = new Retrofit.Builder()
                        .client(theClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(url)
                        .build();
                service = retrofit.create(SenderWS.class);

                Call<ResponseBody> call = null;

                // With no button checked the id is -1 and the default case sends a GET. fieldMap
                // is sent as it stands, so rows not yet copied by addValues are not included.
                switch (theRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_get:
                        call = service.get();
                        break;
                    case R.id.rb_post:
                        call = service.post(fieldMap);
                        break;
                    case R.id.rb_put:
                        call = service.put(fieldMap);
                        break;
                    case R.id.rb_delete:
                        call = service.delete();
                        break;
                    case R.id.rb_patch:
                        call = service.patch(fieldMap);
                        break;
                    default:
                        call = service.get();
                        break;
                }

                if (call != null) {
                    // enqueue runs the call off the UI thread; on Android, Retrofit delivers these
                    // callbacks on the main thread.
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // Retrofit gives a null body for non-2xx responses, so an error
                                // response leaves the text view unchanged.
                                if(response.body() != null) {
                                    // string() reads and closes the body, so it can be read only
                                    // once; an IOException here is only printed.
                                    theResponseValue = response.body().string();
                                    // The worker thread only posts the update back to the UI
                                    // thread, which shows the text held in theResponseValue.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            HttpActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    theGetTextView.setText(theResponseValue);
                                                    theGetTextView.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Network and conversion failures are only logged, and nothing is
                            // shown to the user.
                            Log.d("onResponse", t.getMessage());
                        }
                    });
                }
            } catch (IllegalArgumentException e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Please enter a valid URL", Toast.LENGTH_SHORT).show();
            }
        }
        else if(theBaseUrl != null){
            theBaseUrl.requestFocus();
            Toast.makeText(getApplicationContext(), "Please enter a valid URL", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.add_values_button)
    public void addValues(){
        Log.d("tata", "" + ((Map) valuesAdapter.getItem(theValuesList.size() - 1)).keySet().toString());
        // Copying happens only when the last row has an entry, so clicking again on an empty last
        // row adds nothing. Every single-entry row is copied each time, not just the newest one,
        // and because fieldMap is a map an existing field takes its current value.
        if(valuesAdapter.getItem(theValuesList.size() - 1) != null &&!((Map) valuesAdapter.getItem(theValuesList.size() - 1)).isEmpty()) {
            for (Map<String, String> hash : theValuesList) {

                if(hash.keySet().size() == 1) {
                    for (String key : hash.keySet()) {
                        System.out.println(key);
                        Log.d("VALUE", hash.get(key));
                        fieldMap.put(key, hash.get(key));
                    }
                    Log.d("KEY", hash.keySet().toString());
                }
            }
            // The new empty row becomes the last row checked on the next click.
            theValuesList.add(new HashMap<String, String>());
            valuesAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.add_header_button)
    public void addHeader(){
        // Each click adds another interceptor to the builder. Each one rebuilds the headers from
        // listHeader at request time, so pairs added after this point still apply to the client
        // built here.
        theBuilderClient.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: replace request headers with the configured ones
                Request.Builder requestBuilder;
                // Later pairs win on a repeated name, so the duplicates from re-copied rows
                // collapse to one header each.
                HashMap<String, String> theHash = new HashMap<String, String>();
                for(Pair<String, String> p : listHeader){
                    theHash.put(p.first, p.second);
                }
                Headers headers = Headers.of(theHash);
                // headers() replaces all of the original request's headers with the configured
                // set, while the method and body are carried over unchanged.
                requestBuilder = original.newBuilder()
                        .headers(headers)
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        // submit uses whatever theClient holds when it is clicked, so requests sent before the
        // first addHeader go through no interceptor.
        theClient = theBuilderClient.build ();
        Log.d("tata", "" + ((Map) headerAdapter.getItem(theHeaderList.size() - 1)).keySet().toString());
        // Example: after row 0 holds Accept=json and is added, listHeader has one pair. After row
        // 1 holds X=1 and is added, it holds Accept twice and X once, which the interceptor turns
        // into two headers.
        if(headerAdapter.getItem(theHeaderList.size() - 1) != null &&!((Map) headerAdapter.getItem(theHeaderList.size() - 1)).isEmpty()) {
            for (Map<String, String> hash : theHeaderList) {

                if(hash.keySet().size() == 1) {
                    for (String key : hash.keySet()) {
                        System.out.println(key);
                        Log.d("VALUE", hash.get(key));
                        listHeader.add(new Pair(key, hash.get(key)));
                    }
                    Log.d("KEY", hash.keySet().toString());
                }
            }
            theHeaderList.add(new HashMap<String, String>());
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action bar's up button behaves like back.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
