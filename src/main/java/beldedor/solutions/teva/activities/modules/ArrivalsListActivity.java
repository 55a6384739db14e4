/*
 * Shows the transfer vehicles for one terminal and list kind, each with its passengers, and lets
 * the user drag passengers from one vehicle to another. The terminal and list kind come from the
 * launching intent. onCreate sets up the toolbar and scroll tracking, then CallApi fetches the
 * list; on success getArrivalListFromJSON fills the vehicles field and generateLayout appends a
 * header, a vehicle header and a ListView to ll for each vehicle. Each ListView has a DragListener
 * that shares the activity's drag flag, scroll offset, vehicle ids and almacen's origin and
 * destination lists; when a drag ends it rebuilds the layout and may post the move. The other
 * request methods send edits with the same token and event headers and report errors through Utils
 * dialogs.
 */
package beldedor.solutions.teva.activities.modules;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.TransferAdapter;
import beldedor.solutions.teva.components.HeaderComponent;
import beldedor.solutions.teva.components.HeaderListComponent;
import beldedor.solutions.teva.components.MyScrollView;
import beldedor.solutions.teva.model.PassengerModel;
import beldedor.solutions.teva.model.VehicleModel;
import beldedor.solutions.teva.model.VehicleTypeModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrivalsListActivity extends AppCompatActivity{

    /**
     * terminal picks the toolbar title and is sent as a request header; content is sent as the
     * current header in CallApi and as a form field in NewVehicle and savePassengerData.
     */
    private String terminal,action,content;
    /**
     * Outer scroll container. Its offset is copied into mScrollDistance on every scroll, and
     * DragListener scrolls it during a drag.
     */
    private MyScrollView myScrollView;
    /**
     * generateLayout only appends to this container, so every caller clears it with removeAllViews
     * before a rebuild.
     */
    private LinearLayout ll;
    /**
     * Holds one TransferAdapter per vehicle that has passengers, in the same order as their lists
     * in ll. It is recreated on each build.
     */
    private ArrayList<TransferAdapter> arrayAdapter;
    private Almacen almacen;
    /**
     * dragStarted is set by the first ACTION_DRAG_STARTED any list receives and cleared on
     * ACTION_DRAG_ENDED. While it is false, every onDrag call rewrites idVehiculoOrigen.
     */
    private boolean dragStarted = false, dragDone = false, dataPicked = false;
    private ArrayList<VehicleTypeModel> vehicleTypes;
    /**
     * Both lists are replaced by each parse. generateLayout sorts vehicles in place, so indexes
     * into it always follow the on-screen order.
     */
    private ArrayList<VehicleModel> vehicles;
    /**
     * idVehiculoOrigen and idVehiculoDestino are the ids of the vehicles that hold the dragged
     * passenger before and after the drop, found by name. idItinerario is the dragged passenger's
     * id, and mScrollDistance is the last scrollY of myScrollView.
     */
    private int idVehiculoOrigen,idVehiculoDestino,idItinerario,mScrollDistance;
    /**
     * The dragged passenger as last matched by a DragListener. ACTION_DRAG_ENDED reads it to find
     * the destination vehicle.
     */
    private PassengerModel pasajero;
    private ImageView displayLogo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arrivals_list_layout);
        arrayAdapter = new ArrayList<TransferAdapter>();
        action = getIntent().getStringExtra("action");
        content = getIntent().getStringExtra("content");
        almacen = (Almacen)getApplication();
        // Clears almacen's origin and destination lists so no drag state from an earlier screen
        // carries over into this one.
        almacen.setArrayOrigen(null);
        almacen.setArrayDestino(null);
        terminal = getIntent().getStringExtra("terminal");
        // The progress dialog stays up until generateLayout's 3 s timer dismisses it, or until
        // the list request fails.
        Utils.ShowDialog(this);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_top);
        myToolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView title = (TextView)myToolbar.findViewById(R.id.toolbar_title);
        // The terminal extra must be present, because a null value would throw here. ALTTODO
        // selects the localized all-terminals title instead of the raw value.
        if (terminal.equalsIgnoreCase("ALTTODO")){
            title.setText(getString(R.string.allterminals));
        } else {
            title.setText(terminal);
        }
        ImageView flecha = (ImageView)myToolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the loading flag that generateLayout's timer sets, the same way
                // onBackPressed does.
                almacen.setFinishedLoading(false);
                finish();
            }
        });
        setSupportActionBar(myToolbar);
        // The title is drawn by the custom toolbar_title view, so the action bar's own title is
        // hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        myScrollView = (MyScrollView) findViewById(R.id.sv);
        // Stores the vertical offset on each scroll. DragListener subtracts it to turn positions
        // inside the content into positions on screen.
        myScrollView.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {
            @Override
            public void onScrollChanged( MyScrollView.OnScrollViewListener listener ) {
                mScrollDistance = ( myScrollView.getScrollY() );
            }
        });
        ll = (LinearLayout)findViewById(R.id.ll);
        displayLogo = (ImageView)findViewById(R.id.displaylogo);
        displayLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ArrivalsListActivity.this,LogoActivity.class);
                startActivity(i);
            }
        });
        // Fetches the list once per creation. NewVehicle and savePassengerData clear ll and call
        // CallApi again to refresh.
        CallApi();
    }


    /**
     * Requests the transfer list with no body, sending token, event id, list kind and terminal as
     * headers. On success the body is parsed and the views are rebuilt on the UI thread. A
     * non-success body equal to the sessionexpired string shows the login dialog, and any other
     * failure shows the closing error dialog. Every failure path dismisses the progress dialog
     * first.
     */
    private void CallApi(){
        final OkHttpClient client = new OkHttpClient();
        // The URL comes from a string resource with no query parameters added. It must parse as an
        // http or https URL, because HttpUrl.parse returns null otherwise.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.gettransferallurl)).newBuilder();
        String url = urlBuilder.build().toString();
        Request request = new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .addHeader("current", content)
                .addHeader("terminal",terminal)
                .url(url)
                .build();

        // OkHttp runs these callbacks on a worker thread, so every dialog and view step is posted
        // with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Lucas","onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.DismissDialog();
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ArrivalsListActivity.this,ArrivalsListActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("Lucas","onResponse");
                if (response.isSuccessful()){
                    Log.i("Lucas","Succesful");
                    // The body can be read only once. Parsing and view building both run on the
                    // UI thread, so the vehicle list is never replaced while the screen reads it.
                    final String resp = response.body().string();
                    Log.i("Lucas",resp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getArrivalListFromJSON(resp);
                            generateLayout();
                        }
                    });
                } else {
                    Log.i("Lucas","Not succesful");
                    String resp = response.body().string();
                    Log.i("Lucas",resp);
                    // Session expiry is detected only when the whole body text matches a string
                    // resource. Any other body, including an empty one, takes the generic error
                    // path.
                    if (resp.equals(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.DismissDialog();
                                Utils.ShowAlertDialogLogin(ArrivalsListActivity.this,ArrivalsListActivity.this);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.DismissDialog();
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ArrivalsListActivity.this,ArrivalsListActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    @SuppressLint("ResourceType")
    private void generateLayout(){
        arrayAdapter = new ArrayList<TransferAdapter>();
        Log.i("Lucas","A generar el layout");
        // Icon resource ids are kept in a fixed order (car, minivan, microbus, bus) and passed
        // with the type names to HeaderListComponent.
        ArrayList<Integer> imageIcons = new ArrayList<Integer>();
        imageIcons.add(R.drawable.spinnercar);
        imageIcons.add(R.drawable.spinnerminivan);
        imageIcons.add(R.drawable.spinnermicrobus);
        imageIcons.add(R.drawable.spinnerbus);
        ArrayList<String> vehicles_types = new ArrayList<String>();
        // The type names come from almacen, which holds the types from the last parse that
        // completed the typevehicle array.
        for (int i=0;i<almacen.getVehicleTypes().size();i++){
            vehicles_types.add(almacen.getVehicleTypes().get(i).getName());
        }
        // Sorts in place by VehicleModel's natural order. The click handlers and DragListener
        // index this same list, so they see vehicles in on-screen order.
        Collections.sort(vehicles);
        for (int i=0;i<vehicles.size();i++){
            if (vehicles.get(i).getPassengers().size()>0){
                final HeaderComponent headerComponent = new HeaderComponent(this);
                headerComponent.setText(vehicles.get(i).getObservations());
                // The color resource is read in its string form, which is why the ResourceType
                // lint check is suppressed on this method.
                headerComponent.setBackgroundColor(getString(R.color.backcolor));
                ll.addView(headerComponent);
                final HeaderListComponent hlc = new HeaderListComponent(this,vehicles.get(i),vehicles_types,imageIcons,almacen,this);
                ll.addView(hlc);
                final ListView mlv = new ListView(this);
                final TransferAdapter adapter = new TransferAdapter(this,vehicles.get(i).getPassengers(),this,almacen);
                arrayAdapter.add(adapter);
                mlv.setAdapter(adapter);
                // The 70 px height is only a starting value. setListViewHeightBasedOnChildren
                // changes the height of this same params object, and that object is then passed to
                // addView, so the list gets the measured height.
                AbsListView.LayoutParams listViewParams = new AbsListView.LayoutParams
                        (AbsListView.LayoutParams.MATCH_PARENT, 70);
                mlv.setLayoutParams(listViewParams);
                setListViewHeightBasedOnChildren(mlv);
                // A long press starts a drag. The PassengerModel is the local state that
                // DragListener reads with getLocalState, and the passenger's name is the clip
                // text. Returning false leaves the long press unconsumed.
                mlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Log.i("Lucas","onItemLongClickListener");
                        ClipData data = ClipData.newPlainText("value", adapter.getItem(i).getName());
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                        // startDragAndDrop exists from API 24; older versions use the deprecated
                        // startDrag with the same arguments.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            view.startDragAndDrop(data, shadowBuilder, adapter.getItem(i), 0);
                        } else{
                            view.startDrag(data, shadowBuilder, adapter.getItem(i), 0);
                        }
                        return false;
                    }
                });
                // The loop index is copied into a final variable so the click listener can capture
                // it. k indexes the sorted vehicles list and j the tapped row.
                final int k = i;
                mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int j, long l) {
                        Log.i("Lucas","Pasajero pulsado: "+vehicles.get(k).getPassengers().get(j).getName());
                    }
                });
                // Each list gets its own DragListener, bound to that vehicle's passenger list. A
                // drop on this list adds passengers to that list object.
                mlv.setOnDragListener(new DragListener(this,vehicles.get(i).getPassengers(),almacen));
                ll.addView(mlv, listViewParams);
            }
        }
        // After a fixed 3 s from the end of the build, the loading flag is set and the progress
        // dialog is dismissed. The timer is not tied to the views being drawn, and each rebuild
        // schedules another one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                almacen.setFinishedLoading(true);
                Utils.DismissDialog();
            }
        }, 3000);
    }

    /**
     * Sets a ListView's height to the sum of its rows' measured heights plus one divider between
     * each pair of rows. For example, 3 rows of 60 px with a 2 px divider give 180 + 2*2 = 184.
     * generateLayout calls this only for lists with at least one passenger; with an empty adapter
     * the sum would be minus one divider height.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // In UNSPECIFIED mode each row is measured at its preferred width. getWidth is still 0
        // here when the list has not been laid out yet.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int count = 0;
        View listItem = null;
        for (count = 0; count < listAdapter.getCount(); count++) {
            // The previous row is passed back as convertView, so an adapter that recycles views
            // can reuse one view for all measurements.
            listItem = listAdapter.getView(count, listItem, listView);
            if (count == 0){
                // Layout params are set only on the first row. Later rows keep them only when the
                // adapter returns the same recycled view.
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int divHeight = listView.getDividerHeight();
        int finalsize = totalHeight + (divHeight * (listAdapter.getCount() - 1));
        params.height = finalsize;
        listView.setLayoutParams(params);
    }

    /**
     * Posts the vehicle's id, hour, date, type and observations as a multipart form. Success only
     * logs the response and does not refresh the screen. Errors show dialogs, and no progress
     * dialog is involved.
     */
    public void saveVehicle(VehicleModel v){
        Log.i("Lucas","Salvamos vehículo");
        final OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.updatevehicleurl)).newBuilder();
        String url = urlBuilder.build().toString();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("tvid",String.valueOf(v.getId()))
                .addFormDataPart("hora",v.getHour())
                .addFormDataPart("date",v.getDate())
                .addFormDataPart("type",String.valueOf(v.getVehicleType()))
                .addFormDataPart("observations",v.getObservations())
                .build();
        Request request = new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .post(body)
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Lucas","onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ArrivalsListActivity.this,ArrivalsListActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("Lucas","onResponse");
                if (response.isSuccessful()){
                    Log.i("Lucas","Succesful");
                    String resp = response.body().string();
                    Log.i("Lucas",resp);
                } else {
                    Log.i("Lucas","Not succesful");
                    String resp = response.body().string();
                    Log.i("Lucas",resp);
                    if (resp.equals(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ArrivalsListActivity.this,ArrivalsListActivity.this);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ArrivalsListActivity.this,ArrivalsListActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Expects a top-level object with a data array of vehicles, each with its own passengers
     * array, and a typevehicle array. Every field read here is required, because getString and
     * getInt throw JSONException when a key is missing. A non-numeric idProposal throws
     * NumberFormatException, which this catch does not handle.
     */
    private void getArrivalListFromJSON(String resp){
        // Both lists are replaced before parsing. On a JSONException they keep whatever was parsed
        // before the error, almacen's vehicle types stay as they were and the closing error
        // dialog is shown.
        vehicles = new ArrayList<VehicleModel>();
        vehicleTypes = new ArrayList<VehicleTypeModel>();
        try {
            JSONObject jsonObject = new JSONObject(resp);
            JSONArray data = jsonObject.getJSONArray("data");
            JSONArray tv = jsonObject.getJSONArray("typevehicle");
            for (int i=0;i<data.length();i++){
                ArrayList<PassengerModel> tempPassengers = new ArrayList<PassengerModel>();
                JSONObject a = data.getJSONObject(i);
                final VehicleModel vehicleModel = new VehicleModel();
                vehicleModel.setId(a.getInt("idvehicle"));
                vehicleModel.setType(a.getString("type"));
                vehicleModel.setTerminal(a.getString("terminal"));
                vehicleModel.setAirport(a.getString("airport"));
                vehicleModel.setVehicleType(a.getString("vehicleType"));
                vehicleModel.setDate(a.getString("dateAt"));
                vehicleModel.setHour(a.getString("hour"));
                vehicleModel.setObservations(a.getString("observations"));
                // Builds the vehicle's date object from the date and hour strings joined by one
                // space. The vehicles are sorted by this date in generateLayout.
                vehicleModel.setDateObject(Utils.getDateFromStringWithHourAndBar(vehicleModel.getDate()+" "+vehicleModel.getHour()));
                JSONArray passengers = a.getJSONArray("passengers");
                for (int j=0;j<passengers.length();j++){
                    final PassengerModel passengerModel = new PassengerModel();
                    JSONObject p = passengers.getJSONObject(j);
                    passengerModel.setAirport(p.getString("airport"));
                    passengerModel.setId(p.getInt("id"));
                    passengerModel.setName(p.getString("name"));
                    passengerModel.setIdProposal(Integer.parseInt(p.getString("idProposal")));
                    passengerModel.setTerminal(p.getString("terminal"));
                    passengerModel.setFlight(p.getString("flight"));
                    passengerModel.setDate(p.getString("date"));
                    passengerModel.setHour(p.getString("hour"));
                    passengerModel.setStatus(p.getInt("status"));
                    passengerModel.setOrigin(p.getString("origin"));
                    passengerModel.setStatusTime(p.getString("statusTime"));
                    tempPassengers.add(passengerModel);
                }
                vehicleModel.setPassengers(tempPassengers);
                vehicles.add(vehicleModel);
            }
            for (int j=0;j<tv.length();j++){
                JSONObject t = tv.getJSONObject(j);
                VehicleTypeModel vehicleTypeModel = new VehicleTypeModel();
                vehicleTypeModel.setId(t.getInt("id"));
                vehicleTypeModel.setName(t.getString("name"));
                vehicleTypeModel.setMaxPax(t.getInt("maxpax"));
                vehicleTypes.add(vehicleTypeModel);
            }
            // Vehicle types reach almacen only after both arrays parse fully. generateLayout and
            // NewVehicle read them from there.
            almacen.setVehicleTypes(vehicleTypes);
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ArrivalsListActivity.this,ArrivalsListActivity.this);
        }
    }

    /**
     * Asks the server to create a vehicle for the passenger. It sends the first vehicle type in
     * almacen, the list kind as type and the passenger's idProposal as keyid. Vehicle types must
     * already be loaded and non-empty, or get(0) throws before any request is made.
     */
    public void NewVehicle(PassengerModel pm){
        final OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.newvehicleurl)).newBuilder();
        String url = urlBuilder.build().toString();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id",String.valueOf(pm.getId()))
                .addFormDataPart("vtype",String.valueOf(almacen.getVehicleTypes().get(0).getId()))
                .addFormDataPart("type",content)
                .addFormDataPart("keyid",String.valueOf(pm.getIdProposal()))
                .build();
        Request request = new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .post(body)
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Lucas","onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ArrivalsListActivity.this,ArrivalsListActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("Lucas","onResponse");
                if (response.isSuccessful()){
                    Log.i("Lucas","Succesful");
                    // The success body is closed without being read, since only the status matters
                    // before the refetch.
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll.removeAllViews();
                        }
                    });
                    // Runs on OkHttp's thread, but CallApi only builds and enqueues a request. The
                    // clear is posted to the UI thread before the refetch's rebuild can be posted,
                    // so the old views are removed first.
                    CallApi();
                } else {
                    Log.i("Lucas","Not succesful");
                    String resp = response.body().string();
                    Log.i("Lucas","Response: "+resp);
                    if (resp.equals(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ArrivalsListActivity.this,ArrivalsListActivity.this);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ArrivalsListActivity.this,ArrivalsListActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Posts the passenger's airport, terminal, flight, date and hour, with the list kind as
     * current. On success it clears ll and calls CallApi on the UI thread, so the list is rebuilt
     * from the server's data.
     */
    public void savePassengerData(PassengerModel pm){
        final OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.editpassengerurl)).newBuilder();
        String url = urlBuilder.build().toString();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id",String.valueOf(pm.getId()))
                .addFormDataPart("current",content)
                .addFormDataPart("airport",pm.getAirport())
                .addFormDataPart("terminal",pm.getTerminal())
                .addFormDataPart("flight",pm.getFlight())
                .addFormDataPart("date",pm.getDate())
                .addFormDataPart("hour",pm.getHour())
                .build();
        Request request = new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .post(body)
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Lucas","onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ArrivalsListActivity.this,ArrivalsListActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("Lucas","onResponse");
                if (response.isSuccessful()){
                    Log.i("Lucas","Succesful");
                    String resp = response.body().string();
                    Log.i("Lucas",resp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll.removeAllViews();
                            CallApi();
                        }
                    });
                } else {
                    Log.i("Lucas","Not succesful");
                    String resp = response.body().string();
                    Log.i("Lucas",resp);
                    if (resp.equals(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ArrivalsListActivity.this,ArrivalsListActivity.this);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ArrivalsListActivity.this,ArrivalsListActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Posts a new status code for a passenger id. Success only logs the response, and no local
     * model is changed here.
     */
    public void UpdatePassengerStatus(int status, int pasajeroId){
        final OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.updatepassengerstatsurl)).newBuilder();
        String url = urlBuilder.build().toString();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id",String.valueOf(pasajeroId))
                .addFormDataPart("status",String.valueOf(status))
                .build();
        Request request = new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .post(body)
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Lucas","onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ArrivalsListActivity.this,ArrivalsListActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("Lucas","onResponse");
                if (response.isSuccessful()){
                    Log.i("Lucas","Succesful");
                    String resp = response.body().string();
                    Log.i("Lucas","Resp: "+resp);
                } else {
                    Log.i("Lucas","Not succesful");
                    String resp = response.body().string();
                    Log.i("Lucas","Resp: "+resp);
                    if (resp.equals(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ArrivalsListActivity.this,ArrivalsListActivity.this);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ArrivalsListActivity.this,ArrivalsListActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sends the drag result built from the fields DragListener sets: the passenger id as id, and
     * the origin and destination vehicle ids. It is called only from ACTION_DRAG_ENDED when the
     * two vehicle ids differ. Success only logs, because the screen has already been rebuilt from
     * the local lists.
     */
    private void SendNewVehiclesData(){
        final OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.updatevehicledataurl)).newBuilder();
        String url = urlBuilder.build().toString();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id",String.valueOf(idItinerario))
                .addFormDataPart("otvid",String.valueOf(idVehiculoOrigen))
                .addFormDataPart("dtvid",String.valueOf(idVehiculoDestino))
                .build();
        Request request = new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .post(body)
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Lucas","onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ArrivalsListActivity.this,ArrivalsListActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("Lucas","onResponse");
                if (response.isSuccessful()){
                    Log.i("Lucas","Succesful");
                    String resp = response.body().string();
                    Log.i("Lucas","Resp: "+resp);
                } else {
                    Log.i("Lucas","Not succesful");
                    String resp = response.body().string();
                    Log.i("Lucas","Resp: "+resp);
                    if (resp.equals(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ArrivalsListActivity.this,ArrivalsListActivity.this);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ArrivalsListActivity.this,ArrivalsListActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Handles drag events for one passenger ListView. It always returns true, so each list keeps
     * receiving the same drag's events. Passengers are matched by name throughout, so with
     * duplicate names the last matching vehicle wins and every same-named entry in the origin list
     * is moved.
     */
    public class DragListener implements View.OnDragListener{
        private Context ctx;
        private ArrayList<PassengerModel> arrayDestino;
        private Almacen almacen;

        public DragListener(Context ctx,ArrayList<PassengerModel> arrayDestino,Almacen almacen){
            this.ctx = ctx;
            this.arrayDestino = arrayDestino;
            this.almacen = almacen;
        }


        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
            Log.i("Lucas","onDrag");
            final int action = dragEvent.getAction();
            // Every event of a drag carries the PassengerModel set as local state by the
            // long-press handler.
            final PassengerModel pasajero = (PassengerModel)dragEvent.getLocalState();
            // Finds the vehicle that currently holds the passenger. Once dragStarted is set by the
            // first list's ACTION_DRAG_STARTED, this value stays fixed for the rest of the drag.
            for (int i=0;i<vehicles.size();i++){
                VehicleModel v = vehicles.get(i);
                for (int j=0;j<v.getPassengers().size();j++){
                    PassengerModel pm = v.getPassengers().get(j);
                    if (pasajero.getName().equalsIgnoreCase(pm.getName())) {
                        if (!dragStarted){
                            idVehiculoOrigen = v.getId();
                        }
                    }
                }
            }
            // Only the listener whose list holds the passenger makes that list the shared origin.
            // Every list receives ACTION_DRAG_STARTED, so the origin is known from the start of
            // the drag.
            for (int k=0;k<arrayDestino.size();k++){
                PassengerModel r = arrayDestino.get(k);
                if (r.getName().equals(pasajero.getName())){
                    almacen.setArrayOrigen(arrayDestino);
                    idItinerario = pasajero.getId();
                    ArrivalsListActivity.this.pasajero = pasajero;
                }
            }
            switch(action) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    // The list's offset within its parent plus the touch offset inside the list,
                    // minus the scroll offset, gives a position relative to the visible top. For
                    // example, 900 + 40 - 800 = 140, which is under 200, so the view scrolls up 15
                    // px. Above 650 the view scrolls down 15 px.
                    int translated = (Math.round(view.getY())+Math.round(dragEvent.getY()))-mScrollDistance;
                    Log.i("translated",translated+" "+mScrollDistance+" "+((Math.round(view.getY())+Math.round(dragEvent.getY()))));
                    // scroll the container when dragging near its top or bottom edge
                    if (translated<200){
                        myScrollView.smoothScrollBy(0,-15);
                    }
                    if (translated+50>700){
                        myScrollView.smoothScrollBy(0,15);
                    }
                    break;
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.i("Lucas","dragStarted");
                    if (!dragStarted){
                        dragStarted = true;
                    }
                    break;
                // Only the list under the finger receives the drop. It moves the matching
                // passengers from the origin list into its own list, which is the same object as
                // that vehicle's passenger list in vehicles, so the rebuild shows the move.
                case DragEvent.ACTION_DROP:
                    Log.i("Lucas","drop");
                    if (dragStarted){
                        for (int i=0;i<almacen.getArrayOrigen().size();i++){
                            PassengerModel pm = almacen.getArrayOrigen().get(i);
                            if (pm.getName().equals(pasajero.getName())){
                                arrayDestino.add(pm);
                                Log.i("Lucas","Eliminamos");
                                almacen.getArrayOrigen().remove(i);
                            }
                        }
                        almacen.setArrayDestino(arrayDestino);
                    }
                    break;
                // Every list receives ACTION_DRAG_ENDED. The first one clears dragStarted. For
                // each later list, the loop at the top of onDrag resets idVehiculoOrigen to the
                // passenger's new vehicle, which equals the destination, so the move is sent only
                // once.
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.i("Lucas","ended");
                    dragStarted = false;
                    // Each list posts its own rebuild on the UI thread after 500 ms. Every rebuild
                    // clears ll first, so only one copy of the views remains.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ll.removeAllViews();
                            generateLayout();
                        }
                    }, 500);
                    Log.i("Lucas","Drop terminado");
                    // The destination is found after the drop has moved the passenger, by
                    // searching all vehicles for the name. The last match wins.
                    for (int i=0;i<vehicles.size();i++){
                        VehicleModel v = vehicles.get(i);
                        for (int j=0;j<v.getPassengers().size();j++){
                            PassengerModel pm = v.getPassengers().get(j);
                            if (pm.getName().equalsIgnoreCase(ArrivalsListActivity.this.pasajero.getName())) {
                                idVehiculoDestino = v.getId();
                            }
                        }
                    }
                    if (idVehiculoDestino!=idVehiculoOrigen){
                        Log.i("Vehiculos","Enviamos. IdItinerario: "+idItinerario+", idVehiculoOrigen: "+idVehiculoOrigen+", idVehiculoDestino: "+idVehiculoDestino);
                        SendNewVehiclesData();
                    }

                    break;
            }
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Resets the loading flag when the user leaves with the back button, matching the toolbar
        // arrow.
        super.onBackPressed();
        almacen.setFinishedLoading(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Loads the chat drawable and applies a MULTIPLY filter. White leaves its colors unchanged
        // while the screen is paused, and onResume's black turns its colored pixels black. The
        // drawable is not stored or attached to a view in this class.
        Drawable yourDrawable = getResources().getDrawable(R.drawable.chat, getTheme());
        yourDrawable.setColorFilter(new PorterDuffColorFilter(getColor(R.color.white), PorterDuff.Mode.MULTIPLY));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Drawable yourDrawable = getResources().getDrawable(R.drawable.chat, getTheme());
        yourDrawable.setColorFilter(new PorterDuffColorFilter(getColor(R.color.black), PorterDuff.Mode.MULTIPLY));
    }
}
