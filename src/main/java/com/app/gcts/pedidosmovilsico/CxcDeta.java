/*
 * Shows the receivable documents of the client whose code is in vGlobal.COD_CLI: a header with the
 * client's name, code, RUC and net balance, then one list row per docum_cc document. onCreate
 * builds the formatters, captures today's date and creates the database helper once. onStart then
 * calls cargarLista on every start, which runs two queries, closes the database and installs a
 * fresh CXC_Adapter over ListDocum rows. getView tags each row with its document number, and
 * tapping a row sends that tag to CxcDocumento as the "DOC" extra.
 */
package com.app.gcts.pedidosmovilsico;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CxcDeta extends AppCompatActivity {

    /**
     * Created once in onCreate; cargarLista opens a readable database from it on each load and
     * closes it when done.
     */
    private ManejoDB ObjDB;
    private SQLiteDatabase db;
    /**
     * Captured once in onCreate, so the days-overdue figure in each row is measured against this
     * moment until the activity is created again.
     */
    private Date FechaHoy;
    /**
     * Same day-month-year shape that getView builds for the due date, so both strings handed to
     * Utileria.DiasDiferencias share one layout.
     */
    private DateFormat FormatoFecha;

    /**
     * UK format with at most two decimals, so 1234.567 shows as "1,234.57"; used for the balance,
     * the amounts and the day counts.
     */
    private NumberFormat formatoNumerico = null;
    private ActionBar actionBar;
    private ListView ListaCxC;
    private CXC_Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cxc_deta);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        formatoNumerico = NumberFormat.getNumberInstance(Locale.UK);
        formatoNumerico.setMaximumFractionDigits(2);
        FechaHoy =  Calendar.getInstance().getTime();
        FormatoFecha=new SimpleDateFormat("dd-MM-yyyy");
        ListaCxC = (ListView)findViewById(R.id.ListaCxC);

        ObjDB=new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        // Reads the document number that getView stores as each row's tag, so every row view must
        // carry a tag for the tap to open CxcDocumento.
        ListaCxC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent pForma=new Intent(CxcDeta.this,CxcDocumento.class);
                pForma.putExtra("DOC",view.getTag().toString());
                startActivity(pForma);
            }
        });

    }

    @Override
    protected void onStart() {

        Utileria.codVendedor(getApplicationContext());
        actionBar.setSubtitle(vGlobal.DES_USR);
        // With no client selected there is nothing to list, so the user goes to MenuPrincipal
        // instead and this screen closes. This runs on every start, so coming back from
        // CxcDocumento reloads the list from the database.
        if (vGlobal.COD_CLI.isEmpty()) {
            startActivity(new Intent(this, MenuPrincipal.class));
            finish();
        } else {
            cargarLista();
        }
        super.onStart();
    }

    /**
     * Fills the header from an aggregate query and the list from a detail query, both filtered by
     * vGlobal.COD_CLI, then replaces the adapter with the new rows.
     */
    private void cargarLista() {
        db=ObjDB.getReadableDatabase();
        // Signed sum: a row with tip_item '+' adds its saldo and any other value subtracts it, so
        // a '+' item with saldo 100 and a '-' item with saldo 30 give a balance of 70.
        String  XvSQL="SELECT A.co_cli, B.cli_des, B.rif, "+
                      "SUM(A.saldo * CASE WHEN A.tip_item='+' THEN 1 ELSE -1 END) AS saldoTotal, "+
                      "COUNT(A.saldo) AS cant "+
                      "FROM docum_cc AS A "+
                      "INNER JOIN clientes AS B "+
                      "ON A.co_cli = B.co_cli "+
                      "WHERE A.co_cli = ? "+
                      "GROUP BY A.co_cli, B.cli_des, B.rif "+
                      "ORDER BY B.cli_des ";
        Cursor c= db.rawQuery(XvSQL,new String[]{vGlobal.COD_CLI});
        // When the client has no documents, or no matching clientes row for the inner join, the
        // query returns no row and the header views keep their earlier text.
        if(c.moveToFirst()) {
            ((TextView) findViewById(R.id.des_cli)).setText(c.getString(c.getColumnIndex("cli_des")));
            ((TextView) findViewById(R.id.cod_cli)).setText("Cód: " + c.getString(c.getColumnIndex("co_cli")));
            ((TextView) findViewById(R.id.ruc_cli)).setText("RUC: " + c.getString(c.getColumnIndex("rif")));
            ((TextView) findViewById(R.id.saldo)).setText(String.valueOf(formatoNumerico.format(c.getDouble(c.getColumnIndex("saldoTotal")))));
        }
        c.close();
        List<ListDocum> item=new ArrayList<>();
        // Lists every document of the client, ordered by tipo_doc and then nro_doc; the
        // SQL-computed diasVenc is stored in ListDocum, but getView computes its own day count.
        String  XvSQL1=  "SELECT A.tipo_doc, A.nro_doc, A.fec_emis, A.fec_venc, "+
                         "date('now', 'localtime')-A.fec_venc AS diasVenc, "+
                         "A.neto, A.saldo, A.cdg_mon, A.tipodocu, A.tip_item "+
                         "FROM docum_cc AS A "+
                         "WHERE A.co_cli = ? "+
                         "ORDER BY A.tipo_doc, A.nro_doc ";
        Cursor c1= db.rawQuery(XvSQL1,new String[]{vGlobal.COD_CLI});
        if(c1.moveToFirst()){
           do{
                // tipodocu goes into ser_doc, the prefix shown before the dash, while neto and
                // saldo are read by position 5 and 6 of the SELECT list, so reordering those
                // columns changes which values land here.
                ListDocum fila = new ListDocum(c1.getString(c1.getColumnIndex("tipodocu")),
                                               c1.getString(c1.getColumnIndex("nro_doc")),
                                               c1.getString(c1.getColumnIndex("fec_emis")),
                                               c1.getString(c1.getColumnIndex("fec_venc")),
                                               c1.getDouble(c1.getColumnIndex("diasVenc")),
                                               c1.getDouble(5),
                                               c1.getDouble(6),
                                               c1.getString(c1.getColumnIndex("cdg_mon")),
                                               c1.getString(c1.getColumnIndex("tip_item")),
                                               c1.getString(c1.getColumnIndex("tipo_doc")) );
                item.add(fila);
            }while (c1.moveToNext());
        }
        c1.close();
        // Both cursors are closed and every row has been copied into ListDocum objects by now, so
        // the adapter no longer needs the database.
        db.close();
        // A new adapter is built on every load and replaces the previous one, so the list reflects
        // the database as of this onStart.
        mAdapter =new CXC_Adapter(this,item);
        ListaCxC.setAdapter(mAdapter);

    }

    /**
     * In-memory copy of one docum_cc row, passed from cargarLista to CXC_Adapter; field names
     * follow constructor order, so ser_doc holds tipodocu and tipo_doc holds tipo_doc.
     */
    private class ListDocum{
        private String ser_doc;
        private String num_doc;
        private String fec_doc;
        private String ven_doc;
        /**
         * dia_doc holds diasVenc, mon_doc holds neto and sal_doc holds saldo from the detail
         * query.
         */
        private Double dia_doc;
        private Double mon_doc;
        private Double sal_doc;
        private String cdg_mon;
        /**
         * Compared with "-" in getView to choose the tinted icon; any other value keeps the
         * default look.
         */
        private String tip_item;
        private String tipo_doc;

        public ListDocum(String ser_doc,String num_doc, String fec_doc,  String ven_doc, Double dia_doc, Double mon_doc,
                         Double sal_doc, String cdg_mon,  String tip_item,  String tipo_doc) {
            this.ser_doc = ser_doc;
            this.num_doc = num_doc;
            this.fec_doc = fec_doc;
            this.ven_doc = ven_doc;
            this.dia_doc = dia_doc;
            this.mon_doc = mon_doc;
            this.sal_doc = sal_doc;
            this.cdg_mon = cdg_mon;
            this.tip_item = tip_item;
            this.tipo_doc = tipo_doc;

        }

        public String getSer_doc() {
            return ser_doc;
        }

        public void setSer_doc(String ser_doc) {
            this.ser_doc = ser_doc;
        }

        public String getNum_doc() {
            return num_doc;
        }

        public void setNum_doc(String num_doc) {
            this.num_doc = num_doc;
        }

        public String getFec_doc() {
            return fec_doc;
        }

        public void setFec_doc(String fec_doc) {
            this.fec_doc = fec_doc;
        }

        public String getVen_doc() {
            return ven_doc;
        }

        public void setVen_doc(String ven_doc) {
            this.ven_doc = ven_doc;
        }

        public Double getDia_doc() {
            return dia_doc;
        }

        public void setDia_doc(Double dia_doc) {
            this.dia_doc = dia_doc;
        }

        public Double getMon_doc() {
            return mon_doc;
        }

        public void setMon_doc(Double mon_doc) {
            this.mon_doc = mon_doc;
        }

        public Double getSal_doc() {
            return sal_doc;
        }

        public void setSal_doc(Double sal_doc) {
            this.sal_doc = sal_doc;
        }

        public String getCdg_mon() {
            return cdg_mon;
        }

        public void setCdg_mon(String cdg_mon) {
            this.cdg_mon = cdg_mon;
        }

        public String getTip_item() {
            return tip_item;
        }

        public void setTip_item(String tip_item) {
            this.tip_item = tip_item;
        }

        public String getTipo_doc() {
            return tipo_doc;
        }

        public void setTipo_doc(String tipo_doc) {
            this.tipo_doc = tipo_doc;
        }
    }

    /**
     * Adapter over the fixed list built by cargarLista; getItemId returns the position itself.
     */
    private class CXC_Adapter extends BaseAdapter{

        private Context mContext;
        private List<ListDocum> mList;

        //Constructor
        public CXC_Adapter(Context mContext, List<ListDocum> mList) {
            this.mContext = mContext;
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call inflates its own row from cxc_docum2 and leaves convertView unused, so no
            // state carries over from an earlier row.
            View v= View.inflate(mContext,R.layout.cxc_docum2,null);
            ((TextView) v.findViewById(R.id.nro_docum)).setText(mList.get(position).getSer_doc() + "-" + mList.get(position).getNum_doc() );
            // The stored date is expected as year-month-day with two dashes, possibly followed by
            // more text after the day; split limits it to three pieces, and the first two
            // characters of the third piece are taken as the day before the order is reversed to
            // day-month-year.
            String[] XvFecha=mList.get(position).getFec_doc().split("-",3);
            String XvFechaVence = XvFecha[2].substring(0,2) +"-" +XvFecha[1] +"-"+ XvFecha[0];
            ((TextView) v.findViewById(R.id.fec_doc)).setText(XvFechaVence);
            XvFecha=mList.get(position).getVen_doc().split("-",3);
            XvFechaVence = XvFecha[2].substring(0,2) +"-" +XvFecha[1] +"-"+ XvFecha[0];
            ((TextView) v.findViewById(R.id.fec_venc)).setText(XvFechaVence);
            // Days between the due date and today; a negative result is shown as 0.
            long XvDiasDif= Utileria.DiasDiferencias(XvFechaVence, FormatoFecha.format(FechaHoy));
            if ( XvDiasDif < 0 ) { XvDiasDif = 0; }
            ((TextView) v.findViewById(R.id.dias_venci)).setText(String.valueOf(formatoNumerico.format(XvDiasDif )));
            String XvCdgMon = mList.get(position).getCdg_mon();
            // A null currency code becomes empty so the trim calls below have a string to work on.
            if(XvCdgMon==null) XvCdgMon="";
            ((TextView) v.findViewById(R.id.monedaMonto)).setText(XvCdgMon.toString().trim());
            ((TextView) v.findViewById(R.id.MontoNeto)).setText(String.valueOf(formatoNumerico.format(mList.get(position).getMon_doc() )));
            ((TextView) v.findViewById(R.id.monedaTotal)).setText(XvCdgMon.toString().trim());
            ((TextView) v.findViewById(R.id.MontoSaldo)).setText(String.valueOf(formatoNumerico.format(mList.get(position).getSal_doc() )));
            ImageView tipDoc=(ImageView)v.findViewById(R.id.tipDoc);
            // The positive-document icon is set first; only tip_item "-" changes it to a red tint.
            tipDoc.setImageResource(R.drawable.ic_doc_pos);
            if(mList.get(position).getTip_item().equals("-") ) {
                // setImageTintList exists only from API 21, so on older devices a "-" item shows
                // the untinted icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tipDoc.setImageTintList(ColorStateList.valueOf(Color.parseColor("#d62119")));
                }
            }

            //Asignar identificador de la partida
            v.setTag(mList.get(position).getNum_doc() );
            return v;
        }

    }

}
