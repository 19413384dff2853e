/*
 * Checks the typed user and password against active rows of the local usuario table. On a match it
 * replaces the single pistaAcceso record with the user's name, branch, vendor code and a local
 * timestamp, then closes itself. The options menu only opens the configuration screen.
 */
package com.app.gcts.pedidosmovilsico;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Login screen. The user and password are checked against usuario; on success the one
 * pistaAcceso row is written (usuario = the vendor code linked by vendedor.cod_usr) and the
 * screen returns to MenuPrincipal. The options menu opens Configuracion, so a new user can set
 * the server and download the users before the first login.
 */
public class Acceso extends AppCompatActivity {

    private EditText txtUsuario, txtClave;
    private ManejoDB ObjDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acceso);

        ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        txtUsuario = findViewById(R.id.txtUsuario);
        txtClave = findViewById(R.id.txtClave);
        Button btnIngresar = findViewById(R.id.btnIngresar);

        btnIngresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ingresar();
            }
        });
    }

    /**
     * Runs on the button tap. Both fields are trimmed first, so text made only of spaces counts as
     * empty and shows the prompt without opening the database.
     */
    private void Ingresar() {
        String XvUsuario = txtUsuario.getText().toString().trim();
        String XvClave = txtClave.getText().toString().trim();

        if (XvUsuario.isEmpty() || XvClave.isEmpty()) {
            Utileria.MsjBox(this, "Acceso", "INDIQUE EL USUARIO Y LA CLAVE");
            return;
        }

        // XvNombre stays null when no active row matches, and that null is the failure signal
        // below. XvCodVen stays empty when the user has no vendedor row, and that empty string is
        // what gets stored.
        String XvNombre = null, XvSucursal = "", XvCodVen = "";
        // This connection is opened writable because it later deletes and inserts pistaAcceso.
        SQLiteDatabase db = ObjDB.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT nombre, co_sucu FROM usuario WHERE usuario = ? AND clave = ? AND activo = 1",
                new String[]{XvUsuario, XvClave});
        if (c.moveToFirst()) {
            XvNombre = c.getString(0);
            XvSucursal = c.getString(1);
        }
        c.close();

        if (XvNombre == null) {
            db.close();
            Utileria.MsjBox(this, "Acceso", "USUARIO O CLAVE INCORRECTOS");
            return;
        }

        Cursor cVen = db.rawQuery("SELECT cod_ven FROM vendedor WHERE cod_usr = ?", new String[]{XvUsuario});
        if (cVen.moveToFirst()) {
            XvCodVen = cVen.getString(0);
        }
        cVen.close();

        // Clearing the table first keeps pistaAcceso at one row, so a new login overwrites the
        // previous session instead of adding another.
        db.execSQL("DELETE FROM pistaAcceso");
        // SQLite builds fecha itself, as day-month-year hour:minute:second in device local time.
        db.execSQL("INSERT INTO pistaAcceso (usuario, nombre, fecha, cod_usr, suc_usr) " +
                        "VALUES(?, ?, strftime('%d-%m-%Y %H:%M:%S', 'now', 'localtime'), ?, ?)",
                new Object[]{XvCodVen, XvNombre, XvUsuario, XvSucursal});
        db.close();

        // codVendedor is called only after the new row is written and the connection closed;
        // finish then returns to whichever screen started the login.
        Utileria.codVendedor(this);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.m_config, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.m_config) {
            startActivity(new Intent(this, Configuracion.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
