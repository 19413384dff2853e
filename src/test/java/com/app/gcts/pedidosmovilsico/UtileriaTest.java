/*
 * Exercises the shared utility calls against a seeded database: order totals and their JSON
 * export, reopening and printing an order, quantity discounts, currency and permission lookups,
 * day counts, schema changes, inventory JSON and location handling. Each test sets up rows through
 * the base class helpers (ejecutar writes, valor and num read back), then calls the utility and
 * compares with worked figures. Several calls read or set vGlobal fields, so settings must be
 * loaded, as CargarParEmp does, before any calculation that depends on them.
 */
package com.app.gcts.pedidosmovilsico;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Utileria's other public calls, FormPedCot.Form1, and CalculaTotal's worked example. */
public class UtileriaTest extends PruebaPedido {

    /**
     * Reads one value through valor and parses it as a double, so numeric columns are compared
     * with a tolerance rather than as text.
     */
    private static double num(String sql, Object... args) {
        return Double.parseDouble(valor(sql, args));
    }

    @Test
    public void calculaTotalSigueSuEjemploConUnaLineaExentaYAsiSaleEnElJson() throws Exception {
        PedidoCotiza cotiza = pedidoCotiza();
        int id = nuevoDocumento(cotiza, 0, "C0001", "A001", "2", "100", "A003", "1", "50");
        // The first line gets a 10% line discount and a further 5%; the second line is left as
        // entered, and the figures below show it stays out of the tax.
        ejecutar("UPDATE reng_ped SET dct_pprd = ?, porc_desc = ? WHERE co_art = 'A001'", 10, 5);
        ejecutar("UPDATE pedidos SET desc_glob = ?", 10);
        // The tax rate has to be in par_emp before CargarParEmp copies it into vGlobal, where
        // CalculaTotal picks it up.
        ejecutar("UPDATE par_emp SET por_tigv = ?", 16);
        Utileria.CargarParEmp(cotiza);
        assertEquals(16.0, vGlobal.POR_IGV, 0);
        assertEquals(servidor.url + "|SOL|S/|20601234561|1|2|2", vGlobal.URL_WEB + "|" + vGlobal.COD_MON + "|"
                + vGlobal.SIG_MON + "|" + vGlobal.RUC_EMP + "|" + vGlobal.CLC_TOT + "|" + vGlobal.CAN_DEC + "|" + vGlobal.PRE_DEC);
        Utileria.CalculaTotal(cotiza, id);
        // Running the calculation twice must give the same figures as once, so a repeated pass
        // does not stack the discounts.
        Utileria.CalculaTotal(cotiza, id);

        String linea = "SELECT %s FROM reng_ped WHERE co_art = ?";
        // Worked line: 2 x 100 = 200, less 10% = 180, less 5% = 171 net; with 16% tax that is
        // 198.36, which over the quantity 2 gives 99.18 per unit.
        assertEquals(99.18, num(String.format(linea, "prec_vta_igv"), "A001"), 1e-9);
        assertEquals(171, num(String.format(linea, "reng_neto"), "A001"), 1e-9);
        assertEquals(198.36, num(String.format(linea, "reng_neto_igv"), "A001"), 1e-9);
        assertEquals(50, num(String.format(linea, "prec_vta_igv"), "A003"), 1e-9);
        assertEquals(50, num(String.format(linea, "reng_neto"), "A003"), 1e-9);
        String total = "SELECT %s FROM pedidos WHERE id_ped = ?";
        // The taxed gross 171 and exempt 50 are kept apart; the 10% global discount comes off
        // both, 221 x 0.10 = 22.1, but tax only off the taxed part, (171 - 17.1) x 0.16 = 24.624,
        // so the net is 171 + 50 - 22.1 + 24.624 = 223.524.
        assertEquals(171, num(String.format(total, "tot_bruto"), id), 1e-9);
        assertEquals(50, num(String.format(total, "tot_exento"), id), 1e-9);
        assertEquals(22.1, num(String.format(total, "mont_glob"), id), 1e-9);
        assertEquals(24.624, num(String.format(total, "iva"), id), 1e-9);
        assertEquals(223.524, num(String.format(total, "tot_neto"), id), 1e-9);

        // With 0 the export lists the pending documents; amounts come out as text rounded to two
        // places, as the expected 24.62 and 223.52 show.
        JSONObject ped = new JSONArray(Utileria.JSONpedidos(cotiza, 0)).getJSONObject(0);
        assertEquals(id + "|C0001|V01|JPEREZ|CONT|PED||10|171|24.62|223.52", ped.getInt("id_ped") + "|"
                + ped.getString("co_cli") + "|" + ped.getString("co_ven") + "|" + ped.getString("cod_usr") + "|"
                + ped.getString("cdg_cpag") + "|" + ped.getString("tip_doc") + "|" + ped.getString("ped_num") + "|"
                + ped.getString("por_tdct") + "|" + ped.getString("tot_bruto") + "|" + ped.getString("iva") + "|"
                + ped.getString("tot_neto"));
        JSONObject reng = ped.getJSONArray("renglon").getJSONObject(0);
        // Line fields carry the stored discounts: dct_pprd holds the 10 and dct_fic the 5 that was
        // written to porc_desc.
        assertEquals("A001|2.0|100.0|171|10.0|5.0", reng.getString("co_art") + "|" + reng.getDouble("total_art") + "|"
                + reng.getDouble("prec_vta") + "|" + reng.getString("reng_neto") + "|" + reng.getString("dct_pprd")
                + "|" + reng.getString("dct_fic"));
        // An id with no document yields an empty string, not an empty array, and once SendPedido
        // has run the sent document no longer appears in the pending export.
        assertEquals("", Utileria.JSONpedidos(cotiza, id + 1));
        Utileria.SendPedido(cotiza, id);
        assertEquals("", Utileria.JSONpedidos(cotiza, 0));
    }

    @Test
    public void pedidoRetomaElUltimoDocumentoTrasReiniciarYLoImprimeEnHtml() {
        PedidoCotiza cotiza = pedidoCotiza();
        int id = nuevoDocumento(cotiza, 0, "C0002", "A001", "3", "9.99", "A003", "1", "21.9");
        // An order screen is opened and paused first; with the globals then cleared, the next
        // opening must still come back to the last document and its type.
        Robolectric.buildActivity(Pedido.class).setup().pause();
        vGlobal.TIP_DOC = "";
        vGlobal.NRO_PED = "0";
        Pedido pedido = abrir(Pedido.class);
        assertEquals(id + "|PED", vGlobal.NRO_PED + "|" + vGlobal.TIP_DOC);
        assertEquals("MINIMARKET LA ESQUINA E.I.R.L.", ((TextView) pedido.findViewById(R.id.cli_des)).getText().toString());

        String html = FormPedCot.Form1(pedido, vGlobal.NRO_PED);
        // Figure cells of one printed line are quantity, unit price and amount, for example 3 x
        // 9.99 = 29.97, with the same spacing Form1 writes between cells.
        String cifras = "        <td align=\"right\">%s</td>        <td align=\"right\">%s</td>        <td align=\"right\">%s</td>";
        for (String parte : new String[]{"<td width=\"77%\">MINIMARKET LA ESQUINA E.I.R.L.</td>", "<td>" + valor("SELECT rif FROM clientes WHERE co_cli = ?", "C0002") + "</td>",
                "<td>Vendedor:</td><td>V01</td>", "</td></tr></table></td></tr>",
                "<td>A001</td>        <td>AGUA MINERAL 625ML X 15</td>" + String.format(cifras, "3", "9.99", "29.97"),
                "<td>A003</td>        <td>ARROZ EXTRA 5KG</td>" + String.format(cifras, "1", "21.9", "21.9")}) {
            // Passing the fragment as the message names the missing piece when the check fails.
            assertTrue(parte, html.contains(parte));
        }
        // The printed total must equal the stored tot_neto as Java renders that double.
        assertTrue(html.contains("Total:</td><td align=\"right\">" + num("SELECT tot_neto FROM pedidos") + "</td>"));
        // An unknown document number produces output without a body element.
        assertFalse(FormPedCot.Form1(pedido, "999").contains("<body>"));
    }

    @Test
    public void descuentoPorCantidadYSeparadorDeMiles() {
        entrar();
        MenuPrincipal menu = sincronizarTodo();
        // The result is a pair of discount code and percent, or two empty strings when no band
        // matches: 9 is below the first band, 10 and 49 fall in it, and 49.5 is past its upper
        // limit of 49 yet still gets nothing.
        assertArrayEquals(new String[]{"", ""}, Utileria.descuentoXcantidad(menu, "A001", "01", 9.0));
        assertArrayEquals(new String[]{"D05", "5.0"}, Utileria.descuentoXcantidad(menu, "A001", "01", 10.0));
        assertArrayEquals(new String[]{"D05", "5.0"}, Utileria.descuentoXcantidad(menu, "A001", "01", 49.0));
        assertArrayEquals(new String[]{"", ""}, Utileria.descuentoXcantidad(menu, "A001", "01", 49.5));
        // The price list changes the band found: list 02 at 50 gives another code, a different
        // article has its own band, and an unknown list matches none.
        assertArrayEquals(new String[]{"D10", "10.0"}, Utileria.descuentoXcantidad(menu, "A001", "02", 50.0));
        assertArrayEquals(new String[]{"D15", "15.0"}, Utileria.descuentoXcantidad(menu, "A003", "01", 100.0));
        assertArrayEquals(new String[]{"", ""}, Utileria.descuentoXcantidad(menu, "A001", "09", 10.0));
        // Only the thousands commas are removed; the decimal point stays.
        assertEquals("1234567.50", Utileria.QuitarSeparadorMIL("1,234,567.50"));
    }

    @Test
    public void monedaYPermisosConSusValoresPorDefecto() {
        entrar();
        MenuPrincipal menu = abrir(MenuPrincipal.class);
        // The currency added here reads as N, like SOL, while one missing from the table gives an
        // empty string.
        ejecutar("INSERT INTO moneda (cod_moneda, des_moneda) VALUES (?, ?)", "EUR", "EUROS");
        assertEquals("N|E|N|", Utileria.tipoMoneda(menu, "SOL") + "|" + Utileria.tipoMoneda(menu, "USD") + "|"
                + Utileria.tipoMoneda(menu, "EUR") + "|" + Utileria.tipoMoneda(menu, "YEN"));
        // permisoUser answers 1 or 0 per user and option code, while permisoUser2 returns a level
        // per user and module, here 2, 1 or 0.
        assertEquals("1|0|0", Utileria.permisoUser(menu, "JPEREZ", "011") + "|" + Utileria.permisoUser(menu, "MLOPEZ", "020")
                + "|" + Utileria.permisoUser(menu, "JPEREZ", "074"));
        assertEquals("2|1|0", Utileria.permisoUser2(menu, "JPEREZ", "CLI") + "|" + Utileria.permisoUser2(menu, "MLOPEZ", "CLI")
                + "|" + Utileria.permisoUser2(menu, "JPEREZ", "PED"));
    }

    @Test
    public void diasEntreFechasYDesdeLaSincronizacion() {
        // Dates are day-month-year and the result is second minus first, so swapping them flips
        // the sign, and a leap February is counted by the calendar.
        assertEquals(4, Utileria.DiasDiferencias("01-03-2024", "05-03-2024"));
        assertEquals(-4, Utileria.DiasDiferencias("05-03-2024", "01-03-2024"));
        assertEquals(2, Utileria.DiasDiferencias("28-02-2024", "01-03-2024"));
        // A blank date gives 0 instead of throwing.
        assertEquals(0, Utileria.DiasDiferencias(" ", "01-03-2024"));
        TimeZone zona = TimeZone.getDefault();
        try {   // a 23- or 25-hour day (start or end of summer time) is still one day, both ways
            // This zone has a daylight-saving change inside each pair below; the old default is
            // restored in finally so later tests keep their zone.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
            assertEquals(1, Utileria.DiasDiferencias("31-03-2024", "01-04-2024"));
            assertEquals(-1, Utileria.DiasDiferencias("01-04-2024", "31-03-2024"));
            assertEquals(1, Utileria.DiasDiferencias("27-10-2024", "28-10-2024"));
            assertEquals(-1, Utileria.DiasDiferencias("28-10-2024", "27-10-2024"));
        } finally {
            TimeZone.setDefault(zona);
        }

        entrar();
        MenuPrincipal menu = sincronizarTodo();
        // Straight after a full sync no days have passed.
        assertEquals(0, Utileria.DiasSincro(menu, 0));
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DATE, -4);
        // With art backdated four days and tablas blanked, only mode 0 reports the gap; modes 1 to
        // 3 still return 0.
        ejecutar("UPDATE sincronizar SET art = ?, tablas = ''", new SimpleDateFormat("dd-MM-yyyy").format(dia.getTime()));
        assertEquals(4, Utileria.DiasSincro(menu, 0));
        assertEquals(0, Utileria.DiasSincro(menu, 1));
        assertEquals(0, Utileria.DiasSincro(menu, 2));
        assertEquals(0, Utileria.DiasSincro(menu, 3));
    }

    @Test
    public void crearColumnaSoloSiNoExiste() {
        MenuPrincipal menu = abrir(MenuPrincipal.class);
        assertEquals("1", valor("SELECT COUNT(*) FROM pragma_table_info('clientes') WHERE name = 'swt_susp'"));
        // swt_susp already exists, so this call must leave it alone rather than fail on a
        // duplicate column, while the next one adds a new column with the given type.
        Utileria.CrearColumna(menu, "clientes", "swt_susp", "INTEGER");
        Utileria.CrearColumna(menu, "pedidos", "nro_guia", "TEXT");
        assertEquals("TEXT", valor("SELECT type FROM pragma_table_info('pedidos') WHERE name = 'nro_guia'"));
    }

    @Test
    public void conteoDeInventarioEnJson() throws Exception {
        Activity actividad = Robolectric.buildActivity(Activity.class).setup().get();
        // One inventory header, read back as id 1, whose empty num_inv the export keeps as an
        // empty string.
        ejecutar("INSERT INTO m_invent (cdg_loc, num_inv, fec_inv, cdg_area) VALUES (?, ?, ?, ?)", "L01", "", "17-12-2026", "A01");
        ejecutar("INSERT INTO d_invent (id_inv, cdg_prod, inv_act) VALUES (1, ?, ?), (1, ?, ?)", "A001", 12, "A003", 5.5);
        JSONObject inv = new JSONArray(Utileria.JSONInv(actividad, 1)).getJSONObject(0);
        assertEquals("1||L01|17-12-2026|A01", inv.getInt("id_inv") + "|" + inv.getString("num_inv") + "|"
                + inv.getString("cdg_loc") + "|" + inv.getString("fec_inv") + "|" + inv.getString("cdg_area"));
        // Lines keep insert order, so index 1 is the second row, and the fractional count comes
        // back as 5.5.
        JSONObject reng = inv.getJSONArray("renglon").getJSONObject(1);
        assertEquals("A003|5.5", reng.getString("cdg_prod") + "|" + reng.getDouble("inv_act"));
        // An inventory id with no header yields an empty string.
        assertEquals("", Utileria.JSONInv(actividad, 2));
    }

    @Test
    public void localizacionYMensajeSinNumero() {
        MenuPrincipal menu = abrir(MenuPrincipal.class);
        LocationManager lm = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager gps = shadowOf(lm);
        Location fijo = new Location(LocationManager.NETWORK_PROVIDER);
        fijo.setLatitude(-12.0464);
        fijo.setLongitude(-77.0428);
        gps.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fijo);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Without location permission the call changes nothing: the marker text stays and latitude
        // remains 0.0.
        vGlobal.DIR_GPS = "SIN PERMISO";
        Utileria.MostrarLocalizacion(menu);
        assertEquals("SIN PERMISO|0.0", vGlobal.DIR_GPS + "|" + vGlobal.LAT_GPS);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission and GPS off, the last known network fix fills latitude and longitude.
        Utileria.MostrarLocalizacion(menu);
        assertEquals(-12.0464, vGlobal.LAT_GPS, 0);
        assertEquals(-77.0428, vGlobal.LON_GPS, 0);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on, the address text is cleared and updates are requested, which is why
        // listeners exist for the fixes below.
        Utileria.MostrarLocalizacion(menu);
        assertEquals("", vGlobal.DIR_GPS);
        gps.simulateLocation(LocationManager.NETWORK_PROVIDER, fijo);   // the first fix ends each call's updates
        gps.simulateLocation(LocationManager.GPS_PROVIDER, fijo);
        // Queued work is let run so the listener removal is done before they are counted.
        idle();
        assertTrue(gps.getLocationUpdateListeners().isEmpty());

        // An empty number stops the send and a toast says so instead.
        Utileria.SendMsj(menu, "Pedido 5001", "");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Mensaje no enviado"));
    }
}
