/*
 * Shows each PassengerModel of the list as a row with name, flight, hour and origin, a status
 * spinner, a chat button and a button that opens an edit dialog. A status change goes straight to
 * the activity's UpdatePassengerStatus and is also written into the entry together with the
 * current time. In the edit dialog, the date, hour, airport, terminal and flight fields write into
 * the same PassengerModel as soon as each picker or text dialog is confirmed. The activity
 * receives the entry only when the save or new-car button is pressed. The list is handed to the
 * ArrayAdapter superclass as its backing data, so the entries changed here are the ones the
 * adapter holds.
 */
package beldedor.solutions.teva.adapters;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.ArrivalsListActivity;
import beldedor.solutions.teva.activities.modules.LogoNameActivity;
import beldedor.solutions.teva.model.PassengerModel;
import beldedor.solutions.teva.utils.Almacen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TransferAdapter extends ArrayAdapter<PassengerModel> {

    private Context ctx;
    private ArrayList<PassengerModel> datos;
    /**
     * Status codes offered by the spinner. Each code's index equals its value, so getView uses the
     * stored status directly as the spinner position.
     */
    private ArrayList<Integer> statuses;
    /**
     * customDialog holds the edit dialog opened last and editDialog the text dialog opened last.
     * Each opening replaces the reference, and the buttons dismiss whatever the field holds at
     * that moment.
     */
    private Dialog customDialog,editDialog;
    private ArrivalsListActivity activity;
    private int chosenStatus;
    private Almacen almacen;
    private boolean send = false;

    public TransferAdapter(@NonNull Context context, ArrayList<PassengerModel> data, ArrivalsListActivity listactivity,
                           Almacen almac) {
        super(context, R.layout.transfer_item_layout, data);
        ctx = context;
        datos = data;
        activity = listactivity;
        almacen = almac;
        statuses = new ArrayList<>();
        statuses.add(0);
        statuses.add(1);
        statuses.add(2);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call instead of reusing convertView. Every listener below
        // is therefore attached to a fresh view and captures this call's position.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.new_transfer_item_layout, null);

        TextView nametv = (TextView) convertView.findViewById(R.id.name);
        final TextView statustimetv = (TextView) convertView.findViewById(R.id.statustime);
        // When the status time is null or empty, the row keeps the layout's default text.
        if (datos.get(position).getStatusTime() != null && !datos.get(position).getStatusTime().equalsIgnoreCase("")){
            statustimetv.setText(datos.get(position).getStatusTime());
        }
        Spinner spinner = (Spinner) convertView.findViewById(R.id.spinner);
        spinner.setAdapter(new StatusSpinnerAdapter(ctx, statuses));
        // The stored status serves as the index, so it must be 0, 1 or 2 for the row to show it.
        spinner.setSelection(datos.get(position).getStatus());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selected, long id) {
                // Spinner also reports the selection made by setSelection through onItemSelected.
                // That callback, the entry's own status, sends nothing and leaves the time
                // untouched, as does any callback while almacen has not finished loading.
                if (almacen.isFinishedLoading() && statuses.get(selected) != datos.get(position).getStatus()){
                    activity.UpdatePassengerStatus(statuses.get(selected), datos.get(position).getId());
                    // The chosen status and its time are kept in the entry, so a rebuilt row
                    // shows them.
                    String hour = getHourFromDate();
                    statustimetv.setText(hour);
                    datos.get(position).setStatus(statuses.get(selected));
                    datos.get(position).setStatusTime(hour);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        TextView originarrivaltv = (TextView) convertView.findViewById(R.id.origintv);
        TextView flighttv = (TextView) convertView.findViewById(R.id.flighttv);
        TextView hourtv = (TextView) convertView.findViewById(R.id.hourtv);
        Button newcarbutton = (Button) convertView.findViewById(R.id.newcarbutton);
        ImageButton chatbutton = (ImageButton) convertView.findViewById(R.id.displaylogo);
        // Multiplying with black tints the chat icon's visible pixels black.
        Drawable img = ctx.getResources().getDrawable(R.drawable.chat, ctx.getTheme());
        img.setColorFilter(new PorterDuffColorFilter(ctx.getColor(R.color.black), PorterDuff.Mode.MULTIPLY));
        chatbutton.setBackground(img);

        chatbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the passenger's name is passed to LogoNameActivity, and the activity is
                // started through ctx.
                Intent i = new Intent(activity, LogoNameActivity.class);
                i.putExtra("name", datos.get(position).getName());
                ctx.startActivity(i);
            }
        });
        nametv.setText(datos.get(position).getName());
        flighttv.setText(datos.get(position).getFlight());
        hourtv.setText(datos.get(position).getHour());
        originarrivaltv.setText(datos.get(position).getOrigin());
        newcarbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The current date and time are read once, when the button is pressed. They become
                // the initial values of both pickers, not the entry's stored date and hour.
                final Calendar cldr = Calendar.getInstance();
                final int month = cldr.get(Calendar.MONTH);
                final int day = cldr.get(Calendar.DAY_OF_MONTH);
                final int year = cldr.get(Calendar.YEAR);
                final int hourOfDay = cldr.get(Calendar.HOUR_OF_DAY);
                final int minute = cldr.get(Calendar.MINUTE);

                Log.i("AppDebug","Creamos nuevo coche para el pasajero "+datos.get(position).getName());
                // Each press builds a new dialog into the shared customDialog field, which the
                // save and new-car buttons later dismiss.
                customDialog = new Dialog(ctx, R.style.Theme_Dialog_Translucent);
                customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                customDialog.setContentView(R.layout.transfer_modal_layout);
                TextView name = (TextView) customDialog.findViewById(R.id.name);
                final TextView date = (TextView) customDialog.findViewById(R.id.date);
                final TextView hour = (TextView) customDialog.findViewById(R.id.hour);
                final TextView airport = (TextView) customDialog.findViewById(R.id.airport);
                final TextView terminal = (TextView) customDialog.findViewById(R.id.terminal);
                final TextView flight = (TextView) customDialog.findViewById(R.id.flight);

                Button saveButton = (Button) customDialog.findViewById(R.id.savechanges);
                Button newcar = (Button) customDialog.findViewById(R.id.newcar);

                name.setText(datos.get(position).getName());
                date.setText(ctx.getString(R.string.date)+": "+datos.get(position).getDate());
                date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DatePickerDialog datePickerDialog = new DatePickerDialog(ctx,
                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        String año = String.valueOf(year);
                                        // monthOfYear is zero-based, hence the +1. For example,
                                        // monthOfYear 2 and dayOfMonth 5 give month "03" and day
                                        // "05", so the stored text reads "05/03/" followed by the
                                        // year.
                                        String month = (monthOfYear+1 < 10) ? "0"+String.valueOf(monthOfYear+1) : String.valueOf(monthOfYear+1);
                                        String day = (dayOfMonth < 10) ? "0"+String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
                                        String fecha = day+"/"+month+"/"+año;
                                        date.setText(ctx.getString(R.string.date)+": "+fecha);
                                        // The entry is changed at once, so the new date stays in
                                        // the list even if the dialog is closed without saving.
                                        datos.get(position).setDate(fecha);
                                    }
                                }, year, month, day);
                        datePickerDialog.show();
                    }
                });

                hour.setText(ctx.getString(R.string.hour)+": "+datos.get(position).getHour());

                airport.setText(ctx.getString(R.string.airport)+": "+datos.get(position).getAirport());
                airport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The label's resource id and the field key are passed along. The key
                        // decides which setter ShowDialog calls.
                        ShowDialog(airport, R.string.airport, "airport", position);
                    }
                });

                terminal.setText(ctx.getString(R.string.terminal)+": "+datos.get(position).getTerminal());
                terminal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShowDialog(terminal, R.string.terminal, "terminal", position);
                    }
                });

                flight.setText(ctx.getString(R.string.flight)+": "+datos.get(position).getFlight());
                flight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShowDialog(flight, R.string.flight, "flight", position);
                    }
                });

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("AppDebug","Enviamos usuario");
                        customDialog.dismiss();
                        // The dialog is dismissed first, then the entry is sent with every edit
                        // made in the dialog so far.
                        activity.savePassengerData(datos.get(position));
                    }
                });

                newcar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("AppDebug","Nuevo coche");
                        // NewVehicle receives the entry with the dialog's edits already applied,
                        // and the dialog is closed afterwards.
                        activity.NewVehicle(datos.get(position));
                        customDialog.dismiss();
                    }
                });

                hour.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TimePickerDialog mTimePicker = new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hora, int minuto) {
                                String h = String.valueOf(hora);
                                String m = String.valueOf(minuto);
                                // Both parts are zero-padded to two digits. For example, hora 9
                                // and minuto 5 give "09:05". The last picker argument, true,
                                // selects the 24-hour clock, so hora runs from 0 to 23.
                                String a = (hora < 10) ? "0"+ h : h;
                                String b = (minuto < 10) ? "0"+ m : m;
                                String time = a+":"+b;
                                hour.setText(ctx.getString(R.string.hour)+":"+time);
                                // As with the date, the entry's hour changes immediately, whether
                                // or not save is pressed later.
                                datos.get(position).setHour(time);
                            }
                        }, hourOfDay, minute, true);
                        mTimePicker.show();
                    }
                });
                customDialog.show();
            }
        });
        return convertView;
    }

    /**
     * Formats the current moment in the device's default time zone as 24-hour "HH:mm". For
     * example, a quarter past two in the afternoon gives "14:15".
     */
    private String getHourFromDate(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(cal.getTime());
    }

    /**
     * Opens a text dialog for one field of the entry at position. On OK, the typed text replaces
     * both the label, prefixed with the string for id, and the matching field of the entry.
     */
    private void ShowDialog(TextView textView, int id, String field, int position){
        editDialog = new Dialog(ctx, R.style.Theme_Dialog_Translucent);
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because the dialog is not cancelable, back and outside touches do not close it. Only the
        // OK or cancel button does.
        editDialog.setCancelable(false);
        editDialog.setContentView(R.layout.edit_layout);
        Button ok = (Button) editDialog.findViewById(R.id.okbutton);
        Button cancel = (Button) editDialog.findViewById(R.id.cancelbutton);
        final EditText question = (EditText) editDialog.findViewById(R.id.question);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
                // The text is taken as typed, so an empty entry stores an empty string.
                String value = question.getText().toString();
                textView.setText(ctx.getString(id)+": "+value);
                // Keys are matched ignoring case. Any key other than "airport" or "terminal" sets
                // the flight.
                if (field.equalsIgnoreCase("airport")){
                    datos.get(position).setAirport(value);
                } else if (field.equalsIgnoreCase("terminal")){
                    datos.get(position).setTerminal(value);
                } else {
                    datos.get(position).setFlight(value);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves both the label and the entry unchanged.
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }
}
