package com.app.gcts.pedidosmovilsico;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pedido extends AppCompatActivity {
    /**
     * Scratch database handles: methods assign a fresh database from ObjDB before they query, so
     * no method may rely on a handle another method left here.
     */
    private SQLiteDatabase db, dbW;
    private TextView ObjTxtBase, ObjTxtBruto, ObjTxtRif, ObjTxtCoCli, ObjTxtPedNum;
    private TextView ObjImgCerrado, monedaTotal, cdg_lprc, email;
    private ListView obj_lista;
    /**
     * Local id_ped of the current document, or of the one just created. Row handlers refresh it
     * from ObjTxtBase's tag before use, and CotizaPedido and FaturarPedido set it to the new row's
     * id.
     */
    private Integer XvNroPed;
    private ImageView btnEditReng, btnDescReng, btnFacturar, btnSendMail;
    private Dialog EditarItem, DescuentoItem;
    private TextView txtSubTotal, txtExento, txtSubTotTmp, txtIgv, txtTotalDescGlob, txtPrecio;
    private EditText txtDescPorcGlob, txtDescMontGlob, txtDescPorcItem, txtDescMontItem;
    private EditText DescMontItem2, DescPorcItem2, TxtComentarios;
    private ImageView btnCrearPedido;
    private Spinner  ListDesc;
    /**
     * Rows behind the list view; CargarRenglones replaces this list on every call.
     */
    private List<List_RengPed> item = null;
    private ManejoDB ObjDB;
    private AdapterTipo adapterTipo, adapterFPago;
    /**
     * XvSQL is scratch text for each query. XvRif holds the customer's RUC, which llenarTipoDoc
     * and the billing dialog use to allow or hide type "F". XvValorPorcDesc is scratch text for
     * parsing and is also overwritten by ValidarValor.
     */
    private String XvSQL, XvRif, XvTitleTmp, XvValorPorcDesc, XvValorPorcDesc2;
    /**
     * Both formats use the UK locale, so thousands are grouped with commas and the decimal mark is
     * a dot. QuitarSeparadorMIL can strip the commas before Double.valueOf, for example 1234.567
     * with two decimals becomes "1,234.57" and then "1234.57". formatoPrecio uses vGlobal.PRE_DEC
     * decimals instead of 2.
     */
    private NumberFormat formatoNumerico = null;
    private NumberFormat formatoPrecio = null;
    private List_RengPed_Adapter adapter;
    private ActionBar actionBar;
    private BroadcastReceiver broadcastReceiver, receiver;
    private TextView txtTotalItem, TxtPorcDesc;
    /**
     * Used only by the demo-period check in BotonEnviarPedidos.
     */
    private Date FechaHoy;
    private DateFormat FormatoFecha ;
    /**
     * Set by generarPDF; the download receiver compares the finished download's id with queueid,
     * so only the most recently queued PDF triggers the email.
     */
    DownloadManager dm;
    long queueid;

    /**
     * Sets up number and date formats, the database helper, views, the download-complete receiver
     * and button handlers; loading the document is left to onStart, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedido);
        // Portrait is locked, so a rotation never recreates the activity while its dialogs and
        // captured views are in use.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        XvRif = "";
        XvValorPorcDesc = "";
        XvValorPorcDesc2 = "";
        FormatoFecha = new SimpleDateFormat("dd-MM-yyyy");
        FechaHoy = Calendar.getInstance().getTime();

        // Separate instances so that the price format's larger decimal count does not affect
        // amounts and percentages.
        formatoNumerico = NumberFormat.getNumberInstance(Locale.UK);
        formatoPrecio = NumberFormat.getNumberInstance(Locale.UK);
        formatoNumerico.setMaximumFractionDigits(2);
        formatoPrecio.setMaximumFractionDigits(vGlobal.PRE_DEC);

        // ManejoDB is the helper from which every database handle in this class is obtained.
        ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        ObjImgCerrado = (TextView) findViewById(R.id.imgCerrado);

        TxtPorcDesc = (TextView) findViewById(R.id.TxtPorcDesc);

        ObjTxtBase = (TextView) findViewById(R.id.cli_des);
        cdg_lprc = (TextView) findViewById(R.id.cdg_lprc);

        email = (TextView) findViewById(R.id.email);

        ObjTxtRif = (TextView) findViewById(R.id.rif);
        ObjTxtCoCli = (TextView) findViewById(R.id.co_cli);
        ObjTxtBruto = (TextView) findViewById(R.id.TxtTotBruto);
        ObjTxtPedNum = (TextView) findViewById(R.id.TxtPedNum);
        monedaTotal = (TextView) findViewById(R.id.monedaTotal);
        btnFacturar = (ImageView) findViewById(R.id.btnFacturar);
        btnSendMail = (ImageView) findViewById(R.id.btnSendMail);
        btnCrearPedido = (ImageView) findViewById(R.id.btnCrearPedido);

        obj_lista = (ListView) findViewById(R.id.RengPed);

        // Reacts only to a completed download whose id equals queueid, and only when dm is set
        // (generarPDF has run), so downloads started elsewhere are ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {

                // -1 is the fallback when the extra is missing; it never equals a real enqueue id.
                long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) && dm != null && referenceId == queueid) {
                    DownloadManager.Query req_query = new DownloadManager.Query();
                    req_query.setFilterById(queueid);
                    // The DownloadManager row can be gone already, in which case moveToFirst is
                    // false and nothing is sent.
                    Cursor c = dm.query(req_query);
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                            Toast.makeText(Pedido.this, "Descarga Finalizada", Toast.LENGTH_LONG).show();

                            // COLUMN_LOCAL_URI is a file URI; the name is the text after the last
                            // slash, e.g. ".../Download/ped_45.pdf" gives "ped_45.pdf".
                            String XvFile = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            String XvNomFile = XvFile.substring(XvFile.lastIndexOf("/") + 1, XvFile.length());
                            Uri uri = Uri.parse(XvFile);
                            // Quita el prefijo "file://"
                            XvFile = XvFile.substring(7);
                            File archivoFile = new File(XvFile);
                            // Obtiene el Destinatario
                            String XvEmail = email.getText().toString().trim();

                            // Obtiene el PedNum
                            String XvNroPed = ObjTxtPedNum.getTag().toString().trim();

                            // Obtiene el Asunto del email
                            String XvAsunto = "Pedido: " + XvNroPed;

                            // Obtiene el Texto del email
                            String XvMsj = "Se adjunta el archivo: " + XvNomFile;

                            // SendMail gets the path without its scheme and rebuilds a file Uri
                            // from it; the recipient is the customer email that CargarRenglones
                            // put in the email view.
                            SendMail(XvEmail, XvAsunto, XvMsj, XvFile);

                        }
                    }
                    // Closed whether or not the download succeeded.
                    c.close();
                }
            }
        };

        // Stays registered for the whole life of the activity and is removed in onDestroy.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // CargarRenglones shows this button only for documents whose destino starts with "C".
        btnCrearPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConvertCotPed();

            }
        });

        btnSendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }

        });

        // Opens the global discount and totals dialog.
        ImageView ObjbtnInfoPed = (ImageView) findViewById(R.id.btnInfoPed);
        ObjbtnInfoPed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InformacionPedido();
            }

        });

        // Opens the comment dialog for the current document.
        ImageView btnComent = (ImageView) findViewById(R.id.btnComent);
        btnComent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ComentarioPedido();

            }

        });

        // Facturar Pedido
        btnFacturar.setOnClickListener(new View.OnClickListener() {
            // Checks that the document can be billed, then asks for document type and payment
            // condition before FaturarPedido creates the new document.
            @Override
            public void onClick(View v) {

                Double MontoPedido = 0.0;
                // The nro_fac = 0 condition drops documents already billed, since FaturarPedido
                // stores the new document's id in nro_fac; such a document reaches the "already
                // processed" message instead.
                XvSQL = "SELECT A.nro_fac, A.tot_neto, B.rif, A.ped_num FROM pedidos AS A " +
                        "INNER JOIN clientes AS B ON A.co_cli = B.co_cli " +
                        "WHERE A.nro_fac = 0 AND A.id_ped = " + vGlobal.NRO_PED;

                // This handle stays open while the dialog is built and is closed at the end of the
                // click; the Aceptar handler opens its own.
                db = ObjDB.getReadableDatabase();
                Cursor c = db.rawQuery(XvSQL, null);
                if (c.moveToFirst()) {

                    Double XvTotNeto = c.getDouble(1);
                    XvRif = c.getString(2);
                    String XvPedNum = c.getString(3).trim();
                    Boolean XvProcesar = true;

                    // Double.equals is true only for exactly 0.0, so any nonzero total, even a
                    // tiny one, passes.
                    if (XvTotNeto.equals(0.0)) {

                        Toast.makeText(Pedido.this, "EL DOCUMENTO (" + vGlobal.NRO_PED + ") " +
                                        "NO PUEDE SER PROCESADO CON MONTO CERO (0)", Toast.LENGTH_LONG).show();
                        XvProcesar = false;

                    } else {

                        // An empty ped_num means the server has not yet returned a number, so
                        // billing needs the order to have been sent first.
                        if (XvPedNum.isEmpty()) {

                            Toast.makeText(Pedido.this, "PRIMERO ENVIE EL PEDIDO PARA LUEGO PROCESAR", Toast.LENGTH_LONG).show();
                            XvProcesar = false;
                        }
                    }

                    // XvProcesar stays true only when the total is nonzero and ped_num is filled
                    // in.
                    if (XvProcesar) {
                        // Not cancelable, so only Cancelar or a valid Aceptar closes it.
                        final Dialog formaPago = new Dialog(Pedido.this);
                        formaPago.requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
                        formaPago.setCancelable(false);
                        formaPago.setTitle("Procesar Pedido");
                        formaPago.setContentView(R.layout.fpago);
                        formaPago.show();

                        final Spinner txtTipo = (Spinner) formaPago.findViewById(R.id.TipoDocum);
                        Spinner TxtFPag = (Spinner) formaPago.findViewById(R.id.CondiPag);
                        Button btnCancelar = (Button) formaPago.findViewById(R.id.btnCancelar);
                        Button btnAceptar = (Button) formaPago.findViewById(R.id.btnAceptar);

                        // llenarTipoDoc reads XvRif just set from the query, so a customer without
                        // RUC is offered only "B" types.
                        llenarTipoDoc();
                        txtTipo.setAdapter(adapterTipo);

                        llenarFPago();
                        TxtFPag.setAdapter(adapterFPago);

                        // Each spinner stores the selected row's tag, which AdapterTipo.getView
                        // set to the row code, in a vGlobal static.
                        TxtFPag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                vGlobal.CDG_CPAG = view.getTag().toString();

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        // Obtiene el codigo del Tipo de Documento
                        txtTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            // Stores the selected document type code for the lookup and for
                            // FaturarPedido.
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                vGlobal.SER_DOC = view.getTag().toString();

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        // Cancelling leaves CDG_CPAG and SER_DOC with whatever the spinners last
                        // set.
                        btnCancelar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                formaPago.dismiss();
                            }

                        });

                        // Checks the selected codes, looks up the type letter, and starts billing
                        // only when the type is allowed for this customer.
                        btnAceptar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // These are static fields and are not cleared when this dialog
                                // opens, so an earlier selection can satisfy the check.
                                if (vGlobal.CDG_CPAG.isEmpty() || vGlobal.SER_DOC.isEmpty()) {

                                    Toast.makeText(Pedido.this, "LOS VALORES SON OBLIGATORIOS", Toast.LENGTH_LONG).show();

                                } else {

                                    // abr_tipo is the one-letter class of the selected type; "F"
                                    // needs a customer RUC.
                                    XvSQL = "SELECT A.abr_tipo FROM tipo_doc AS A WHERE A.cod_tipo = '" + vGlobal.SER_DOC + "' ";
                                    db = ObjDB.getReadableDatabase();
                                    Cursor cTip = db.rawQuery(XvSQL, null);
                                    if (cTip.moveToFirst()) {

                                        if (cTip.getString(0).equals("F") && XvRif.isEmpty()) {

                                            Toast.makeText(Pedido.this, "EL CLIENTE NO POSEE RUC PARA LA EMISIóN DE FACTURAS", Toast.LENGTH_LONG).show();

                                        } else {

                                            // The dialog is dismissed before billing; TIP_DOC must
                                            // hold the letter before FaturarPedido, which writes
                                            // it into tip_doc and destino of the new row.
                                            formaPago.dismiss();
                                            vGlobal.TIP_DOC = cTip.getString(0);
                                            FaturarPedido();

                                        }
                                    }
                                    cTip.close();
                                    db.close();

                                }

                            }

                        });
                    }

                } else {

                    // No row means either no such document or one whose nro_fac is already set.
                    Toast.makeText(Pedido.this, "EL PEDIDO YA FUE PROCESADO", Toast.LENGTH_LONG).show();
                }
                c.close();
                db.close();

            }
        });

    }

    /**
     * Checks that the quote has a nonzero total and has been sent, asks for confirmation, and lets
     * CotizaPedido copy it into a new order.
     */
    private void ConvertCotPed() {

        Double MontoPedido = 0.0;

        // Unlike the billing query, this one has no nro_fac condition, so only the total and
        // ped_num are checked.
        XvSQL = "SELECT A.nro_fac, A.tot_neto, B.rif, A.ped_num FROM pedidos AS A " +
                "INNER JOIN clientes AS B ON A.co_cli = B.co_cli " +
                "WHERE A.id_ped = " + vGlobal.NRO_PED;
        db = ObjDB.getReadableDatabase();
        Cursor c = db.rawQuery(XvSQL, null);
        if (c.moveToFirst()) {

            // tot_neto is read by column name and ped_num by index 3 of the select list.
            Double XvTotNeto = c.getDouble(c.getColumnIndex("tot_neto"));
            String XvPedNum = c.getString(3).trim();
            // Final so the later branches assign it exactly once.
            final Boolean XvProcesar;

            if (XvTotNeto.equals(0.0)) {

                Toast.makeText(this, "EL DOCUMENTO (" + vGlobal.NRO_PED + ") " +
                        "NO PUEDE SER PROCESADO CON MONTO CERO (0)", Toast.LENGTH_LONG).show();
                XvProcesar = false;

            } else {

                if (XvPedNum.isEmpty()) {

                    Toast.makeText(this, "PRIMERO ENVIE LA COTIZACIÓN PARA LUEGO PROCESAR", Toast.LENGTH_LONG).show();
                    XvProcesar = false;

                } else {

                    XvProcesar = true;

                }
            }

            // The dialog does not block: the method goes on and closes the cursor and database
            // right away, before any button is pressed.
            if (XvProcesar) {
                final Dialog MsjConvertir = new Dialog(Pedido.this);
                MsjConvertir.requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
                MsjConvertir.setCancelable(false);
                MsjConvertir.setTitle("Convertir");
                MsjConvertir.setContentView(R.layout.msjbox);
                MsjConvertir.show();
                Button btnCancelar = (Button) MsjConvertir.findViewById(R.id.btnCancelar);
                Button btnAceptar = (Button) MsjConvertir.findViewById(R.id.btnAceptar);
                TextView txtMsj = (TextView) MsjConvertir.findViewById(R.id.txtMsj);
                TextView titulo_msj = (TextView) MsjConvertir.findViewById(R.id.titulo_msj);

                // The quote number shown is vGlobal.NRO_PED, the local id, not ped_num.
                titulo_msj.setText("Cotización: " + vGlobal.NRO_PED);
                txtMsj.setText("¿DESEA CONVERTIR LA COTIZACION EN PEDIDOS?");

                btnCancelar.setVisibility(View.VISIBLE);

                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MsjConvertir.dismiss();

                    }

                });

                // The copy runs only after the dialog is gone, and it uses the vGlobal values
                // current at click time.
                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MsjConvertir.dismiss();

                        CotizaPedido();
                    }

                });

            }

        }
        // The cursor and database are closed even when no row was found or the checks failed.
        c.close();
        db.close();
    }

    /**
     * Copies the current quote into a new order: the header first, then its lines under the new
     * id, followed by a dialog to close, open or send the new order.
     */
    private void CotizaPedido() {

        // Inserta el Pedido Nuevo
        XvSQL = "INSERT INTO pedidos " +
                "(co_cli, anulada, cerrado, fec_emis, co_ven, cdg_cpag, " +
                "cdg_mon, cod_usr, tip_doc, cdg_tdoc, destino, suc_usr, tasa_iva) " +
                "VALUES('" + vGlobal.COD_CLI + "',0,0,date('now', 'localtime'),'" +
                vGlobal.COD_VEN + "', " +
                "'" + vGlobal.CDG_CPAG + "','" + vGlobal.COD_MON + "','" + vGlobal.COD_USR + "', " +
                "'" + vGlobal.TIP_DOC + "', '" + vGlobal.SER_DOC + "', " +
                "'" + vGlobal.TIP_DOC + "', '" + vGlobal.SUC_USR + "', " + vGlobal.POR_IGV + ")";

        // Agrega la Cotizacion como Pedido
        XvSQL = "INSERT INTO pedidos " +
                "(ped_orig, co_cli, co_ven, cdg_cpag, cdg_mon, fec_emis, " +
                "tot_neto, tot_bruto, iva, tip_doc, cdg_tdoc, " +
                "cod_usr, destino,tasa_iva, suc_usr, desc_glob, " +
                "mont_glob, comentarios,serie) " +
                "SELECT 0, co_cli, co_ven, cdg_cpag, cdg_mon, " +
                "date('now', 'localtime'), tot_neto, tot_bruto, iva, 'PED', '" + vGlobal.SER_DOC + "', " +
                "cod_usr, 'PED', " + vGlobal.POR_IGV + ", suc_usr, " +
                "desc_glob, mont_glob, comentarios,'PED' " +
                "FROM pedidos  WHERE id_ped = " + vGlobal.NRO_PED;
        // The statement built above copies the header as a new row with ped_orig 0, today's local
        // date, tip_doc, destino and serie set to 'PED', cdg_tdoc from SER_DOC and tasa_iva from
        // POR_IGV; discount, comments and totals come from the quote.
        dbW = ObjDB.getWritableDatabase();
        dbW.execSQL(XvSQL);
        dbW.close();

        // The new id is taken as the highest id_ped, so this relies on ids growing and on no other
        // insert in between; e.g. if the largest id was 40, the new order gets 41.
        db = ObjDB.getReadableDatabase();
        XvSQL = "SELECT id_ped FROM pedidos ORDER BY id_ped DESC LIMIT 1";
        Cursor cIdPed = db.rawQuery(XvSQL, null);
        if (cIdPed.moveToFirst()) {

            // If the table is empty, XvNroPed keeps its earlier value.
            XvNroPed = cIdPed.getInt(0);
        }
        cIdPed.close();
        db.close();

        // Ubicar el Id Generado del Pedido Nuevo y Agregar los Renglones de la Cotizacion
        XvSQL = "INSERT INTO reng_ped " +
                "(id_ped, co_art, total_art, prec_vta, " +
                "reng_neto, prec_vta_igv,porc_desc, dct_pprd, " +
                "mont_desc1, mont_desc, reng_neto_igv, cdg_desc) " +
                "SELECT " + XvNroPed + ", co_art, total_art, prec_vta, " +
                "reng_neto, prec_vta_igv, porc_desc, dct_pprd, " +
                "mont_desc1, mont_desc, reng_neto_igv, cdg_desc FROM reng_ped  WHERE id_ped = " + vGlobal.NRO_PED;

        // Lines are copied with their stored amounts; totals are not recalculated here, since the
        // header copy already carried tot_neto, tot_bruto and iva.
        dbW = ObjDB.getWritableDatabase();
        dbW.execSQL(XvSQL);

        // Not cancelable, so the user must choose one of the three buttons.
        final Dialog MsjFact = new Dialog(Pedido.this);
        MsjFact.requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        MsjFact.setCancelable(false);
        MsjFact.setTitle("Cotización Procesada...");
        MsjFact.setContentView(R.layout.msj_enviar_factura);
        MsjFact.show();
        TextView msjBox = (TextView) MsjFact.findViewById(R.id.msjBox);
        msjBox.setText("SE CREO EL PEDIDO NRO. (" + XvNroPed + ")");
        ImageView btnCerrar = (ImageView) MsjFact.findViewById(R.id.btnCerrar);
        Button btnEnviar = (Button) MsjFact.findViewById(R.id.btnEnviar);
        Button btnIr = (Button) MsjFact.findViewById(R.id.btnIr);

        // Close keeps the quote on screen: TIP_DOC goes back to "C" and onStart, called directly,
        // reloads the same NRO_PED.
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vGlobal.TIP_DOC = "C";
                onStart();
                MsjFact.dismiss();

            }

        });

        // Open switches NRO_PED to the new order before onStart reloads, so the screen shows the
        // new order.
        btnIr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vGlobal.NRO_PED  = String.valueOf(XvNroPed);
                onStart();
                MsjFact.dismiss();

            }

        });

        // Send switches to the new order first, so CargarRenglones sets XvTitleTmp for it before
        // EnviarPedido shows its confirmation.
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vGlobal.NRO_PED  = String.valueOf(XvNroPed);
                onStart();
                MsjFact.dismiss();

                EnviarPedido(Pedido.this, XvNroPed);

            }

        });
    }

    /**
     * Fills the ListDesc spinner with active discounts ordered by val_desc and selects the one
     * whose code equals pValor; with no match the first row is selected, and with duplicate codes
     * the last one wins.
     */
    private void LlenarDescuentos(String pValor){
        // Example: codes A, B, C with pValor "B" give postiontmp 1.
        int postiontmp = 0;
        int idfila = 0;

        ArrayList<SpinnerTipoDoc> ListDescArray = new ArrayList<SpinnerTipoDoc>();
        XvSQL = "SELECT cod_desc, des_desc FROM descuentos WHERE activo =  1 ORDER BY val_desc ";
        db = ObjDB.getReadableDatabase();
        Cursor c = db.rawQuery(XvSQL, null);
        while (c.moveToNext()) {
            String XvCdgDes = c.getString(c.getColumnIndex("cod_desc"));
            // pValor may be null or empty; equals then simply never matches.
            if (XvCdgDes.equals(pValor)) {
                postiontmp = idfila;
            }
            SpinnerTipoDoc sched = new SpinnerTipoDoc();
            sched.setCod_tipo(c.getString(c.getColumnIndex("cod_desc")));
            sched.setDes_tipo(c.getString(c.getColumnIndex("des_desc")));
            ListDescArray.add(sched);
            idfila++;
        }
        c.close();
        db.close();

        ListDesc.setPrompt("Ficha de Descuento");

        // Each row view's tag becomes cod_desc, which the ListDesc listener reads.
        AdapterTipo adapterDesc = new AdapterTipo(this, ListDescArray);

        ListDesc.setAdapter(adapterDesc);
        // Changing the selection makes the spinner's listener load val_desc into DescPorcItem2 and
        // recalculate the line discount.
        ListDesc.setSelection(postiontmp);
    }

    /**
     * Reads the stored language code ("es" when none is saved), shows it in a message box, and
     * applies it through the overload below.
     */
    public void updateLanguage(Context ctx) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String lang = appSharedPrefs.getString("lang_code", "es");
        Utileria.MsjBox(this, "aaa", lang);
        updateLanguage(ctx, lang);
    }

    /**
     * Builds a Configuration that sets only the locale and pushes it into the given context's
     * resources.
     */
    public void updateLanguage(Context ctx, String lang)
    {
        Configuration cfg = new Configuration();
        // An empty or null code falls back to the device default locale.
        if (!TextUtils.isEmpty(lang))
            cfg.locale = new Locale(lang);
        else
            cfg.locale = Locale.getDefault();

        // Null metrics are passed, so only the configuration is updated.
        ctx.getResources().updateConfiguration(cfg, null);

    }

    /**
     * Shows the comment editor: it loads the stored comment and ped_num, and on Aceptar saves a
     * cleaned, uppercase comment unless the document has been sent.
     */
    private void ComentarioPedido() {

        // Cancelable, so back or outside touch closes it without saving.
        final Dialog FrmComen = new Dialog(this);
        FrmComen.requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        FrmComen.setCancelable(true);
        FrmComen.setContentView(R.layout.pedido_comen);
        FrmComen.show();

        final Button btnAceptar = (Button) FrmComen.findViewById(R.id.btnAceptar);
        final Button btnCancelar = (Button) FrmComen.findViewById(R.id.btnCancelar);

        TxtComentarios = (EditText) FrmComen.findViewById(R.id.TxtComentarios);
        // AllCaps turns typed input into capitals, so the replacements below only need uppercase
        // letters.
        TxtComentarios.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FrmComen.dismiss();
            }

        });

        // Saving is refused when the document already has a ped_num.
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag holds ped_num, set from the query at the end of this method; the query
                // runs before the dialog can take any click.
                if (!TxtComentarios.getTag().toString().isEmpty()) {

                    Utileria.MsjBox(Pedido.this, "Invalido...", "EL DOCUMENTO ("
                            + String.valueOf(XvNroPed) + ") YA FUE ENVIADO.");

                } else {

                    // Accented capitals and Ñ become plain letters, and single quotes are dropped
                    // because the text is placed inside a quoted SQL literal; e.g. "AÑO 'DOS'" is
                    // saved as "ANO DOS".
                    String XvComen = TxtComentarios.getText().toString()
                            .replace("Á", "A")
                            .replace("É", "E")
                            .replace("Í", "I")
                            .replace("Ó", "O")
                            .replace("Ú", "U")
                            .replace("Ñ", "N")
                            .replace("Ä", "A")
                            .replace("Ë", "E")
                            .replace("Ï", "I")
                            .replace("Ö", "O")
                            .replace("Ü", "U")
                            .replace("'", "");
                    db = ObjDB.getWritableDatabase();

                    // The WHERE clause uses vGlobal.NRO_PED, the document currently shown.
                    String XvSQL = "UPDATE pedidos SET comentarios = '" + XvComen + "' " +
                            "WHERE id_ped = " + vGlobal.NRO_PED;
                    db.execSQL(XvSQL);
                    db.close();

                    // The cleaned text is shown back, although the dialog closes right after.
                    TxtComentarios.setText(XvComen);

                    Toast.makeText(getApplicationContext(), "Los Cambios Fueron Guardados...",
                            Toast.LENGTH_LONG).show();
                    FrmComen.dismiss();
                }
            }

        });

        // Filling text and tag comes after the listeners are set; both run on the UI thread before
        // the user can press a button.
        XvSQL = "SELECT A.comentarios, A.ped_num FROM pedidos AS A WHERE A.id_ped = " +
                vGlobal.NRO_PED;
        db = ObjDB.getReadableDatabase();
        Cursor c = db.rawQuery(XvSQL, null);
        // With no row, the tag stays unset.
        if (c.moveToFirst()) {

            TxtComentarios.setText(c.getString(c.getColumnIndex("comentarios")));
            TxtComentarios.setTag(c.getString(c.getColumnIndex("ped_num")));

        }
        c.close();
        db.close();

    }

    /**
     * Global discount dialog: the percentage and amount fields are kept in step with each other,
     * and the subtotal, IGV and total previews update as they change; Aceptar stores only the
     * percentage and lets Utileria.CalculaTotal refresh the totals.
     */
    private void InformacionPedido() {

        final Dialog FrmInfoPed = new Dialog(Pedido.this);
        FrmInfoPed.requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        FrmInfoPed.setCancelable(true);
        FrmInfoPed.setContentView(R.layout.pedido_info);
        FrmInfoPed.show();

        final Button btnAceptar = (Button) FrmInfoPed.findViewById(R.id.btnAceptar);
        final Button btnCancelar = (Button) FrmInfoPed.findViewById(R.id.btnCancelar);

        // These are fields, not locals, because the listeners below and the lookups at the end
        // share them.
        txtDescPorcGlob = (EditText) FrmInfoPed.findViewById(R.id.txtDescPorc);
        txtDescMontGlob = (EditText) FrmInfoPed.findViewById(R.id.txtDescMont);

        // ESTE VALOR ESTA SIN IVA
        txtSubTotal = (TextView) FrmInfoPed.findViewById(R.id.txtSubTotal);
        txtExento = (TextView) FrmInfoPed.findViewById(R.id.txtExento);
        txtSubTotTmp = (TextView) FrmInfoPed.findViewById(R.id.txtSubTotTmp);

        txtIgv = (TextView) FrmInfoPed.findViewById(R.id.txtIgv);
        txtTotalDescGlob = (TextView) FrmInfoPed.findViewById(R.id.txtTotal);

        Integer XvDescPerm;

        // Permission "025" for the current user; 0 makes both discount fields read-only.
        XvDescPerm = Utileria.permisoUser(this, vGlobal.COD_USR, "025");

        // Integer.equals(0) compares values, so any nonzero result leaves the fields enabled.
        if (XvDescPerm.equals(0)) {
            txtDescPorcGlob.setEnabled(false);
            txtDescMontGlob.setEnabled(false);
        }

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrmInfoPed.dismiss();
            }

        });

        // MONTO: DESCUENTO
        txtDescMontGlob.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Recomputes only while the tag is "X", i.e. while this field has focus; programmatic
            // setText from the percentage side is skipped, which stops the two watchers from
            // triggering each other.
            @Override
            public void afterTextChanged(Editable s) {

                // The tag is "" after loading and is set to "X" by the focus listener; the
                // method's query resets it to "" before setText, so loading does not recompute.
                String XvTagTmp = txtDescMontGlob.getTag().toString();

                if (XvTagTmp.equals("X")) {

                    // The labels hold UK-formatted text, so commas are removed before parsing; an
                    // empty label counts as 0.
                    XvValorPorcDesc = txtSubTotal.getText().toString();
                    XvValorPorcDesc = QuitarSeparadorMIL(XvValorPorcDesc);
                    XvValorPorcDesc = QuitarSeparadorMIL(XvValorPorcDesc);
                    if (XvValorPorcDesc.isEmpty()) {

                        XvValorPorcDesc = "0.0";
                    }
                    double XvSubTotal = Double.valueOf(XvValorPorcDesc);

                    XvValorPorcDesc = txtExento.getText().toString();
                    XvValorPorcDesc = QuitarSeparadorMIL(XvValorPorcDesc);
                    if (XvValorPorcDesc.isEmpty()) {

                        XvValorPorcDesc = "0.0";
                    }
                    double XvExento = Double.valueOf(XvValorPorcDesc);
                    // ValidarValor turns an amount above subtotal plus exempt, or a negative one,
                    // into 0.
                    double XvDescMont = ValidarValor(
                            txtDescMontGlob.getText().toString(),
                            XvSubTotal + XvExento);
                    // Example: subtotal 100, exempt 20, amount 12 gives 12*100/120 = 10 percent;
                    // if subtotal plus exempt is 0, the division gives NaN.
                    double XvDescPorc = (XvDescMont * 100)/(XvSubTotal + XvExento);
                    // The same percentage is applied to the taxable subtotal alone, so only the
                    // taxable share of the discount lowers the IGV base: 10 percent of 100 is 10.
                    double XvDescMontIGV = (XvSubTotal * XvDescPorc )/100;
                    // Continuing the example: 120 - 12 = 108.
                    double XvSubFinal = (XvSubTotal + XvExento) - XvDescMont;
                    // IGV on the discounted taxable base: with POR_IGV 10, (100 - 10) * 10 / 100 =
                    // 9, so the total shown is 108 + 9 = 117.
                    double XvIgvTmp = ((XvSubTotal - XvDescMontIGV) * vGlobal.POR_IGV) / 100;

                    // A zero percentage shows as an empty field rather than "0".
                    if (XvDescPorc == 0.0) {
                        txtDescPorcGlob.setText("");
                    } else {
                        txtDescPorcGlob.setText(String.valueOf(formatoNumerico.format(XvDescPorc)));
                    }
                    txtSubTotTmp.setText(String.valueOf(formatoNumerico.format(XvSubFinal)));
                    txtIgv.setText(String.valueOf(formatoNumerico.format(XvIgvTmp)));
                    txtTotalDescGlob.setText(String.valueOf(formatoNumerico.format(XvSubFinal + XvIgvTmp)));

                }

            }
        });

        // MANEJO DEL FOCO: DESCUENTO MONTO
        txtDescMontGlob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // On gaining focus the tag becomes "X" so typing recomputes live; on losing focus the
            // tag is cleared and the same calculation runs once more.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // This branch repeats the watcher's calculation with the tag already cleared, so
                // the setText calls below do not re-enter it.
                if (!hasFocus) {

                    txtDescMontGlob.setTag("");
                    XvValorPorcDesc = txtSubTotal.getText().toString();
                    XvValorPorcDesc = QuitarSeparadorMIL(XvValorPorcDesc);
                    if (XvValorPorcDesc.isEmpty()) {

                        XvValorPorcDesc = "0.0";
                    }
                    double XvSubTotal = Double.valueOf(XvValorPorcDesc);

                    XvValorPorcDesc = txtExento.getText().toString();
                    XvValorPorcDesc = QuitarSeparadorMIL(XvValorPorcDesc);
                    if (XvValorPorcDesc.isEmpty()) {

                        XvValorPorcDesc = "0.0";
                    }
                    double XvExento = Double.valueOf(XvValorPorcDesc);
                    double XvDescMont = ValidarValor(
                            txtDescMontGlob.getText().toString(),
                            XvSubTotal + XvExento);
                    double XvDescPorc = (XvDescMont * 100)/(XvSubTotal + XvExento);
                    double XvDescMontIGV = (XvSubTotal * XvDescPorc )/100;
                    double XvSubFinal = (XvSubTotal + XvExento) - XvDescMont;
                    double XvIgvTmp = ((XvSubTotal - XvDescMontIGV) * vGlobal.POR_IGV) / 100;

                    if (XvDescPorc == 0.0) {
                        txtDescPorcGlob.setText("");
                    } else {
                        txtDescPorcGlob.setText(String.valueOf(formatoNumerico.format(XvDescPorc)));
                    }
                    // Same value as XvSubFinal, recomputed inline.
                    txtSubTotTmp.setText(String.valueOf(formatoNumerico.format(XvSubTotal + XvExento - XvDescMont)));
                    txtIgv.setText(String.valueOf(formatoNumerico.format(XvIgvTmp)));
                    txtTotalDescGlob.setText(String.valueOf(formatoNumerico.format(XvSubFinal + XvIgvTmp)));

                } else {

                    // Enables the watcher for this field while it has focus.
                    txtDescMontGlob.setTag("X");
                }
            }
        });

        // MANEJO DEL FOCO: DESCUENTO PORCENTAJE
        txtDescPorcGlob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Same focus pattern as the amount field, but the percentage drives the amount.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    txtDescPorcGlob.setTag("");
                    XvValorPorcDesc = txtSubTotal.getText().toString();
                    XvValorPorcDesc = QuitarSeparadorMIL(XvValorPorcDesc);
                    if (XvValorPorcDesc.isEmpty()) {

                        XvValorPorcDesc = "0.0";
                    }
                    double XvSubTotalTmp = Double.valueOf(XvValorPorcDesc);

                    XvValorPorcDesc = txtExento.getText().toString();
                    XvValorPorcDesc = QuitarSeparadorMIL(XvValorPorcDesc);
                    if (XvValorPorcDesc.isEmpty()) {

                        XvValorPorcDesc = "0.0";
                    }
                    double XvExentoTmp = Double.valueOf(XvValorPorcDesc);

                    // Capped at 100: a value over 100, such as 150, becomes 0, not 100.
                    double XvDescPorcTmp = ValidarValor(txtDescPorcGlob.getText().toString(), 100);

                    // Clears the field when the value was out of range or zero.
                    if (XvDescPorcTmp == 0.0) {

                        txtDescPorcGlob.setText("");
                    }

                    // Example: subtotal 100, exempt 20 and 10 percent give an amount of 12.
                    double XvDescMontTmp = ((XvSubTotalTmp + XvExentoTmp) * XvDescPorcTmp) / 100;
                    // Only the taxable part's share, here 10, comes off the IGV base.
                    double XvDescMontIGV = (XvSubTotalTmp * XvDescPorcTmp )/100;
                    double XvSubFinalTmp = (XvSubTotalTmp + XvExentoTmp) - XvDescMontTmp;
                    double XvIgvTmp = ((XvSubTotalTmp - XvDescMontIGV) * vGlobal.POR_IGV) / 100;

                    // A zero amount shows as empty; the amount field's own watcher is idle because
                    // its tag is not "X".
                    if (XvDescMontTmp == 0.0) {

                        txtDescMontGlob.setText("");

                    } else {

                        txtDescMontGlob.setText(String.valueOf(formatoNumerico.format(XvDescMontTmp)));

                    }
                    txtSubTotTmp.setText(String.valueOf(formatoNumerico.format((XvSubTotalTmp + XvExentoTmp) - XvDescMontTmp)));
                    txtIgv.setText(String.valueOf(formatoNumerico.format(XvIgvTmp)));
                    txtTotalDescGlob.setText(String.valueOf(formatoNumerico.format(XvSubFinalTmp + XvIgvTmp)));

                } else {

                    txtDescPorcGlob.setTag("X");
                }
            }
        });

        // PORCENTAJE: DESCUENTO
        txtDescPorcGlob.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Live recalculation from the percentage while it has focus; the logic matches the
            // focus-loss branch above.
            @Override
            public void afterTextChanged(Editable s) {

                String XvTagTmp = txtDescPorcGlob.getTag().toString();

                // The tag is "X" only between focus gain and focus loss.
                if (XvTagTmp.equals("X")) {

                    XvValorPorcDesc = txtSubTotal.getText().toString();
                    XvValorPorcDesc = QuitarSeparadorMIL(XvValorPorcDesc);
                    if (XvValorPorcDesc.isEmpty()) {

                        XvValorPorcDesc = "0.0";
                    }
                    double XvSubTotalTmp = Double.valueOf(XvValorPorcDesc);

                    XvValorPorcDesc = txtExento.getText().toString();
                    XvValorPorcDesc = QuitarSeparadorMIL(XvValorPorcDesc);
                    if (XvValorPorcDesc.isEmpty()) {

                        XvValorPorcDesc = "0.0";
                    }
                    double XvExentoTmp = Double.valueOf(XvValorPorcDesc);

                    // Out-of-range input counts as 0 here but is not cleared from the field while
                    // typing.
                    double XvDescPorcTmp = ValidarValor(txtDescPorcGlob.getText().toString(), 100);
                    double XvDescMontTmp = ((XvSubTotalTmp + XvExentoTmp) * XvDescPorcTmp) / 100;
                    double XvDescMontIGV = (XvSubTotalTmp * XvDescPorcTmp )/100;
                    double XvSubFinalTmp = (XvSubTotalTmp + XvExentoTmp) - XvDescMontTmp;
                    double XvIgvTmp = ((XvSubTotalTmp - XvDescMontIGV) * vGlobal.POR_IGV) / 100;

                    if (XvDescMontTmp == 0.0) {
                        txtDescMontGlob.setText("");
                    } else {
                        txtDescMontGlob.setText(String.valueOf(formatoNumerico.format(XvDescMontTmp)));
                    }
                    txtSubTotTmp.setText(String.valueOf(formatoNumerico.format((XvSubTotalTmp + XvExentoTmp) - XvDescMontTmp)));
                    txtIgv.setText(String.valueOf(formatoNumerico.format(XvIgvTmp)));
                    txtTotalDescGlob.setText(String.valueOf(formatoNumerico.format(XvSubFinalTmp + XvIgvTmp)));

                }

            }
        });

        // Aceptar
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            // Saves the global discount, recalculates totals and reloads the screen.
            @Override
            public void onClick(View v) {

                // The tag holds ped_num from the load query; a sent document cannot be changed.
                if (!txtTotalDescGlob.getTag().toString().isEmpty()) {

                    Utileria.MsjBox(Pedido.this, "Invalido...", "EL DOCUMENTO ("
                            + String.valueOf(XvNroPed) + ") YA FUE ENVIADO.");

                } else {

                    // Only the percentage is saved; a typed amount is kept only through the
                    // percentage it produced in the field.
                    double XvDescPorc = ValidarValor(txtDescPorcGlob.getText().toString(), 100);

                    db = ObjDB.getWritableDatabase();

                    String XvSQL = "UPDATE pedidos SET desc_glob = " + XvDescPorc +
                            " WHERE id_ped = " + vGlobal.NRO_PED;
                    db.execSQL(XvSQL);
                    db.close();

                    // NRO_PED is a string, so it is parsed to the Integer that CalculaTotal takes.
                    Utileria.CalculaTotal(Pedido.this, Integer.valueOf(vGlobal.NRO_PED));

                    Toast.makeText(getApplicationContext(), "Los Cambios Fueron Guardados...",
                            Toast.LENGTH_LONG).show();
                    FrmInfoPed.dismiss();

                    // Reloads the header and lines so the main screen shows the new total and
                    // discount.
                    CargarRenglones();
                }
            }

        });

        // Obtener Datos
        XvSQL = "SELECT A.tot_bruto, A.iva, A.tot_neto, A.tasa_iva, " +
                "A.desc_glob, A.mont_glob, A.tot_exento, A.ped_num FROM pedidos AS A " +
                "WHERE A.id_ped = " + vGlobal.NRO_PED;

        // Loads the stored totals for the dialog; this runs after the listeners are set, and the
        // tags are cleared before each setText so the watchers ignore these updates.
        db = ObjDB.getReadableDatabase();
        Cursor c = db.rawQuery(XvSQL, null);
        if (c.moveToFirst()) {

            // tot_bruto is shown as the subtotal, which the in-line note marks as the amount
            // before IGV.
            txtSubTotal.setText(String.valueOf(formatoNumerico.format(c.getDouble(c.getColumnIndex("tot_bruto")))));
            txtIgv.setText(String.valueOf(formatoNumerico.format(c.getDouble(c.getColumnIndex("iva")))));
            txtTotalDescGlob.setText(String.valueOf(formatoNumerico.format(c.getDouble(c.getColumnIndex("tot_neto")))));
            // ped_num is kept as the total view's tag for the Aceptar check.
            txtTotalDescGlob.setTag(c.getString(c.getColumnIndex("ped_num")));

            // Descuento Porcentaje
            double XvValorDobleDescGlobTmp = c.getDouble(c.getColumnIndex("desc_glob"));
            // A nonzero stored percentage is shown formatted but without commas, so it reads back
            // as a plain number; zero shows as empty.
            if (XvValorDobleDescGlobTmp != 0.0 && XvValorDobleDescGlobTmp != 0.0 ) {

                XvValorPorcDesc = String.valueOf(formatoNumerico.format(XvValorDobleDescGlobTmp));
                XvValorPorcDesc = QuitarSeparadorMIL(XvValorPorcDesc);

            } else {

                XvValorPorcDesc = "";
            }
            // The tag must be "" before setText, otherwise the watcher would read a missing tag or
            // recompute during loading.
            txtDescPorcGlob.setTag("");
            txtDescPorcGlob.setText(XvValorPorcDesc);


            // Descuento Monto
            XvValorDobleDescGlobTmp = c.getDouble(c.getColumnIndex("mont_glob"));
            if (XvValorDobleDescGlobTmp != 0.0 && XvValorDobleDescGlobTmp != 0.0 ) {

                XvValorPorcDesc = String.valueOf(formatoNumerico.format(XvValorDobleDescGlobTmp));
                XvValorPorcDesc = QuitarSeparadorMIL(XvValorPorcDesc);

            } else {

                XvValorPorcDesc = "";
            }
            // Same reset for the amount field before its text is set.
            txtDescMontGlob.setTag("");
            txtDescMontGlob.setText(XvValorPorcDesc);

            // Subtotal before IGV after the stored global amount: e.g. bruto 100, exempt 20,
            // mont_glob 12 gives 108.
            double XvSubTotTMP = (c.getDouble(c.getColumnIndex("tot_bruto"))
                    + c.getDouble(c.getColumnIndex("tot_exento")))
                    - c.getDouble(c.getColumnIndex("mont_glob"));

            // The exempt amount label feeds every later recalculation in this dialog.
            txtExento.setText(String.valueOf(formatoNumerico.format(c.getDouble(c.getColumnIndex("tot_exento")))));
            txtSubTotTmp.setText(String.valueOf(formatoNumerico.format(XvSubTotTMP)));

        }
    }

    /**
     * Removes the thousands commas of UK formatting and leaves the decimal dot, e.g. "1,234.50"
     * becomes "1234.50"; it fails with an exception on null.
     */
    private String QuitarSeparadorMIL(String pCadena){
        String XvCadena = pCadena.replace(",", "");
        return XvCadena;
    }

    /**
     * Entry point from the send menu item: the demo limit is checked first, then EnviarPedido runs
     * for the id held in ObjTxtBase's tag.
     */
    private void BotonEnviarPedidos() {

        // Valida la Version DEMO
        if (vGlobal.VER_DEMO.equals(1)) {

            Date fHasta = null, fDesde = null;
            try {
                fHasta = FormatoFecha.parse("15-05-2019");
                // Formatting today and parsing it again drops the time of day, so the comparison
                // is by calendar day against the fixed cutoff.
                fDesde = FormatoFecha.parse(FormatoFecha.format(FechaHoy));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // On the cutoff day itself after() is false, so sending is still allowed that day.
            if (fDesde.after(fHasta)) {
                Utileria.MsjBox(this, "Versión DEMO", "El perido de prueba ha expirado.");
                return;
            }
        }

        // The tag is the NRO_PED text that CargarRenglones set.
        XvNroPed = Integer.valueOf(ObjTxtBase.getTag().toString());
        EnviarPedido(Pedido.this, XvNroPed);

    }

    /**
     * Builds the document as HTML with FormPedCot.Form1, places it on the clipboard, reads it back
     * and offers it as email text through the chooser.
     */
    public void HTMLMemoria() {

        ClipboardManager mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // NRO_PED here is the local id, not ped_num.
        String XvHTML = FormPedCot.Form1(this, vGlobal.NRO_PED);
        String plainText = "";
        // The plain-text alternative is empty, so only the HTML part carries content.
        ClipData myClip = ClipData.newHtmlText("HTML text", plainText, XvHTML);
        mClipboard.setPrimaryClip(myClip);

        // Obtiene el contenido del portapapeles
        ClipData.Item item = mClipboard.getPrimaryClip().getItemAt(0);
        String[] to = {"ventas@correo.example"};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Envio de Pedidos");
        // The HTML is taken from the clip just stored, not from XvHTML directly.
        emailIntent.putExtra(Intent.EXTRA_TEXT, item.getHtmlText());
        emailIntent.setType("txt/html");
        startActivity(Intent.createChooser(emailIntent, "Email "));

    }

    /**
     * Queues a download of the server-side PDF for a document number; the receiver set in onCreate
     * emails it once it completes.
     */
    public void generarPDF(String pNroPed) {

        // The name is built from the number passed in, which the share menu takes from ped_num;
        // e.g. "1502" gives "ped_1502.pdf".
        String XvNomPDF = "ped_" + pNroPed + ".pdf";
        // vGlobal.URL_WEB must end with a slash for this path to join correctly.
        String XvUrlPDF = vGlobal.URL_WEB + "pedpdf/" + XvNomPDF;

        dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(XvUrlPDF));

        request.setTitle(XvNomPDF);
        request.setDescription("Pedido " + pNroPed);
        // The file goes into the app's own external Downloads folder under the same name.
        request.setDestinationInExternalFilesDir(this,
                Environment.DIRECTORY_DOWNLOADS, XvNomPDF);

        // Each call replaces queueid, so only the latest download leads to an email.
        queueid = dm.enqueue(request);

    }

    /**
     * Opens a PDF at a local path with whatever viewer handles ACTION_VIEW, or shows a message
     * when the file does not exist.
     */
    public void muestraPDF(String archivo, Context context) {

        File filePDF = new File( archivo );

        if (filePDF.exists()) {

            // From Android N the path is passed as a parsed Uri with a read grant; older versions
            // use a file Uri with an explicit PDF type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri fileName = Uri.parse(archivo);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(fileName);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else {
                // Only this branch catches ActivityNotFoundException and reports that no viewer
                // exists.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(filePDF),"application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    startActivity(intent);
                }
                catch(ActivityNotFoundException e) {
                    Toast.makeText(context, "No puede leer PDF", Toast.LENGTH_LONG).show();
                }
            }

        } else {
            // The missing path is shown to the user.
            Utileria.MsjBox(context, "No se encontro el archivo: ",archivo );
        }
    }

    /**
     * Sends the given HTML, converted with Html.fromHtml, as email text through the chooser.
     */
    private void SendMail2(String pMsjTxt) {

        String[] to = {"ventas@correo.example"};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Envio de Pedidos");
        // fromHtml turns the markup into styled text, so the mail body carries formatting instead
        // of raw tags.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(pMsjTxt));
        emailIntent.setType("txt/html");

        startActivity(Intent.createChooser(emailIntent, "Email "));

    }

    /**
     * Builds adapterTipo from active tipo_doc rows whose abr_tipo is in the allowed set, ordered
     * by description.
     */
    private void llenarTipoDoc() {

        ArrayList<SpinnerTipoDoc> ListViewValuesArr = new ArrayList<SpinnerTipoDoc>();
        // With a RUC both 'F' and 'B' are allowed; without one only 'B'.
        String XvFiltro = "'F','B'";

        // XvRif must be set before this is called; the billing handler sets it from its query.
        if (XvRif.isEmpty()) {

            XvFiltro = "'B'";
        }

        // The filter text is quoted letters joined into an IN list, e.g. IN('F','B').
        XvSQL = "SELECT cod_tipo, des_tipo FROM tipo_doc WHERE activo =  1 " +
                "AND abr_tipo IN(" + XvFiltro + ") ORDER BY des_tipo ";
        db = ObjDB.getReadableDatabase();
        Cursor c = db.rawQuery(XvSQL, null);
        while (c.moveToNext()) {
            SpinnerTipoDoc sched = new SpinnerTipoDoc();
            sched.setCod_tipo(c.getString(0));
            sched.setDes_tipo(c.getString(1));
            ListViewValuesArr.add(sched);
        }
        c.close();
        db.close();

        adapterTipo = new AdapterTipo(this, ListViewValuesArr);

    }

    /**
     * Builds adapterFPago from active forma_pago rows ordered by description; code and description
     * go into SpinnerTipoDoc.
     */
    private void llenarFPago() {

        ArrayList<SpinnerTipoDoc> ListFpagoArray = new ArrayList<SpinnerTipoDoc>();
        XvSQL = "SELECT cod_fpa, des_fpa FROM forma_pago WHERE activo =  1 ORDER BY des_fpa ";
        db = ObjDB.getReadableDatabase();
        Cursor c = db.rawQuery(XvSQL, null);
        while (c.moveToNext()) {
            SpinnerTipoDoc sched = new SpinnerTipoDoc();
            sched.setCod_tipo(c.getString(0));
            sched.setDes_tipo(c.getString(1));
            ListFpagoArray.add(sched);
        }
        c.close();
        db.close();

        adapterFPago = new AdapterTipo(this, ListFpagoArray);

    }

    /**
     * Bills the current order: copies its header as a new document with the chosen payment and
     * type, copies its lines, and marks the source with the new id in nro_fac.
     */
    private void FaturarPedido() {


        // Inserta el Pedido Nuevo
        XvSQL = "INSERT INTO pedidos " +
                "(ped_orig, co_cli, co_ven, cdg_cpag, cdg_mon, fec_emis, " +
                "tot_neto, tot_bruto, iva, tip_doc, " +
                "cdg_tdoc, cod_usr, destino, desc_glob, mont_glob) " +
                "SELECT id_ped, co_cli, co_ven, '" + vGlobal.CDG_CPAG + "', " +
                "cdg_mon, date(), tot_neto, tot_bruto, iva, " +
                "'" + vGlobal.TIP_DOC + "', '" + vGlobal.SER_DOC + "', " +
                "'" + vGlobal.COD_USR + "', '" + vGlobal.TIP_DOC + "', desc_glob, mont_glob " +
                "FROM pedidos  WHERE id_ped = " + vGlobal.NRO_PED;
        // The statement above keeps the source id in ped_orig, uses date() (SQLite's UTC date,
        // unlike the 'localtime' used for quotes), and writes TIP_DOC into tip_doc and destino and
        // SER_DOC into cdg_tdoc.
        dbW = ObjDB.getWritableDatabase();
        dbW.execSQL(XvSQL);
        dbW.close();

        // As in CotizaPedido, the new id is taken as the highest id_ped in the table.
        db = ObjDB.getReadableDatabase();
        XvSQL = "SELECT id_ped FROM pedidos ORDER BY id_ped DESC LIMIT 1";
        Cursor cIdPed = db.rawQuery(XvSQL, null);
        if (cIdPed.moveToFirst()) {

            XvNroPed = cIdPed.getInt(0);
        }
        cIdPed.close();
        db.close();

        // Ubicar el Id Generado del Pedido Nuevo y Agregar los Renglones del Pedido Anterior
        XvSQL = "INSERT INTO reng_ped " +
                "(id_ped, co_art, total_art, prec_vta, reng_neto, prec_vta_igv, porc_desc, dct_pprd, " +
                "mont_desc1, mont_desc, reng_neto_igv, cdg_desc) " +
                "SELECT " + XvNroPed + ", co_art, total_art, prec_vta, " +
                "reng_neto, prec_vta_igv, porc_desc, dct_pprd, " +
                "mont_desc1, mont_desc, reng_neto_igv, cdg_desc FROM reng_ped  WHERE id_ped = " + vGlobal.NRO_PED;
        // Lines are copied unchanged under the new id; the same handle stays open for the update
        // below.
        dbW = ObjDB.getWritableDatabase();
        dbW.execSQL(XvSQL);

        // Marcar el Pedido Anterior Como Facturado
        XvSQL = "UPDATE pedidos SET nro_fac = " + XvNroPed + " " +
                "WHERE id_ped = " + vGlobal.NRO_PED;
        // Once nro_fac is set, the billing query's nro_fac = 0 condition no longer matches this
        // order.
        dbW.execSQL(XvSQL);
        dbW.close();

        // Same result dialog as for quotes; only the texts differ.
        final Dialog MsjFact = new Dialog(Pedido.this);
        MsjFact.requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        MsjFact.setCancelable(false);
        MsjFact.setTitle("Pedido Procesado...");
        MsjFact.setContentView(R.layout.msj_enviar_factura);
        MsjFact.show();
        TextView msjBox = (TextView) MsjFact.findViewById(R.id.msjBox);
        msjBox.setText("SE CREO EL DOCUMENTO NRO. (" + XvNroPed + ")");
        ImageView btnCerrar = (ImageView) MsjFact.findViewById(R.id.btnCerrar);
        Button btnEnviar = (Button) MsjFact.findViewById(R.id.btnEnviar);
        Button btnIr = (Button) MsjFact.findViewById(R.id.btnIr);

        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Close goes back to the source order: TIP_DOC is set to "PED" and the unchanged
                // NRO_PED is reloaded.
                vGlobal.TIP_DOC = "PED";
                onStart();
                MsjFact.dismiss();

            }

        });

        btnIr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Open switches the screen to the new document.
                vGlobal.NRO_PED  = String.valueOf(XvNroPed);
                onStart();
                MsjFact.dismiss();

            }

        });

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Send switches to the new document and then offers to send it.
                vGlobal.NRO_PED  = String.valueOf(XvNroPed);
                onStart();
                MsjFact.dismiss();

                EnviarPedido(Pedido.this, XvNroPed);

            }

        });
    }

    /**
     * Decides what to show each time the activity starts, and also when the dialogs above call it
     * directly to refresh.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // An empty TIP_DOC asks Utileria.ultDocumento to restore the last state, which onPause
        // stores in pistaAcceso.
        if (vGlobal.TIP_DOC.isEmpty()){

            Utileria.ultDocumento(this);
        }

        // Still empty after restoring: there is no document to show, so the main menu opens.
        if (vGlobal.TIP_DOC.isEmpty()){

            irMenuPrincipal();
        } else {

            // The billing button is hidden whenever a document is loaded here.
            btnFacturar.setVisibility(View.GONE);
            // "0" means no document is selected, so the list screen opens instead.
            if (vGlobal.NRO_PED.equals("0")) {

                IrListaPedidos();
            } else {

                CargarRenglones();
            }

        }

    }

    /**
     * Saves the current document id and type on every pause so that onStart can restore them later
     * through Utileria.ultDocumento.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Guarda la ultima Acción
        db = ObjDB.getWritableDatabase();

        // There is no WHERE clause, so every row of pistaAcceso receives these values.
        String XvSQL = "UPDATE pistaAcceso SET nro_ped = '" + vGlobal.NRO_PED + "', tip_doc = '" + vGlobal.TIP_DOC + "' ";
        db.execSQL(XvSQL);
        db.close();

    }

    /**
     * Opens the document list with a left slide animation.
     */
    private void IrListaPedidos() {
        Intent ListaPed = new Intent(this, PedidoCotiza.class);
        startActivity(ListaPed);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);

    }

    // Cerrar, Abrir Pedidos
    public void CerrarPedido(final Context context, final Integer pNro) {


        // Toggles cerrado between 0 and 1 after confirmation and refuses when the document has
        // been sent; it reads by vGlobal.NRO_PED but writes by pNro, so callers pass the shown
        // document's id.
        Integer cero = 0;

        // Id 0 means no document, and nothing happens.
        if (!pNro.equals(cero)) {

            Integer Xvcarrado = 0;

            String Xvped_num = "";
            // With no row found, cerrado stays 0 and ped_num stays "", so the dialog offers to
            // close.
            XvSQL = " SELECT cerrado, ped_num  FROM pedidos " +
                    "  WHERE id_ped = " + vGlobal.NRO_PED ;

            db = ObjDB.getReadableDatabase();
            Cursor cR = db.rawQuery(XvSQL, null);
            if (cR.moveToFirst()) {

                Xvcarrado = cR.getInt(0);
                Xvped_num = cR.getString(1);

            }
            cR.close();
            db.close();

            String XvCadenaMSJ, XvCadenaToast;
            Integer XvValorCerrado;
            boolean XvProcesarCierre = true;

            AlertDialog.Builder MsjBoxCierre = new AlertDialog.Builder(context);

            MsjBoxCierre.setTitle("CIERRE / RE-ABRIR PEDIDO...");
            MsjBoxCierre.setCancelable(false);

            // A sent document gets an OK-only alert, and the toggle below is skipped.
            if (!Xvped_num.isEmpty()) {

                XvProcesarCierre = false;
                MsjBoxCierre.setMessage("EL PEDIDO (" + pNro + ") YA FUE ENVIADO");
                MsjBoxCierre.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });
                MsjBoxCierre.create().show();

            }

            if (XvProcesarCierre) {

                // Open (0) becomes closed (1) and closed becomes open; any nonzero value counts as
                // closed.
                if (Xvcarrado.equals(cero)) {

                    XvCadenaMSJ = "¿ESTA SEGURO QUE DESEA CERRAR EL PEDIDO (" + pNro + ")...?";
                    XvCadenaToast = "Pedido (" + pNro + ") CERRADO...";
                    XvValorCerrado = 1;

                } else {

                    XvCadenaMSJ = "¿ESTA SEGURO QUE DESEA ABRIR NUEVAMENTE EL PEDIDO (" + pNro + ")...?";
                    XvCadenaToast = "Pedido (" + pNro + ") ABIERTO...";
                    XvValorCerrado = 0;
                }

                MsjBoxCierre.setMessage(XvCadenaMSJ);

                // Final copies so the click listener can capture them.
                final Integer nuevoCerrado = XvValorCerrado;
                final String mensajeToast = XvCadenaToast;

                // The update runs only when ACEPTAR is pressed; the screen and toast then reflect
                // the new state.
                MsjBoxCierre.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        SQLiteDatabase dbW = ObjDB.getWritableDatabase();

                        String XvSQL = "UPDATE pedidos SET cerrado = " + String.valueOf(nuevoCerrado)
                                + " WHERE id_ped = " + String.valueOf(pNro);
                        dbW.execSQL(XvSQL);
                        dbW.close();

                        // Reloads so the header shows the changed document.
                        CargarRenglones();

                        Toast.makeText(context, mensajeToast, Toast.LENGTH_LONG).show();

                    }
                });
                MsjBoxCierre.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });

                MsjBoxCierre.create().show();
            }

        }



    }

    /**
     * Back always opens the document list with a right slide; super is not called, so this
     * activity is not finished here.
     */
    @Override
    public void onBackPressed() {

        Intent irAtras = new Intent(this, PedidoCotiza.class);
        startActivity(irAtras);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Loads the header and lines of vGlobal.NRO_PED into the views and view tags that the menu and
     * row handlers read later; both queries share one handle, which is closed at the end.
     */
    private void CargarRenglones() {

        db = ObjDB.getReadableDatabase();

        XvSQL = "SELECT A.id_ped, B.cli_des, B.rif, A.fec_emis, A.co_cli, " +
                "A.tot_neto, A.cerrado, A.ped_num, A.destino, " +
                "A.serie, A.desc_glob, B.cdg_lprc, B.email FROM pedidos AS A " +
                "INNER JOIN clientes AS B ON A.co_cli = B.co_cli " +
                "WHERE A.id_ped = " + vGlobal.NRO_PED;
        Cursor c = db.rawQuery(XvSQL, null);
        if (c.moveToFirst()) {

            ObjTxtBase.setText(c.getString(c.getColumnIndex("cli_des")));
            // Text id that the menu, row buttons and BotonEnviarPedidos parse with
            // Integer.valueOf.
            ObjTxtBase.setTag(vGlobal.NRO_PED);

            cdg_lprc.setText(c.getString(c.getColumnIndex("cdg_lprc")));

            email.setText(c.getString(c.getColumnIndex("email")));

            // Column 4 is co_cli; ArtSelect and the add-line path rely on vGlobal.COD_CLI.
            vGlobal.COD_CLI = c.getString(4).trim();
            actionBar.setSubtitle(c.getString(c.getColumnIndex("fec_emis")));
            XvRif = c.getString(c.getColumnIndex("rif"));
            ObjTxtRif.setText("RUC: " + XvRif);
            ObjTxtRif.setTag(vGlobal.COD_CLI);
            ObjTxtCoCli.setText("Cód: " + vGlobal.COD_CLI);
            ObjTxtCoCli.setTag(vGlobal.COD_CLI);
            // ped_num is kept as a tag; a non-empty value blocks adding and removing lines.
            ObjTxtPedNum.setTag(c.getString(c.getColumnIndex("ped_num")));
            // The first letter of destino is the document class: 'PED' stored by CotizaPedido
            // gives "P", and FaturarPedido stores the type letter itself.
            ObjImgCerrado.setText(c.getString(8).substring(0, 1));

            String XvNroPedido = "";
            // The number is shown only once the document has been sent, as serie-ped_num, e.g.
            // serie "PED" with ped_num "77" gives "PED-77".
            if (!c.getString(7).isEmpty()) {

                XvNroPedido = c.getString(9) + "-" + c.getString(c.getColumnIndex("ped_num"));
            }
            ObjTxtPedNum.setText(XvNroPedido);
            // Hidden by default; only the "C" case shows it again.
            btnCrearPedido.setVisibility(View.GONE);

            // Sets the badge colour and title prefix; any other letter leaves the badge and
            // XvTitleTmp as they were, which is null before the first match.
            switch (c.getString(8).substring(0, 1)) {

                case "P":
                    ObjImgCerrado.setBackground(getResources().getDrawable(R.drawable.circulo_amarillo));
                    XvTitleTmp = "Pedido: ";
                    break;

                case "B":
                    ObjImgCerrado.setBackground(getResources().getDrawable(R.drawable.circulo_azul));
                    XvTitleTmp = "Boleta: ";
                    break;

                case "F":
                    ObjImgCerrado.setBackground(getResources().getDrawable(R.drawable.circulo_verde));
                    XvTitleTmp = "Factura: ";
                    break;

                case "C":
                    ObjImgCerrado.setBackground(getResources().getDrawable(R.drawable.circulo_morado));
                    XvTitleTmp = "Cotización: ";
                    btnCrearPedido.setVisibility(View.VISIBLE);
                    break;
            }

            // XvTitleTmp is also used by EnviarPedido's confirmation message.
            actionBar.setTitle(XvTitleTmp + vGlobal.NRO_PED);

            monedaTotal.setText(vGlobal.SIG_MON);
            // Column 5 is tot_neto; the raw double is kept as the tag.
            ObjTxtBruto.setText(String.valueOf(formatoNumerico.format(c.getDouble(5))));
            ObjTxtBruto.setTag(c.getDouble(5));
            // Shows the global percentage with up to two decimals, e.g. 12.5 gives "Desc: 12.5%".
            TxtPorcDesc.setText("Desc: " +
                                String.valueOf(formatoNumerico.format(
                                            c.getDouble(c.getColumnIndex("desc_glob"))
                                        )) + "%");

        }
        c.close();

        // A new list each time, so rows removed in the database vanish from the view.
        item = new ArrayList<List_RengPed>();

        try {
            XvSQL = "SELECT A.id_ped, A.co_art, B.art_des, A.total_art, A.prec_vta_igv, A.reng_neto_igv, A.porc_desc, A.dct_pprd, B.ref " +
                    "FROM reng_ped  AS A " +
                    "INNER JOIN art AS B ON A.co_art = B.co_art " +
                    "WHERE A.id_ped = " + vGlobal.NRO_PED;

            // moveToFirst guards the do/while, so a document with no lines yields an empty list.
            Cursor c1 = db.rawQuery(XvSQL, null);
            if (c1.moveToFirst()) {
                do {
                    Integer idPed = c1.getInt(0);
                    String codArt = c1.getString(1);
                    String artDes = c1.getString(2);
                    // total_art is read with getInt, so the list carries whole quantities.
                    Integer totalArt = c1.getInt(3);
                    Double precVtaIgv = c1.getDouble(4);

                    Double rengNetoIgv = c1.getDouble(c1.getColumnIndex("reng_neto_igv"));
                    Double porcDesc = c1.getDouble(c1.getColumnIndex("porc_desc"));
                    Double dctPprd = c1.getDouble(c1.getColumnIndex("dct_pprd"));
                    String refArt = c1.getString(c1.getColumnIndex("ref"));

                    List_RengPed XvFila = new List_RengPed(idPed, codArt, artDes, totalArt, precVtaIgv, rengNetoIgv, porcDesc, dctPprd, refArt);
                    item.add(XvFila);
                } while (c1.moveToNext());
            }
            c1.close();
            // The adapter gets the list just built; the header fields were filled earlier from the
            // same handle.
            adapter = new List_RengPed_Adapter(getApplicationContext(), item);
            obj_lista.setAdapter(adapter);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error SQL: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The header cursor was closed above; this closes the handle shared by both queries.
        db.close();

    }

    /**
     * The okpedido menu supplies the add-line, delete, share and send items handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.okpedido, menu);

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Reads the document id and ped_num from the tags that CargarRenglones set before acting on
     * the chosen item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The field is refreshed here so that MsjPedEliminado shows the current id.
        XvNroPed = Integer.valueOf(ObjTxtBase.getTag().toString());
        String XvNumPed = ObjTxtPedNum.getTag().toString();


        switch (item.getItemId()) {

            case R.id.menuAddReng:

                // Lines can be added only to an unsent document.
                if (XvNumPed.isEmpty()) {

                    // ArtSelect needs the customer code; it is restored from the tag if vGlobal
                    // lost it.
                    if (vGlobal.COD_CLI.trim().isEmpty()) {

                        vGlobal.COD_CLI = ObjTxtCoCli.getTag().toString().trim();

                    }

                    // When Utileria.DiasSincro returns more than 1, adding lines is blocked until
                    // the user syncs.
                    if (Utileria.DiasSincro(this, 0) > 1) {

                        Utileria.MsjBox(this, "Advertencia", "LISTA DE PRODUCTOS OBSOLETA, SINCRONICE PARA CONTINUAR.");
                        return true;
                    }
                    Intent form1P = new Intent(this, ArtSelect.class);
                    startActivity(form1P);

                } else {

                    MsjPedEliminado();
                }

                return true;

            case R.id.menuDelPedido:

                DelPedido();
                return true;

            case R.id.m_compartir:

                // This local shadows the field; it is ped_num, which generarPDF uses to build the
                // file name.
                String XvNroPed = ObjTxtPedNum.getTag().toString().trim();
                generarPDF(XvNroPed);
                return true;

            case R.id.m_sendPed:

                // Sending goes through the demo check in BotonEnviarPedidos.
                BotonEnviarPedidos();
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the main menu with a right slide animation.
     */
    private void irMenuPrincipal() {
        Intent form1P = new Intent(this, MenuPrincipal.class);
        startActivity(form1P);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);

    }

    /**
     * Deletes the current document and its lines after confirmation, unless it has been sent or is
     * closed.
     */
    private void DelPedido() {

        boolean XvProcesar = true;
        SQLiteDatabase db = ObjDB.getReadableDatabase();
        SQLiteDatabase dbDel =  ObjDB.getWritableDatabase();
        Integer cero = 0, XvCerrado = 0;
        // ped_num is read with getInt, so an empty ped_num reads as 0 and a numeric one as
        // nonzero.
        Integer Xvped_num = 0;

        String XvSql =  " SELECT cerrado, ped_num  FROM pedidos " +
                "  WHERE id_ped = " + vGlobal.NRO_PED ;
        Cursor cRPed = db.rawQuery(XvSql, null);
        if (cRPed.moveToFirst()) {

            XvCerrado = cRPed.getInt(0);
            // With no row found both values stay 0, and the delete is offered.
            Xvped_num = cRPed.getInt(1);

        }
        cRPed.close();

        // The sent check comes first; when it fails, the closed check below is skipped, so only
        // one message is shown.
        if (!Xvped_num.equals(cero)) {

            XvProcesar = false;
            Utileria.MsjBox(this, "Invalido...", "EL DOCUMENTO ("
                            + vGlobal.NRO_PED + ") NO PUEDE SER ELIMINADO, YA FUE ENVIADO");

        }

        // Any nonzero cerrado blocks deletion.
        if (!XvCerrado.equals(cero) && XvProcesar) {

            XvProcesar = false;
            Utileria.MsjBox(this, "Error...", "EL DOCUMENTO ("
                    + vGlobal.NRO_PED + ") NO PUEDE SER ELIMINADO, SE ENCUENTRA CERRADO");
        }

        // The lines are deleted before the header, using the handle opened at the start of the
        // method.
        if (XvProcesar) {

            AlertDialog.Builder builderDel = new AlertDialog.Builder(this);
            builderDel.setTitle("Eliminar...");
            builderDel.setMessage("¿ESTA SEGURO QUE DESEA ELIMINAR EL DOCUMENTO...?");
            builderDel.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogNombre, int id) {
                }
            });
            builderDel.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogNombre, int id) {

                    // Eliminar Renglones del Documento
                    dbDel.execSQL("DELETE FROM reng_ped WHERE id_ped=" + vGlobal.NRO_PED);

                    // Eliminar Documento
                    dbDel.execSQL("DELETE FROM pedidos WHERE id_ped=" + vGlobal.NRO_PED);
                    dbDel.close();
                    db.close();

                    Toast.makeText(Pedido.this, "EL DOCUMENTO ("
                            + vGlobal.NRO_PED + ") FUE ELIMINADO CORRECTAMENTE", Toast.LENGTH_LONG).show();

                    // After deleting, the list opens because NRO_PED no longer points to a row.
                    Intent ListaPed = new Intent(Pedido.this, PedidoCotiza.class);
                    startActivity(ListaPed);

                }
            });

            builderDel.create().show();
        }
    }

    /**
     * Asks for confirmation and then deletes every reng_ped row with this article code in the
     * document, recalculates totals and reloads; the row button calls it only for unsent
     * documents.
     */
    public void QuitarRenglon(String pCoArt, Integer pNroPed) {

        final Integer XvIdPed = pNroPed;
        String XvNroPed = String.valueOf(pNroPed);
        final String XvCoArt = pCoArt;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Quitar Renglón...");
        builder.setCancelable(false);
        builder.setMessage("¿ESTA SEGURO QUE DESEA QUITAR EL RENGLÓN?");

        // The delete, the total recalculation and the reload run in that order, so the header
        // shows totals without the removed line.
        builder.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                db = ObjDB.getWritableDatabase();

                // Elimina el Renglon
                String XvSql = "DELETE FROM reng_ped  WHERE co_art = '" + XvCoArt +
                        "' AND id_ped = " + String.valueOf(XvIdPed);
                db.execSQL(XvSql);

                // Recalculates the document totals from the remaining lines.
                Utileria.CalculaTotal(Pedido.this, XvIdPed);

                CargarRenglones();

            }
        });
        // Cancelling leaves the line untouched.
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();

    }

    /**
     * Quantity editor for one line: it shows the article and the price including IGV, previews the
     * line total as the quantity changes, and on Aceptar saves the quantity together with the
     * quantity discount from Utileria.descuentoXcantidad.
     */
    private void EditRenglones(String pCodArt, Integer pNroPed) {

        final String XvCodArt = pCodArt;
        final Integer XvNroPed = pNroPed;

        EditarItem = new Dialog(this);
        EditarItem.requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        EditarItem.setCancelable(true);
        EditarItem.setContentView(R.layout.pedido_edit_reng);
        EditarItem.show();

        TextView txtDescipArt = (TextView) EditarItem.findViewById(R.id.txtDescipArt);
        TextView txtCodArtItam = (TextView) EditarItem.findViewById(R.id.txtCodArtItam);
        TextView txtIGVItem = (TextView) EditarItem.findViewById(R.id.txtIGVItem);
        TextView txtDescuento = (TextView) EditarItem.findViewById(R.id.txtDescuento);

        TextView TxtUniVenta = (TextView) EditarItem.findViewById(R.id.TxtUniVenta);
        TextView txtTotalItem = (TextView) EditarItem.findViewById(R.id.txtTotalItem);
        txtPrecio = (TextView) EditarItem.findViewById(R.id.txtPrecio);

        final EditText txtCantidad = (EditText) EditarItem.findViewById(R.id.txtCantidad);
        ImageView btnMas = (ImageView) EditarItem.findViewById(R.id.btnMas);
        ImageView btnMenos = (ImageView) EditarItem.findViewById(R.id.btnMenos);

        TextView moneda = (TextView) EditarItem.findViewById(R.id.moneda);
        moneda.setText(vGlobal.SIG_MON);

        String XvAfectoIGVITEM;
        String DescCadena;
        double XvDescItem, XvMontoDesc;
        double XvPrecioBase = 0.0;

        // Loads the line joined with its article and document by article code and document id.
        db = ObjDB.getReadableDatabase();
        // Datos del Renglon
        XvSQL = "SELECT reng_ped.prec_vta, reng_ped.prec_vta_igv, reng_ped.porc_desc, reng_ped.mont_desc, " +
                "art.swt_igv, reng_ped.co_art, art.art_des, pedidos.ped_num, reng_ped.total_art," +
                "art.uni_venta, reng_ped.reng_neto_igv, reng_ped.dct_pprd  " +
                "FROM reng_ped  " +
                "INNER JOIN art        ON reng_ped.co_art = art.co_art  " +
                "INNER JOIN pedidos    ON reng_ped.id_ped = pedidos.id_ped  " +
                "WHERE reng_ped.co_art = '" + XvCodArt + "'  " +
                "AND reng_ped.id_ped = " + XvNroPed;
        Cursor cRPed = db.rawQuery(XvSQL, null);
        if (cRPed.moveToFirst()) {

            // swt_igv 1 shows "SI"; any other value shows "NO".
            XvAfectoIGVITEM = "NO";
            if (cRPed.getInt(cRPed.getColumnIndex("swt_igv")) == 1) {

                XvAfectoIGVITEM = "SI";
            }
            txtDescipArt.setText(cRPed.getString(cRPed.getColumnIndex("art_des")));
            txtDescipArt.setTag(cRPed.getString(cRPed.getColumnIndex("ped_num")));
            txtCodArtItam.setText("Cód: " + cRPed.getString(cRPed.getColumnIndex("co_art")));
            txtIGVItem.setText("IGV: " + XvAfectoIGVITEM);

            // The discount text joins dct_pprd and porc_desc with "+": 5 and 2 give "5+2", while 0
            // and 2 give "+2".
            DescCadena = "";
            XvDescItem= cRPed.getDouble(cRPed.getColumnIndex("dct_pprd"));
            if (XvDescItem > 0) {
                DescCadena = String.valueOf(formatoNumerico.format(XvDescItem));
            }
            // XvDescItem now holds porc_desc, which the base price below uses.
            XvDescItem= cRPed.getDouble(cRPed.getColumnIndex("porc_desc"));
            if (XvDescItem > 0) {
                DescCadena += "+" + formatoNumerico.format(XvDescItem);
            }
            txtDescuento.setText(DescCadena);

            // The price shown, and later multiplied, is prec_vta_igv; the tag holds the IGV flag.
            txtPrecio.setText(String.valueOf(formatoNumerico.format
                    (cRPed.getDouble(cRPed.getColumnIndex("prec_vta_igv")))));
            txtPrecio.setTag(cRPed.getInt(cRPed.getColumnIndex("swt_igv")));
            // The quantity is shown without thousands commas so it can be parsed back, e.g. 1200
            // shows as "1200".
            txtCantidad.setText(QuitarSeparadorMIL(formatoNumerico.format
                    (cRPed.getDouble(cRPed.getColumnIndex("total_art")))));
            TxtUniVenta.setText(cRPed.getString(cRPed.getColumnIndex("uni_venta")));
            txtTotalItem.setText(String.valueOf(formatoNumerico.format
                    (cRPed.getDouble(cRPed.getColumnIndex("reng_neto_igv")))));

            // PRECIO BASE con Descuento
            XvPrecioBase = cRPed.getDouble(cRPed.getColumnIndex("prec_vta"));

            // Example: prec_vta 50 with porc_desc 10 gives 5 off, so a base of 45.
            XvMontoDesc = XvPrecioBase * XvDescItem / 100;
            XvPrecioBase = XvPrecioBase - XvMontoDesc;

        }
        cRPed.close();
        db.close();

        // The base price is stored as the quantity field's tag; if no row was found it is "0.0".
        txtCantidad.setTag(String.valueOf(XvPrecioBase));

        txtCantidad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Recomputes the preview total on every edit: empty counts as 0, values at or below 0
            // become 0, and values above 1000 are treated as 1000 for the preview only.
            @Override
            public void afterTextChanged(Editable s) {

                String XvValor = txtCantidad.getText().toString().trim();
                if (XvValor.isEmpty()) {

                    XvValor = "0.0";
                }
                Double XvCant = Double.valueOf(XvValor);
                // The field text itself is never changed here; only the value used for the preview
                // is clamped.
                if(XvCant <= 0) {
                    XvCant = 0.0;
                } else {
                    // The preview cap is a fixed 1000 units.
                    Double XvDispo = 1000.0;

                    if (XvDispo > 0 && XvCant > XvDispo) {
                         XvCant = XvDispo;
                    }
                }
                // Example: price "12.50" and quantity 2 give a preview of "25".
                double XvPrecio = Double.valueOf(QuitarSeparadorMIL(txtPrecio.getText().toString())) * XvCant;
                txtTotalItem.setText(String.valueOf(formatoNumerico.format(XvPrecio)));



            }
        });

        final Button btnAceptar = (Button) EditarItem.findViewById(R.id.btnAceptar);
        final Button btnCancelar = (Button) EditarItem.findViewById(R.id.btnCancelar);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditarItem.dismiss();
            }
        });

        // Saves the quantity when it is positive; otherwise an error box appears and the dialog
        // stays open.
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                double XvCantTmp = 0.0;

                if (!txtCantidad.getText().toString().trim().isEmpty()) {

                    XvCantTmp = Double.valueOf(txtCantidad.getText().toString());

                }

                // An empty field counts as 0 and is rejected.
                if (XvCantTmp > 0.0) {

                    String XvCdgLprc = cdg_lprc.getText().toString().trim();
                    // The price list code comes from the header view; the result is read as [0]
                    // the discount code and [1] the percentage text, with empty text counting as
                    // 0.
                    String[] XvDesCant =  Utileria.descuentoXcantidad(Pedido.this, XvCodArt, XvCdgLprc, XvCantTmp);

                    // The quantity and quantity discount replace the stored values for this
                    // article in this document.
                    XvSQL = "UPDATE reng_ped SET total_art = " + XvCantTmp +
                            ", dct_pprd = " + Double.valueOf( XvDesCant[1].isEmpty() ? "0.0" : XvDesCant[1]) + "," +
                            "cdg_desc = '" + XvDesCant[0] + "' " +
                            "WHERE co_art = '" + XvCodArt + "'" +
                            " AND id_ped = " + XvNroPed;

                    db = ObjDB.getWritableDatabase();
                    db.execSQL(XvSQL);

                    EditarItem.dismiss();

                    // Recalculates totals after the line changed; CargarRenglones then shows them.
                    Utileria.CalculaTotal(Pedido.this, XvNroPed);

                    CargarRenglones();

                } else {

                    Utileria.MsjBox(Pedido.this, "Error", "CANTIDAD INVALIDA");
                }

            }
        });

        // Decrements by one but never below 1, e.g. "3.0" gives "2.0" and "1" stays "1"; an empty
        // field is left as it is.
        btnMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String XvValor = txtCantidad.getText().toString();
                Double XvCantPed = 0.0;

                if (!XvValor.isEmpty()) {

                    Double XvCant = Double.valueOf(XvValor) - 1;

                    // Focus is requested only on a normal decrement.
                    if(XvCant > 0){
                        txtCantidad.setText(String.valueOf(XvCant));
                        txtCantidad.requestFocus();
                    }else{
                        txtCantidad.setText("1");
                        XvCantPed = Double.valueOf(1);
                    }
                }

            }
        });

        // Increments by one; an empty field first becomes "0.0", so one press gives "1.0", and the
        // result is capped at 1000.
        btnMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String XvValor = txtCantidad.getText().toString().trim();

                if (XvValor.isEmpty()) {

                    XvValor = "0.0";
                    txtCantidad.setText("0.0");
                }

                // The text must parse as a number; the quantity watcher then updates the preview.
                Double XvCant = Double.valueOf(XvValor) + 1;

                if(XvCant <= 0){
                    txtCantidad.setText("");
                }else{
                    // The same 1000 cap as the preview watcher.
                    Double XvDispo = 1000.0;

                    if (XvDispo > 0) {

                        if (XvCant > XvDispo) {

                            XvCant = XvDispo;
                        }

                        txtCantidad.setText(String.valueOf(XvCant));
                        txtCantidad.requestFocus();
                    }
                }
            }
        });

    }

    /**
     * Two-step line discount editor: the first step comes from the discount table (DescPorcItem2,
     * DescMontItem2, saved as dct_pprd), and the second is a manual percentage or amount
     * (txtDescPorcItem, txtDescMontItem, saved as porc_desc) taken from the price left after the
     * first.
     */
    private void DescuentoRenglones(String pCodArt, Integer pNroPed) {

        final String XvCodArt = pCodArt;
        final Integer XvNroPed = pNroPed;

        DescuentoItem = new Dialog(this);
        DescuentoItem.requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        DescuentoItem.setCancelable(true);
        DescuentoItem.setContentView(R.layout.pedido_desc_reng);
        DescuentoItem.show();

        TextView txtDescipArt = (TextView) DescuentoItem.findViewById(R.id.txtDescipArt);
        TextView txtCodArtItam = (TextView) DescuentoItem.findViewById(R.id.txtCodArtItam);
        TextView txtIGVItem = (TextView) DescuentoItem.findViewById(R.id.txtIGVItem);
        txtPrecio = (TextView) DescuentoItem.findViewById(R.id.txtPrecio);
        txtTotalItem = (TextView) DescuentoItem.findViewById(R.id.txtTotalItem);

        txtDescPorcItem= (EditText) DescuentoItem.findViewById(R.id.txtDescPorcItem);

        DescPorcItem2= (EditText) DescuentoItem.findViewById(R.id.DescPorcItem2);
        DescMontItem2= (EditText) DescuentoItem.findViewById(R.id.DescMontItem2);

        txtDescMontItem = (EditText) DescuentoItem.findViewById(R.id.txtDescMontItem);

        // Ficha de Descuento
        ListDesc = (Spinner) DescuentoItem.findViewById(R.id.ListDesc);

        // Choosing a discount row loads its val_desc into the first-step percentage, keeps its
        // code as that field's tag, and recalculates in percentage mode.
        ListDesc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (!view.getTag().equals(null)) {

                    String XvCodDesc = view.getTag().toString();

                    // The view tag is cod_desc, set by AdapterTipo.getView.
                    XvSQL = "SELECT val_desc FROM descuentos WHERE cod_desc = '" + XvCodDesc + "' ";
                    db = ObjDB.getReadableDatabase();
                    Cursor c = db.rawQuery(XvSQL, null);
                    if (c.moveToFirst()) {

                        // val_desc is read with getInt, so the percentage shown is a whole number.
                        DescPorcItem2.setText(String.valueOf(c.getInt(c.getColumnIndex("val_desc"))));
                        DescPorcItem2.setTag(XvCodDesc);

                        // Mode 1 derives the manual amount from the manual percentage.
                        CalcularDescuento(1);
                    }
                    c.close();
                    db.close();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Empty tags keep the watchers idle until a field gains focus.
        txtDescPorcItem.setTag("");
        txtDescMontItem.setTag("");

        db = ObjDB.getReadableDatabase();

        XvSQL = "SELECT reng_ped.prec_vta, reng_ped.prec_vta_igv, reng_ped.porc_desc, reng_ped.mont_desc, " +
                "art.swt_igv, reng_ped.co_art, art.art_des, pedidos.ped_num, reng_ped.dct_pprd, reng_ped.cdg_desc  " +
                "FROM reng_ped  " +
                "INNER JOIN art        ON reng_ped.co_art = art.co_art  " +
                "INNER JOIN pedidos    ON reng_ped.id_ped = pedidos.id_ped  " +
                "WHERE reng_ped.co_art = '" + XvCodArt + "'  " +
                "AND reng_ped.id_ped = " + XvNroPed;
        // Same line lookup as in EditRenglones, with the discount fields needed here.
        Cursor cRPed = db.rawQuery(XvSQL, null);
        if (cRPed.moveToFirst()) {

            String XvAfectoIGVITEM = "NO";
            if (cRPed.getInt(cRPed.getColumnIndex("swt_igv")) == 1) {

                XvAfectoIGVITEM = "SI";
            }
            txtDescipArt.setText(cRPed.getString(cRPed.getColumnIndex("art_des")));
            txtDescipArt.setTag(cRPed.getString(cRPed.getColumnIndex("ped_num")));
            txtCodArtItam.setText("Cód: " + cRPed.getString(cRPed.getColumnIndex("co_art")));
            txtIGVItem.setText("IGV: " + XvAfectoIGVITEM);
            // Here the price is prec_vta, without IGV, formatted with the price decimals;
            // CalcularDescuento parses this text.
            txtPrecio.setText(String.valueOf(formatoPrecio.format(cRPed.getDouble(cRPed.getColumnIndex("prec_vta")))));
            txtPrecio.setTag(cRPed.getInt(cRPed.getColumnIndex("swt_igv")));

            // porc_desc is the manual second step, and dct_pprd is the first step from the table.
            double XvPorcDescTMP = cRPed.getDouble(cRPed.getColumnIndex("porc_desc"));
            double XvPorcDescTMP2 = cRPed.getDouble(cRPed.getColumnIndex("dct_pprd"));

            String XvCdgDesc = cRPed.getString(cRPed.getColumnIndex("cdg_desc"));

            // LlenarDescuentos preselects the stored discount code.
            DescPorcItem2.setTag(XvCdgDesc);
            LlenarDescuentos(XvCdgDesc);

            // 26: PERMISO DE MODULO
            // 27: 2nd Desc
            // 28: Manual DESC 1
            DescPorcItem2.setTag("");

            // Permission "026" set to 0 locks the spinner and the manual fields; otherwise "027"
            // equal to 1 enables the first-step fields, and "028" set to 0 locks only the manual
            // fields.
            Integer XvDesc1 = Utileria.permisoUser(this, vGlobal.COD_USR, "026");

            if (XvDesc1.equals(0)) {

                ListDesc.setEnabled(false);
                txtDescPorcItem.setEnabled(false);
                txtDescMontItem.setEnabled(false);
            } else {
                Integer uno = 1;
                // Integer.equals compares values, so only exactly 1 enables the fields.
                Integer XvDesc2 = Utileria.permisoUser(this, vGlobal.COD_USR, "027");
                if (XvDesc2.equals(uno)){
                    DescPorcItem2.setEnabled(true);
                    DescMontItem2.setEnabled(true);
                }

                // Manual editing needs its own permission even when the module is allowed.
                Integer XvDescManual = Utileria.permisoUser(this, vGlobal.COD_USR, "028");
                if (XvDescManual.equals(0)) {

                    txtDescPorcItem.setEnabled(false);
                    txtDescMontItem.setEnabled(false);
                }

            }

            // The stored first-step percentage is shown; a spinner selection may replace it with
            // the table value.
            DescPorcItem2.setText(String.valueOf(formatoNumerico.format(XvPorcDescTMP2)));

            // A zero manual percentage shows as empty.
            if ( XvPorcDescTMP != 0) {
                txtDescPorcItem.setText(String.valueOf(formatoNumerico.format(XvPorcDescTMP)));
            } else {
                txtDescPorcItem.setText("");
            }

            // Fills the derived amounts and the line total once from the loaded values.
            CalcularDescuento(1);

        }
        cRPed.close();
        db.close();

        final Button btnAceptar = (Button) DescuentoItem.findViewById(R.id.btnAceptar);
        Button btnCancelar = (Button) DescuentoItem.findViewById(R.id.btnCancelar);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DescuentoItem.dismiss();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag holds ped_num, so a sent document cannot be changed.
                if (!txtDescipArt.getTag().toString().isEmpty()) {

                    Utileria.MsjBox(Pedido.this, "Invalido...", "EL DOCUMENTO ("
                            + String.valueOf(XvNroPed) + ") YA FUE ENVIADO.");

                } else {

                    // Recalculates first so the percentage fields reflect the current inputs
                    // before they are read.
                    CalcularDescuento(1);

                    // The first-step percentage text; empty counts as 0.
                    XvValorPorcDesc2 = DescPorcItem2.getText().toString();
                    if (XvValorPorcDesc2.isEmpty()) {

                        XvValorPorcDesc2 = "0.0";
                    }

                    XvValorPorcDesc = txtDescPorcItem.getText().toString();
                    if (XvValorPorcDesc.isEmpty()) {

                        XvValorPorcDesc = "0.0";
                    }

                    // Commas are removed because formatoNumerico may have grouped the text.
                    Double XvDescPorc = Double.valueOf(QuitarSeparadorMIL(XvValorPorcDesc));
                    Double XvDctPprd = Double.valueOf(QuitarSeparadorMIL(XvValorPorcDesc2));

                    // cdg_desc is DescPorcItem2's tag, which the spinner listener sets to the
                    // chosen code and the load step clears to "".
                    XvSQL = "UPDATE reng_ped SET porc_desc = " + XvDescPorc +
                            ", cdg_desc = '" + DescPorcItem2.getTag() + "', " +
                            "dct_pprd = " + XvDctPprd +
                            " WHERE co_art = '" + XvCodArt + "'" +
                            " AND id_ped = " + String.valueOf(XvNroPed);

                    db = ObjDB.getWritableDatabase();
                    db.execSQL(XvSQL);

                    DescuentoItem.dismiss();

                    // Recalculates document totals with the new line discounts before reloading.
                    Utileria.CalculaTotal(Pedido.this, XvNroPed);

                    CargarRenglones();
                }
            }

        });

        // Same focus pattern as the global dialog: "X" while focused enables live recalculation,
        // and focus loss clears the tag and recalculates once.
        txtDescPorcItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                // Si el campo no tiene el foco
                if (!hasFocus) {

                    txtDescPorcItem.setTag("");
                    CalcularDescuento(1);

                } else {

                    txtDescPorcItem.setTag("X");
                }
            }
        });

        // Live recalculation in percentage mode while the field has focus.
        txtDescPorcItem.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String XvTagTmp = txtDescPorcItem.getTag().toString();

                if (XvTagTmp.equals("X")) {

                    CalcularDescuento(1);

                }

            }
        });

        // Amount field: on focus loss it recalculates once in mode 2, deriving the percentage from
        // the amount.
        txtDescMontItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                // Si el campo no tiene el foco
                if (!hasFocus) {

                    txtDescMontItem.setTag("");
                    CalcularDescuento(2);

                } else {

                    txtDescMontItem.setTag("X");
                }
            }
        });

        // Live recalculation in amount mode while the field has focus.
        txtDescMontItem.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String XvTagTmp = txtDescMontItem.getTag().toString();

                if (XvTagTmp.equals("X")) {

                    CalcularDescuento(2);

                }

            }
        });

    }

    /**
     * Parses a number from text and returns 0 when it is empty, negative or above pTope; a value
     * above the limit becomes 0, not the limit.
     */
    private double ValidarValor(String pValor, double pTope) {

        double XvDescMontTmp = 0.0;

        // Overwrites the shared XvValorPorcDesc field as a side effect.
        XvValorPorcDesc = pValor;
        if (XvValorPorcDesc.isEmpty()) {

            XvValorPorcDesc = "0.0";
        }

        XvDescMontTmp = Double.valueOf(QuitarSeparadorMIL(XvValorPorcDesc));
        // Example: "150" with pTope 100 gives 0; "80" gives 80.
        if (XvDescMontTmp > pTope) {
            XvDescMontTmp = 0.0;
        }

        // Example: "-5" gives 0.
        if (XvDescMontTmp < 0) {
            XvDescMontTmp = 0.0;
        }

        return XvDescMontTmp;
    }

    /**
     * Recomputes a line discount from the price text: the first step from DescPorcItem2, then the
     * manual step in percentage mode (1) or amount mode (any other value), and writes the line
     * total.
     */
    private void CalcularDescuento(Integer pTipo) {

        double XvPrecioBase = Double.valueOf(QuitarSeparadorMIL(txtPrecio.getText().toString()));
        double XvDescPorc, XvSubTotal, XvDescMont, XvDescunto1, XvSubFinal, XvMontPorc;

        // Example: price 200 with a first step of 10 percent gives 20 off.
        double XvDescPorc1 = ValidarValor(DescPorcItem2.getText().toString(), 100);
        XvDescunto1 = (XvPrecioBase * XvDescPorc1) / 100;
        DescMontItem2.setText(String.valueOf(formatoNumerico.format(XvDescunto1)));
        // Continuing: 200 - 20 leaves a subtotal of 180 for the manual step.
        XvSubTotal = XvPrecioBase - XvDescunto1;

        // Mode 1 is percentage; anything else is treated as amount.
        if (pTipo.equals(1)) {

            // PORCENTAJE
            XvDescPorc = ValidarValor(txtDescPorcItem.getText().toString(), 100);
            // Example: 5 percent of 180 is 9.
            XvDescMont = (XvSubTotal * XvDescPorc) / 100;
            XvMontPorc = XvDescMont;

            if (XvDescMont == 0.0) {

                txtDescMontItem.setText("");

            } else {

                txtDescMontItem.setText(String.valueOf(formatoNumerico.format(XvDescMont)));
            }

        } else {

            // MONTO
            XvDescMont = ValidarValor(txtDescMontItem.getText().toString(), XvSubTotal);
            // The amount is capped at the subtotal by ValidarValor; above it counts as 0.
            XvMontPorc = XvDescMont;
            // Example: 18 off 180 is 10 percent; with a subtotal of 0 this division gives NaN.
            XvDescPorc = (XvDescMont * 100) / XvSubTotal;

            if (XvDescPorc == 0.0) {

                txtDescPorcItem.setText("");

            } else {

                txtDescPorcItem.setText(String.valueOf(formatoNumerico.format(XvDescPorc)));
            }

        }

        // Continuing the percentage example: 180 - 9 = 171.
        XvSubFinal = XvSubTotal - XvMontPorc;

        // The line total uses the price decimals, unlike the percentage and amount fields.
        txtTotalItem.setText(String.valueOf(formatoPrecio.format(XvSubFinal)));

    }

    /**
     * Validates a document before sending and asks for confirmation; id 0 is ignored, and a zero
     * total or an existing ped_num stops with a message.
     */
    public void EnviarPedido(final Context context, final Integer pNro) {

        final String XvTitulo = "Enviar Documento";
        final String XvMsj;
        String Xvped_num = "";
        boolean XvProcesar = true;

        // Integer.equals(0) compares values, so any real id passes.
        if (!pNro.equals(0)) {

            Double XvTotNeto = 0.0;

            XvSQL = " SELECT ped_num, tot_neto  FROM pedidos " +
                    "  WHERE id_ped = " + pNro ;
            db = ObjDB.getReadableDatabase();
            Cursor cR = db.rawQuery(XvSQL, null);
            // With no row, the total stays 0.0 and the zero-amount message appears.
            if (cR.moveToFirst()) {

                Xvped_num = cR.getString(cR.getColumnIndex("ped_num"));
                XvTotNeto = cR.getDouble(cR.getColumnIndex("tot_neto"));

            }
            cR.close();
            db.close();

            // A zero total is checked before the sent state.
            if (XvTotNeto.equals(0.0)) {

                XvProcesar = false;
                XvMsj = "EL DOCUMENTO (" + pNro + ") NO PUEDE SER ENVIADO CON MONTO CERO (0)";
                Utileria.MsjBox(this, XvTitulo, XvMsj);

            } else {

                // A non-empty ped_num means the server has already numbered the document.
                if (!Xvped_num.isEmpty()) {

                    XvProcesar = false;
                    XvMsj = "EL DOCUMENTO (" + pNro + ") YA FUE ENVIADO";
                    Utileria.MsjBox(this, XvTitulo, XvMsj);

                }
            }

            if (XvProcesar) {

                AlertDialog.Builder MsjConfirmar = new AlertDialog.Builder(this);
                // XvTitleTmp comes from the last CargarRenglones, which names the document class.
                MsjConfirmar.setMessage("CONFIRME EL ENVIO, " + XvTitleTmp + "(" + pNro + ")");
                MsjConfirmar.setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        // The send starts only after ENVIAR and uses the context passed in.
                        SendPedido(context, pNro);

                    }
                });
                MsjConfirmar.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                MsjConfirmar.create().show();

            }

        }
    }

    /**
     * Builds the document's JSON with Utileria, posts it through EnviarJSON in the background, and
     * on reply stores the server's date, serie and number for each returned document.
     */
    public void SendPedido(final Context context, final Integer pNro) {

        // Obtiene el JSON generado para el Servidor
        String JSONResultado = Utileria.JSONpedidos(this, pNro);

        // An empty JSON string means nothing is sent.
        if (!JSONResultado.isEmpty()) {

            // Carga los Valores de ParEmp
            Utileria.CargarParEmp(this);

            // The anonymous subclass handles the reply in onPostExecute, which AsyncTask runs on
            // the UI thread.
            new EnviarJSON(context, JSONResultado, "P") {
                @Override
                protected void onPostExecute(String XvResult) {
                    super.onPostExecute(XvResult);
                    String XvPedido = "";

                    // Only a reply starting with "{" is parsed; any other text is shown as the
                    // server error.
                    if (!XvResult.isEmpty() && XvResult.substring(0, 1).equals("{")) {

                        JSONArray m_jArry;

                        try {

                            // The reply must have a "pedido" array; each entry names a local id in
                            // docum.
                            m_jArry = new JSONObject(XvResult).getJSONArray("pedido");

                            Integer XvNroDocum;
                            String XvNroProfit = "", XvFecha, XvTipo, Xvfactura;
                            JSONObject json_data;

                            db = ObjDB.getWritableDatabase();

                            // Each entry updates its own local row, so one reply can number
                            // several documents.
                            for (int i = 0; i < m_jArry.length(); i++) {

                                json_data = m_jArry.getJSONObject(i);
                                // docum is the local id_ped; the other fields come back as text.
                                XvNroDocum = json_data.getInt("docum");
                                XvNroProfit = json_data.getString("profit");
                                XvFecha = json_data.getString("fecha");
                                XvTipo = json_data.getString("tipo");
                                Xvfactura = json_data.getString("factura");

                                // For types "F" and "B" the stored number is the factura field;
                                // for others it is the number read into XvNroProfit.
                                if (vGlobal.TIP_DOC.equals("F") || vGlobal.TIP_DOC.equals("B")) {

                                    XvSQL = "UPDATE pedidos SET fe_us_in = ?, " +
                                            "serie = ?, ped_num = ?  " +
                                            "WHERE id_ped = ?";

                                    db.execSQL(XvSQL, new Object[]{XvFecha, XvTipo, Xvfactura, XvNroDocum});

                                } else {

                                    // Same parameterised update, using XvNroProfit as ped_num.
                                    XvSQL = "UPDATE pedidos SET fe_us_in = ?, " +
                                            "serie = ?, ped_num = ?  " +
                                            "WHERE id_ped = ?";
                                    db.execSQL(XvSQL, new Object[]{XvFecha, XvTipo, XvNroProfit, XvNroDocum});

                                    crearPDF(XvNroProfit);

                                }

                            }

                            // Reloading fills the ped_num tag, so the edit paths now refuse
                            // changes to this document.
                            db.close();
                            CargarRenglones();
                            XvPedido = "Pedidos: " + XvNroProfit;
                            String mensaje = XvPedido +
                                    "\n\nDesde: " + Build.MODEL;

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // A reply that fails to parse as the expected JSON is shown raw.
                            Utileria.MsjBox(Pedido.this, "Error en Servidor...", XvResult);
                        }

                    } else {

                        // Also reached for an empty reply.
                        Utileria.MsjBox(Pedido.this, "Error en Servidor...", XvResult);

                    }
                }
            }.execute();
        }

    }

    private void crearPDF(String pNroPed) {

    }

    private class crearPDFweb extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            return null;
        }

    }

    /**
     * Creates the location receiver once and registers it on every resume; each "location_update"
     * broadcast stores its "coordinates" extra as text in vGlobal.DIR_GPS.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps the same receiver instance across resumes.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // String.valueOf gives "null" when the extra is absent.
                    vGlobal.DIR_GPS = String.valueOf(intent.getExtras().get("coordinates"));
                }
            };
        }
        // The action string is matched exactly; only broadcasts with this action arrive.
        registerReceiver(broadcastReceiver, new IntentFilter("location_update"));
    }

    /**
     * Removes the download receiver and, when it was created, the location receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver was registered in onCreate, so it is always present here.
        unregisterReceiver(receiver);
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    private void enable_buttons() {
    }

    // Pide Permiso al Usuario para GPS
    private boolean runtime_permissions() {
        // Requests both location permissions only on Android M and later when neither fine nor
        // coarse is granted; returns true when a request was made.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},100);
            return true;
        }
        return false;
    }

    /**
     * Handles the answer to request code 100 from runtime_permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == 100){
            // Both permissions must be granted, indexed in the order requested; otherwise the
            // request is made again.
            if( grantResults [0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                enable_buttons();
            }else {
                runtime_permissions();
            }
        }
    }

	
    /**
     * Opens an email chooser addressed to pMail with subject and text, attaching the file at the
     * path pFile.
     */
    private void SendMail(
            String pMail,  String pAsunto, String pMsjTxt, String pFile
    ) {

        // Obtiene el URI del archivo
        Uri archivoPDF = Uri.parse(pFile);
        // Parsing the path and calling toString gives the same path back, which becomes a file Uri
        // for the attachment.
        Uri uri = Uri.fromFile(new File(archivoPDF.toString()));

        /* Fill it with Data */
        String[] to = {pMail};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, pAsunto);
        emailIntent.putExtra(Intent.EXTRA_TEXT, pMsjTxt);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // message/rfc822 limits the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");

        /* Send it off to the Activity-Chooser */
        startActivity(Intent.createChooser(emailIntent, "Enviar Email..."));

    }

    /**
     * Shows the "already sent" message for the id held in ObjTxtBase's tag, which it also stores
     * in XvNroPed.
     */
    private void MsjPedEliminado() {

        XvNroPed = Integer.valueOf(ObjTxtBase.getTag().toString());
        Utileria.MsjBox(this, "Opción Invalida...", "EL DOCUMENTO ("
                + XvNroPed + ") YA FUE ENVIADO...");
    }

    /**
     * List adapter for the document's lines: it shows article, reference, quantity, price, line
     * total and discount text, and wires each row's delete, edit and discount buttons.
     */
    private class List_RengPed_Adapter extends BaseAdapter {

        private Context mContext;
        private List<List_RengPed> mProductLista;


        public List_RengPed_Adapter(Context mContext, List<List_RengPed> mProductLista) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            TextView ObjAtDes, XvTotal, XvPrecio, XvReNeto, ObjTxtCoArt, ref, TxtDescReng;

            // A fresh row view is inflated for every position.
            View v = View.inflate(mContext, R.layout.list_rengped, null);
            ObjAtDes = (TextView) v.findViewById(R.id.art_des);
            XvTotal = (TextView) v.findViewById(R.id.total_art);
            XvPrecio = (TextView) v.findViewById(R.id.prec_vta);
            XvReNeto = (TextView) v.findViewById(R.id.reng_neto);
            ObjTxtCoArt = (TextView) v.findViewById(R.id.TxtCoArt);

            ref = (TextView) v.findViewById(R.id.ref);
            TxtDescReng = (TextView) v.findViewById(R.id.TxtDescReng);

            LinearLayout RengCantidad = (LinearLayout) v.findViewById(R.id.RengCantidad);

            ObjAtDes.setText(mProductLista.get(position).getArt_des());
            ObjAtDes.setTag(mProductLista.get(position).getCo_art());
            ObjTxtCoArt.setText(mProductLista.get(position).getCo_art());

            ref.setText(mProductLista.get(position).getRef());

            // Obtiene los Valores de los Descuentos
            String XvValorDesc = "";
            // Same "dct_pprd+porc_desc" text as the edit dialog, without a leading "+": 5 and 2
            // give "5+2", and 0 and 2 give "2".
            if (mProductLista.get(position).getDct_pprd() > 0) {

                XvValorDesc = String.valueOf(formatoNumerico.format(mProductLista.get(position).getDct_pprd()));
            }

            if (mProductLista.get(position).getPorc_desc() > 0) {

                if (!XvValorDesc.isEmpty()) {

                    XvValorDesc += "+" + formatoNumerico.format(mProductLista.get(position).getPorc_desc());
                } else {
                    XvValorDesc = String.valueOf(formatoNumerico.format(mProductLista.get(position).getPorc_desc()));
                }
            }
            TxtDescReng.setText(XvValorDesc);

            // The quantity is the whole number read by CargarRenglones; the tag is the document
            // id.
            XvTotal.setText(String.valueOf(mProductLista.get(position).getTotal_art()));
            XvTotal.setTag(mProductLista.get(position).getFact_num());
            // getPrec_vta and getReng_neto hold the IGV-inclusive price and line total that
            // CargarRenglones passed in.
            XvPrecio.setText(String.valueOf(formatoPrecio.format(mProductLista.get(position).getPrec_vta())));
            XvReNeto.setText(String.valueOf(formatoPrecio.format(mProductLista.get(position).getReng_neto())));

            // These fields end up holding the last row built; each listener below captures its own
            // row's views.
            btnDescReng = (ImageView) v.findViewById(R.id.btnDescReng);
            btnEditReng = (ImageView) v.findViewById(R.id.btnEditReng);
            ImageView XvBtnQuitarReng = (ImageView) v.findViewById(R.id.btnQuitarReng);

            btnDescReng.setImageDrawable(getResources().getDrawable(R.drawable.ic_descuentos));
            btnEditReng.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
            XvBtnQuitarReng.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete_rojo));

            // The article code comes from the description view's tag; deletion is allowed only
            // while ped_num is empty.
            XvBtnQuitarReng.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    XvNroPed = Integer.valueOf(ObjTxtBase.getTag().toString());
                    String XvNumPed = ObjTxtPedNum.getTag().toString();

                    // The ped_num tag is read at click time, so a document sent meanwhile is
                    // refused.
                    if (XvNumPed.isEmpty()) {

                        QuitarRenglon(ObjAtDes.getTag().toString(), XvNroPed);

                    } else {

                        MsjPedEliminado();
                    }
                }
            });

            // Edit icon and quantity area open the same editor; neither checks ped_num before
            // opening.
            btnEditReng.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    XvNroPed = Integer.valueOf(ObjTxtBase.getTag().toString());

                    EditRenglones(ObjAtDes.getTag().toString(), XvNroPed);

                }

            });

            // The whole quantity area is a second tap target for the quantity editor.
            RengCantidad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    XvNroPed = Integer.valueOf(ObjTxtBase.getTag().toString());

                    EditRenglones(ObjAtDes.getTag().toString(), XvNroPed);

                }

            });

            // Discount icon and discount text open the discount editor, whose Aceptar checks the
            // sent state.
            btnDescReng.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    XvNroPed = Integer.valueOf(ObjTxtBase.getTag().toString());
                    DescuentoRenglones(ObjAtDes.getTag().toString(), XvNroPed);

                }

            });

            TxtDescReng.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    XvNroPed = Integer.valueOf(ObjTxtBase.getTag().toString());

                    DescuentoRenglones(ObjAtDes.getTag().toString(), XvNroPed);
                }

            });

            // The row's tag is the document id.
            v.setTag(mProductLista.get(position).getFact_num());

            return v;
        }

    }

    /**
     * Spinner adapter over code/description pairs; each row shows the description, and its tag is
     * the code that the selection listeners read.
     */
    private class AdapterTipo extends BaseAdapter {

        private Context mContext;
        private List<SpinnerTipoDoc> mProductLista;

        public AdapterTipo(Context mContext, List<SpinnerTipoDoc> mProductLista) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            TextView XvLinArt;

            // A fresh view is inflated for every position.
            View v = View.inflate(mContext, R.layout.list_tipo, null);
            XvLinArt = (TextView) v.findViewById(R.id.TxtDesTipo);

            XvLinArt.setText(mProductLista.get(position).getDes_tipo());

            // The spinner listeners in this class read this tag as the selected code.
            v.setTag(mProductLista.get(position).getCod_tipo());

            return v;
        }

    }

    /**
     * Background download of a URL into a private app file, with a spinner dialog, reporting a
     * status text in a toast when done.
     */
    private class BajarPDF extends AsyncTask<String, Void, String> {

        ProgressDialog pDialog;

        /**
         * The copy buffer is 6 KiB.
         */
        private static final int sizeBuffer = 6*1024;

        @Override
        protected String doInBackground(String... UrlPDF) {

            String urlDescargar = UrlPDF[0];
            HttpURLConnection conexion = null;
            InputStream entrada = null;
            OutputStream output = null;
            FileOutputStream fileOut = null;
            String resultado;

            try {
                // The only argument is the URL to fetch.
                URL url = new URL(urlDescargar);
                conexion = (HttpURLConnection) url.openConnection();
                conexion.connect();
                // Valida conexion correcta
                if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    // Obtiene el Archivo
                    entrada = conexion.getInputStream();

                    // The file name is fixed, so each download replaces the previous file.
                    String XvNomArch = "PED_0001.pdf";
                    fileOut = openFileOutput(XvNomArch, Context.MODE_PRIVATE);
                    int leido;
                    byte[] bufer = new byte[sizeBuffer];

                    // read returns -1 at end of stream; 0 also ends the loop.
                    while ((leido = entrada.read(bufer)) > 0) {
                        fileOut.write(bufer, 0, leido);
                    }
                    resultado = "Descarga corrrecta";

                } else {

                    // Any status other than 200 produces this text, and no file is written.
                    resultado = "Conexion no realizada correctamente";

                }

            }catch(MalformedURLException e){
                e.printStackTrace();
                resultado = "Error - Nivel 1: " + e.getMessage();
            } catch (IOException e) {
                e.printStackTrace();
                resultado = "Error - Nivel 2: " + e.getMessage();
            } finally {
                // Each resource is closed only if it was opened; a failure while closing is only
                // logged.
                try {
                    if (entrada != null) {
                        entrada.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                    if (fileOut != null) {
                        fileOut.close();
                    }
                    if (conexion != null) {
                        conexion.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return resultado;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog belongs to the activity and is dismissed in onPostExecute.
            pDialog = new ProgressDialog(Pedido.this);
            // Show progress dialog before download started
            pDialog.setMessage("Descargando PDF");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.show();
        }

        /**
         * Runs on the UI thread with the status text from doInBackground.
         */
        @Override
        protected void onPostExecute(String pMsj) {

            super.onPostExecute(pMsj);

            // Disable progress dialog
            pDialog.dismiss();

            Toast.makeText(Pedido.this, pMsj, Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Value holder for one list row as loaded by CargarRenglones.
     */
    public class List_RengPed {

        /**
         * fact_num holds the document id (id_ped); total_art is the whole-number quantity.
         */
        private Integer fact_num, total_art;
        private String co_art, art_des ;
        /**
         * prec_vta and reng_neto carry the IGV-inclusive price and line total; porc_desc and
         * dct_pprd are the two discount percentages.
         */
        private Double prec_vta, reng_neto, porc_desc, dct_pprd;
        private String  ref;

        /**
         * Arguments follow the column order read in CargarRenglones.
         */
        public List_RengPed(
                Integer fact_num, String co_art, String art_des,
                Integer total_art, Double prec_vta, Double reng_neto,
                Double porc_desc, Double dct_pprd, String ref) {

            this.fact_num = fact_num;
            this.co_art = co_art;
            this.art_des = art_des;
            this.total_art = total_art;
            this.prec_vta = prec_vta;
            this.reng_neto = reng_neto;
            this.porc_desc = porc_desc;
            this.dct_pprd = dct_pprd;
            this.ref = ref;

        }

        public String getArt_des() {
            return art_des;
        }

        public void setArt_des(String art_des) {
            this.art_des = art_des;
        }

        public Integer getTotal_art() {
            return total_art;
        }

        public void setTotal_art(Integer total_art) {
            this.total_art = total_art;
        }

        public Integer getFact_num() {
            return fact_num;
        }

        public void setFact_num(Integer fact_num) {
            this.fact_num = fact_num;
        }

        public String getCo_art() {
            return co_art;
        }

        public void setCo_art(String co_art) {
            this.co_art = co_art;
        }

        public Double getPrec_vta() {
            return prec_vta;
        }

        public void setPrec_vta(Double prec_vta) {
            this.prec_vta = prec_vta;
        }

        public Double getReng_neto() {
            return reng_neto;
        }

        public void setReng_neto(Double reng_neto) {
            this.reng_neto = reng_neto;
        }

        public Double getPorc_desc() {
            return porc_desc;
        }

        public void setPorc_desc(Double porc_desc) {
            this.porc_desc = porc_desc;
        }

        public Double getDct_pprd() {
            return dct_pprd;
        }

        public void setDct_pprd(Double dct_pprd) {
            this.dct_pprd = dct_pprd;
        }

        public String getRef() {
            return ref;
        }

        public void setRef(String ref) {
            this.ref = ref;
        }

    }

    /**
     * Code and description pair for spinners; both default to "" so the adapter never shows null
     * text for an unset pair.
     */
    private class SpinnerTipoDoc {

        private String cod_tipo = "";
        private String des_tipo = "";

        public String getCod_tipo() {
            return cod_tipo;
        }

        public void setCod_tipo(String cod_tipo) {
            this.cod_tipo = cod_tipo;
        }

        public String getDes_tipo() {
            return des_tipo;
        }

        public void setDes_tipo(String des_tipo) {
            this.des_tipo = des_tipo;
        }

    }


}
