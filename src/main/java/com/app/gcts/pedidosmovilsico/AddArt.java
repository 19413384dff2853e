/*
 * Shows one article for the current customer and adds a chosen quantity of it to the open order,
 * creating the order header first when none exists. onCreate reads the article code from the
 * intent and wires the views; onStart runs after it and again each time the screen returns,
 * loading the article, its photo and the price, minimum and maximum from the customer's price
 * list. When the user holds permission "011" or "012", leaving the price field checks it against
 * those bounds. BotonAgregar repeats that check, removes IGV where needed, tests the credit limit,
 * writes the order line and opens ArtSelect. Customer, user, tax rate and order number come from
 * vGlobal, and a new order number is written back there.
 */
package com.app.gcts.pedidosmovilsico;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.pdf.codec.Base64;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class AddArt extends AppCompatActivity {
    private ManejoDB ObjDB;
    private SQLiteDatabase db;

    private String XvSQL = "";
    /**
     * Set from the first letter of TIP_DOC and used only in the confirmation toast; any letter
     * other than P, F or B leaves it empty.
     */
    private String XvTitleTmp = "";

    private TextView TxtLinArt, UniVenta, cdg_prv, fact_num, co_art, moneda;
    private TextView btnAgregar;
    private ImageView btnMas, btnMenos, imgFoto;
    private EditText TxtCant, prec_vta1, pre_min, pre_max;
    private TextView des_art;

    /**
     * XvCoArt is the article code passed in the "COART" extra and stays empty when the intent has
     * no extras; XvTipMoneda is the currency type read in onStart.
     */
    private String XvCoArt="", XvTipMoneda="";

    private NumberFormat formatoNumerico = null;

    /**
     * The credit figures hold the values from the last add, and the price, minimum and maximum are
     * loaded in onStart; all start at 0.0.
     */
    private Double XvMontoCXCTmp = 0.0, XvMontCreTmp = 0.0, XvPrecio=XvMontCreTmp,XvPreMin=XvMontCreTmp,XvPreMax=XvMontCreTmp;

    /**
     * Order id parsed from fact_num; 0 means no order header exists yet, and BotonAgregar then
     * inserts one.
     */
    private Integer XvNroPed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_art);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent pFormOrigen = getIntent();
        Bundle pForm = pFormOrigen.getExtras();
        if (pForm != null) {
            XvCoArt = pForm.getString("COART");
        }

        Utileria.codVendedor(AddArt.this);
        Utileria.CargarParEmp(AddArt.this);

        // TIP_DOC must not be empty, or substring(0, 1) throws.
        switch (vGlobal.TIP_DOC.substring(0, 1)) {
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

        des_art = (TextView) findViewById(R.id.des_art);
        TxtLinArt = (TextView) findViewById(R.id.TxtLinArt);
        prec_vta1 = (EditText) findViewById(R.id.prec_vta1);
        pre_min = (EditText) findViewById(R.id.pre_min);
        pre_max = (EditText) findViewById(R.id.pre_max);
        TxtCant = (EditText) findViewById(R.id.TxtCant);
        moneda = (TextView) findViewById(R.id.moneda);
        btnAgregar = (TextView) findViewById(R.id.btnAgregar);
        btnMenos = (ImageView) findViewById(R.id.btnMenos);
        btnMas = (ImageView) findViewById(R.id.btnMas);
        co_art = (TextView) findViewById(R.id.co_art);
        fact_num = (TextView) findViewById(R.id.fact_num);
        imgFoto = findViewById(R.id.imgFoto);
        // The UK locale gives a dot decimal and comma grouping, so with PRE_DEC 2 the value 1234.5
        // shows as "1,234.5"; the price is parsed only after QuitarSeparadorMIL removes those
        // commas.
        formatoNumerico = NumberFormat.getNumberInstance(Locale.UK);
        formatoNumerico.setMaximumFractionDigits(vGlobal.PRE_DEC);
        UniVenta = findViewById(R.id.UniVenta);
        cdg_prv = findViewById(R.id.cdg_prv);
        // The helper stays open for the activity's life, while each query opens and closes its own
        // database handle.
        ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);

        // Shows the order number held in vGlobal, which BotonAgregar later parses as an integer.
        fact_num.setText(vGlobal.NRO_PED);
        moneda.setText(vGlobal.SIG_MON);

        btnMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BotonMas();
            }
        });
        btnMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BotonMenos();
            }
        });

        TxtCant.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String XvValor = s.toString().trim();
                if(TextUtils.isEmpty(XvValor) || XvValor.equals(".")){XvValor = "0.0";}
                Double XvCant = Double.valueOf(XvValor);
            }
        });

        prec_vta1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The bounds are checked only when the price field loses focus, which BotonAgregar
                // forces through clearFocus.
                if (!hasFocus) {
                    String XvPrecTmpC = prec_vta1.getText().toString().trim();
                    Double XvPrecTmp=0.0,XvPMinTmp=0.0,XvPMaxTmp=0.0;
                    if(XvPrecTmpC.isEmpty()){XvPrecTmpC="0.0";}
                    // The price may carry grouping commas from formatoNumerico, but the minimum
                    // and maximum fields hold plain String.valueOf text, so those are parsed
                    // without removing separators.
                    XvPrecTmp=Double.valueOf(Utileria.QuitarSeparadorMIL(XvPrecTmpC));

                    if (Utileria.permisoUser(AddArt.this, vGlobal.COD_USR, "011").equals(1)) {
                        String XvPMinTmpC = pre_min.getText().toString().trim();
                        if(XvPMinTmpC.isEmpty()){XvPMinTmpC="0.0";}
                        XvPMinTmp=Double.valueOf(XvPMinTmpC);

                        // A zero minimum means no lower bound. With a minimum of 5, a typed 4
                        // shows the message and the field is set to "5".
                        if (!XvPMinTmp.equals(0.0)) {
                            if (XvPrecTmp < XvPMinTmp) {
                                String XvMsj = "El precio no puede ser menor de: "+ formatoNumerico.format(XvPMinTmp);
                                Utileria.MsjBox(AddArt.this, "Precio Invalido", XvMsj); prec_vta1.setText(String.valueOf(formatoNumerico.format(XvPMinTmp)));
                            }
                        }
                    }
                    // The maximum test uses the price as first typed, not the value the minimum
                    // test set. With minimum 5, maximum 3 and a typed 4, the field is set to 5 and
                    // then to 3, so the maximum wins.
                    if (Utileria.permisoUser(AddArt.this, vGlobal.COD_USR, "012").equals(1)) {
                        String XvPMaxTmpC = pre_max.getText().toString().trim();
                        if(XvPMaxTmpC.isEmpty()){XvPMaxTmpC="0.0";}
                        XvPMaxTmp=Double.valueOf(XvPMaxTmpC);
                        if (!XvPMaxTmp.equals(0.0)) {
                            if (XvPrecTmp > XvPMaxTmp) {
                                String XvMsj = "El precio no puede ser mayor de: "+ formatoNumerico.format(XvPMaxTmp);
                                Utileria.MsjBox(AddArt.this, "Precio Invalido", XvMsj); prec_vta1.setText(String.valueOf(formatoNumerico.format(XvPMaxTmp)));
                            }
                        }
                    }

                }
            }
        });

        btnAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BotonAgregar();
            }
        });
    }

    /**
     * Reads quantity and price, checks bounds, price and credit, then inserts or grows the order
     * line. Each failure shows a message and writes nothing.
     */
    private void BotonAgregar() {

        Double XvValor, XvDispo,XvPrecVta1=0.0, XvPrecVtaIgv,XvPrecTmp=0.0;
        int XvSwtIgv = 0;
        XvPrecTmp=0.0;
        String XvValCoArt=co_art.getText().toString();
        // A non-numeric order number here makes Integer.valueOf throw before anything else runs.
        XvNroPed = Integer.valueOf(fact_num.getText().toString());

        // A price still being edited is checked against its bounds here too; a corrected price
        // stops the add, so the user sees the message and the bound before adding.
        String XvPrecAntes = prec_vta1.getText().toString();
        prec_vta1.clearFocus();
        if (!XvPrecAntes.equals(prec_vta1.getText().toString())) { return; }

        String XvValorC = TxtCant.getText().toString().trim();
        if (TextUtils.isEmpty(XvValorC) || XvValorC.equals(".")) {
            XvValorC = "0.0";
        }
        XvValor = Double.valueOf(XvValorC);

        if (!prec_vta1.getText().toString().isEmpty()) {
            XvPrecVta1 = Double.valueOf(Utileria.QuitarSeparadorMIL(prec_vta1.getText().toString()));
        }else
            XvPrecVta1 = Double.valueOf(0.0);

        // The available quantity is a fixed ceiling of 1000000, the same value BotonMas caps at.
        XvDispo = Double.valueOf(1000000);


        // A quantity over the ceiling is reset to 0. Once the price passes, the add then ends with
        // "INDIQUE LA CANTIDAD".
        if (XvValor > XvDispo) {
            XvValor = 0.0;
            Toast.makeText(AddArt.this, "CANTIDAD NO DISPONIBLE...", Toast.LENGTH_LONG).show();
        }

        // An empty or non-positive price stops here, before the article is read.
        if (prec_vta1.getText().toString().isEmpty() || XvPrecVta1<=0.0) {
            XvValor = 0.0;
            XvPrecTmp=Double.valueOf(0.0);
            Utileria.MsjBox(AddArt.this, "Agregar Producto...", "PRECIO INVALIDO");
            return;
        }

        // Keeps the price as entered, which is the IGV-inclusive price when CLC_TOT is 2;
        // XvPrecVta1 may be reduced below.
        XvPrecVtaIgv = XvPrecVta1;

        // swt_igv stays 0 when the article row is missing, so no IGV is removed.
        XvSQL = "SELECT swt_igv FROM art WHERE co_art = ? ";
        db = ObjDB.getReadableDatabase();
        Cursor cPre = db.rawQuery(XvSQL, new String[]{XvValCoArt});
        if (cPre.moveToFirst()) {
            XvSwtIgv = cPre.getInt(0);
        }
        cPre.close(); db.close();

        // Precio sin IGV cuando el total se calcula con impuesto incluido
        if ( vGlobal.CLC_TOT.equals(2) && XvSwtIgv == 1) {
            XvPrecTmp=Double.valueOf(0.0);
            DecimalFormat df = new DecimalFormat("####################.####");
            XvPrecTmp = Double.valueOf(XvPrecVta1/(1+(vGlobal.POR_IGV/100.0)));
            // DecimalFormat uses the device locale and may write a comma decimal, which the
            // replace turns into a dot for Double.valueOf; the pattern keeps four decimals with no
            // grouping. With POR_IGV 18 and a price of 10, 10/1.18 = 8.474576… becomes 8.4746.
            XvPrecVta1=Double.valueOf(df.format(XvPrecTmp).replace(",","."));
        }

        boolean XvExiste = false;
        boolean XvExisteItem = false;

        if (XvValor > 0.0) {
            Double XvRengNeto, XvRengNetoIGV, XvMontoEjecutadoTmp = 0.0, XvTotalArt = 0.0;
            XvPrecTmp = Double.valueOf(0.0);

            // Finds any line for the same article already in this order; its quantity is added in
            // so the line totals cover the whole quantity.
            XvSQL = "SELECT reng_ped.co_art, reng_ped.total_art FROM reng_ped " +
                    "WHERE reng_ped.co_art = ? AND reng_ped.id_ped = " + XvNroPed;
            db = ObjDB.getReadableDatabase();
            Cursor c = db.rawQuery(XvSQL, new String[]{XvValCoArt});
            if (c.moveToFirst()) {
                XvExisteItem = true;
                XvTotalArt = c.getDouble(1);
            }
            c.close();

            // With 2 units already on the line, 3 more at a net 8.4746 and a gross 10, reng_neto
            // is 5 × 8.4746 = 42.373 and reng_neto_igv is 50.
            XvRengNeto = XvPrecVta1 * (XvValor + XvTotalArt);
            XvRengNetoIGV = XvPrecVtaIgv * (XvValor + XvTotalArt);

            XvSQL = "SELECT mont_cre FROM clientes WHERE co_cli = ? ";
            Cursor cCre = db.rawQuery(XvSQL, new String[]{String.valueOf(vGlobal.COD_CLI)});
            if (cCre.moveToFirst()) {
                XvMontCreTmp = cCre.getDouble(0);
            }
            cCre.close();

            XvMontoCXCTmp = 0.0;
            // Only rows with a positive balance count, and the four listed document types add to
            // the balance while every other type subtracts from it.
            XvSQL = "SELECT sum(CASE WHEN tipo_doc IN('FACT', 'N/DB', 'CHEQ', 'AJPM') THEN 1 ELSE -1 END * saldo) AS saldo " +
                    "FROM docum_cc WHERE co_cli = ? AND saldo > 0 ";
            Cursor cCli2 = db.rawQuery(XvSQL, new String[]{String.valueOf(vGlobal.COD_CLI)});
            if (cCli2.moveToFirst()) {
                XvMontoCXCTmp = cCli2.getDouble(0);
            }
            cCli2.close();

            // Totals the customer's orders that are not cancelled and whose nro_ped is not 1.
            XvSQL = "SELECT sum(tot_neto) AS tot_neto FROM pedidos " +
                    "WHERE co_cli = ? AND anulada = 0 AND nro_ped <> 1 ";
            Cursor cCli = db.rawQuery(XvSQL, new String[]{String.valueOf(vGlobal.COD_CLI)});
            if (cCli.moveToFirst()) {
                XvMontoEjecutadoTmp = cCli.getDouble(0);
            }
            cCli.close(); db.close();

            // Receivables appear only in the message. The test uses existing orders plus the net
            // price times the new quantity, and a limit of 0 skips it. Limit 1000, orders 900 and
            // 3 units at 40 give 1020, so the add is blocked and Disponible shows 100.
            if (!((XvMontoEjecutadoTmp + XvPrecVta1 * XvValor) <= XvMontCreTmp) && (XvMontCreTmp != 0)) {
                String XvMsj = "EL CLIENTE SUPERA EL LIMITE DE CREDITO.\n\n" +
                        "Limite: " + formatoNumerico.format(XvMontCreTmp) + "\n" +
                        "Ctas X Cobrar: " + formatoNumerico.format(XvMontoCXCTmp) + "\n" +
                        "Pedidos: " + formatoNumerico.format(XvMontoEjecutadoTmp) + "\n\n" +
                        "Disponible: " + formatoNumerico.format(XvMontCreTmp - XvMontoEjecutadoTmp);

                Utileria.MsjBox(AddArt.this, "Limite de Cr\u00e9dito...", XvMsj);
            } else {
                XvExiste = true;
            }

            if (XvExiste) {
                // With no order yet, the header is inserted first so the line below has an id_ped
                // to point to.
                if (XvNroPed.equals(0)) {
                    db = ObjDB.getWritableDatabase();
                    XvSQL = "INSERT INTO " +
                            "pedidos (co_cli, anulada, cerrado, fec_emis, co_ven, cdg_cpag, cdg_mon, cod_usr, tip_doc, cdg_tdoc, destino, suc_usr, tasa_iva) " +
                            "VALUES(" +
                            "?,0,0,date('now', 'localtime'),?, ?," +
                            "?,?, ?, ?, " +
                            "?, ?, "+ vGlobal.POR_IGV +")";
                    // The nine values bind by position, so cdg_tdoc receives SER_DOC and destino
                    // receives TIP_DOC.
                    db.execSQL(XvSQL, new Object[]{
                            String.valueOf(vGlobal.COD_CLI), String.valueOf(vGlobal.COD_VEN), String.valueOf(vGlobal.CDG_CPAG),
                            String.valueOf(vGlobal.COD_MON), String.valueOf(vGlobal.COD_USR), String.valueOf(vGlobal.TIP_DOC), String.valueOf(vGlobal.SER_DOC),
                            String.valueOf(vGlobal.TIP_DOC), String.valueOf(vGlobal.SUC_USR)});
                    db.close();

                    db = ObjDB.getReadableDatabase();
                    // The new order's id is taken as the highest id_ped in the table.
                    XvSQL = "SELECT id_ped FROM pedidos ORDER BY id_ped DESC LIMIT 1";
                    Cursor cIdPed = db.rawQuery(XvSQL, null);
                    if (cIdPed.moveToFirst()) {
                        XvNroPed = cIdPed.getInt(0);
                    }
                    cIdPed.close(); db.close();

                    fact_num.setText(String.valueOf(XvNroPed));
                    // Writing the id back to fact_num and vGlobal sends later adds to this order
                    // instead of creating another header.
                    vGlobal.NRO_PED = String.valueOf(XvNroPed);
                }

                db = ObjDB.getWritableDatabase();
                // An existing line adds the new quantity to total_art and replaces the prices and
                // line totals with those computed from the combined quantity.
                if (XvExisteItem){
                    XvSQL = "UPDATE reng_ped SET total_art = total_art + " + XvValor + "," +
                            "prec_vta = "+ XvPrecVta1 +", prec_vta_igv = "+ XvPrecVtaIgv +", " +
                            "reng_neto = "+XvRengNeto+", reng_neto_igv = "+XvRengNetoIGV+" " +
                            " WHERE co_art = ? AND id_ped = " + XvNroPed;
                }else{
                    XvSQL = "INSERT INTO reng_ped (id_ped, co_art, total_art, prec_vta, reng_neto, prec_vta_igv, reng_neto_igv) " +
                            "VALUES("+XvNroPed+",?," + XvValor + ", "+XvPrecVta1+", "+XvRengNeto+", "+XvPrecVtaIgv+", "+XvRengNetoIGV+")";
                }
                // Only the article code is a bound parameter; the order id, quantities and amounts
                // are written into the SQL text.
                db.execSQL(XvSQL, new Object[]{XvValCoArt});
                db.close();

                Toast.makeText(AddArt.this, "AGREGADO " + XvTitleTmp + " (" + XvNroPed + ")", Toast.LENGTH_LONG).show();

                Utileria.CalculaTotal(AddArt.this, XvNroPed);
            
                db = ObjDB.getReadableDatabase();

                XvSQL = "SELECT art.stock_act, xCantPed.CantPed FROM art " +
                        "LEFT JOIN (SELECT reng_ped.co_art, SUM(reng_ped.total_art) AS CantPed " +
                        "               FROM reng_ped " +
                        "               INNER JOIN pedidos ON reng_ped.id_ped=pedidos.id_ped " +
                        "               WHERE pedidos.ped_num = 0 " +
                        "               GROUP BY reng_ped.co_art) AS xCantPed ON art.co_art = xCantPed.co_art" +
                        " WHERE art.co_art = ? ";
                Cursor cA = db.rawQuery(XvSQL, new String[]{XvValCoArt});
                cA.moveToFirst();
                cA.close();

                XvSQL = "SELECT tot_neto FROM pedidos WHERE id_ped = " + XvNroPed;
                Cursor cPed = db.rawQuery(XvSQL, null);
                cPed.moveToFirst();
                cPed.close(); db.close();

                // After a successful add, ArtSelect is opened; this activity is not finished here.
                Intent intArt = new Intent(this, ArtSelect.class);
                startActivity(intArt);
            }
        } else {
            // Reached when the quantity is empty, zero or was reset for exceeding the ceiling.
            Utileria.MsjBox(AddArt.this, "Agregar Producto...", "INDIQUE LA CANTIDAD");
        }
    }

    /**
     * Decreases by one. A result of 0 or less clears the field, so 1.0 becomes empty. An empty
     * field or a lone decimal point is left as is, and other non-numeric text makes Double.valueOf
     * throw.
     */
    private void BotonMenos() {
        String XvValor = TxtCant.getText().toString();
        if (!XvValor.isEmpty() && !XvValor.equals(".")) {
            Double XvCant = Double.valueOf(XvValor);
            XvCant--;

            if (XvCant > 0.0) {
                TxtCant.setText(String.valueOf(XvCant));
                TxtCant.requestFocus();
            } else {
                TxtCant.setText("");
            }
        }
    }

    /**
     * An empty field or a lone decimal point counts as 0, so the first press gives 1.0. The result
     * is capped at 1000000, the same ceiling BotonAgregar uses.
     */
    private void BotonMas() {
        String XvValor = TxtCant.getText().toString().trim();
        if(XvValor.isEmpty() || XvValor.equals(".")) {
            XvValor = "0.0";
            TxtCant.setText("0.0");
        }
        Double XvCant = Double.valueOf(XvValor);
        XvCant++;
        // Negative input also ends here: "-3" becomes -2.0 and the field is cleared.
        if (XvCant<=0) {TxtCant.setText("");}
        else{
            Double XvDispo = 1000000.0;
            if (XvDispo > 0) {
                if(XvCant>XvDispo){XvCant=XvDispo;}
                TxtCant.setText((String.valueOf(XvCant)));
                TxtCant.requestFocus();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each return to the screen, so the price field is reloaded from the database and
        // an edited price is replaced.
        db = ObjDB.getReadableDatabase();
        XvSQL = "SELECT tip_item FROM moneda WHERE cod_moneda = ? ";
        Cursor cMon = db.rawQuery(XvSQL, new String[]{String.valueOf(vGlobal.COD_MON)});
        if (cMon.moveToFirst()) {
            XvTipMoneda = cMon.getString(0);
        }
        // A missing currency row leaves the value empty rather than null, and that case also falls
        // through to the sol price columns below.
        if (XvTipMoneda == null) {
            XvTipMoneda = "N";
        }
        cMon.close();

        // The inner join on lin_art means an article without a matching line returns no row,
        // leaving the fields unset. The price columns come from the client's price list and are
        // null when the article has no entry in that list.
        XvSQL = "SELECT art.art_des, art_foto.foto, art.uni_venta, lin_art.lin_des, art.ref, art_prec.pre_sol, art_prec.max_sol, art_prec.min_sol, art_prec.pre_dol, art_prec.max_dol, art_prec.min_dol " +
                "FROM art INNER JOIN lin_art ON art.co_lin = lin_art.co_lin " +
                "LEFT JOIN art_foto ON art.co_art = art_foto.co_art " +
                "LEFT JOIN art_prec ON art.co_art = art_prec.co_art AND art_prec.cod_list = (SELECT cdg_lprc FROM clientes WHERE co_cli = ?) " +
                "WHERE art.co_art = ?";
        Cursor c = db.rawQuery(XvSQL, new String[]{String.valueOf(vGlobal.COD_CLI), String.valueOf(XvCoArt)});
        if (c.moveToFirst()) {
            co_art.setText(XvCoArt);
            des_art.setText(c.getString(c.getColumnIndex("art_des")));
            TxtLinArt.setText(c.getString(c.getColumnIndex("lin_des")));
            cdg_prv.setText(c.getString(c.getColumnIndex("ref")));
            UniVenta.setText(c.getString(c.getColumnIndex("uni_venta")));

            String XvFoto = c.getString(c.getColumnIndex("foto"));

            XvPrecio=Double.valueOf(0.0); String XvValPrecio;
            // Type "E" reads the dólar columns; "N" and every other value read the sol columns.
            if (XvTipMoneda.equals("N")) {
                XvPrecio = c.getDouble(c.getColumnIndex("pre_sol"));
                XvPreMin = c.getDouble(c.getColumnIndex("min_sol"));
                XvPreMax = c.getDouble(c.getColumnIndex("max_sol"));
            } else if (XvTipMoneda.equals("E")) {
                XvPrecio = c.getDouble(c.getColumnIndex("pre_dol"));
                XvPreMin = c.getDouble(c.getColumnIndex("min_dol"));
                XvPreMax = c.getDouble(c.getColumnIndex("max_dol"));
            } else {
                XvPrecio = c.getDouble(c.getColumnIndex("pre_sol"));
                XvPreMin = c.getDouble(c.getColumnIndex("min_sol"));
                XvPreMax = c.getDouble(c.getColumnIndex("max_sol"));
            }

            // A price of zero or less leaves the field empty, and BotonAgregar rejects an empty
            // price.
            if(XvPrecio>0.0){XvValPrecio=String.valueOf(formatoNumerico.format(XvPrecio));}
            else{XvValPrecio="";}
            // The minimum and maximum are written as plain Double text, for example "12.5", which
            // is the form the focus listener parses.
            prec_vta1.setText(XvValPrecio); pre_min.setText(String.valueOf(XvPreMin)); pre_max.setText(String.valueOf(XvPreMax));

            // Permiso del usuario para modificar el precio.
            if (Utileria.permisoUser(AddArt.this, vGlobal.COD_USR, "020").equals(1)) {
                prec_vta1.setEnabled(true);
            }else {
                prec_vta1.setEnabled(false);
            }

            if (XvFoto!=null) {
                if (!XvFoto.isEmpty()) {
                    // The photo column holds Base64 text decoded with no options; an empty or null
                    // value shows the no_foto drawable.
                    byte[] decodeString = Base64.decode(XvFoto, 0);
                    Bitmap decoded = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);
                    imgFoto.setImageBitmap(decoded);
                } else {
                    imgFoto.setImageDrawable(getResources().getDrawable(R.drawable.no_foto));
                }
            } else {
                imgFoto.setImageDrawable(getResources().getDrawable(R.drawable.no_foto));
            }
        }
        c.close(); db.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
