/*
 * Shows the client name, code and RUC for the document number that CxcDeta passes in the "DOC"
 * extra. onCreate binds the three text views and reads the extra once; onStart calls
 * llenarDocumento on every start, which joins docum_cc with clientes by nro_doc and fills the
 * views from the first matching row.
 */
package com.app.gcts.pedidosmovilsico;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

public class CxcDocumento extends AppCompatActivity {

    private ManejoDB ObjDB;
    private SQLiteDatabase db;
    private ActionBar actionBar;
    private NumberFormat formatoNumerico = null;

    TextView txtCliDes;
    TextView txtCodCli;
    TextView txtRucCli;
    /**
     * Stays "" when the activity starts without an extras bundle.
     */
    String XvDocumento = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cxc_documento);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        formatoNumerico = NumberFormat.getNumberInstance(Locale.UK);

        formatoNumerico.setMaximumFractionDigits(2);

        txtCliDes   = (TextView)findViewById(R.id.txtCliDes);
        txtCodCli   = (TextView)findViewById(R.id.txtCodCli);
        txtRucCli   = (TextView)findViewById(R.id.txtRucCli);
        ObjDB=new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        Bundle parametros = getIntent().getExtras();
        if (parametros != null) {
            XvDocumento =  parametros.getString("DOC");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        llenarDocumento();
    }

    private void llenarDocumento() {

         try {
            String XvSQL = "SELECT A.tipo_doc, A.nro_doc, A.co_cli, A.neto, B.cli_des,B.rif "+
                           "FROM docum_cc          AS A "+
                           "INNER JOIN clientes    AS B "+
                           "ON A.co_cli = B.co_cli "+
                           "WHERE A.nro_doc = ? ";

            db=ObjDB.getReadableDatabase();
            // The filter is nro_doc alone, so if several documents share a number, the first row
            // the query returns supplies the client shown.
            Cursor cDoc=db.rawQuery(XvSQL, new String[]{String.valueOf(XvDocumento)});
            if(cDoc.moveToFirst()) {
                txtCliDes.setText(cDoc.getString(cDoc.getColumnIndex("cli_des")));
                txtCodCli.setText(cDoc.getString(cDoc.getColumnIndex("co_cli")));
                txtRucCli.setText(cDoc.getString(cDoc.getColumnIndex("rif")));

            }
            cDoc.close();
            db.close();
        } catch (Exception e) {
             // Any exception from opening or querying the database is shown to the user in a
             // message box instead of ending the activity.
             Utileria.MsjBox(getApplicationContext(),"Error SQL...",e.getMessage());
        }

    }
}
