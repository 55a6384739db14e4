/*
 * Builds an editable form for one VehicleModel and writes it back on save. The constructor fills
 * the fields from the vehicle and fills the spinner with typeNames. It preselects the type whose
 * id matches the vehicle's type and shows the icon at that index. Changing the selection swaps the
 * icon; save copies the texts and the selected type id into the same vehicle object and hands it
 * to the activity. Spinner positions index both almacen's vehicle types and the icon list, so all
 * three lists must line up.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.ArrivalsListActivity;
import beldedor.solutions.teva.model.VehicleModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

/**
 * The editable data of one vehicle: date, hour, type (name and icon) and observations. The type
 * names follow almacen's vehicle types, in the same order, and each type shows the icon at the same
 * position. The save button writes the fields into the vehicle and sends it through
 * ArrivalsListActivity.saveVehicle.
 */
public class HeaderListComponent extends LinearLayout {

    /**
     * The object passed in is edited in place on save; no copy is made here.
     */
    private VehicleModel vehicle;
    private ArrayList<Integer> typeIcons;
    private Almacen almacen;
    private ArrivalsListActivity activity;
    private EditText date, hour, observations;
    private Spinner type;
    private ImageView icon;

    public HeaderListComponent(Context context, VehicleModel v, ArrayList<String> typeNames, ArrayList<Integer> icons,
                               Almacen almac, ArrivalsListActivity activ) {
        super(context);
        vehicle = v;
        typeIcons = icons;
        almacen = almac;
        activity = activ;
        LayoutInflater.from(context).inflate(R.layout.header_list_layout, this, true);
        date = (EditText) findViewById(R.id.vehicledate);
        hour = (EditText) findViewById(R.id.vehiclehour);
        observations = (EditText) findViewById(R.id.vehicleobservations);
        icon = (ImageView) findViewById(R.id.vehicleicon);
        type = (Spinner) findViewById(R.id.vehicletype);
        Button save = (Button) findViewById(R.id.savevehicle);

        date.setText(vehicle.getDate());
        hour.setText(vehicle.getHour());
        observations.setText(vehicle.getObservations());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, typeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        type.setAdapter(adapter);
        // vehicleType holds the id of the type, as text.
        for (int i = 0; i < almacen.getVehicleTypes().size(); i++) {
            if (String.valueOf(almacen.getVehicleTypes().get(i).getId()).equals(vehicle.getVehicleType())) {
                type.setSelection(i);
                setIcon(i);
            }
        }
        // Keeps the icon in step with every later selection made by the user.
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setIcon(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vehicle.setDate(date.getText().toString());
                vehicle.setHour(hour.getText().toString());
                vehicle.setObservations(observations.getText().toString());
                // getSelectedItemPosition is -1 when nothing is selected, for example with an
                // empty type list, and then the vehicle keeps its previous type.
                if (type.getSelectedItemPosition() >= 0) {
                    vehicle.setVehicleType(String.valueOf(almacen.getVehicleTypes().get(type.getSelectedItemPosition()).getId()));
                }
                activity.saveVehicle(vehicle);
            }
        });
    }

    /**
     * A position past the end of the icon list leaves the current icon unchanged instead of
     * throwing.
     */
    private void setIcon(int position) {
        if (position < typeIcons.size()) {
            icon.setImageResource(typeIcons.get(position));
        }
    }
}
