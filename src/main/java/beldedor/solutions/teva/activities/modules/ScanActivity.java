package beldedor.solutions.teva.activities.modules;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.Assistant;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// Constantes
// ACTION_ENTRADA = 0    ACTION_SALIDA = 1

public class ScanActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler
{
    private ZXingScannerView scannerView;
    private Almacen almacen;
    private Bundle bundle;
    private ActionBar actionBar;
    private Dialog customDialog;
    private RelativeLayout fondo;
    private Button backButton;
    /**
     * Holds 0 for entry and 1 for exit, as set by the launching intent.
     */
    private int action;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Definimos el layout de la actividad
        setContentView(R.layout.scan_layout);

        // Obtenemos referencia al componente de Scan
        scannerView = findViewById(R.id.scanview);

        // Obtenemos referencia al boton de atras
        backButton = findViewById(R.id.backbutton);

        // Obtenemos referencia a los parametros enviados por como extras
        bundle = getIntent().getExtras();

        // Obtenemos referencia al layout del fondo
        fondo = findViewById(R.id.fondo);

        // Obtenemos el almacen de variables globales
        almacen = (Almacen) getApplication();

        // Cambiamos el color de fondo
        fondo.setBackgroundColor(Color.parseColor(almacen.getColor()));

        // Obtenemos el parametro action
        action = bundle.getInt("action");

        // Agregamos una escucha al boton de back
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        // Verificamos los permisos de la cámara y comenzamos a escanear
        if(isCameraPermissionGranted())
        {
            // Le pasamos la actividad (this) ya que esta implementa la interfaz para obtener el codigo
            // escaneado
            scannerView.setResultHandler(this);
            // Comenzamos con el escaneo
            scannerView.startCamera();
        }

        // Definimos el texto para el boton
        backButton.setText(getString(R.string.back));

        // Definimos el color del texto para el boton
        backButton.setTextColor(getColor(R.color.white));

        // Con esto cambiamos el color del fondo del boton
        ((GradientDrawable)backButton.getBackground()).setColor(Color.parseColor(almacen.getEvento().getColor()));

        // Obtenemos el toolbar y lo editamos
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));

        // Cambiamos el título
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        textView.setText(getString(R.string.qr));

        // Definimos el click listener para el back
        ImageView back = toolbar.findViewById(R.id.flecha);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();
    }

    // Metodo implementado para obtener el resultado del QR e implementar nuestra logica
    @Override
    public void handleResult(Result result)
    {
        // Mostramos una alerta
        MediaPlayer mp = MediaPlayer.create(this, R.raw.beep);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();

        final String code = result.getText();
        String accion = "";

        // Only 0 and 1 are mapped, to "ENTRADA" and "SALIDA". Any other value leaves accion empty.
        if(action == 0)
        {
            accion = "ENTRADA";
        }
        else if(action == 1)
        {
            accion = "SALIDA";
        }

        Log.i("Marco", result.getText());
        Log.i("Marco", result.getBarcodeFormat().toString());

        // Realizamos la peticion al servidor para verificar el acceso a ese evento

        // Verificamos la conectividad
        if(Utils.isInternetAvailable(this))
        {
            sendQr(code, accion, almacen.getToken(), almacen.getEvento().getId());
        }
        else
        {
            // Mandamos el Toast y reiniciamos el escaneo
            Toast.makeText(this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
        // Enviamos el codigo al servidor
        // Recibimos la respuesta
        // Mostramos el dialogo del resultado
    }

    private void sendQr(String qrcode, final String action, String usertoken, int eid)
    {
        // A new client is created for each scan. The session token goes in a "usertoken" header
        // here.
        OkHttpClient cliente = new OkHttpClient();
        String url = HttpUrl.parse(getString(R.string.sendqrurl)).newBuilder().build().toString();

        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("action", action)
                .addFormDataPart("qrtoken", qrcode)
                .addFormDataPart("eid", String.valueOf(eid))
                .build();

        Request request = new Request.Builder()
                .addHeader("usertoken", usertoken)
                .post(formBody)
                .url(url)
                .build();

        // Agregamos el encolamiento de la llamada al servicio
        cliente.newCall(request).enqueue(new Callback()
        {
            // Manejando un error al hacer la llamada
            @Override
            public void onFailure(Call call, IOException e)
            {
                Log.i("Marco","onFailure");
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ScanActivity.this, ScanActivity.this);
                    }
                });
            }

            // Obteniendo la respuesta de la llamada
            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                Log.i("Marco","onResponse");
                final String respuesta = response.body().string();
                Log.i("Marco", "Resp: " + respuesta);

                // The HTTP status is not checked. The reply is classified only by substrings, in
                // this order: "expired", "already", then anything without "QR not found" counts as
                // a user. A body matching an earlier test never reaches a later one.
                if(respuesta.contains("expired"))
                {
                    Log.i("Marco", "No succesful :( " + respuesta);
                    // Here the body must equal the session-expired text exactly. Other bodies
                    // containing "expired" get the generic error.
                    if(respuesta.equals(getString(R.string.sessionexpired)))
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogLogin(ScanActivity.this,ScanActivity.this);
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ScanActivity.this, ScanActivity.this);
                            }
                        });
                    }
                }
                else if(respuesta.contains("already"))
                {
                    // Mostramos otro alertdialog que indique el error
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A null assistant with true tells the dialog this person is already
                            // in or out.
                            ShowResultDialog(null, action, true);
                        }
                    });
                }
                else if(!respuesta.contains("QR not found"))
                {
                    Log.i("Marco","Tenemos sesi\u00f3n");
                    try
                    {
                        // Debemos parsear el resultado
                        JSONObject user = new JSONObject(respuesta);

                        final Assistant assistant = new Assistant();
                        assistant.setName(user.getString("name"));
                        assistant.setVip(user.getBoolean("vip"));
                        assistant.setRole(user.getInt("role"));

                        Log.i("Marco", "Habemus asistente");
                        // Mostrando el resultado
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ShowResultDialog(assistant, action, false);
                            }
                        });
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ScanActivity.this, ScanActivity.this);
                            }
                        });
                    }
                }
                else
                {
                    Log.i("Marco", "No succesful :( " + respuesta);
                    if(respuesta.contains(getString(R.string.sessionexpired)))
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogLogin(ScanActivity.this,ScanActivity.this);
                            }
                        });
                    }
                    else if(respuesta.contains("QR not found"))
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The server's own text is shown, and scanning resumes for the
                                // next code.
                                Utils.ShowAlertDialog(respuesta, ScanActivity.this);
                                scannerView.setResultHandler(ScanActivity.this);
                                scannerView.startCamera();
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ScanActivity.this, ScanActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Full-screen result dialog. A non-null assistant means access was granted. A null one means
     * denied, or already in or out when alreadyInOrOut is true.
     */
    private void ShowResultDialog(final Assistant assistant, final String action, boolean alreadyInOrOut)
    {
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the button is the only way back to scanning. It also restarts the
        // camera.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.result_layout);

        // Definimos el layout del dialog
        customDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Obtenemos referencia
        // Obtenemos el layout
        RelativeLayout layout = customDialog.findViewById(R.id.mainlayout);
        // Obtenemos la imagen
        ImageView resultImage = customDialog.findViewById(R.id.resultimage);
        // Obtenemos el rol
        TextView rol = customDialog.findViewById(R.id.rol);
        // Obtenemos entrada/salida
        TextView inout = customDialog.findViewById(R.id.inout);
        // Obtenemos el boton para regresar
        Button tryagain = customDialog.findViewById(R.id.nextbutton);

        // Agregamos una escucha al boton de back
        tryagain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                customDialog.dismiss();
                scannerView.setResultHandler(ScanActivity.this);
                scannerView.startCamera();
            }
        });

        // Mandamos a establecer la informacion
        if(assistant != null)
        {
            rol.setText(assistant.getName());

            // VIP assistants get a yellow background with a star. Everyone else gets green.
            if(assistant.isVip())
            {
                layout.setBackgroundColor(getColor(R.color.yellow));
                resultImage.setImageDrawable(getDrawable(R.drawable.estrella));
            }
            else
            {
                layout.setBackgroundColor(getColor(R.color.green));
                resultImage.setImageDrawable(getDrawable(R.drawable.click));
            }
            inout.setText(action);

        }
        else
        {
            if(!alreadyInOrOut)
            {
                rol.setText(getString(R.string.denied));
            }
            else
            {
                // Any action other than "ENTRADA", including an empty one, shows the already-out
                // text.
                if(action.equalsIgnoreCase("ENTRADA"))
                {
                    rol.setText(getString(R.string.alreadyin));
                }
                else
                {
                    rol.setText(getString(R.string.alreadyout));
                }

            }
            // Every non-granted result uses the red background.
            layout.setBackgroundColor(getColor(R.color.red));
        }
        // Lo anterior lo realizamos para mostrar el resultado del escaneo
        customDialog.show();
    }

    // Pausamos la camara cuando cierra
    @Override
    public void onPause()
    {
        super.onPause();
        // Releases the camera while the screen is hidden. onResume starts it again.
        scannerView.stopCamera();
    }

    // Metodo utilizado para verificar si el permiso fue otorgado
    private boolean isCameraPermissionGranted()
    {
        // Runtime camera permission exists from API 23. Below that it is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                Log.i("Marco", "Permission is granted");
                return true;
            }
            else
            {
                Log.i("Marco", "Permission is revoked");
                // Request code 1 is the one checked in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                return false;
            }
        }
        else
        {
            //permission is automatically granted on sdk<23 upon installation
            Log.v("Marco", "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1)
        {
            // grantResults can be empty when the request is interrupted, so its length is checked
            // first.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();
                // Le pasamos la actividad (this) ya que esta implementa la interfaz para obtener el codigo
                // escaneado
                scannerView.setResultHandler(this);

                // Comenzamos con el escaneo
                scannerView.startCamera();
            }
            else
            {
                Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                // Finalizamos la actividad
                finish();
            }
        }
    }

    // Metodo implementado para cerrar la actividad cuando se presiona la flechita
    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (scannerView != null)
        {
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }
}
