/*
 * Runs one inventory count. onCreate makes sure a local m_invent header exists: when
 * vGlobal.NRO_PED is "0" it creates one and stores the new row id back in NRO_PED, then fixes that
 * id in XvIdInv. Agregar checks the typed article against art and appends a d_invent line that
 * copies the header's id, location and number. Listar rereads the header and all lines after each
 * change. Enviar posts the count built by Utileria.JSONInv and, on a JSON reply, writes each
 * returned num_inv into the matching header.
 */
package com.app.gcts.pedidosmovilsico;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Second step of an inventory count: the count in vGlobal.NRO_PED ("0" creates the m_invent header
 * for vGlobal.COD_ALM and vGlobal.SER_DOC with today's date), its d_invent lines, and sending it
 * with Utileria.JSONInv to inv.php, whose reply {"inventario":[{"id_inv":..,"num_inv":".."}]}
 * gives the number stored in num_inv.
 */
public class TomaInv002 extends AppCompatActivity {

    private ManejoDB ObjDB;
    private TextView txtInvCab;
    private EditText txtCodArt, txtCantidad;
    private ListView ListaInv;
    /**
     * Local id_inv of the header being counted. Every query here filters by it, so it must be set
     * before the first Listar call.
     */
    private Integer XvIdInv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toma_inv_002);

        ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        txtInvCab = findViewById(R.id.txtInvCab);
        txtCodArt = findViewById(R.id.txtCodArt);
        txtCantidad = findViewById(R.id.txtCantidad);
        ListaInv = findViewById(R.id.ListaInv);
        Button btnAgregar = findViewById(R.id.btnAgregar);
        Button btnEnviar = findViewById(R.id.btnEnviar);

        if (vGlobal.NRO_PED.equals("0")) {
            SQLiteDatabase db = ObjDB.getWritableDatabase();
            // INSERT ... SELECT lets a subquery find the location of vGlobal.COD_ALM in almacen;
            // if that warehouse is missing, cdg_loc becomes NULL. COD_ALM also goes into cdg_area,
            // which Listar joins back to almacen for the warehouse name, and num_inv starts empty
            // until a server reply fills it.
            db.execSQL("INSERT INTO m_invent (ruc_emp, cdg_loc, num_inv, fec_inv, cdg_area, cdg_resp, swt_cie, swt_inv) " +
                            "SELECT ?, (SELECT cod_loc FROM almacen WHERE cod_alm = ?), '', date('now', 'localtime'), ?, ?, 0, 0",
                    new Object[]{vGlobal.RUC_EMP, vGlobal.COD_ALM, vGlobal.COD_ALM, vGlobal.SER_DOC});
            // last_insert_rowid is kept per connection, so it is read on the same db before
            // closing. For example, the third header ever inserted leaves NRO_PED as "3".
            Cursor cId = db.rawQuery("SELECT last_insert_rowid()", null);
            if (cId.moveToFirst()) {
                vGlobal.NRO_PED = String.valueOf(cId.getInt(0));
            }
            cId.close();
            db.close();
        }
        XvIdInv = Integer.valueOf(vGlobal.NRO_PED);

        btnAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Agregar();
            }
        });
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Enviar();
            }
        });

        // Runs last, once XvIdInv is set.
        Listar();
    }

    private void Listar() {
        SQLiteDatabase db = ObjDB.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT A.id_inv, A.num_inv, A.fec_inv, B.des_alm FROM m_invent AS A " +
                "LEFT JOIN almacen AS B ON A.cdg_area = B.cod_alm WHERE A.id_inv = ?", new String[]{String.valueOf(XvIdInv)});
        if (c.moveToFirst()) {
            // An empty num_inv, meaning the count is not yet sent, adds nothing. With id 5 and
            // number 12 the header reads "Inventario: 5 (12) - date - warehouse".
            String XvNum = c.getString(1).isEmpty() ? "" : " (" + c.getString(1) + ")";
            txtInvCab.setText("Inventario: " + c.getInt(0) + XvNum + " - " + c.getString(2) + " - " + c.getString(3));
        }
        c.close();

        List<String> XvLineas = new ArrayList<>();
        // LEFT JOIN keeps lines whose code is no longer in art. Ordering by id_d_inv lists lines
        // in the order they were added.
        c = db.rawQuery("SELECT B.cdg_prod, A.art_des, B.inv_act FROM d_invent AS B " +
                "LEFT JOIN art AS A ON B.cdg_prod = A.co_art WHERE B.id_inv = ? ORDER BY B.id_d_inv", new String[]{String.valueOf(XvIdInv)});
        while (c.moveToNext()) {
            XvLineas.add(c.getString(0) + " - " + c.getString(1) + ": " + c.getDouble(2));
        }
        c.close();
        db.close();
        // A new adapter replaces the old one each time, so the list always matches the table.
        ListaInv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, XvLineas));
    }

    private void Agregar() {
        String XvCodArt = txtCodArt.getText().toString().trim();
        String XvCant = txtCantidad.getText().toString().trim();

        // Both inputs are trimmed first, so a field holding only spaces also stops here.
        if (XvCodArt.isEmpty() || XvCant.isEmpty()) {
            Utileria.MsjBox(this, "Toma de Inventario", "INDIQUE EL PRODUCTO Y LA CANTIDAD");
            return;
        }

        SQLiteDatabase db = ObjDB.getWritableDatabase();
        // The code must match an art row exactly; no partial match is tried.
        Cursor c = db.rawQuery("SELECT co_art FROM art WHERE co_art = ?", new String[]{XvCodArt});
        boolean XvExiste = c.moveToFirst();
        c.close();
        if (!XvExiste) {
            db.close();
            Utileria.MsjBox(this, "Toma de Inventario", "EL PRODUCTO " + XvCodArt + " NO EXISTE");
            return;
        }

        // Each line copies cdg_loc and num_inv as they stand in the header at insert time. The
        // later UPDATE in Enviar changes only m_invent.
        db.execSQL("INSERT INTO d_invent (id_inv, cdg_loc, num_inv, cdg_prod, inv_act) " +
                        "SELECT id_inv, cdg_loc, num_inv, ?, ? FROM m_invent WHERE id_inv = ?",
                new Object[]{XvCodArt, Double.valueOf(XvCant), XvIdInv});
        db.close();

        // Clearing both fields readies the screen for the next article.
        txtCodArt.setText("");
        txtCantidad.setText("");
        Listar();
    }

    private void Enviar() {
        // onPostExecute runs on the UI thread once EnviarJSON returns the server's reply as text.
        new EnviarJSON(this, Utileria.JSONInv(this, XvIdInv), "I") {
            @Override
            protected void onPostExecute(String XvResult) {
                super.onPostExecute(XvResult);
                // A reply counts as data only if it starts with "{". Any other text, such as a
                // server error page, goes to the else branch and is shown whole. An empty reply
                // also takes that branch.
                if (!XvResult.isEmpty() && XvResult.substring(0, 1).equals("{")) {
                    try {
                        JSONArray m_jArry = new JSONObject(XvResult).getJSONArray("inventario");
                        SQLiteDatabase db = ObjDB.getWritableDatabase();
                        // Each element names a header by id_inv; for example
                        // {"id_inv":3,"num_inv":"12"} sets num_inv of header 3 to "12".
                        for (int i = 0; i < m_jArry.length(); i++) {
                            JSONObject json_data = m_jArry.getJSONObject(i);
                            db.execSQL("UPDATE m_invent SET num_inv = ? WHERE id_inv = ?",
                                    new Object[]{json_data.getString("num_inv"), json_data.getInt("id_inv")});
                        }
                        db.close();
                        Toast.makeText(TomaInv002.this, "INVENTARIO ENVIADO", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        // A malformed reply or missing key lands here. Listar still runs
                        // afterwards and shows whatever was written.
                        Utileria.MsjBox(TomaInv002.this, "Error...", e.getMessage());
                    }
                    Listar();
                } else {
                    Utileria.MsjBox(TomaInv002.this, "Error del Servidor", XvResult);
                }
            }
        }.execute();
    }
}
