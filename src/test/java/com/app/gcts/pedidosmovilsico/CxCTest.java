/*
 * Drives the receivables screens through Robolectric. After sign-in and a full sync, the drawer
 * opens CxC, which lists one row per client with document count, currency and balance. A search
 * narrows that list, a tap opens CxcDeta with the client's documents, and a tap on a document
 * opens a screen showing the client's data. filas flattens a list into one comparable string, and
 * tocar taps a row and returns what siguiente gives back as the next screen.
 */
package com.app.gcts.pedidosmovilsico;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CxCTest extends PruebaBase {

    /** The given fields of every row of the list, rows ended by ";". */
    private static String filas(Activity a, int lista, int... campos) {
        ListView l = a.findViewById(lista);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            for (int c : campos) {
                s.append(texto(v, c)).append(' ');
            }
            s.append("; ");
        }
        return s.toString();
    }

    private static Activity tocar(Activity a, int lista, int fila) {
        ListView l = a.findViewById(lista);
        l.performItemClick(l.getAdapter().getView(fila, null, l), fila, fila);
        return siguiente(a);
    }

    @Test
    public void saldosBusquedaDocumentosVencidosYCliente() {
        entrar();
        MenuPrincipal menu = sincronizarTodo();
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.m_cxc));
        CxC cxc = (CxC) siguiente(menu);
        int[] campos = {R.id.des_cli, R.id.cantDocum, R.id.monedaMonto, R.id.saldo};
        assertEquals("BODEGA SAN MARTIN S.A.C. 3 SOL 1,362 ; DISTRIBUIDORA NORTE S.R.L. 1 SOL 4,130 ; "
                + "MINIMARKET LA ESQUINA E.I.R.L. 2 SOL 295 ; ROSA QUISPE MAMANI 1 SOL 85.5 ; ",
                filas(cxc, R.id.ListaCxC, campos));

        cxc.onOptionsItemSelected(new RoboMenuItem(R.id.m_buscar_cli));
        ((TextView) cxc.findViewById(R.id.TxtBuscarCli)).setText("san martin");
        cxc.findViewById(R.id.btnBuscarCampo).performClick();
        assertEquals("BODEGA SAN MARTIN S.A.C. 3 SOL 1,362 ; ", filas(cxc, R.id.ListaCxC, campos));

        Activity deta = tocar(cxc, R.id.ListaCxC, 0);
        assertEquals(CxcDeta.class, deta.getClass());
        View d = deta.getWindow().getDecorView();
        assertEquals("Cód: C0001 RUC: 20512345671 1,362", texto(d, R.id.cod_cli) + " " + texto(d, R.id.ruc_cli)
                + " " + texto(d, R.id.saldo));
        assertEquals("F001-1201 15 1,180 1,180 ; F001-1235 0 590 300 ; F001-301 5 118 118 ; ",
                filas(deta, R.id.ListaCxC, R.id.nro_docum, R.id.dias_venci, R.id.MontoNeto, R.id.MontoSaldo));

        d = tocar(deta, R.id.ListaCxC, 1).getWindow().getDecorView();
        assertEquals("BODEGA SAN MARTIN S.A.C. C0001 20512345671",
                texto(d, R.id.txtCliDes) + " " + texto(d, R.id.txtCodCli) + " " + texto(d, R.id.txtRucCli));
    }

    @Test
    public void cxcDetaSinClienteVuelveAlMenuYSeCierra() {
        // Opened with no client chosen, CxcDeta starts MenuPrincipal and finishes itself.
        CxcDeta deta = abrir(CxcDeta.class);
        assertEquals(MenuPrincipal.class.getName(), shadowOf(deta).getNextStartedActivity().getComponent().getClassName());
        assertTrue(deta.isFinishing());
    }
}
