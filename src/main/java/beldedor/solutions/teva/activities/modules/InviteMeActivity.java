/*
 * Opens the invitation request page for the event. It takes the token from the first registration
 * entry flagged as an invite, appends it to the invite URL and shows the result through
 * RegisterActivity.showPage on the register layout.
 */
package beldedor.solutions.teva.activities.modules;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.RegisterActivity;
import beldedor.solutions.teva.model.Register;
import beldedor.solutions.teva.utils.Almacen;

/**
 * Página de solicitud de invitación del evento que admite invitaciones.
 */
public class InviteMeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_activity);

        Almacen almacen = (Almacen) getApplication();
        String token = "";
        // The loop stops at the first invite entry; if none matches, nothing is appended to the
        // URL.
        for (Register register : almacen.getRegisterData()) {
            if (register.isInvite()) {
                token = register.getToken();
                break;
            }
        }
        RegisterActivity.showPage(this, getString(R.string.inviteme), getString(R.string.inviteurl) + token);
    }
}
