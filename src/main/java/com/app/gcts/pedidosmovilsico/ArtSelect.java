/*
 * Lists sellable articles for the current customer and lets the user add quantities of them to an
 * open order, creating the order header on the first addition. A background task builds the list
 * by joining art with its line, photo, the customer's price list, this order's lines and all
 * pending order quantities. The adapter shows one editable row per article. Adding a line checks
 * stock, price, tax mode and credit limit, writes reng_ped, recalculates totals through Utileria
 * and re-reads that one article to refresh its row. The current order id lives in the tag of
 * ObjIdPed and in vGlobal.NRO_PED, and it decides which screen Back opens.
 */
package com.app.gcts.pedidosmovilsico;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.pdf.codec.Base64;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ArtSelect extends AppCompatActivity  {
    private ListView ListaArt;
    private List_Art_Adapter adapter;
    private ManejoDB ObjDB;
    private SQLiteDatabase db;

    /**
     * Holds the query being built. The background task and the row handlers both overwrite it, so
     * it is only meaningful right before its own rawQuery.
     */
    private String XvSQL = "";
    private TextView ObjIdPed, ObjTxtCoCli, monedaTotal;
    private String TipoPrecio = "1", XvTitleTmp;
    private String XvCodLin = "";
    private List<List_Art> item = null;
    /**
     * XvFactNum is the order id at screen open and is used by the list queries to join this
     * order's lines. XvNroPed follows the order as the add button creates it; 0 means no order
     * exists yet.
     */
    private Integer XvFactNum= 0, XvNroPed=XvFactNum;

    private NumberFormat formatoNumerico=null, formatoPrecio=null;
    /**
     * XvMontCreTmp gets the customer's credit limit from clientes.mont_cre in the background task;
     * in the add check, 0 means no limit.
     */
    private Double XvMontCreTmp=0.0, XvMontoCXCTmp=XvMontCreTmp, XvPrecio=XvMontCreTmp;

    /**
     * When XvSoloPrecios is true, articles whose chosen price is 0 are hidden; XvMostrar holds
     * that decision for each row.
     */
    private boolean XvMostrar = false, XvSoloPrecios = false;

    private ScaleGestureDetector detector;
    private ImageView imgProducto;

    private LlenarListaArt mListaTask = null;

    private float  xBegin = 0f, yBegin = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.art_select2);

        ListaArt = (ListView) findViewById(R.id.ListaArt);
        ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        formatoNumerico= NumberFormat.getNumberInstance(Locale.UK);

        ObjIdPed = (TextView)findViewById(R.id.fact_num);
        // NRO_PED must parse as an integer, and "0" means the screen starts without an order. The
        // same value goes into the tag that the add handler reads back.
        XvFactNum = Integer.valueOf(vGlobal.NRO_PED);
        XvNroPed = XvFactNum;
        ObjIdPed.setTag(XvNroPed);
        detector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener());

        // Empty search text loads the full list, filtered only by the active flag, non-negative
        // stock and the optional line.
        ListarArt("");
    }

    @Override
    protected void onStart() {
        super.onStart();

        Utileria.codVendedor(this);
        Utileria.CargarParEmp(this);

        // The title comes from the first letter of TIP_DOC. Any other letter keeps the previous
        // XvTitleTmp, which is null on first start, and TIP_DOC must have at least one character
        // or substring throws.
        switch (vGlobal.TIP_DOC.substring(0, 1)){
            case "P":
                XvTitleTmp = "PEDIDO";
                break;
            case "F":
                XvTitleTmp = "FACTURA";
                break;
            case "B":
                XvTitleTmp = "BOLETA";
                break;
        }

        // UK formats use comma grouping and dot decimals, so 1234.5 shows as "1,234.5". Quantities
        // get two decimals and prices vGlobal.PRE_DEC decimals, which is why price text goes
        // through Utileria.QuitarSeparadorMIL before Double parsing.
        formatoNumerico= NumberFormat.getNumberInstance(Locale.UK);
        formatoNumerico.setMaximumFractionDigits(2);

        formatoPrecio = NumberFormat.getNumberInstance(Locale.UK);
        formatoPrecio.setMaximumFractionDigits(vGlobal.PRE_DEC);
    }

    @Override
    public void onBackPressed() {
        SalirActivity();
    }

    /**
     * Back goes to PedidoCotiza while no order exists and to Pedido once one does. Because the add
     * button updates XvNroPed, saving the first line changes the destination.
     */
    private void SalirActivity() {
        Intent form1P;
        if(XvNroPed.equals(0)){
            form1P = new Intent(ArtSelect.this, PedidoCotiza.class);
        } else {
            form1P = new Intent(ArtSelect.this, Pedido.class);
        }

        startActivity(form1P);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Each call starts a new task, and the list only appears when that task's onPostExecute sets
     * the adapter.
     */
    private void ListarArt(String pValor) {
        mListaTask = new LlenarListaArt(pValor);
        mListaTask.execute();
    }

    /**
     * Reads the customer, currency and article data on a worker thread and stores the result in
     * the item list and adapter fields for the UI thread.
     */
    private class LlenarListaArt extends AsyncTask<String, String, String> {
        private String pValor;

        LlenarListaArt(String pValor){
            this.pValor = pValor;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final String result) {
            ListaArt.setAdapter(adapter);
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            String XvCdgLprc="", XvTipMoneda="";

            db = ObjDB.getReadableDatabase();

            // The customer's price-list code selects which art_prec rows join below. If the
            // customer is not found it stays "", and the price columns come back NULL.
            XvSQL = "SELECT cdg_lprc, mont_cre FROM clientes WHERE co_cli = '"+ vGlobal.COD_CLI +"' ";
            Cursor cCli2 = db.rawQuery(XvSQL, null);
            if(cCli2.moveToFirst()){
                XvCdgLprc = cCli2.getString(0);
                XvMontCreTmp = cCli2.getDouble(1);
            }
            cCli2.close();

            // A tip_item of "E" switches prices to the pre_dol, max_dol and min_dol columns; a
            // missing or null currency falls back to "N".
            XvSQL = "SELECT tip_item FROM moneda WHERE cod_moneda = '"+ vGlobal.COD_MON +"' ";
            Cursor cMon = db.rawQuery(XvSQL, null);
            if(cMon.moveToFirst()) {
                XvTipMoneda = cMon.getString(0);
            }
            if(XvTipMoneda == null) {
                XvTipMoneda = "N";
            }
            cMon.close();

            // By default only active articles with stock_act at or above 0 are listed; the line
            // condition is appended only when XvCodLin is non-empty.
            String XvFiltro = " WHERE art.activo = 1 AND art.stock_act >= 0 ";
            if(!XvCodLin.isEmpty()) {
                XvFiltro += "AND art.co_lin = '"+ XvCodLin +"' ";
            }

            // A non-empty search replaces the whole filter, so the line condition is dropped and
            // the text is matched as a substring of the description, code or ref.
            if(!pValor.isEmpty()){
                XvFiltro = "WHERE (art.activo = 1 AND art.stock_act >= 0 AND art.art_des LIKE '%"+pValor+"%') " +
                        "OR (art.activo = 1 AND art.stock_act >= 0 AND art.co_art LIKE '%"+pValor+"%') "+
                        "OR (art.activo = 1 AND art.stock_act >= 0 AND art.ref LIKE '%"+pValor+"%') ";
            }

            item = new ArrayList<List_Art>();

            try {
                // The loop reads some columns by position: 3 stock_act, 8 CantPed, 10 and 11 sol
                // max/min, 14 and 15 dol max/min. xReng marks articles already in this order, and
                // xCantPed sums the quantities on every pedidos row with ped_num 0, for all
                // customers.
                XvSQL = "SELECT art.co_art, art.art_des, art.prec_vta1, art.stock_act, lin_art.lin_des, art.uni_venta, xReng.id_reng" +
                        ", art.stock_com,xCantPed.CantPed, art_prec.pre_sol, art_prec.max_sol, art_prec.min_sol," +
                        "CASE WHEN art_foto.foto IS NULL THEN '' ELSE art_foto.foto END AS foto, art_prec.pre_dol, art_prec.max_dol, " +
                        "art_prec.min_dol, art.ref " +
                        " FROM art " +
                        "INNER JOIN lin_art ON art.co_lin = lin_art.co_lin " +
                        "LEFT JOIN art_foto ON art.co_art = art_foto.co_art " +
                        "LEFT JOIN art_prec ON art.co_art = art_prec.co_art AND art_prec.cod_list = '"+ XvCdgLprc +"' " +
                        "LEFT JOIN (SELECT co_art, id_ped, id_reng " +
                        "               FROM reng_ped " +
                        "               WHERE id_ped="+String.valueOf(XvFactNum)+
                        ") AS xReng ON art.co_art = xReng.co_art " +
                        "LEFT JOIN (SELECT reng_ped.co_art, SUM(reng_ped.total_art) AS CantPed " +
                        "               FROM reng_ped " +
                        "               INNER JOIN pedidos ON reng_ped.id_ped=pedidos.id_ped " +
                        "               WHERE pedidos.ped_num = 0 " +
                        "               GROUP BY reng_ped.co_art) AS xCantPed ON art.co_art = xCantPed.co_art " +
                            XvFiltro +
                        "ORDER BY art.art_des ";
                Cursor c = db.rawQuery(XvSQL, null);
                if (c.moveToFirst()) {
                    List_Art fila;
                    do{
                        // Available stock is stock_act minus the pending quantity, floored at 0,
                        // and a NULL CantPed reads as 0. For example, stock 10 with 4 pending
                        // gives 6, and stock 3 with 5 pending gives 0.
                        Double XvStockDispo = c.getDouble(3)-c.getDouble(8);
                        if(XvStockDispo <= 0){
                            XvStockDispo = 0.0;
                        }

                        String XvFoto = c.getString(12);
                        if(XvFoto==null){
                            XvFoto="";
                        }

                        XvPrecio = 0.0;

                        // Any tip_item other than "E" uses the sol columns.
                        if(XvTipMoneda.equals("N")) {
                            XvPrecio = c.getDouble(c.getColumnIndex("pre_sol"));
                        } else if(XvTipMoneda.equals("E")) {
                            XvPrecio = c.getDouble(c.getColumnIndex("pre_dol"));
                        } else {
                            XvPrecio = c.getDouble(c.getColumnIndex("pre_sol"));
                        }

                        XvMostrar = false;

                        if(XvSoloPrecios){
                            if(XvPrecio != 0){
                                XvMostrar = true;
                            }
                        } else {
                            XvMostrar = true;
                        }

                        if(XvMostrar)
                        {
                            // The maximum is passed before the minimum; the adapter reads them
                            // back through getPrec_max and getPrec_min.
                            fila = new List_Art(c.getString(c.getColumnIndex("co_art")), c.getString(c.getColumnIndex("art_des"))
                                    , XvPrecio, XvStockDispo, XvFactNum, c.getString(c.getColumnIndex("lin_des")), c.getString(c.getColumnIndex("uni_venta"))
                                    ,c.getInt(6), c.getDouble(8), c.getDouble(XvTipMoneda.equals("E") ? 14 : 10), c.getDouble(XvTipMoneda.equals("E") ? 15 : 11)
                                    ,XvFoto, c.getString(c.getColumnIndex("ref")));
                            item.add(fila);
                        }
                    } while (c.moveToNext());
                }
                c.close();
                // The adapter is built only after the whole cursor has been read. If the query
                // throws, the adapter field keeps whatever it held before.
                adapter = new List_Art_Adapter(getApplicationContext(), item);
            } catch(Exception e){
                Utileria.MsjBox(ArtSelect.this, "Error...", e.getMessage() );
            }

            db.close();
            return null;
        }
    }

    public boolean onTouchEvent(MotionEvent touchevent)
    {
        detector.onTouchEvent(touchevent);
        return super.onTouchEvent(touchevent);
    }

    /**
     * Shows one row per List_Art. Each row carries its own quantity and price fields plus handlers
     * that write to the database and then replace that row's entry in the list.
     */
    private class List_Art_Adapter extends BaseAdapter {
        private List<List_Art> mProductLista;
        private Context mContext;

        SQLiteDatabase db;

        public List_Art_Adapter(Context context, List<List_Art> productlist) {
            this.mContext = context;
            this.mProductLista = productlist;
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
            // A fresh view is inflated on every call and convertView is ignored, so the handlers
            // and tags always belong to this position.
            View v = View.inflate(mContext, R.layout.list_art2, null);
            final TextView XvArtDes = (TextView) v.findViewById(R.id.art_des);
            EditText XvPrecVta2 = (EditText) v.findViewById(R.id.prec_vta1);
            EditText XvTxtCant2 = (EditText) v.findViewById(R.id.TxtCant);

            WeakReference<EditText> XvPrecVtaWeak = new WeakReference<EditText>(XvPrecVta2);
            WeakReference<EditText> XvTxtCantWeak = new WeakReference<EditText>(XvTxtCant2);

            final EditText XvPrecVta = XvPrecVtaWeak.get();
            final EditText XvTxtCant = XvTxtCantWeak.get();

            final EditText pre_min = (EditText) v.findViewById(R.id.pre_min);
            final EditText pre_max = (EditText) v.findViewById(R.id.pre_max);

            final TextView txtUniVenta = (TextView) v.findViewById(R.id.TxtUniVenta);
            final TextView XvCoArt = (TextView) v.findViewById(R.id.co_art);
            final TextView XvStock = (TextView) v.findViewById(R.id.TxtStock_Act);
            final TextView txtStockCom = (TextView) v.findViewById(R.id.TxtStock_com);
            final TextView txtLinArt = (TextView) v.findViewById(R.id.TxtLinArt);
            XvCoArt.setText(mProductLista.get(position).getCo_art());
            // The code tag is read by the photo and add handlers. XvStock's tag keeps the raw
            // available stock that the entered quantity is compared against.
            XvCoArt.setTag(mProductLista.get(position).getCo_art());
            XvStock.setText(formatoNumerico.format(mProductLista.get(position).getStock_act()));
            XvStock.setTag(mProductLista.get(position).getStock_act());
            txtUniVenta.setText(mProductLista.get(position).getUni_venta());
            txtLinArt.setText(mProductLista.get(position).getLin_des());
            pre_min.setText(String.valueOf(mProductLista.get(position).getPrec_min()));
            pre_max.setText(String.valueOf(mProductLista.get(position).getPrec_max()));

            imgProducto = (ImageView) v.findViewById((R.id.imgProducto));
            String XvFoto = mProductLista.get(position).getFoto();

            // The photo is stored as Base64 text. An empty string, which the query's CASE produces
            // for a missing photo, shows the no_foto drawable.
            if(!XvFoto.isEmpty()) {
                byte[] decodeString = Base64.decode(XvFoto, 0);
                Bitmap decoded = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);

                imgProducto.setImageBitmap(decoded);
            } else {
                imgProducto.setImageDrawable(getResources().getDrawable(R.drawable.no_foto));
            }

            XvArtDes.setText(mProductLista.get(position).getArt_des());
            // The price field stays blank when the list price is 0 or less, so the add button
            // reports an invalid price unless the user types one.
            if(mProductLista.get(position).getPrec_vta1()>0) {
                XvPrecVta.setText(String.valueOf(formatoPrecio.format(mProductLista.get(position).getPrec_vta1())));
            }

            ImageView XvObjAgregar = (ImageView) v.findViewById(R.id.btnAgregar);
            final ImageView XvObjRefresh = (ImageView) v.findViewById(R.id.btnRefresh);
            // The position is kept so the add handler knows which list entry to replace after
            // saving.
            XvObjRefresh.setTag(position);
            imgProducto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the photo opens AddArt with the article code under "COART".
                    startActivity(new Intent(ArtSelect.this, AddArt.class).putExtra("COART", XvCoArt.getTag().toString()));
                }
            });

            XvPrecVta.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // When the price field loses focus, the minimum is checked only if permisoUser
                    // returns 1 for "011" and the maximum only if it returns 1 for "012"; a blank
                    // field counts as 0. These checks only show a Toast: the price stays as typed
                    // and the add button does not repeat them.
                    if (!hasFocus) {
                        String XvPrecTmpC = XvPrecVta.getText().toString().trim();
                        Double XvPrecTmp = 0.0, XvPMinTmp = 0.0, XvPMaxTmp = 0.0;

                        if(XvPrecTmpC.isEmpty()){
                            XvPrecTmpC = "0.0";
                        }

                        XvPrecTmp = Double.valueOf(Utileria.QuitarSeparadorMIL(XvPrecTmpC));

                        if(Utileria.permisoUser(ArtSelect.this, vGlobal.COD_USR, "011").equals(1)){
                            String XvPMinTmpC = pre_min.getText().toString().trim();
                            if(XvPMinTmpC.isEmpty()){
                                XvPMinTmpC = "0.0";
                            }

                            XvPMinTmp = Double.valueOf(XvPMinTmpC);

                            // A minimum of 0 means no floor. With min 5 and a typed price of 4.5,
                            // the warning appears.
                            if(!XvPMinTmp.equals(0.0)){
                                if(XvPrecTmp < XvPMinTmp){
                                    Toast.makeText(mContext, "El precio no puede ser menor de: "+pre_min.getText().toString().trim(),Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        if(Utileria.permisoUser(ArtSelect.this, vGlobal.COD_USR, "012").equals(1)){
                            String XvPMaxTmpC = pre_max.getText().toString().trim();
                            if(XvPMaxTmpC.isEmpty()){
                                XvPMaxTmpC = "0.0";
                            }

                            XvPMaxTmp = Double.valueOf(XvPMaxTmpC);

                            // A maximum of 0 means no ceiling.
                            if(!XvPMaxTmp.equals(0.0)){
                                if(XvPrecTmp > XvPMaxTmp){
                                    Toast.makeText(mContext, "El precio no puede ser mayor de: "+pre_max.getText().toString().trim(),Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            });



            XvObjAgregar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A blank quantity or a lone "." counts as 0. Nothing is then written, but the
                    // field is still cleared and the row refreshed.
                    Double XvValor = 0.0, XvPrecVta1=0.0, XvPrecVtaIgv=0.0;
                    String XvValCoArt = XvCoArt.getTag().toString();
                    XvNroPed = Integer.valueOf(ObjIdPed.getTag().toString());

                    if (!XvTxtCant.getText().toString().isEmpty() && !XvTxtCant.getText().toString().equals(".")) {
                        XvValor = Double.valueOf(XvTxtCant.getText().toString());
                    }

                    if (!XvPrecVta.getText().toString().isEmpty()) {
                        XvPrecVta1 = Double.valueOf(Utileria.QuitarSeparadorMIL(XvPrecVta.getText().toString()));
                    }

                    Integer pos = Integer.valueOf(XvObjRefresh.getTag().toString());

                    //Stock disponible
                    Double XvDispo = Double.valueOf(XvStock.getTag().toString());
                    // A quantity above the available stock is reset to 0, which skips the save
                    // below.
                    if(XvValor > XvDispo){
                        XvValor = 0.0;
                        Toast.makeText(mContext, "Cantidad No Disponible...",Toast.LENGTH_LONG).show();
                    }

                    // A non-positive price also resets the quantity. Otherwise the typed price is
                    // kept as the tax-inclusive XvPrecVtaIgv.
                    if(XvPrecVta1 <= 0){
                        XvValor = 0.0;
                        Utileria.MsjBox(ArtSelect.this, "Error", "PRECIO INVALIDO");
                    } else {
                        XvPrecVtaIgv = XvPrecVta1;
                        Integer XvSwtIgv = 0;

                        XvSQL = "SELECT swt_igv FROM art WHERE co_art = '"+ XvValCoArt +"' ";
                        db = ObjDB.getReadableDatabase();
                        Cursor cPre = db.rawQuery(XvSQL, null);

                        if(cPre.moveToFirst()){
                            XvSwtIgv = cPre.getInt(0);
                        }
                        cPre.close();
                        db.close();

                        // When CLC_TOT is 2 and the article's swt_igv is 1, the typed price
                        // includes tax and the net price is derived from it: 118 with POR_IGV 18
                        // gives 118/1.18 = 100. DecimalFormat keeps up to four decimals and uses
                        // the device locale's separator, so the replace turns a comma into a dot
                        // before parsing.
                        if(vGlobal.CLC_TOT.equals(2) && XvSwtIgv == 1){ //IGV incluido
                            Double XvValorSinIGV = 0.0;

                            DecimalFormat df = new DecimalFormat("####################.####");

                            XvValorSinIGV = (XvPrecVta1/((vGlobal.POR_IGV/100.0)+1));
                            XvPrecVta1 = Double.valueOf(df.format(XvValorSinIGV).replace(",", "."));
                        }
                    }

                    boolean XvExiste = false, XvExisteItem=false;

                    if (XvValor > 0){
                        Double XvMontoAutoTmp = 0.0, XvMontoEjecutadoTmp=0.0, XvTotalArt = 0.0;
                        Double XvRengNeto=0.0, XvRengNetoIGV=0.0;

                        //Valida Limite de Crédito
                        XvSQL = "SELECT reng_ped.co_art, reng_ped.total_art FROM reng_ped WHERE reng_ped.co_art = '"+ XvValCoArt +"' AND reng_ped.id_ped = "+ String.valueOf(XvNroPed);
                        db = ObjDB.getReadableDatabase();
                        Cursor c = db.rawQuery(XvSQL, null);

                        // If this article already has a line in this order, its current quantity
                        // is carried into the totals below.
                        if (c.moveToFirst()) {
                            XvExisteItem = true;

                            XvTotalArt = c.getDouble(1);
                        }
                        c.close();

                        // Line totals cover the old plus the new quantity. Existing 2, adding 3 at
                        // net 10 and gross 11.8 gives reng_neto 50 and reng_neto_igv 59.
                        XvRengNeto = (XvValor + XvTotalArt)*XvPrecVta1;
                        XvRengNetoIGV = (XvValor + XvTotalArt)*XvPrecVtaIgv;

                        //CUENTAS POR COBRAR
                        XvMontoCXCTmp = 0.0;
                        // Receivables count FACT, N/DB, CHEQ and AJPM as positive and other types
                        // as negative. The result is only displayed in the message and is not part
                        // of the limit test.
                        XvSQL = "SELECT sum(CASE WHEN tipo_doc IN('FACT', 'N/DB', 'CHEQ', 'AJPM') THEN 1 ELSE -1 END * saldo) AS saldo FROM docum_cc WHERE co_cli = '"+ vGlobal.COD_CLI +"' AND saldo > 0 ";
                        Cursor cCli2 = db.rawQuery(XvSQL, null);
                        if(cCli2.moveToFirst()){XvMontoCXCTmp = cCli2.getDouble(0);}
                        cCli2.close();

                        //PEDIDOS
                        XvSQL = "SELECT sum(tot_neto) AS tot_neto FROM pedidos WHERE co_cli = '"+ vGlobal.COD_CLI +"' AND anulada = 0 AND nro_ped <> 1 ";
                        Cursor cCli = db.rawQuery(XvSQL, null);
                        if(cCli.moveToFirst()){XvMontoEjecutadoTmp = cCli.getDouble(0);}
                        cCli.close();
                        db.close();

                        // The check passes when existing orders plus only the new quantity at the
                        // net price stay within the limit, or when the limit is 0. For example,
                        // limit 1000 with orders of 900 and adding 5 at 30 gives 1050, which
                        // fails; the message then shows 100 available.
                        if(((XvMontoEjecutadoTmp + (XvPrecVta1*XvValor)) <= XvMontCreTmp) || (XvMontCreTmp==0)) {
                            XvExiste = true;
                        }
                        else {
                            String XvMsj = "EL CLIENTE SUPERA EL LIMITE DE CREDITO." +
                                    "\n\nLimite: "+formatoNumerico.format(XvMontCreTmp) +
                                    "\nCtas X Cobrar: "+formatoNumerico.format(XvMontoCXCTmp) +
                                    "\nPedidos: "+formatoNumerico.format(XvMontoEjecutadoTmp)+
                                    "\n\nDisponible: "+formatoNumerico.format(XvMontCreTmp-XvMontoEjecutadoTmp);
                            Utileria.MsjBox(ArtSelect.this, "Limite de Crédito...", XvMsj );
                        }

                        if (XvExiste){
                            // The first saved line creates the header: it is inserted, and the
                            // highest id_ped is read back as its id. The new id goes to the label,
                            // the tag and NRO_PED, so later adds and Back use it.
                            if (XvNroPed.equals(0)){
                                db = ObjDB.getWritableDatabase();

                                XvSQL = "INSERT INTO pedidos (co_cli, anulada, cerrado, fec_emis, co_ven, cdg_cpag, " +
                                        "cdg_mon, cod_usr, tip_doc, cdg_tdoc, destino, suc_usr, tasa_iva) " +
                                        "VALUES('"+ vGlobal.COD_CLI +"',0,0,date('now', 'localtime'),'"+ vGlobal.COD_VEN +"', '"+ vGlobal.CDG_CPAG +"'," +
                                        "'"+ vGlobal.COD_MON +"','"+ vGlobal.COD_USR +"', '"+vGlobal.TIP_DOC+"', '"+ vGlobal.SER_DOC +"', '"+vGlobal.TIP_DOC+"', '"+vGlobal.SUC_USR+"', "+vGlobal.POR_IGV+")";

                                db.execSQL(XvSQL);
                                db.close();

                                db = ObjDB.getReadableDatabase();
                                XvSQL = "SELECT id_ped FROM pedidos ORDER BY id_ped DESC LIMIT 1";
                                Cursor cIdPed = db.rawQuery(XvSQL, null);
                                if (cIdPed.moveToFirst()){
                                    XvNroPed = cIdPed.getInt(0);
                                }
                                cIdPed.close();
                                db.close();

                                ObjIdPed.setText(XvTitleTmp + ": " + String.valueOf(XvNroPed));
                                ObjIdPed.setTag(XvNroPed);
                                vGlobal.NRO_PED = String.valueOf(XvNroPed);
                            }

                            db = ObjDB.getWritableDatabase();
                            // For an existing line, UPDATE adds the quantity to total_art and
                            // overwrites the prices and totals; a new line is inserted with the
                            // same values.
                            if(XvExisteItem){
                                XvSQL = "UPDATE reng_ped SET total_art = total_art + "+ XvValor +",prec_vta = "+ XvPrecVta1 +", prec_vta_igv = "+ XvPrecVtaIgv +", reng_neto = "+ XvRengNeto +", reng_neto_igv = "+ XvRengNetoIGV +"  WHERE co_art = '"+ XvValCoArt +"' AND id_ped = "+ String.valueOf(XvNroPed) ;
                            } else {
                                XvSQL = "INSERT INTO reng_ped (id_ped, co_art, total_art, prec_vta, reng_neto, prec_vta_igv, reng_neto_igv) " +
                                        "VALUES("+ String.valueOf(XvNroPed) +",'"+ XvValCoArt +"',"+ XvValor +", "+ XvPrecVta1 +", "+ XvRengNeto +", "+ XvPrecVtaIgv +", "+ XvRengNetoIGV +")";
                            }

                            db.execSQL(XvSQL);
                            db.close();

                            Toast.makeText(mContext, "AGREGADO "+ XvTitleTmp +" ("+ String.valueOf(XvNroPed) +")",Toast.LENGTH_LONG).show();

                            // Totals are recalculated only after the line is written, so the
                            // header includes it.
                            Utileria.CalculaTotal(ArtSelect.this, XvNroPed);

                            db = ObjDB.getReadableDatabase();

                            // Re-reads stock right after the save so the row shows stock_act minus
                            // the updated pending quantity.
                            XvSQL = "SELECT art.stock_act, xCantPed.CantPed " +
                                    "FROM art " +
                                    "LEFT JOIN (SELECT reng_ped.co_art, SUM(reng_ped.total_art) AS CantPed " +
                                    "               FROM reng_ped " +
                                    "               INNER JOIN pedidos ON reng_ped.id_ped=pedidos.id_ped " +
                                    "               WHERE pedidos.ped_num = 0 " +
                                    "               GROUP BY reng_ped.co_art) AS xCantPed ON art.co_art = xCantPed.co_art "+
                                    "WHERE art.co_art = '" + XvValCoArt + "' ";
                            Cursor cA = db.rawQuery(XvSQL, null);
                            if (cA.moveToFirst()) {
                                //Calcula stock disponible
                                XvStock.setText(String.valueOf(formatoNumerico.format(cA.getDouble(0) - cA.getDouble(1))));
                            }
                            cA.close();

                            XvSQL = "SELECT tot_neto FROM pedidos WHERE id_ped = "+ String.valueOf(XvNroPed);
                            Cursor cPed = db.rawQuery(XvSQL, null);
                            cPed.moveToFirst();
                            cPed.close();
                            db.close();
                        }
                    }

                    XvTxtCant.setText("");
                    // Runs on every tap, even a rejected one, so the row is always rebuilt from
                    // the database; clearing the quantity keeps it from being added twice.
                    ActualizaFila(pos,XvValCoArt);
                }
            });

            v.setTag(mProductLista.get(position).getCo_art());
            return v;
        }

        /**
         * Re-reads one article with the same joins as the main list, but without the search and
         * active filters, and with the pending subquery limited to that article. Its column order
         * differs from the main list (foto is at 11), so prices are read by name.
         */
        private void ActualizaFila(Integer pos, String XvValCoArt){
            String XvCdgLprc="", XvTipMoneda="";
            db = ObjDB.getReadableDatabase();

            XvSQL = "SELECT cdg_lprc FROM clientes WHERE co_cli = '"+ vGlobal.COD_CLI +"' ";
            Cursor cCli2 = db.rawQuery(XvSQL, null);
            if(cCli2.moveToFirst()){
                XvCdgLprc = cCli2.getString(0);
            }
            cCli2.close();

            XvSQL = "SELECT tip_item FROM moneda WHERE cod_moneda = '"+ vGlobal.COD_MON +"' ";
            Cursor cMon = db.rawQuery(XvSQL, null);
            if(cMon.moveToFirst()) {
                XvTipMoneda = cMon.getString(0);
            }
            if(XvTipMoneda == null) {
                XvTipMoneda = "N";
            }
            cMon.close();

            XvSQL = "SELECT art.co_art, art.art_des, art_prec.pre_sol, art.stock_act, lin_art.lin_des, art.uni_venta, xReng.id_reng, art.stock_com" +
                    ",xCantPed.CantPed, art_prec.max_sol, art_prec.min_sol" +
                    ", CASE WHEN art_foto.foto IS NULL THEN '' ELSE art_foto.foto END AS foto, art_prec.pre_dol, art_prec.max_dol, art_prec.min_dol, art.ref " +
                    "FROM art " +
                    "INNER JOIN lin_art ON art.co_lin = lin_art.co_lin " +
                    "LEFT JOIN art_foto ON art.co_art = art_foto.co_art " +
                    "LEFT JOIN art_prec ON art.co_art = art_prec.co_art AND art_prec.cod_list = '"+ XvCdgLprc +"' " +
                    "LEFT JOIN (SELECT co_art, id_ped, id_reng " +
                    "               FROM reng_ped " +
                    "               WHERE id_ped="+String.valueOf(XvFactNum)+
                    ") AS xReng ON art.co_art = xReng.co_art " +
                    "LEFT JOIN (SELECT reng_ped.co_art, SUM(reng_ped.total_art) AS CantPed " +
                    "               FROM reng_ped " +
                    "               INNER JOIN pedidos ON reng_ped.id_ped=pedidos.id_ped " +
                    "               WHERE pedidos.ped_num = 0 " +
                    "               AND reng_ped.co_art = '" + XvValCoArt + "'"+
                    "                GROUP BY reng_ped.co_art) AS xCantPed ON art.co_art = xCantPed.co_art "+
                    "WHERE art.co_art = '" +XvValCoArt+"' ";

            Cursor cA = db.rawQuery(XvSQL, null);
            if (cA.moveToFirst()) {
                // Same rule as the main list: stock minus pending, floored at 0.
                Double XvStockDispo = cA.getDouble(3)-cA.getDouble(8);
                if(XvStockDispo <= 0){
                    XvStockDispo = 0.0;
                }

                String XvFoto = cA.getString(11);
                if(XvFoto==null){
                    XvFoto="";
                }

                Double XvPrecio = 0.0, XvPreMin = 0.0, XvPreMax = 0.0;

                if(XvTipMoneda.equals("N")) {
                    XvPrecio = cA.getDouble(cA.getColumnIndex("pre_sol"));
                    XvPreMin = cA.getDouble(cA.getColumnIndex("min_sol"));
                    XvPreMax = cA.getDouble(cA.getColumnIndex("max_sol"));
                } else if(XvTipMoneda.equals("E")) {
                    XvPrecio = cA.getDouble(cA.getColumnIndex("pre_dol"));
                    XvPreMin = cA.getDouble(cA.getColumnIndex("min_dol"));
                    XvPreMax = cA.getDouble(cA.getColumnIndex("max_dol"));
                } else {
                    XvPrecio = cA.getDouble(cA.getColumnIndex("pre_sol"));
                    XvPreMin = cA.getDouble(cA.getColumnIndex("min_sol"));
                    XvPreMax = cA.getDouble(cA.getColumnIndex("max_sol"));
                }

                final List_Art fila = new List_Art(cA.getString(cA.getColumnIndex("co_art")), cA.getString(cA.getColumnIndex("art_des"))
                        ,XvPrecio, XvStockDispo, XvFactNum
                        ,cA.getString(4), cA.getString(5), cA.getInt(6), cA.getDouble(8)
                        ,XvPreMax, XvPreMin
                        ,XvFoto, cA.getString(cA.getColumnIndex("ref")));
                // The entry is replaced by position, so pos must still match the article's index.
                // If the article is not found, the list is left unchanged.
                item.set(pos, fila);

                adapter.notifyDataSetChanged();
            }
            cA.close();
        }
    }
}
