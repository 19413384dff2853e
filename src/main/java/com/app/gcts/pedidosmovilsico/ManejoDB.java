/*
 * Builds the app's local SQLite schema through Android's SQLiteOpenHelper. Callers construct the
 * helper with a file name and a version, and the framework creates the database only when it first
 * opens it. At that point onCreate runs every CREATE TABLE and two seed INSERTs in one pass. The
 * two string fields hold the pedidos and usuario statements and are read only inside onCreate.
 * Header and line tables, such as pedidos with reng_ped or cobros with reng_cob, share integer ids
 * by value alone, with no declared foreign keys.
 */
package com.app.gcts.pedidosmovilsico;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper wraps onCreate in a transaction, so a statement that fails rolls back every
 * table created before it, and the exception reaches whichever call opened the database.
 */
public class ManejoDB extends SQLiteOpenHelper {

    // Sentencia SQL para crear la tabla de pedidos
    String XvPed = "CREATE TABLE pedidos (" + "id_ped     INTEGER PRIMARY KEY AUTOINCREMENT , "
            + "ruc_emp    TEXT, "
            + "serie      TEXT DEFAULT(''),"
            + "ped_num    TEXT DEFAULT(''),"
            + "destino    TEXT DEFAULT(''),"
            + "fec_emis   TEXT, "
            + "co_cli     TEXT, " + "co_ven     TEXT, "
            + "cdg_cpag   TEXT,"
            + "cdg_tdoc   TEXT,"
            + "cdg_mon    TEXT,"
            + "cod_usr    TEXT,"
            + "tip_doc    TEXT,"
            + "anulada    INTEGER DEFAULT(0), "
            + "nro_ped    INTEGER DEFAULT(0), "
            + "nro_fac    INTEGER DEFAULT(0), "
            + "cerrado    INTEGER DEFAULT(0), "
            + "tot_exento REAL DEFAULT(0), "
            + "tot_bruto  REAL DEFAULT(0), "
            + "tot_neto   REAL DEFAULT(0), "
            + "iva        REAL DEFAULT(0),"
            + "tasa_iva   REAL DEFAULT(0),"
            + "desc_glob  REAL DEFAULT(0),"
            + "mont_glob  REAL DEFAULT(0),"
            + "comentarios TEXT DEFAULT(''), "
            + "fe_us_in   TEXT DEFAULT(''), "
            + "descrip    TEXT DEFAULT(''),"
            + "ped_orig   INTEGER DEFAULT(0),"
            + "ped_serv   INTEGER DEFAULT(0),"
            + "suc_usr    TEXT" + ")";
    // Sentencia SQL para crear la tabla de usuarios
    String XvUsu=    "CREATE TABLE usuario (" +
            "usuario    TEXT PRIMARY KEY ASC, " +
            "clave      TEXT, " +
            "nombre     TEXT, " +
            "activo     INTEGER," +
            "email      TEXT," +
            "tipo       TEXT," +
            "co_sucu    TEXT," +
            "codasociado TEXT" +
            ")";

    /**
     * Only stores the arguments and opens no file, so the schema appears on the first
     * getWritableDatabase or getReadableDatabase call. A null name gives an in-memory database
     * that is built again on every open.
     */
    public ManejoDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        // The XvPed and XvUsu field initializers run right after this super call returns, so both
        // strings are set before onCreate can ever use them.
        super(context, name, factory, version);
    }

    /**
     * Runs only when the database has no stored version yet. Each CREATE TABLE lacks IF NOT EXISTS
     * and fails if its table is already present, so this method cannot be run a second time
     * against a populated file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	
    	// One variable is reused for every statement, so each assignment has to reach execSQL
    	// before the next assignment overwrites it.
    	String sqlCreate ;
    	
    	// art_foto declares no key, so the same co_art and ruc_emp pair can be stored in several
    	// rows.
    	sqlCreate =  "CREATE TABLE art_foto ("
            + "co_art     TEXT,"
            + "ruc_emp    TEXT,"
            + "foto       TEXT" + ")";
    	db.execSQL(sqlCreate);
    	
        // val_desc has INTEGER affinity, so SQLite stores 5.0 as the integer 5 but keeps 2.5 as a
        // REAL, because that value cannot be converted without loss.
        sqlCreate =  "CREATE TABLE descuentos ("
                + "ruc_emp    TEXT,"
                + "cod_desc   TEXT,"
                + "des_desc   TEXT,"
                + "activo     INTEGER,"
                + "val_desc   INTEGER"
            + ")";
        db.execSQL(sqlCreate);

        // x_usuari has no ruc_emp column, unlike most tables here, so its rows are not separated
        // by that value.
        sqlCreate =  "CREATE TABLE x_usuari ("
            + "cdg_usr    TEXT,"
            + "num_cor    TEXT,"
            + "swt_cor    INTEGER" + ")";
		db.execSQL(sqlCreate);
		
		// **** permisos de la lista en tabla de forma global por usuario ***
		sqlCreate =  "CREATE TABLE t_usuari ("
            + "ruc_emp    TEXT,"
            + "cdg_usr    TEXT,"
            + "cdg_opc    TEXT,"
            + "prm_cor    INTEGER" + ")";
		db.execSQL(sqlCreate);
		
        // nro_ped here is TEXT with default '0', while pedidos.nro_ped is INTEGER with default 0.
        // When the two are compared, SQLite applies numeric affinity to the text side.
        sqlCreate =  "CREATE TABLE pistaAcceso (" 
        	+ "usuario    TEXT,"
            + "nombre     TEXT," 
            + "fecha      TEXT,"
            + "cod_usr    TEXT,"
            + "suc_usr    TEXT,"
            + "nro_ped    TEXT DEFAULT('0'),"
            + "tip_doc    TEXT DEFAULT('')"
            			+ ")";
        
        db.execSQL(sqlCreate);

      //tabla vendedor
        sqlCreate =  "CREATE TABLE vendedor (" 
            + "ruc_emp    TEXT,"
            + "cod_ven    TEXT," 
            + "des_ven    TEXT,"
            + "activo     INTEGER,"
            + "swt_usr    INTEGER,"
            + "cod_usr    TEXT"
            			+ ")"; 
        
        db.execSQL(sqlCreate);
        
        //tabla almacen
        sqlCreate =  "CREATE TABLE almacen (" 
            + "ruc_emp    TEXT,"
            + "cod_alm    TEXT," 
            + "des_alm    TEXT,"
            + "activo     INTEGER,"
            + "cod_loc    TEXT"
            			+ ")"; 
        
        db.execSQL(sqlCreate);
        
        //**** tabla de m_responsable ***
        sqlCreate =  "CREATE TABLE m_respon ("
                   + "ruc_emp    TEXT,"
                   + "cod_res    TEXT,"
                   + "des_res    TEXT,"
                   + "activo     INTEGER"
                   + ")";
        db.execSQL(sqlCreate);
        
      //**** tabla de m_invent ***
        sqlCreate =  "CREATE TABLE m_invent ("
                   + "ruc_emp    TEXT,"
                   + "id_inv     INTEGER PRIMARY KEY AUTOINCREMENT,"
                   + "cdg_loc    TEXT,"
                   + "num_inv    TEXT,"
                   + "fec_inv    TEXT,"
                   + "cdg_area   TEXT,"
                   + "cdg_resp   TEXT,"
                   + "cdg_mon    TEXT,"
                   + "swt_cie    INTEGER,"
                   + "swt_inv    INTEGER,"
                   + "fec_cie    TEXT"
                   + ")";
        // m_invent is the first AUTOINCREMENT table created, so SQLite also creates
        // sqlite_sequence here. From then on id_inv only rises, and a deleted id is never handed
        // out again.
        db.execSQL(sqlCreate);
        
     // *** tabla de d_invent ***
        sqlCreate =  "CREATE TABLE d_invent ("
                   + "id_d_inv   INTEGER PRIMARY KEY AUTOINCREMENT,"
                   + "id_inv     INTEGER,"
                   + "cdg_loc    TEXT,"
                   + "num_inv    TEXT,"
                   + "cdg_prod   TEXT,"
                   + "inv_act    REAL" + ")";
        // d_invent stores id_inv without a REFERENCES clause, so SQLite does not check it against
        // m_invent, and deleting an m_invent row leaves these rows in place.
        db.execSQL(sqlCreate);
        
        //*** b_produc **
        sqlCreate =  "CREATE TABLE b_produc ("
                 + "ruc_emp    TEXT,"
                 + "CDG_PROD   TEXT,"
                 + "CDG_BAR    TEXT" + ")";

        // The column names are upper case, but SQLite matches identifiers without regard to case,
        // so a query may write cdg_prod or CDG_PROD.
        db.execSQL(sqlCreate);        
           
    //tabla de sincronizacion de datos
        sqlCreate = "CREATE TABLE sincronizar ("
            + "clientes   TEXT DEFAULT(''),"
            + "art        TEXT DEFAULT(''),"
            + "banco      TEXT DEFAULT(''),"
            + "cxc        TEXT DEFAULT(''),"
            + "pedidos    TEXT DEFAULT(''),"
            + "cobros     TEXT DEFAULT(''),"
            + "tablas     TEXT DEFAULT('')"
            		+ ")";
        
		// The INSERT that follows seeds the one row sincronizar starts with. tablas is left out of
		// its column list and takes DEFAULT(''), so all seven columns begin as empty strings. With
		// no key declared, nothing prevents a second row.
		db.execSQL(sqlCreate);
		
    // fila inicial del estado de la sincronizacion
 
        db.execSQL("INSERT INTO sincronizar (clientes, art, banco, cxc, pedidos, cobros) " +
            		"VALUES('', '', '', '', '', '')");
        
    //tabla de documentos por cobrar
        sqlCreate =  "CREATE TABLE docum_cc (" 
                + "ruc_emp    TEXT,"
                + "tipo_doc   TEXT NOT NULL, "
                + "nro_doc    TEXT NOT NULL, "
                + "co_cli     TEXT NOT NULL, "
                + "fec_emis   TEXT, " 
                + "fec_venc   TEXT, "
                + "co_ven     TEXT, " 
                + "neto       REAL, " 
                + "saldo      REAL,"
                + "cdg_mon    TEXT,"
                + "tipodocu   TEXT,"
                + "tip_item   TEXT,"
                + "saldoTotal REAL" 
            + ")"; 
        // docum_cc is the only table here with NOT NULL columns. An insert that omits tipo_doc,
        // nro_doc or co_cli, or sets one of them to NULL, fails with a constraint error. Duplicate
        // triples are still allowed.
        db.execSQL(sqlCreate);
        
    //tabla de encabezado de cobros
        sqlCreate =  "CREATE TABLE cobros (" 
                + "ruc_emp    TEXT,"
                + "cob_num    INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "fec_cob    TEXT,"
                + "co_cli     TEXT,"
                + "co_ven     TEXT,"
                + "monto      REAL default(0),"
                + "anulado    INTEGER default(0),"
                + "nro_profit INTEGER default(0), "
                + "TipoCob    TEXT, "
                + "fe_us_in   TEXT DEFAULT('')"
                + ")"; 
        // cob_num is an INTEGER PRIMARY KEY, so it aliases the rowid. An insert without cob_num
        // gets the next number, and SQLiteDatabase.insert returns that value.
        db.execSQL(sqlCreate);
		
    //tabla de renglones de cobros de documentos pendientes
        sqlCreate =  "CREATE TABLE reng_cob (" 
                + "id_reng_cob INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "cob_num    INTEGER,"
                + "tp_doc_cob TEXT,"
                + "doc_num    INTEGER,"
                + "nro_comp   TEXT,"
                + "tipo_orig  TEXT,"
                + "nro_orig   INTEGER,"
                + "neto       REAL"
                + ")"; 
        // reng_cob.cob_num has no REFERENCES clause, so SQLite neither checks for a matching
        // cobros row nor removes lines when a cobro is deleted.
        db.execSQL(sqlCreate);
        
        // reng_cob_tmp has co_cli where reng_cob has cob_num and declares no id column, so its
        // rows differ only by the hidden rowid.
        sqlCreate =  "CREATE TABLE reng_cob_tmp (" 
                + "co_cli TEXT,"
                + "tp_doc_cob TEXT,"
                + "doc_num INTEGER,"
                + "nro_comp TEXT DEFAULT(''),"
                + "tipo_orig TEXT DEFAULT(''),"
                + "nro_orig INTEGER DEFAULT(0),"
                + "neto REAL)";
        db.execSQL(sqlCreate);
		
    //tabla de formas de pago
        sqlCreate =  "CREATE TABLE forma_pago ("
                + "ruc_emp    TEXT,"
                + "cod_fpa    TEXT,"
                + "des_fpa    TEXT,"
                + "abr_fpa    TEXT,"
                + "activo     INTEGER," 
                + "dias       INTEGER" 
                + ")"; 
		
        // dias has no default, so a row inserted without it holds NULL rather than 0.
        db.execSQL(sqlCreate);
        
    //tabla de moneda
        sqlCreate =  "CREATE TABLE moneda (" 
            + "ruc_emp    TEXT,"
                + "cod_moneda TEXT,"
                + "des_moneda TEXT,"
                + "abr_moneda TEXT,"
                + "tip_item   TEXT,"
                + "activo     INTEGER"
            + ")";
        
        db.execSQL(sqlCreate);
        
    //tabla de tipos de docs
        sqlCreate =  "CREATE TABLE tipo_doc (" 
            + "ruc_emp    TEXT,"
            + "cod_tipo   TEXT,"
            + "des_tipo   TEXT,"
            + "abr_tipo   TEXT,"
            + "activo     INTEGER DEFAULT(1)"
            + ")"; 
        
        // activo defaults to 1 here, whereas the activo columns of forma_pago and moneda have no
        // default and stay NULL when omitted.
        db.execSQL(sqlCreate);
        
    //tabla de renglones de tipos de comprobantes de cobro
        sqlCreate =  "CREATE TABLE reng_tip (" 
            + "id_reng_tip INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "cob_num INTEGER,"
            + "tip_cob TEXT,"
            + "num_doc TEXT DEFAULT(''),"
            + "cod_caja TEXT DEFAULT(''),"
            + "cod_cta TEXT DEFAULT(''),"
            + "mont_doc REAL,"
            + "nro_depo TEXT DEFAULT('')"
            + ")";
        
        db.execSQL(sqlCreate);
        
        // reng_tip_tmp repeats the columns and defaults of reng_tip but keeps its own
        // AUTOINCREMENT sequence. A row copied between the two tables gets a new id_reng_tip
        // unless that column is copied explicitly.
        sqlCreate =  "CREATE TABLE reng_tip_tmp (" 
            + "id_reng_tip INTEGER PRIMARY KEY AUTOINCREMENT," 
            + "cob_num INTEGER," 
            + "tip_cob TEXT," 
            + "num_doc TEXT DEFAULT('')," 
            + "cod_caja TEXT DEFAULT('')," 
            + "cod_cta TEXT DEFAULT('')," 
            + "mont_doc REAL," 
            + "nro_depo TEXT DEFAULT('')" 
            + ")"; 
        
        db.execSQL(sqlCreate);
        
       
    //tablas de bancos.
        db.execSQL("CREATE TABLE bancos (ruc_emp TEXT, co_ban TEXT PRIMARY KEY, des_ban TEXT)");
        //tablas de cuentas bancarias.
        db.execSQL("CREATE TABLE cuentas (ruc_emp TEXT," +
            "cod_cta TEXT PRIMARY KEY, " +
            "co_banco TEXT, " +
            "num_cta TEXT)");

    //tablas de empresa.
        sqlCreate = "CREATE TABLE par_emp ("  
            + "ruc_emp        TEXT, "
            + "nom_emp        TEXT, " 
            + "url_web        TEXT, "
            + "email          TEXT DEFAULT(''), "
            + "clave          TEXT DEFAULT(''), "
            + "puerto         TEXT DEFAULT(''), "
            + "smtp           TEXT DEFAULT(''), "
            + "clc_tot        INTEGER DEFAULT(1), "
            + "por_tigv       REAl DEFAULT(0.0), "
            + "mon_ped        TEXT DEFAULT(''),"
            + "p_prec1_isv    INTEGER, " 
            + "p_prec2_isv    INTEGER, " 
            + "p_prec3_isv    INTEGER, " 
            + "p_prec4_isv    INTEGER, " 
            + "p_prec5_isv    INTEGER, "
            + "temp_char1     TEXT,"
            + "temp_char2     TEXT,"
            + "temp_char3     TEXT,"
            + "temp_char4     TEXT,"
            + "can_dec        INTEGER DEFAULT(2),"
            + "pre_dec        INTEGER DEFAULT(2),"
            + "id_producto    INTEGER"
            		+ ")"; 
		
        // SQLite reads type names without regard to case, so REAl still gives por_tigv REAL
        // affinity.
        db.execSQL(sqlCreate);
        
        // The seed row sets nine columns, and every other column takes its declared default. For
        // example, can_dec and pre_dec become 2, por_tigv becomes 0.0 and mon_ped an empty string.
        // p_prec1_isv to p_prec5_isv and temp_char1 to temp_char4 have no default and stay NULL.
        sqlCreate = "INSERT INTO par_emp"
            + "(url_web, clc_tot, id_producto, smtp, puerto, email, clave, ruc_emp, nom_emp) " 
            + "VALUES('http://203.0.113.10:8090/appmovil/demo/', 1, 0, 'smtp.gmail.com', '465', '', '', '','NOMBRE DE LA EMPRESA')";
        
        // par_emp has no key, so after creation it holds this single row only because no other
        // insert has run yet.
        db.execSQL(sqlCreate);
        
    //tablas de pedidos y usuarios
        db.execSQL(XvPed);
        // usuario is a TEXT primary key, so a second row with the same usuario fails. SQLite still
        // accepts NULL in a non-INTEGER primary key column, because such a key does not imply NOT
        // NULL.
        db.execSQL(XvUsu);

    //tabla de informacion de pedidos
		
		sqlCreate = "CREATE TABLE pedidos_info (" 
	        + "ruc_emp    TEXT,"
	        + "id_ped     INTEGER, " 
	        + "doc_num    INTEGER default(0), "
	        + "doc_tip    TEXT, " 
	        + "fec_emis   TEXT, " 
	        + "anulada    INTEGER default(0), "
	        + "tot_bruto  REAL, "
	        + "tot_neto   REAL, "
	        + "iva        REAL"
	        + ")";
		
		// pedidos_info stores id_ped as a plain INTEGER with no key, so several info rows can
		// share one pedido id.
		db.execSQL(sqlCreate);
		
    //tabla de lineas de articulos
        db.execSQL("CREATE TABLE lin_art (ruc_emp TEXT,co_lin TEXT , lin_des TEXT, activo INTEGER)");
     
    //tabla de clientes
        sqlCreate = "CREATE TABLE clientes (" 
            + "ruc_emp    TEXT,"
            + "co_cli     TEXT PRIMARY KEY ASC, " 
            + "cli_des    TEXT, "
            + "rif        TEXT DEFAULT(''), " 
            + "co_ven     TEXT,"
            + "email      TEXT,"
            + "co_zon     TEXT,"
            + "mont_cre   REAL,"
            + "tipo       TEXT,"
            + "tel_cli    TEXT,"
            + "rep_cli    TEXT,"
            + "dir_cli    TEXT,"
            + "cdg_lprc   TEXT,"
            + "departa    TEXT DEFAULT(''),"
            + "provincia  TEXT DEFAULT(''),"
            + "distrito   TEXT DEFAULT(''),"
            + "activo     INTEGER,"
            + "swt_susp   INTEGER DEFAULT(0),"
            + "dias_cred  INTEGER DEFAULT(0),"
            + "tipo_adi   TEXT DEFAULT(''),"
            + "matriz     TEXT DEFAULT(''),"
            + "precio     TEXT DEFAULT('1'),"
            + "monto_cxc  REAL DEFAULT(0)"
            		+ ")";
        
        // co_cli is the primary key, so inserting an existing client fails unless a conflict
        // algorithm is given. precio is TEXT with default '1', so an omitted value reads back as a
        // string.
        db.execSQL(sqlCreate);
        
    //tabla de articulos
        sqlCreate = "CREATE TABLE art ("
            + "ruc_emp        TEXT,"
            + "co_art         TEXT PRIMARY KEY ASC,"
            + "art_des        TEXT DEFAULT(''),"
            + "prec_vta1      REAL DEFAULT(0.0)," 
            + "prec_vta2      REAL DEFAULT(0.0)," 
            + "prec_vta3      REAL DEFAULT(0.0)," 
            + "prec_vta4      REAL DEFAULT(0.0)," 
            + "prec_vta5      REAL DEFAULT(0.0)," 
            + "stock_act      REAL DEFAULT(0.0)," 
            + "stock_com      REAL DEFAULT(0.0)," 
            + "co_lin         TEXT," 
            + "activo         INTEGER, " 
            + "ref            TEXT DEFAULT(''),"
            + "modelo         TEXT DEFAULT(''),"
            + "uni_venta      TEXT DEFAULT(''),"
            + "fe_us_mo       TEXT DEFAULT(''),"
            + "comp_pedido    REAL DEFAULT(0.0),"
            + "swt_igv        INTEGER,"
            + "foto           TEXT DEFAULT('')"
            + ")";
        
        // Prices, stock and comp_pedido default to 0.0, so an article inserted with only co_art
        // reads zeros rather than NULL. activo and swt_igv have no default and do stay NULL.
        db.execSQL(sqlCreate);
        
    //tabla de lista de precios
        sqlCreate = "CREATE TABLE list_prec ("
            + "ruc_emp    TEXT,"
            + "cod_list   TEXT,"
            + "des_list   TEXT,"
            + "abr_list   TEXT DEFAULT(''),"
            + "activo     INTEGER DEFAULT(1) " 
            		+ ")";
        
        // list_prec declares no key, so the same cod_list can be inserted more than once.
        db.execSQL(sqlCreate);
    //tabla de detalle de tareo
        sqlCreate = "CREATE TABLE d_tarpry (" 
            + "ruc_emp    TEXT,"
            + "id_d_tareo INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id_tareo   INTEGER,"
            + "NUM_TAR    TEXT," 
            + "COR_TAR    TEXT," 
            + "CDG_EMP    TEXT,"
            + "CDG_CCT    TEXT," 
            + "CDG_PART   TEXT," 
            + "HRA_TAR    REAL," 
            + "CTO_TAR    REAL," 
            + "CDG_ACT    TEXT" 
            		+ ")";
        
        // id_tareo is a plain INTEGER with no REFERENCES clause, so SQLite never checks it against
        // m_tarpry.id_tareo.
        db.execSQL(sqlCreate);
	    //Precios x articulo
        sqlCreate = "CREATE TABLE art_prec (" 
            + "ruc_emp    TEXT,"
            + "cod_list   TEXT,"
            + "co_art     TEXT," 
            + "val_sol    REAL DEFAULT(0.0)," 
            + "pre_sol    REAL DEFAULT(0.0)," 
            + "min_sol    REAL DEFAULT(0.0)," 
            + "max_sol    REAL DEFAULT(0.0)," 
            + "val_dol    REAL DEFAULT(0.0)," 
            + "pre_dol    REAL DEFAULT(0.0)," 
            + "min_dol    REAL DEFAULT(0.0)," 
            + "max_dol    REAL DEFAULT(0.0)," 
            + "cdg_dct1   TEXT DEFAULT(''),"
            + "ini_dct1   REAL DEFAULT(0.0),"
            + "fin_dct1   REAL DEFAULT(0.0),"
            + "por_dct1   REAL DEFAULT(0.0),"
            + "cdg_dct2   TEXT DEFAULT(''),"
            + "ini_dct2   REAL DEFAULT(0.0),"
            + "fin_dct2   REAL DEFAULT(0.0),"
            + "por_dct2   REAL DEFAULT(0.0),"
            + "cdg_dct3   TEXT DEFAULT(''),"
            + "ini_dct3   REAL DEFAULT(0.0),"
            + "fin_dct3   REAL DEFAULT(0.0),"
            + "por_dct3   REAL DEFAULT(0.0) " 
            + ")";
        
        // Each of the three discount groups has a code that defaults to an empty string and three
        // REAL columns that default to 0.0. A row inserted with only cod_list and co_art therefore
        // has all three groups present with those defaults.
        db.execSQL(sqlCreate);
        //tabla de stock por articulo
        sqlCreate = "CREATE TABLE stock_art ("
            + "ruc_emp    TEXT,"
            + "co_art     TEXT DEFAULT(''), " 
            + "co_alma    TEXT DEFAULT(''), "
            + "des_alma   TEXT DEFAULT(''), "
            + "stock_act  REAL DEFAULT(0.0)" 
            		+ ")";
        
        // No key covers co_art and co_alma, so the same article and store pair can be stored in
        // more than one row.
        db.execSQL(sqlCreate);
        
        //tabla reng_ped
        sqlCreate = "CREATE TABLE reng_ped ("
            + "id_reng        INTEGER PRIMARY KEY AUTOINCREMENT , " 
            + "id_ped         INTEGER, " 
            + "co_art         TEXT, "
            + "total_art      REAL, " 
            + "prec_vta       REAL, "
            + "cdg_desc       TEXT DEFAULT(''), "
            + "prec_vta_igv   REAL DEFAULT(0), "
            + "reng_neto      REAL DEFAULT(0), "
            + "porc_desc      REAL DEFAULT(0), "
            + "dct_pprd       REAL DEFAULT(0), "
            + "mont_desc1     REAL DEFAULT(0), "
            + "mont_desc      REAL DEFAULT(0), "
            + "reng_neto_igv  REAL DEFAULT(0)" 
            		+ ")";
        
       // total_art and prec_vta have no default and stay NULL when omitted, while every other
       // amount column in reng_ped defaults to 0.
       db.execSQL(sqlCreate);
       
    //tabla de empleado
        sqlCreate = "CREATE TABLE m_emple ("
            + "ruc_emp    TEXT,"
            + "CDG_EMP    TEXT," 
            + "DES_EMP    TEXT," 
            + "PAS_EMP    TEXT," 
            + "SWT_EMP    INTEGER" 
        + ")";
       db.execSQL(sqlCreate);
       
    //tabla de actividad
       sqlCreate = "CREATE TABLE m_actividad (" 
           + "ruc_emp    TEXT,"
           + "cdg_act    TEXT," 
           + "des_act    TEXT," 
           + "swt_act    INTEGER" 
       + ")";
       
      db.execSQL(sqlCreate);
      
    //tabla de partida
      sqlCreate = "CREATE TABLE m_partida (" 
          + "ruc_emp    TEXT,"
          + "cdg_part   TEXT,"
          + "des_part   TEXT,"
          + "cdg_pres   TEXT," 
          + "swt_part   INTEGER" 
          + ")"; 
      
     db.execSQL(sqlCreate);
      
    //tabla de ccosto
     sqlCreate = "CREATE TABLE m_ccosto (" 
         + "ruc_emp    TEXT,"
         + "CDG_CCT    TEXT," 
         + "DES_CCT    TEXT," 
         + "CDG_TCCT   TEXT," 
         + "SWT_CCT    INTEGER" 
     + ")"; 
     
    db.execSQL(sqlCreate);
    
    //tabla de tareas
    sqlCreate = "CREATE TABLE m_tarpry (" 
        + "ruc_emp    TEXT,"
        + "id_tareo   INTEGER PRIMARY KEY AUTOINCREMENT," 
        + "NUM_TAR    TEXT," 
        + "FEC_TAR    TEXT," 
        + "OBS_TAR    TEXT," 
        + "SWT_TAR    TEXT," 
        + "SWT_TERM   INTEGER DEFAULT(1)," 
        + "TOT_HORA   REAL," 
        + "SWT_FER    INTEGER DEFAULT(1)" 
        + ")"; 
    
   // This is the last statement. When onCreate returns, SQLiteOpenHelper commits the transaction
   // and records the constructor's version in the file.
   db.execSQL(sqlCreate);
   
  }

    /**
     * Called when the constructor's version is higher than the stored one. Nothing changes here,
     * and the framework then stores the new version, so the tables stay as onCreate first built
     * them.
     */
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	

	/**
	 * Runs on every open, after any create or upgrade step.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		// The framework's onOpen is an empty default, so this override behaves the same as having
		// none.
		super.onOpen(db);
	}
		
}
