/*
 * Builds an HTML page for one order, identified by id_ped, from a single joined query over
 * pedidos, reng_ped, clientes and art. The page is assembled from four strings: XcCabecera with
 * the client and order data, XvCuerpo with the item table, XvComen with the comments, and XvMontos
 * with the totals. The header, comments and totals come from the first row, and each row adds one
 * item line. The method opens and closes its own database connection and returns the four strings
 * joined in that order.
 */
package com.app.gcts.pedidosmovilsico;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DecimalFormat;

public class FormPedCot {

    //Editar Formatos de Impresion de PedidosCOT

    public static String Form1(Context context,String pNroPed) {

        ManejoDB ObjDB;
        SQLiteDatabase db;
        ObjDB=new ManejoDB(context, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        db=ObjDB.getReadableDatabase();

        // No grouping and up to two decimals without trailing zeros: 12.5 prints "12.5", 3.0
        // prints "3" and 1234.567 prints "1234.57".
        DecimalFormat formatoDecimal = new DecimalFormat("############.##");
        //
        //Campos de Pedidos
        //  A.id_ped, A.co_cli, A.co_ven, A.fec_emis, A.tot_bruto, A.iva, A.tot_neto, A.comentarios, A.cod_usr, A.cdg_cpag, A.tip_doc
        //
        //Campos de Clientes
        //  C.cli_des, C.rif
        //
        //Campos de Renglon de PED
        //  B.co_art, B.total_art, B.prec_vta, B.reng_neto
        //
        //Campos de Articulos
        //  D.art_des
        //
        String XvComen, XvMontos, XcCabecera, XvCuerpo;
        // Left empty so that an order with no rows returns only the page head and the column
        // header row.
        XvComen="";
        XvMontos="";
        // The page declares ISO-8859-1, and accented labels are written as entities such as
        // &oacute; so they don't depend on that charset.
        XcCabecera="<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\" />"+
                   "<title>Pedido</title></head>";
        // Opens the item table with its column headings; the loop below appends one row per item,
        // and the "</table>" at the start of XvComen closes it.
        XvCuerpo="<table width=\"100%\" border=\"1\" cellpadding=\"3\" cellspacing=\"0\" bordercolor=\"#666666\" style=\"border-collapse:collapse;\">"+
                 "      <tr align=\"center\" bgcolor=\"#CCCCCC\">"+
                 "        <td width=\"15%\">C&oacute;digo</td>"+
                 "        <td width=\"45%\">Descripci&oacute;n</td>"+
                 "        <td width=\"12%\">Cantidad</td>"+
                 "        <td width=\"14%\">Precio</td>"+
                 "        <td width=\"14%\">Importe</td>"+
                 "      </tr>";

        // One result row per order line; the inner joins drop lines whose article is missing from
        // art, and the order fields repeat on every row.
        String XvSQL = " SELECT A.id_ped, A.co_cli, A.co_ven, A.fec_emis, A.tot_bruto, A.iva, A.tot_neto, A.comentarios, A.cod_usr, A.cdg_cpag, A.tip_doc, C.cli_des, C.rif, B.co_art, D.art_des, A.ped_num, B.total_art, B.prec_vta, B.reng_neto " +
                       "FROM pedidos           AS A " +
                       "INNER JOIN reng_ped    AS B " +
                       "ON A.id_ped = B.id_ped " +
                       "INNER JOIN clientes    AS C " +
                       "ON A.co_cli = C.co_cli " +
                       "INNER JOIN art         AS D " +
                       "ON B.co_art = D.co_art  " +
                       "WHERE A.id_ped = ? ";

        Cursor cR = db.rawQuery(XvSQL, new String[]{pNroPed});
        if (cR.moveToFirst()) {
            // Order and client fields are taken from the first row; the string ends inside an open
            // table cell that the item table is placed into.
            XcCabecera +=   "<body>"+
                         "<table width=\"60%\" border=\"0\" align=\"center\">"+
                         "  <tr>"+
                         "<td>"+
                            "<table width=\"100%\" border=\"0\">"+
                            "<tr valign=\"top\">"+
                                "<td width=\"69%\">"+
                                    "<table width=\"100%\" border=\"0\">"+
                                    "<tr>"+
                                        "<td width=\"23%\">Razon Social :</td>"+
                                        "<td width=\"77%\">"+cR.getString(cR.getColumnIndex("cli_des")) +"</td>"+
                                    "</tr>"+
                                    "<tr>"+
                                        "<td>RIF:</td>"+
                                        "<td>"+cR.getString(cR.getColumnIndex("rif")) +"</td>"+
                                    "</tr>"+
                                    "<tr>"+
                                        "<td>Vendedor:</td>"+
                                        "<td>"+cR.getString(cR.getColumnIndex("co_ven")) +"</td>"+
                                    "</tr>"+
                                    "</table>"+
                                "</td>"+
                            "<td width=\"31%\">"+
                            "<table width=\"100%\" border=\"0\">"+
                                "<tr>"+
                                    "<td align=\"center\"><strong>PEDIDO</strong></td>"+
                                "</tr>"+
                                "<tr>"+
                                    "<td align=\"center\">"+cR.getString(cR.getColumnIndex("ped_num")) +"</td>"+
                                "</tr>"+
                                "<tr>"+
                                    "<td align=\"center\">Fecha: "+cR.getString(cR.getColumnIndex("fec_emis")) +"</td>"+
                                "</tr>"+
                                "<tr>"+
                                    "<td>&nbsp;</td>"+
                                "</tr>"+
                            "</table>"+
                        "</td></tr></table>"+
                        "</td>"+
                        "</tr>"+
                        "<tr>"+
                            "<td>";
            // Starts by closing the item table from XvCuerpo, then opens the comments cell and
            // leaves the totals cell open for XvMontos.
            XvComen= "</table>"+
                            "</td>"+
                          "</tr>"+
                          "<tr>"+
                            "<td>"+
                            "<table width=\"100%\" border=\"0\">"+
                              "<tr>"+
                                "<td width=\"69%\" valign=\"top\"><p>Comentarios</p>"+
                                  "<p>"+cR.getString(cR.getColumnIndex("comentarios")) +"</p>"+
                                "</td>"+
                                "<td width=\"31%\">";
                        // Totals are concatenated as raw doubles rather than through
                        // formatoDecimal, so a total of 1500 shows as "1500.0"; this piece also
                        // closes body and html.
                        XvMontos=     "<table width=\"100%\" border=\"0\">"+
                                        "<tr>"+
                                          "<td width=\"29%\">Sub-Total:</td>"+
                                          "<td width=\"71%\" align=\"right\">"+cR.getDouble(cR.getColumnIndex("tot_bruto")) +"</td>"+
                                        "</tr>"+
                                        "<tr>"+
                                          "<td>IVA:</td>"+
                                          "<td align=\"right\">" + cR.getDouble(cR.getColumnIndex("iva")) +"</td>"+
                                        "</tr>"+
                                        "<tr>"+
                                          "<td>Total:</td>"+
                                          "<td align=\"right\">"+cR.getDouble(cR.getColumnIndex("tot_neto")) +"</td>"+
                                        "</tr>"+
                                      "</table>"+
                                "</td>"+
                              "</tr>"+
                            "</table>"+
                            "</td>"+
                          "</tr>"+
                        "</table>"+
                        "</body>"+
                       "</html>";

            // do-while because the cursor already sits on the first row, which must also produce
            // an item line.
            do {
                XvCuerpo += "<tr>" +
                        "        <td>" +  cR.getString(cR.getColumnIndex("co_art")) +"</td>" +
                        "        <td>" +  cR.getString(cR.getColumnIndex("art_des")) +"</td>" +
                        "        <td align=\"right\">" + formatoDecimal.format(cR.getDouble(cR.getColumnIndex("total_art"))) +"</td>" +
                        "        <td align=\"right\">" + formatoDecimal.format(cR.getDouble(cR.getColumnIndex("prec_vta"))) +"</td>" +
                        "        <td align=\"right\">" + formatoDecimal.format(cR.getDouble(cR.getColumnIndex("reng_neto"))) +"</td>" +
                        "      </tr>";
            } while (cR.moveToNext());
        }
        cR.close();
        db.close();
        // The order matters: XvComen closes the table XvCuerpo left open, and XvMontos fills the
        // cell XvComen opened.
        return XcCabecera+XvCuerpo+XvComen+XvMontos;
    }

}
