/*
 * Tests Utileria's collection calls on rows written straight into the database after login and a
 * full sync. The collection is 218 for client C0001; its two lines, 200 on invoice 1201 and an
 * 18.0 RIVA retention on invoice 1235, also lower those invoices' saldo. Deleting an unsent
 * collection must restore both saldos and remove its cobros, reng_cob and reng_tip rows. Sending
 * stores the server's number, drops the collection from the pending JSON and blocks deletion,
 * while a failed send leaves nro_profit at 0.
 */
package com.app.gcts.pedidosmovilsico;

import android.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Utileria's collection calls. The app has no collection screen, so a collection is written
 * as that screen would: cobros, its reng_cob lines and the paid amounts taken off docum_cc.
 */
public class UtileriaCobrosTest extends PruebaPedido {

    /** A collection of client C0001 paying 200 of invoice 1201 and, by an 18.0 RIVA retention, invoice 1235. */
    private static int cobro() {
        ejecutar("INSERT INTO cobros (fec_cob, co_cli, co_ven, monto) VALUES (?, ?, ?, ?)", "17-12-2026", "C0001", "V01", 218.0);
        // The new row's number is read back as the largest cob_num, so the lines and the caller
        // use it.
        int cob = Integer.parseInt(valor("SELECT MAX(cob_num) FROM cobros"));
        String reng = "INSERT INTO reng_cob (cob_num, tp_doc_cob, doc_num, nro_comp, tipo_orig, nro_orig, neto) VALUES (?, ?, ?, ?, ?, ?, ?)";
        ejecutar(reng, cob, "FACT", 1201, "", "", 0, 200.0);
        // The retention line carries nro_comp R-77 and its origin, FACT 1235, in tipo_orig and
        // nro_orig; its 18 plus the invoice line's 200 make the 218 monto.
        ejecutar(reng, cob, "RIVA", 77, "R-77", "FACT", 1235, 18.0);
        String saldo = "UPDATE docum_cc SET saldo = saldo - ? WHERE tipo_doc = 'FACT' AND nro_doc = ?";
        // These saldo cuts are what DelCobro has to add back.
        ejecutar(saldo, 200.0, "1201");
        ejecutar(saldo, 18.0, "1235");
        return cob;
    }

    private static String saldos() {
        // nro_doc sorts as text, so 301 comes after 1235.
        return valor("SELECT GROUP_CONCAT(nro_doc || '=' || saldo) FROM (SELECT * FROM docum_cc WHERE co_cli = 'C0001' ORDER BY nro_doc)");
    }

    @Test
    public void eliminarCobroRestituyeLosSaldosTambienPorLaRetencion() {
        entrar();
        MenuPrincipal menu = sincronizarTodo();
        String antes = saldos();
        int cob = cobro();
        // One EF payment line is added so the deletion can be checked to remove reng_tip rows too.
        ejecutar("INSERT INTO reng_tip (cob_num, tip_cob, mont_doc) VALUES (?, ?, ?)", cob, "EF", 218.0);
        // From the restored values checked below, antes was 1201=1180.0,1235=300.0,301=118.0; the
        // collection took 200 and 18 off the first two.
        assertEquals("1201=980.0,1235=282.0,301=118.0", saldos());
        Utileria.DelCobro(menu, cob);
        assertEquals("EL COBRO: " + cob + " YA FUE ELIMINADO", ShadowToast.getTextOfLatestToast());
        assertEquals(antes, saldos());
        assertNull(valor("SELECT cob_num FROM cobros WHERE cob_num = ?", cob));
        assertNull(valor("SELECT cob_num FROM reng_cob WHERE cob_num = ?", cob));
        assertNull(valor("SELECT cob_num FROM reng_tip WHERE cob_num = ?", cob));
    }

    @Test
    public void enviarCobroGuardaElNumeroYYaNoSeElimina() throws Exception {
        entrar();
        MenuPrincipal menu = sincronizarTodo();
        int cob = cobro();
        // JSONcobros with 0 returns JSON array text of the collections not yet sent; docum's index
        // 1 is the RIVA line, inserted second.
        JSONObject json = new JSONArray(Utileria.JSONcobros(menu, 0)).getJSONObject(0);
        assertEquals(cob, json.getInt("cob_num"));
        assertEquals("C0001", json.getString("co_cli"));
        assertEquals(218.0, json.getDouble("monto"), 0);
        JSONObject riva = json.getJSONArray("docum").getJSONObject(1);
        assertEquals("RIVA|77|FACT|1235|18.0", riva.getString("tp_doc_cob") + "|" + riva.getInt("doc_num") + "|"
                + riva.getString("tipo_orig") + "|" + riva.getInt("nro_orig") + "|" + riva.getDouble("neto"));
        JSONObject pago = json.getJSONArray("formapago").getJSONObject(0);
        // No reng_tip row exists in this test, yet formapago holds one entry with an empty type
        // and 0.0.
        assertEquals("|0.0", pago.getString("tip_cob") + "|" + pago.getDouble("mont_doc"));

        Utileria.EnviarCobro(menu, cob);
        // Sending stores the stub server's number 7001 and fills fe_us_in, after which JSONcobros
        // has nothing left and returns an empty string.
        assertEquals("7001", valor("SELECT nro_profit FROM cobros WHERE cob_num = ? AND fe_us_in <> ''", cob));
        assertEquals("", Utileria.JSONcobros(menu, 0));
        String saldos = saldos();
        // A sent collection is refused for deletion: the saldos and both reng_cob lines stay.
        Utileria.DelCobro(menu, cob);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("EL COBRO: " + cob + " NO PUEDE SER ELIMINADO"));
        assertEquals(saldos, saldos());
        assertEquals("2", valor("SELECT COUNT(*) FROM reng_cob WHERE cob_num = ?", cob));

        // cobro() lowers the same two saldos again. With the server closed, EnviarCobro shows an
        // error alert and leaves nro_profit at 0.
        int otro = cobro();
        servidor.close();
        Utileria.EnviarCobro(menu, otro);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error - Servidor...", shadowOf(error).getTitle().toString());
        assertTrue(shadowOf(error).getMessage().toString().startsWith("Error"));
        assertEquals("0", valor("SELECT nro_profit FROM cobros WHERE cob_num = ?", otro));
    }
}
