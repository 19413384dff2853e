/*
 * Lists the current seller's orders or sales documents stored in the local SQLite database. From
 * this list the user can open one, start a new one, delete one, or send one to the web service.
 * onCreate picks the title and the tip_doc filter from vGlobal.TIP_DOC, and onStart calls
 * ListarPedidos, which queries the pedidos table and binds rows through List_Pedidos_Adapter. Each
 * row view is tagged with its id_ped, and the click and context-menu handlers read that tag.
 * Sending goes through EnviarPedido, then a confirmation, then SendPedido, which writes the
 * server's reply back into pedidos. BajarPedidos downloads a file of SQL lines and runs each one.
 * The db field is shared by several of these methods, and each opens and closes it itself.
 */
package com.app.gcts.pedidosmovilsico;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is held in the fields below; the static vGlobal values are read and written across
 * the other screens it starts.
 */
public class PedidosLista extends AppCompatActivity {

    ActionBar actionBar;
    ManejoDB ObjDB;
    /**
     * Shared handle, reassigned by EnviarPedido, the SendPedido callback, BajarPedidos and
     * ListarPedidos, each of which opens it from ObjDB and closes it when done.
     */
    SQLiteDatabase db;
    ListView XvObjLista;
    TextView ObLbText;
    /**
     * Grouping by three with at most two optional decimals, using the default locale's separators;
     * for example 1234567.5 becomes "1,234,567.5" and 1500 becomes "1,500".
     */
    DecimalFormat formatoNumerico = new DecimalFormat("###,###,###,###.##");
    /**
     * Only BajarPedidos uses this field; SendPedido declares a local dialog with the same name.
     */
    ProgressDialog pDialog;
    /**
     * Holds a ready-quoted SQL list, pasted straight into the IN clause of ListarPedidos.
     */
    String XvFiltroDocum;
    /**
     * Accumulates the summary text that SendPedido's callback passes to Utileria.SendMsj.
     */
    String XvMsjTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedidos_lista);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Utileria.codVendedor(PedidosLista.this);
        Utileria.CargarParEmp(PedidosLista.this);

        String XvTitleTmp;
        // "PED" lists only orders; any other non-empty type lists the documents whose tip_doc is F
        // or B, giving "WHERE A.tip_doc IN ('F','B')".
        if (vGlobal.TIP_DOC.equals("PED")) {
            XvTitleTmp = "Pedidos";
            XvFiltroDocum = "'PED'";
        } else {
            XvTitleTmp = "Documentos";
            XvFiltroDocum = "'F','B'";
        }

        TextView ObjTitle = (TextView) findViewById(R.id.lbListaPedidos);
        ObjTitle.setText(XvTitleTmp);

        actionBar.setTitle(XvTitleTmp);
        actionBar.setSubtitle(vGlobal.DES_USR);

        // One helper for the whole activity; every method asks it for a fresh readable or writable
        // database instead of keeping one open.
        ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.BtnSumaPedido);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the shared document number to "0" before ClienteSelect opens, unlike the
                // row click below, which sets it to a row's id_ped.
                vGlobal.NRO_PED = "0";
                startActivity(new Intent(PedidosLista.this, ClienteSelect.class));
            }
        });

        // Same view as ObjTitle above; ListarPedidos hides it when there are rows and shows it
        // when there are none.
        ObLbText = (TextView) findViewById(R.id.lbListaPedidos);
        XvObjLista = (ListView) findViewById(R.id.ListPedidos);

        XvObjLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row tag is the id_ped set in getView; it reaches Pedido only through
                // vGlobal.NRO_PED.
                vGlobal.NRO_PED = view.getTag().toString();
                startActivity(new Intent(PedidosLista.this, Pedido.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so the list is reloaded after returning from
        // Pedido or ClienteSelect; an empty document type sends the user back to the menu instead.
        if (vGlobal.TIP_DOC.isEmpty()) {
            onBackPressed();
        } else {
            ListarPedidos();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Opciones...");
        // Each item's id equals its index in the array, which is what onContextItemSelected
        // switches on: 0 sends, 1 deletes.
        String[] menuItems = getResources().getStringArray(R.array.opc_pedido);
        for (int i = 0; i < menuItems.length; i++) {
            menu.add(Menu.NONE, i, i, menuItems[i]);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // getChildAt works with visible-row indexes, not adapter positions
        ViewGroup vista = (ViewGroup) XvObjLista.getChildAt(info.position - XvObjLista.getFirstVisiblePosition());
        // Ids beyond 1 fall through the switch and do nothing, but the event is still reported as
        // handled.
        int index = item.getItemId();

        switch (index) {
            case 0:
                // Enviar Pedido a Web Service
                EnviarPedido(PedidosLista.this, Integer.valueOf(vista.getTag().toString()));
                break;
            case 1:
                // Eliminar Pedido especifico
                DelPedido(PedidosLista.this, Integer.valueOf(vista.getTag().toString()));
                break;
        }
        return true;
    }

    /**
     * Deletes one local document after confirmation. A document that already has a ped_num is
     * treated as sent, so only an information dialog appears and nothing is removed.
     */
    public void DelPedido(final Context context, final Integer pPedNum) {
        boolean XvProcesar = true;
        // Both handles are final so the ACEPTAR handler can still use and close them after this
        // method has returned.
        final SQLiteDatabase db = ObjDB.getReadableDatabase();
        final SQLiteDatabase dbDel = ObjDB.getWritableDatabase();
        Integer XvCerrado = 0;
        String Xvped_num;
        Xvped_num = "";
        // If no row matches, Xvped_num stays empty, so the confirmation path is taken.
        String XvSql = " SELECT cerrado, ped_num " +
                " FROM pedidos " +
                "  WHERE id_ped = " + pPedNum;
        Cursor cRPed = db.rawQuery(XvSql, null);
        if (cRPed.moveToFirst()) {
            XvCerrado = cRPed.getInt(0);
            Xvped_num = cRPed.getString(1);
        }
        cRPed.close();
        // A non-empty ped_num is the mark that SendPedido leaves once the server has answered.
        if (!Xvped_num.isEmpty()) {
            XvProcesar = false;
            AlertDialog.Builder MsjError = new AlertDialog.Builder(context);
            MsjError.setTitle("Eliminar...");
            MsjError.setCancelable(false);
            MsjError.setMessage("EL DOCUMENTO (" + pPedNum + ") YA FUE ENVIADO");
            MsjError.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            final AlertDialog alert = MsjError.create();
            alert.show();
        }
        if (XvProcesar) {
            // Mostrar Alerta
            AlertDialog.Builder builderDel = new AlertDialog.Builder(context);
            builderDel.setTitle("Eliminar...");
            builderDel.setCancelable(false);
            builderDel.setMessage("¿ESTA SEGURO QUE DESEA ELIMINAR EL DOCUMENTO...?");

            builderDel.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builderDel.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    // Line items go first, then the header with the same id_ped, so no lines are
                    // left pointing at a deleted header.
                    dbDel.execSQL("DELETE FROM reng_ped WHERE id_ped=" + String.valueOf(pPedNum));
                    dbDel.execSQL("DELETE FROM pedidos WHERE id_ped=" + String.valueOf(pPedNum));
                    dbDel.close();
                    db.close();
                    // Reloads the list so the deleted row disappears before the toast is shown.
                    ListarPedidos();
                    Toast.makeText(context,
                            "EL DOCUMENTO (" + String.valueOf(pPedNum) + ") FUE ELIMINADO CORRECTAMENTE",
                            Toast.LENGTH_LONG)
                            .show();
                }
            });
            AlertDialog alert = builderDel.create();
            alert.show();
        }
    }

    /**
     * Validates and confirms before sending one document; an id of 0 does nothing at all.
     */
    public void EnviarPedido(final Context context, final Integer pNro) {
        String XvSQL;
        boolean XvProcesar = true;
        if (!pNro.equals(0)) {
            Integer XvCerrado = 0;
            String Xvped_num = "";
            XvSQL = " SELECT cerrado, ped_num " +
                    " FROM pedidos " +
                    "  WHERE id_ped = " + pNro;
            // Reads the same cerrado and ped_num columns as DelPedido, and closes the handle
            // before any dialog is shown.
            db = ObjDB.getReadableDatabase();
            Cursor cR = db.rawQuery(XvSQL, null);
            if (cR.moveToFirst()) {
                XvCerrado = cR.getInt(0);
                Xvped_num = cR.getString(1);
            }
            cR.close();
            db.close();
            // One builder serves both outcomes below; only one branch can run, because the second
            // requires XvProcesar to still be true.
            AlertDialog.Builder MsjError = new AlertDialog.Builder(context);
            MsjError.setTitle("Enviar...");
            MsjError.setCancelable(false);
            // VERIFICAMOS CONDICIONES DE FILTROS
            if (!Xvped_num.isEmpty()) {
                XvProcesar = false;
                MsjError.setMessage("EL DOCUMENTO (" + pNro + ") YA FUE ENVIADO");
                MsjError.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                final AlertDialog alert = MsjError.create();
                alert.show();
            }
            // PROCESAR LAS ALERTAS
            if (XvProcesar) {
                MsjError.setMessage("¿ESTA SEGURO QUE DESEA ENVIAR EL DOCUEMTNO (" + pNro + ")?");
                MsjError.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sending only begins on confirmation; Cancelar just closes the dialog.
                        SendPedido(context, pNro);
                    }
                });
                MsjError.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                final AlertDialog alert = MsjError.create();
                alert.show();
            }
        }
    }

    /**
     * Shows a spinner, builds the JSON for document pNro through Utileria.JSONpedidos, and posts
     * it with EnviarJSON. An empty JSON string ends the process with the spinner dismissed and no
     * request made.
     */
    public void SendPedido(Context context, final Integer pNro) {
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage("Preparando...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

        String JSONResultado = Utileria.JSONpedidos(context, pNro);

        if (!JSONResultado.isEmpty()) {
            // LLAMADO AL WEBSERVICE
            pDialog.setMessage("Enviando...");
            // The onPostExecute override receives the server's reply string, and every path
            // through it dismisses the spinner.
            new EnviarJSON(context, JSONResultado, "PC") {
                @Override
                protected void onPostExecute(String XvResult) {
                    super.onPostExecute(XvResult);
                    // A reply counts as data only if it is non-empty and starts with "{"; anything
                    // else is shown raw in an error box.
                    if (!XvResult.isEmpty() && XvResult.substring(0, 1).equals("{")) {
                        db = ObjDB.getReadableDatabase();
                        // The message starts with the first nombre in pistaAcceso plus " Envio ";
                        // if that table has no row, XvMsjTxt keeps its previous value.
                        Cursor cCli = db.rawQuery("SELECT nombre FROM pistaAcceso", null);
                        if (cCli.moveToFirst()) {
                            XvMsjTxt = cCli.getString(0) + " Envio ";
                        }
                        cCli.close();
                        db.close();

                        String XvSQL;
                        try {
                            JSONObject rootObject = new JSONObject(XvResult);
                            // Expects an object with a "documento" array whose entries carry
                            // docum, profit, fecha and tipo; a missing key ends up in the
                            // JSONException branch.
                            JSONArray m_jArry = rootObject.getJSONArray("documento");
                            pDialog.setMessage("Recibiendo Resultado");
                            db = ObjDB.getWritableDatabase();
                            // Example: two entries with profit 15 and 16 give "<nombre> Envio (2)
                            // Pedido - Cotiza:1516", because the numbers are appended with no
                            // separator.
                            XvMsjTxt = XvMsjTxt + "(" + String.valueOf(m_jArry.length()) + ") Pedido - Cotiza:";
                            for (int i = 0; i < m_jArry.length(); i++) {
                                JSONObject json_data = m_jArry.getJSONObject(i);
                                Integer XvNroDocum = json_data.getInt("docum");
                                Integer XvNroProfit = json_data.getInt("profit");
                                String XvFecha = json_data.getString("fecha");
                                String XvTipo = json_data.getString("tipo");
                                XvMsjTxt = XvMsjTxt + XvNroProfit;
                                XvSQL = "UPDATE pedidos SET " +
                                        " fe_us_in = ?, " +
                                        " destino = ?, " +
                                        " ped_num = ?" +
                                        " WHERE id_ped = ?";
                                // docum is matched against the local id_ped; storing profit in
                                // ped_num is what later makes the row count as sent, and tipo goes
                                // into destino, whose first letter colours the row.
                                db.execSQL(XvSQL, new Object[]{XvFecha, XvTipo, XvNroProfit, XvNroDocum});
                            }
                            db.close();
                            pDialog.dismiss();
                            // The list is reloaded first, so the new numbers show before the text
                            // is sent to vGlobal.TELF_PED.
                            ListarPedidos();
                            // ENVIO DE MSJ
                            Utileria.SendMsj(PedidosLista.this, XvMsjTxt, vGlobal.TELF_PED);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.dismiss();
                            Utileria.MsjBox(PedidosLista.this, "Error en Servidor...", XvResult);
                        }
                    } else {
                        pDialog.dismiss();
                        Utileria.MsjBox(PedidosLista.this, "Error en Servidor...", XvResult);
                    }
                }
            }.execute();
        } else {
            pDialog.dismiss();
        }
    }

    /**
     * Downloads a file of SQL statements from the web service and runs them against the local
     * database, line by line, in the background; progress text goes to the field pDialog.
     */
    private class BajarPedidos extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(PedidosLista.this);
            pDialog.setMessage("Actualizando Pedidos");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // publishProgress calls from doInBackground arrive here on the UI thread, where the
            // dialog text is changed.
            pDialog.setMessage(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            // Reloads the list once all downloaded statements have run, whatever the outcome.
            pDialog.dismiss();
            ListarPedidos();
            super.onPostExecute(s);
        }

        /**
         * Requests URL_WEB + "bajar.php?t=<pOrigen>&v=<COD_VEN>" and, on HTTP 200, writes the body
         * into the private file "fdescar", replacing earlier content. Returns the HTTP status, or
         * 0 when the URL is malformed or an IOException occurs.
         */
        private int DescargarFile(String pOrigen, String pTitulo) {
            int statusCodeP = 0;
            InputStream entrada2 = null;
            FileOutputStream salida2 = null;
            HttpURLConnection urlConnection = null;
            int bytesLeidos, XvVueltas;
            try {
                publishProgress(pTitulo);
                URL MiUrl = new URL(vGlobal.URL_WEB + "bajar.php?t=" + pOrigen + "&v=" + vGlobal.COD_VEN);
                urlConnection = (HttpURLConnection) MiUrl.openConnection();
                urlConnection.connect();

                // comprobamos que el fichero exista
                statusCodeP = urlConnection.getResponseCode();

                if (statusCodeP == HttpURLConnection.HTTP_OK) {
                    entrada2 = urlConnection.getInputStream();
                    // cramos el fichero
                    salida2 = openFileOutput("fdescar", Context.MODE_PRIVATE);

                    byte[] buffer = new byte[4096];
                    XvVueltas = 1;
                    // leera mientras haya datos
                    while ((bytesLeidos = entrada2.read(buffer)) > 0) {
                        publishProgress(pTitulo + " - (" + String.valueOf(XvVueltas) + ")");
                        salida2.write(buffer, 0, bytesLeidos);
                        XvVueltas++;
                    }
                    // cerramos los flujos de entrada y salida
                    entrada2.close();
                    salida2.close();
                }
                urlConnection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                statusCodeP = 0;
            } finally {
                // Also runs when an exception skipped the closes above, so the streams and the
                // connection are released on every path.
                try {
                    if (salida2 != null) salida2.close();
                    if (entrada2 != null) entrada2.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (urlConnection != null) urlConnection.disconnect();
            }
            return statusCodeP;
        }

        @Override
        protected String doInBackground(String... params) {
            // Only a 200 response leads to running statements; any other status or failure leaves
            // the database untouched.
            if (DescargarFile("pedidos", "Pedidos") == HttpURLConnection.HTTP_OK) {
                String XvMsj = "Insertando Pedidos";
                publishProgress(XvMsj);
                db = ObjDB.getWritableDatabase();
                try {
                    FileInputStream XvFile2;
                    XvFile2 = openFileInput("fdescar");
                    InputStreamReader XvLeer2 = new InputStreamReader(XvFile2);
                    BufferedReader XvBufferLeido2 = new BufferedReader(XvLeer2);
                    StringBuilder XvBufferCadena2 = new StringBuilder();
                    String XvCadena2;
                    // Every line of the file is treated as one complete SQL statement; the builder
                    // holds just that line and is emptied at once, so x2 equals the line, and
                    // blank lines are skipped.
                    while ((XvCadena2 = XvBufferLeido2.readLine()) != null) {
                        XvBufferCadena2.append(XvCadena2);
                        String x2 = XvBufferCadena2.toString();
                        XvBufferCadena2.delete(0, XvBufferCadena2.length());
                        if (!x2.trim().isEmpty()) {
                            publishProgress("Insertando Pedidos");
                            try {
                                // A statement that fails dismisses the dialog and shows its error
                                // on the UI thread, but the loop goes on with the next line.
                                SQLiteStatement statement = db.compileStatement(x2);
                                statement.execute();
                            } catch (final Exception eSql) {
                                pDialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utileria.MsjBox(PedidosLista.this, "Error SQL...", eSql.getMessage());
                                    }
                                });
                            }
                        }
                    }
                    XvBufferLeido2.close();
                    // Clears the dialog text once the whole file has been processed.
                    publishProgress("");
                } catch (FileNotFoundException e) {
                    e.getMessage();
                } catch (IOException ex) {
                    ex.getMessage();
                }
                // Reached even when opening or reading the file failed, because those exceptions
                // are caught inside the try above.
                db.close();
            }

            // Nothing uses the result; onPostExecute only dismisses the dialog and reloads the
            // list.
            return null;
        }
    }

    /**
     * Instead of finishing, this opens MenuPrincipal with a slide animation; onStart also calls it
     * when no document type is set.
     */
    @Override
    public void onBackPressed() {
        // Ir al Menu
        Intent form1P = new Intent(this, MenuPrincipal.class);
        startActivity(form1P);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Rebuilds the whole list from SQLite and binds a new adapter each time it is called; it is
     * used by onStart, after deletes, after sends, and after downloads.
     */
    public void ListarPedidos() {
        db = ObjDB.getReadableDatabase();
        List<List_Pedidos> itemPedidos = new ArrayList<List_Pedidos>();
        try {
            // The LEFT JOIN on C brings in rows whose ped_orig is this id_ped, so factura becomes
            // "serie-ped_num", for example "A-25"; without such a row it is "-". An order with two
            // such rows is listed twice. A missing currency shows as 'X'.
            String XvSQL =
                    "SELECT A.id_ped, B.cli_des, A.fec_emis, A.cerrado, " +
                            "       A.tot_neto, A.ped_num, A.co_cli, B.rif, A.destino, " +
                            "       A.nro_ped, A.ped_serv, " +
                            "       CASE WHEN C.ped_num IS NULL THEN '' ELSE C.serie END AS factura, " +
                            "       CASE WHEN C.ped_num IS NULL THEN '' ELSE C.ped_num END AS serFact, " +
                            "       CASE WHEN D.abr_moneda IS NULL THEN 'X' ELSE D.abr_moneda END AS abr_moneda," +
                            "A.serie " +
                            "  FROM pedidos   AS A " +
                            " INNER JOIN clientes AS B " +
                            "    ON A.co_cli = B.co_cli " +
                            " LEFT JOIN pedidos  AS C " +
                            "    ON A.id_ped = C.ped_orig " +
                            " LEFT JOIN moneda   AS D " +
                            "    ON A.cdg_mon = D.cod_moneda " +
                            " WHERE A.tip_doc IN (" + XvFiltroDocum + ") AND A.co_ven = ? ORDER BY A.id_ped DESC";
            // Only the seller id is bound as a parameter; the document-type list is already part
            // of the SQL text.
            Cursor c = db.rawQuery(XvSQL, new String[]{String.valueOf(vGlobal.COD_VEN)});
            // When there are rows the label is hidden and the list is shown; when there are none
            // the label is shown and an empty adapter is still bound below.
            if (c.moveToFirst()) {
                ObLbText.setVisibility(View.GONE);
                XvObjLista.setVisibility(View.VISIBLE);
                do {
                    Integer idPed = c.getInt(0);
                    String cliDes = c.getString(1);
                    String fecEmis = c.getString(2);
                    Integer cerrado = c.getInt(3);
                    Double totNeto = c.getDouble(4);
                    String pedNum = c.getString(5);
                    String coCli = c.getString(6);
                    String rif = c.getString(7);
                    String destino = c.getString(8);
                    Integer nroPed = c.getInt(9);
                    Integer pedServ = c.getInt(10);
                    String factura = c.getString(11) + "-" + c.getString(12);
                    String moneda = c.getString(13);
                    String serie = c.getString(14);
                    List_Pedidos XvFila = new List_Pedidos(
                            idPed,
                            cliDes,
                            fecEmis,
                            cerrado,
                            totNeto,
                            pedNum,
                            coCli,
                            rif,
                            destino,
                            nroPed,
                            pedServ,
                            factura,
                            moneda,
                            serie);
                    itemPedidos.add(XvFila);
                } while (c.moveToNext());
            } else {
                ObLbText.setVisibility(View.VISIBLE);
            }
            c.close();
        } catch (Exception e) {
            Toast.makeText(PedidosLista.this, "Error al Consultar..." + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        db.close();
        List_Pedidos_Adapter XvAdaptador =
                new List_Pedidos_Adapter(PedidosLista.this, itemPedidos);
        XvObjLista.setAdapter(XvAdaptador);
        // Runs on every reload, so the long-press menu stays attached to the list view.
        registerForContextMenu(XvObjLista);
    }

    /**
     * Holds one list row as read by ListarPedidos; fact_num carries A.id_ped, the local key that
     * the click and delete paths use.
     */
    private class List_Pedidos {
        private Integer fact_num;
        private String cli_des;
        private String fec_emis;
        private Integer cerrado;
        private Double tot_neto;
        private String ped_num;
        private String co_cli;
        private String rif;
        private String destino;
        private Integer nro_ped;
        private Integer ped_serv;
        private String factura;
        private String moneda;
        private String serie;

        public List_Pedidos(Integer fact_num, String cli_des,
                            String fec_emis, Integer cerrado,
                            Double tot_neto, String ped_num,
                            String co_cli, String rif, String destino,
                            Integer nro_ped, Integer ped_serv, String factura, String moneda, String serie) {
            this.fact_num = fact_num;
            this.cli_des = cli_des;
            this.fec_emis = fec_emis;
            this.cerrado = cerrado;
            this.tot_neto = tot_neto;
            this.ped_num = ped_num;
            this.co_cli = co_cli;
            this.rif = rif;
            this.destino = destino;
            this.nro_ped = nro_ped;
            this.ped_serv = ped_serv;
            this.factura = factura;
            this.moneda = moneda;
            this.serie = serie;
        }

        public Integer getPed_serv() {
            return ped_serv;
        }

        public void setPed_serv(Integer ped_serv) {
            this.ped_serv = ped_serv;
        }

        public Integer getNro_ped() {
            return nro_ped;
        }

        public void setNro_ped(Integer nro_ped) {
            this.nro_ped = nro_ped;
        }

        public String getDestino() {
            return destino;
        }

        public void setDestino(String destino) {
            this.destino = destino;
        }

        public String getCo_cli() {
            return co_cli;
        }

        public void setCo_cli(String co_cli) {
            this.co_cli = co_cli;
        }

        public String getRif() {
            return rif;
        }

        public void setRif(String rif) {
            this.rif = rif;
        }

        public Integer getFact_num() {
            return fact_num;
        }

        public void setFact_num(Integer fact_num) {
            this.fact_num = fact_num;
        }

        public String getCli_des() {
            return cli_des;
        }

        public void setCli_des(String cli_des) {
            this.cli_des = cli_des;
        }

        public String getFec_emis() {
            return fec_emis;
        }

        public void setFec_emis(String fec_emis) {
            this.fec_emis = fec_emis;
        }

        public Integer getCerrado() {
            return cerrado;
        }

        public void setCerrado(Integer cerrado) {
            this.cerrado = cerrado;
        }

        public Double getTot_neto() {
            return tot_neto;
        }

        public void setTot_neto(Double tot_neto) {
            this.tot_neto = tot_neto;
        }

        public String getPed_num() {
            return ped_num;
        }

        public void setPed_num(String ped_num) {
            this.ped_num = ped_num;
        }

        public String getFactura() {
            return factura;
        }

        public void setFactura(String factura) {
            this.factura = factura;
        }

        public String getMoneda() {
            return moneda;
        }

        public void setMoneda(String moneda) {
            this.moneda = moneda;
        }

        public String getSerie() {
            return serie;
        }

        public void setSerie(String serie) {
            this.serie = serie;
        }
    }

    /**
     * Builds each row view from a List_Pedidos entry; the item id is simply the position in the
     * list.
     */
    class List_Pedidos_Adapter extends BaseAdapter {

        private Context mContext;
        private List<List_Pedidos> mProductLista;

        public List_Pedidos_Adapter(Context mContext, List<List_Pedidos> mProductLista) {
            this.mContext = mContext;
            this.mProductLista = mProductLista;
        }

        @Override
        public int getCount() {
            return mProductLista.size();
        }

        @Override
        public Object getItem(int position) {
            return mProductLista.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a new view every time and does not reuse the recycled one passed in.
            View v = View.inflate(mContext, R.layout.list_pedidos, null);
            TextView XvCliDes = (TextView) v.findViewById(R.id.cli_des);
            TextView XvFactNum = (TextView) v.findViewById(R.id.fact_num);
            TextView XvMontoTotal = (TextView) v.findViewById(R.id.txtMonTotalPed);
            TextView ObjTxtPedNum = (TextView) v.findViewById(R.id.TxtPedNum);
            TextView XvCerrar = (TextView) v.findViewById(R.id.btnCerrado);
            TextView ObjTxtCoCli = (TextView) v.findViewById(R.id.TxtCoCli);
            TextView ObjTxtRif = (TextView) v.findViewById(R.id.TxtRif);
            TextView FecPed = (TextView) v.findViewById(R.id.FecPed);
            TextView InfFacNum = (TextView) v.findViewById(R.id.InfFacNum);
            String XvCadenaMontTotal;

            ObjTxtCoCli.setText(mProductLista.get(i).getCo_cli());
            ObjTxtRif.setText("RUC: " + mProductLista.get(i).getRif());
            XvCliDes.setText(mProductLista.get(i).getCli_des());
            XvFactNum.setText("Nro.: " + mProductLista.get(i).getFact_num());
            XvFactNum.setTag(mProductLista.get(i).getFact_num());
            String XvFecha = mProductLista.get(i).getFec_emis();
            // Expects a date in year-month-day order with an optional time after the day; only the
            // first two characters of the third part are kept, so the date is shown as
            // day-month-year without the time.
            String[] arrayFecha = XvFecha.split("-", 3);
            FecPed.setText(arrayFecha[2].substring(0, 2) + "-" + arrayFecha[1] + "-" + arrayFecha[0]);
            InfFacNum.setText(mProductLista.get(i).getFactura());
            // RECUPERAR EL SIMBOLO DE MONEDA
            XvCadenaMontTotal = mProductLista.get(i).getMoneda().trim() + " " + formatoNumerico.format(mProductLista.get(i).getTot_neto());
            XvMontoTotal.setText(XvCadenaMontTotal);
            LinearLayout ped_serv = (LinearLayout) v.findViewById(R.id.ped_serv);
            // Rows with ped_serv equal to 1 get the colorSegundo background; all other values keep
            // the layout's default.
            if (mProductLista.get(i).getPed_serv().equals(1)) {
                ped_serv.setBackground(getResources().getDrawable(R.color.colorSegundo));
            }
            // The badge shows the first letter of destino, which SendPedido fills from the
            // server's tipo.
            XvCerrar.setText(mProductLista.get(i).getDestino().substring(0, 1));
            // No ped_num means not sent: grey badge and the local "Nro.: id" label. Once sent, the
            // local number is replaced by "serie-ped_num" and the badge colour depends on the
            // letter.
            if (mProductLista.get(i).getPed_num().isEmpty()) {
                XvCerrar.setBackground(getResources().getDrawable(R.drawable.circulo_gris));
            } else {
                XvFactNum.setVisibility(View.GONE);
                ObjTxtPedNum.setText(mProductLista.get(i).getSerie() + "-" + mProductLista.get(i).getPed_num());
                ObjTxtPedNum.setVisibility(View.VISIBLE);

                // Only P, B, F and C get a colour here; any other letter keeps the layout's
                // default badge background.
                switch (mProductLista.get(i).getDestino().substring(0, 1)) {
                    case "P":
                        XvCerrar.setBackground(getResources().getDrawable(R.drawable.circulo_amarillo));
                        break;
                    case "B":
                        XvCerrar.setBackground(getResources().getDrawable(R.drawable.circulo_azul));
                        break;
                    case "F":
                        XvCerrar.setBackground(getResources().getDrawable(R.drawable.circulo_verde));
                        break;
                    case "C":
                        XvCerrar.setBackground(getResources().getDrawable(R.drawable.circulo_morado));
                        break;
                }
            }

            // The whole row is tagged with id_ped, which onItemClick and onContextItemSelected
            // turn back into a number.
            v.setTag(mProductLista.get(i).getFact_num());
            return v;
        }
    }

}
