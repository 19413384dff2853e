/*
 * Holds app-wide state as static fields of the Application class, so values last as long as the
 * process and are shared by every screen. Final constants identify the product build and give the
 * database name and version that each ManejoDB construction in these screens uses. Mutable fields
 * carry session context such as vendor, user, company, currency and the current document number
 * and type, which one activity sets before starting another that reads them.
 */
package com.app.gcts.pedidosmovilsico;

import android.app.Application;

public class vGlobal extends Application {
    // Datos del aplicativo
    public static final String VER_GEN = "1.0.5";
    public static final String FECH_GEN = "16/05/2019";

    public static final Integer VER_PRODUCTO = 0;
    /**
     * CLC_TOT is initialised from this, so it starts at the same value as VER_PRODUCTO.
     */
    public static final Integer VER_DEMO = VER_PRODUCTO;

    public static final String TELF_PED = "900000000";
    public static final String FECH_VENCE_DEMO = "15-05-2019";

    // Cuentas de envío de correo (FROM)
    public static String EMAIL = "remitente@correo.example";
    public static String PASSWORD = "<PASSWORD>";

    public static String URL_WEB = "";
    public static String COD_CLI = "";
    public static String RUC_EMP = "";
    public static String NOM_EMP = "";

    public static String COD_VEN = "";
    public static String DES_VEN = "";
    public static String DES_USR = "";

    /**
     * "0" means a new document. TomaInventario replaces it with a document id when a row is
     * tapped.
     */
    public static String NRO_PED = "0";
    public static String COD_USR = "";
    /**
     * Document type for the current screen flow; the inventory list sets "I" before opening an
     * existing count.
     */
    public static String TIP_DOC = "";
    public static String SER_DOC = "";
    public static String CDG_CPAG = "";
    public static String COD_ART = "";

    public static Double POR_IGV = 0.0;
    public static String SIG_MON = "";
    public static String COD_MON = "";
    public static Integer CLC_TOT = VER_DEMO;
    public static String SUC_USR = "";
    public static String COD_ALM = "";
    public static String DIR_GPS = "";
    public static Double LON_GPS = 0.0;
    public static Double LAT_GPS = 0.0;
    public static Integer PRE_DEC = 2; // Precio: Lugares decimales
    public static Integer CAN_DEC = 2; // Cantidad: Lugares decimales

    /**
     * Name and version passed to every ManejoDB constructor in the shown screens, so all of them
     * open the same database.
     */
    public static final String DB_NOMBRE = "DBPedidosSICO";
    public static final int DB_VERSION = 1;
}
